/*
 * Drives a single-screen Android workflow that turns a 32-digit bale barcode into a label printed
 * on a Bluetooth label printer. A barcode is typed, restored from preferences, or looked up in the
 * local bale database by package and serial number, and the batch is downloaded first when it is
 * missing. onFindBarCode then checks the barcode, derives the test batch number and fetches the
 * enterprise name over HTTP. onPrintCottonBarCode needs a connected printer whose stored
 * registration code matches; it draws the label through printLabel and logs each successful print
 * to LogStore, which can be exported and shared. Printer choice, registration code and form fields
 * are saved in onDestroy and read back in initViews, and printer callbacks reach the UI through
 * uiHandler.
 */
package com.obdavik.throwstore;

import storage.LogStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obdavik.throwstore.mycommon.BaseApplication;
import com.obdavik.throwstore.utils.DrawableEditText;

import data.ApiCallback;
import data.BaleDatabase;

import helpers.UiHelper;
import util.NetworkChecker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import network.HttpManager;
import okhttp3.Call;
import okhttp3.MediaType;

import exporter.LogExporter;

import registration.MachineCodes;

import printer.LabelPrinter;
import printer.Printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.ApiRequest;
import tools.FileOpener;
import tools.PlantValidator;
import tools.PrinterHelper;
import tools.QueryTask;

public class MainActivity extends Activity {

    /**
     * Package number read when the download button is tapped. It is kept in a field so the
     * asynchronous network check and the confirmation dialog use the number entered at tap time,
     * even if the field changes meanwhile.
     */
    public String pendingPackageNo;

    /**
     * Fixed external folder that holds both the copied bale database Cotton2.sdb and the exported
     * MyInfo.xlsx. The string must end with a slash because file names are appended to it
     * directly.
     */
    public static String dataDirectory = "/sdcard/Android/data/com.obdavik.throwstore/"; //数据库db

    public PrinterHelper printerHelper = null;
    // 测试批号
    public EditText testBatchNoField;
    // 加工批号
    public EditText serialNoField,packageNoField;

    /**
     * Holds the 32-digit barcode; its text feeds validation, the printed barcode and the log row,
     * and it is saved under etBaleNo.
     */
    public EditText barcodeField;
    public EditText enterpriseNameField;

    // 按钮
    public Button printButton,downloadButton,readJumpOnlyButton;

    /**
     * printModeGroup chooses between detail mode (modeRadioA, lookup and download) and label mode
     * (modeRadioB, printing); the position of the option checked in wrapGroup sets the line length
     * of the enterprise name.
     */
    public RadioGroup printModeGroup,wrapGroup;
    public RadioButton detailModeRadio,labelModeRadio;
    public LinearLayout labelPanel, batchPanel ;
    public LinearLayout singlePanel;
    /**
     * Bound to the same view id as enterpriseNameField, so both fields reference one widget;
     * clearing this one in updateModeViews clears the enterprise name.
     */
    public DrawableEditText enterpriseSearchField;
    /**
     * Inserts a newline after every wrapLength characters of the original text; each inserted
     * newline shifts later text by one, hence the step of wrapLength + 1. Example: "ABCDEFGHIJ"
     * with 4 gets inserts at 4 and 9 and stops at 14, giving "ABCD\nEFGH\nIJ". No newline is added
     * at the end when the length is an exact multiple. wrapLength must be at least 1, because with
     * 0 the insert point never catches up with the growing buffer.
     */
    public static String insertLineBreaks(String input, int wrapLength) {
        StringBuffer sb = new StringBuffer(input);
        int pos = wrapLength;

        while (pos < sb.length()) {
            sb.insert(pos, '\n');
            pos += wrapLength + 1; // +1 for the newline character
        }

        return sb.toString();
    }

    public LabelPrinter printer;
    /**
     * Formats the readable print time that each log row stores alongside the millisecond
     * timestamp.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public LogStore logStore = null;
    public String statusText = null;
    public Button statusButton = null;
    /**
     * Last connected printer. initViews restores it from preferences, showConnected replaces it
     * and savePrinterState writes it back; its MAC is used for the registration check before
     * printing.
     */
    public Printer.PrinterAddress lastPrinter = null;
    /**
     * Single message dialog shared by showMessage and dismissDialog; it is null whenever no dialog
     * is shown through them.
     */
    public AlertDialog progressDialog = null;
    /**
     * Printers found by the latest selectPrinterOnClick. The dialog adapter and
     * DeviceSelectListener both index into this list by row position, so it must not change while
     * the dialog is open.
     */
    public List<Printer.PrinterAddress> foundDevices = new ArrayList<>();
    /**
     * Registration code loaded from LastPrinterRegCode and replaced when RegPrintActivity returns
     * one. Printing is refused unless it equals the code MachineCodes derives from the printer's
     * MAC.
     */
    public int regCode = 0;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; printer
     * callbacks go through it before touching any view.
     */
    public final Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        printer = LabelPrinter.create();       //获取打印机管理器
        printer = LabelPrinter.create(printerListener);
        // initViews must run before the steps below: it binds the widgets used later and restores
        // lastPrinter from preferences.
        initViews();                  // 绑定控件与事件

        String rootDir = getExternalFilesDir(null).toString();
        String cacheDir = getExternalCacheDir().toString();
        // Copies the bundled database into dataDirectory only when the file is absent, so existing
        // data is kept.
        copyDatabaseFromAssets();
        initLogStore();

        logStore.close();
        logStore = new LogStore(this);
        logStore.open();
        printerHelper = new PrinterHelper(this);
        printer = LabelPrinter.create(printerListener);
        // Reconnects to the remembered printer; passing false to showPrinterStatus only updates
        // the status button and opens no dialog.
        if (lastPrinter != null && printer.openPrinter(lastPrinter)) {
            showPrinterStatus(lastPrinter, false);
        }
        this.setTitle("抛储打条码");
        // Checking modeRadioB fires the group listener, so the activity opens in label mode
        // whatever mode initViews restored.
        printModeGroup.check(R.id.modeRadioB);
        updateModeViews();
    }

    /**
     * Regenerates the spreadsheet from logStore, then offers the file at dataDirectory +
     * MyInfo.xlsx to other apps through an ACTION_SEND chooser. The content Uri comes from the
     * FileProvider whose authority is the package name plus ".provider", and that authority must
     * match the manifest declaration.
     */
    public void onLogExport(View v){
        LogExporter exporter = new LogExporter(this, logStore);
        exporter.export();
        String msg = dataDirectory + "MyInfo.xlsx";

        Intent it = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(msg));
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setType("application/vnd.ms-excel");

        startActivity(Intent.createChooser(it, "上传日志"));

    }

    /**
     * Shares the existing MyInfo.xlsx without regenerating it, and creates dataDirectory first
     * when it is missing.
     */
    public void onLogExport1(View v){
        File f=new File(dataDirectory + "MyInfo.xlsx");
        File fdir = new File(dataDirectory);
        String msg = dataDirectory + "MyInfo.xlsx";
        if (!fdir.exists()){
            fdir.mkdirs();
        }
        f.exists();
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("application/vnd.ms-excel");
        it.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f));
        startActivity(Intent.createChooser(it, "上传日志"));
    }


    // 应用程序关闭处理
    @Override
    public void onDestroy() {
        // The printer is released first; savePrinterState then reads only fields and views, and
        // the log store is closed last.
        printer.quit();
        savePrinterState();
        logStore.close();
        super.onDestroy();
    }

    /**
     * Persists to two stores that initViews reads back. Printer MAC, name and connect type go to
     * the SharedPreferences file named by R.string.settings, written synchronously with commit;
     * the three form fields and the mode index go to BaseApplication.prefs. The printer keys are
     * written only when lastPrinter is set, so otherwise the earlier values stay.
     */
    public final void savePrinterState() {
        String name = getResources().getString(R.string.settings);
        SharedPreferences.Editor printerData = getSharedPreferences(name, MODE_PRIVATE).edit();
        if (lastPrinter != null) {
            printerData.putString("LastPrinterMac", lastPrinter.macAddress);
            printerData.putString("LastPrinterName", lastPrinter.shownName);
            printerData.putString("LastPrinterType", lastPrinter.addressType.toString());
        }
        printerData.commit();

        BaseApplication.prefs.putString("etTestBatchNo",testBatchNoField.getText().toString());
        BaseApplication.prefs.putString("etEnterPrise",enterpriseNameField.getText().toString());
        BaseApplication.prefs.putString("etBaleNo",barcodeField.getText().toString());

        // The mode is stored as an index: modeRadioA saves 0, modeRadioB saves 1, and any other
        // id, including none checked, falls back to 0.
        final int radioButtonId = printModeGroup.getCheckedRadioButtonId();
        int  i=0;
        switch (radioButtonId){
            case R.id.modeRadioA://明细打印模式
                i=0;
                break;
            case R.id.modeRadioB://标签模式
                i=1;
                break;
        }
        BaseApplication.prefs.putInt("rgSelect", i);
    }

    /**
     * Requires a Bluetooth adapter that is present and switched on, then refreshes foundDevices
     * and shows it in a dialog. A picked entry is handled by DeviceSelectListener using the same
     * list index.
     */
    public void selectPrinterOnClick(View v) {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.NoBTDevice), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBtAdapter.isEnabled()) {
            Toast.makeText(this, getResources().getString(R.string.NoBTPermission), Toast.LENGTH_SHORT).show();
            return;
        }
        foundDevices = printer.listPrinters(null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.ChoosePrinter)
                .setAdapter(new DeviceListAdapter(), new DeviceSelectListener()).show();
    }

    /**
     * Downloads only when the package number is missing from the local bale database; otherwise
     * queryBarcode looks the barcode up straight away.
     */
    public void onDwonloadBale(View v)
    {
        pendingPackageNo = packageNoField.getText().toString();

        // 如果包号在本地不存在，就从网络上下载
        if (!BaleDatabase.getInstance().existsLocally(pendingPackageNo)) {
            // 检测网路是否畅通; the download is offered once this check has answered.
            NetworkChecker.checkHost("www.baidu.com", new Comparable<Boolean>() {
                @Override
                public int compareTo(Boolean aBoolean) {
                    // The check result is first recorded in the application-wide networkAvailable
                    // flag. When the host is unreachable only an alert is shown and nothing is
                    // downloaded.
                    if(aBoolean){
                        BaseApplication.getInstance().networkAvailable = true;
                    } else {
                        BaseApplication.getInstance().networkAvailable = false;
                    }
                    if (!BaseApplication.getInstance().networkAvailable){
                        UiHelper.showAlert(MainActivity.this, "网都不通我怎么下载");
                        return 0;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("是否下载");
                    builder.setMessage("本地手机上不存在该批条码，是否下载?");
                    // Yes hands the package number to queryTask; once the task posts a message to
                    // its Handler, queryBarcode runs. No does nothing.
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            queryTask.download(pendingPackageNo);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    return 0;
                }
            });
        } else {
            queryBarcode();
        }
    }

    // 发送机器码
    public void onSendMachinecode(View v) {
        if (!isPrinterReady()) {
            Toast.makeText(getApplicationContext(), "打印机未连结", Toast.LENGTH_SHORT).show();
            return;
        }

        // The machine code is derived from the connected printer's MAC. The shared text is the
        // model name plus machineCode_mac, where the MAC has its colons removed and is lowercased,
        // so 0A:1B becomes 0a1b.
        String machineCode = MachineCodes.machineCodeOf(printer.getPrinterInfo().macAddress);

        String deviceName = printer.getPrinterInfo().modelName;
        String deviceAddr = printer.getPrinterInfo().macAddress.replace(":", "").toLowerCase();
        String msg = machineCode + "_" + deviceAddr;
        String infos = "型号：" + deviceName + "\r\n机器码：" + msg;
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_TEXT, infos);
        startActivity(Intent.createChooser(it, "注册信息"));
    }

    public void onDevicePower(View v) {
        if (!isPrinterReady()) {
            Toast.makeText(getApplicationContext(), "打印机未连结", Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens RegPrintActivity with request code 888, passing the printer's machine code and the
        // current regCode; the answer arrives in onActivityResult.
        Intent it = new Intent(this, RegPrintActivity.class);
        String machineCode = MachineCodes.machineCodeOf(printer.getPrinterInfo().macAddress);
        it.putExtra("MachineCode", machineCode);
        it.putExtra("regCode", regCode);
        startActivityForResult(it, 888);
    }

    // 注册页面返回的注册码
    @Override
    public void onActivityResult(int request, int result, Intent it) {
        // Only result code 1 is accepted; Activity.RESULT_OK is -1 and would be ignored here.
        if (result != 1) return;
        if (request == 888) {
            if (it == null) return;
            // A missing extra gives 0. The code is saved under LastPrinterRegCode so that
            // initViews restores it on the next start.
            regCode = it.getIntExtra("regCode", 0);
            saveRegCode(regCode);
            Toast.makeText(this, "注册码:" + String.valueOf(regCode) + "已保存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the settings preferences file with savePrinterState but writes only the registration
     * key, with a synchronous commit.
     */
    public final void saveRegCode(int regCode) {
        String name = getResources().getString(R.string.settings);
        SharedPreferences.Editor printerData = getSharedPreferences(name, MODE_PRIVATE).edit();
        printerData.putInt("LastPrinterRegCode", regCode);
        printerData.commit();
    }

    /**
     * Regenerates the spreadsheet and opens it in a viewer found by FileOpener; when no app can
     * handle the intent, only a toast is shown.
     */
    public void onLogList(View v) {
        LogExporter exporter = new LogExporter(this, logStore);
        exporter.export();
        String msg = dataDirectory + "MyInfo.xlsx";
        Intent intent = FileOpener.createIntent(msg, this);
        // 是否能打开
        if(FileOpener.canHandle(this,intent)){
            startActivity(intent);
        }else{
            Toast.makeText(this,"请安装offer",Toast.LENGTH_SHORT).show();
        }
    }

    public void onLogClear(View v) {
        // clearAll returns the number of deleted rows, which the toast reports.
        int n = logStore.clearAll();
        Toast.makeText(this, "数据清除完毕，共清除" + String.valueOf(n) + "条数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Any message QueryTask sends to this Handler triggers queryBarcode; the message content is
     * not read.
     */
    public QueryTask queryTask = new QueryTask(this, new Handler() {
        @Override
        public void handleMessage(Message msg) {
            queryBarcode();
        }
    });
    /**
     * Clears the field first so the previous barcode never stays visible, then asks the local bale
     * database for the barcode of the entered package and serial number. Only a 32-character
     * result continues into onFindBarCode, which validates it and fills the test batch and
     * enterprise name.
     */
    public void queryBarcode()
    {
        barcodeField.setText("");

        String barcode = BaleDatabase
                .getInstance()
                .findBarcode(packageNoField.getText().toString(),
                        serialNoField.getText().toString());

        barcodeField.setText(barcode);
        if (barcode.length() == 32)
        {
            onFindBarCode(barcodeField);
            Toast.makeText(this,"32位条码查询成功",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "条码查询失败，请确认包号是否正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for an empty string because the loop never runs; callers check the length
     * separately.
     */
    public static boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts only 32 digits whose first two form a check value. The digit at index 2 weighs 2 and
     * the digits at index 3 to 31 weigh 2 to 30 (index k weighs k - 1); the weighted sum modulo 99
     * must equal the check value. Example: "02", then "1", then 29 zeros gives a sum of 2, which
     * matches 02. A check value of 99 never matches. Each failing test shows its own toast.
     */
    public boolean validateBarCode(String sCode)
    {
        // 32位才符合
        if (sCode.length() != 32)
        {
            Toast.makeText(getApplicationContext(), "不是32位", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isAllDigits(sCode))
        {
            Toast.makeText(getApplicationContext(), "不是数字", Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean valid = false;

        // 前两位是校验码：加权和对99取余
        if (sCode.length() == 32) {
            int checkCode = Integer.parseInt(sCode.substring(0, 2));
            int sum = (sCode.charAt(2) - '0') * 2;
            for (int i = 2; i < 31; i++) {
                sum += (sCode.charAt(i + 1) - '0') * i;
            }
            if (sum % 99 == checkCode) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Rejects an empty or malformed barcode with a field error, then builds the 13-character test
     * batch number: barcode characters 2 to 12 followed by the characters at 26 and 25, in that
     * order, so an 8 at 26 and a 7 at 25 give the suffix "87". The first five characters of that
     * number, barcode positions 2 to 6, form the plant number used for the enterprise lookup.
     */
    public void onFindBarCode(View v)
    {
        String sCode = barcodeField.getText().toString();

        if (TextUtils.isEmpty(sCode) ) {
            UiHelper.showFieldError(this, 4, "条码不符合要求", barcodeField);
            return;
        }
        if (sCode.length() != 32 || !isAllDigits(sCode) || !validateBarCode(sCode)) {
            UiHelper.showFieldError(this, 4, "条码不符合要求", barcodeField);
            return;
        }

        String testbatch = sCode.substring(2, 13);
        String serial = sCode.substring(26,27) + sCode.substring(25,26);
        testbatch += serial;
        {
            testBatchNoField.setText(testbatch);
        }

        // Cleared first so a stale name never stays when the lookup fails or finds nothing.
        enterpriseNameField.setText("");
        // 自动联机查询企业名称
        final String sPlantNo = testBatchNoField.getText().toString().substring(0, 5);
        Log.d("MYTEST",sPlantNo);
        queryEnterpriseName(sPlantNo);
    }

    /**
     * Sends a request only for a five-character plant number that PlantValidator accepts; for
     * anything else no request is made. The JSON body names the EnterpriseNameByID operation with
     * PlantNO, and the reply is read along ResultSuccess, ResultData.rd.DataCount and Data.C_Name.
     */
    public void queryEnterpriseName(String sPlantNo)
    {
        if (sPlantNo.length() == 5) {
            if (PlantValidator.isValid(sPlantNo)) {

                Map<String, Object> params = new HashMap<>();
                params.put("PlantNO", sPlantNo);

                ApiRequest apiRequest = new ApiRequest("EnterpriseNameByID", params);
                Log.i("jsonString:", JSON.toJSONString(apiRequest));
                HttpManager.createRequestBuilder()
                        .content(apiRequest.getBody())
                        .mediaType(MediaType.parse("application/json"))
                        .url("http://server.example:9091/OneServer/FastApi/DoFastApi")
                        .addHeader("key","val")
                        .build()
                        .execute(new ApiCallback() {
                    @Override
                    public void onError(Call call, Exception e, int resId) {
                        UiHelper.dismissLoading();
                        UiHelper.showToast(MainActivity.this, "连结查询服务不成功!");
                    }

                    @Override
                    public void onSuccess(JSONObject res, int resId) {
                        UiHelper.dismissLoading();
                        if (res.getBooleanValue("ResultSuccess")){
                            Log.i("btnRefreshDataOnClicked",res.toString());
                            JSONObject rd = res.getJSONObject("ResultData");
                            if (rd != null) {
                                JSONObject rrd = rd.getJSONObject("rd");
                                if (rrd != null) {
                                    Integer count = rrd.getInteger("DataCount");
                                    Log.i("DataCount:",String.valueOf(count));
                                    // The name is filled only when exactly one record matches and
                                    // C_Name is non-empty; any other count leaves the field empty
                                    // with no message.
                                    if (count == 1){
                                        JSONObject data = rrd.getJSONObject("Data");
                                        if (data != null){
                                            String sName = data.getString("C_Name");
                                            if (sName.length() > 0) {
                                                enterpriseNameField.setText(sName);
                                                UiHelper.showToast(MainActivity.this,"企业名称获取成功");
                                                Log.i("C_Name:",sName);
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            // When the service reports failure, its ResultMsg is shown to the
                            // user.
                            UiHelper.showToast(MainActivity.this, res.getString("ResultMsg"));
                            UiHelper.dismissLoading();
                        }

                    }

                });
            }
        }


    }


    /**
     * A null or Disconnected state, or a Connecting state, each return false with their own toast;
     * every other state counts as ready.
     */
    public final boolean isPrinterReady() {
        Printer.ConnectionState status = printer.getPrinterState();
        if (status == null || status.equals(Printer.ConnectionState.Disconnected)) {
            Toast.makeText(this, getResources().getString(R.string.NoPrinter), Toast.LENGTH_SHORT).show();
            return false;
        } else if (status.equals(Printer.ConnectionState.Connecting)) {
            Toast.makeText(this, getResources().getString(R.string.PrinterBusy), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Prints only when the printer is ready and regCode matches the code derived from
     * lastPrinter's MAC. A successful job adds a log row holding the barcode, test batch,
     * formatted time and millisecond time, then opens the non-cancelable message dialog, which
     * showPrintSuccess, showPrintFailed or showConnectFailed dismisses. Exceptions are caught and
     * printed, so a failure here shows no message.
     */
    public void onPrintCottonBarCode(View v){
        String enterPriseName = enterpriseNameField.getText().toString();
        String processBatchNo = packageNoField.getText().toString();

        try {

            if (!isPrinterReady()) {
                return;
            }

            if (regCode != MachineCodes.regCodeOf(lastPrinter.macAddress)) {
                Toast.makeText(this, "打印机未注册，不能打印", Toast.LENGTH_LONG).show();
                return;
            }

            // 开始打印当前标签
            boolean success = printLabel(
                    barcodeField.getText().toString(),
                    testBatchNoField.getText().toString(),
                    enterPriseName,
                    processBatchNo
            );
            if (success) {
                Date curDate = new Date();
                String nowStr = dateFormat.format(curDate);
                logStore.insert(barcodeField.getText().toString(),
                        testBatchNoField.getText().toString(),
                        nowStr, System.currentTimeMillis());
                showSuccessMessage();
            } else {
                showPrintFailed();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // 显示成功消息
    public final void showSuccessMessage() {
        showMessageById(R.string.success);
    }

    // 打印标签
    public final boolean printLabel(
            String barcode, //32条码
            String testBatch, //检验批号
            String enterPriseName,
            String processBatchNo
    ) {

        // Starts a 70 by 50 job with 90 as the third argument. Every failed draw call shows a
        // toast, aborts the job and returns false, so commitJob is reached only after all four
        // elements were drawn.
        final int labelHeight = 50;
        final int labelWidth = 70;

        boolean ok;
        ok = printer.startJob(labelWidth, labelHeight, 90);
        if (!ok) {
            Toast.makeText(getApplicationContext(), "开始打印任务失败", Toast.LENGTH_SHORT).show();
            return false;
        }

        View checkedRadioButton = findViewById(wrapGroup.getCheckedRadioButtonId());

        // The line length is the checked option's position plus 12: the first option gives 12
        // characters per line, the second 13.
        int wrapLength = wrapGroup.indexOfChild(checkedRadioButton); //获取选中项在RadioGroup中的位置
        // Existing newlines are removed first, so a name already wrapped by rewrapEnterpriseName
        // is not broken twice.
        enterPriseName = enterPriseName.replaceAll("(\n)","");
        enterPriseName = insertLineBreaks(enterPriseName,wrapLength+12);

        // 以下是单个打印
        {
            String fontName = "xingsongtie.ttc";
            // The font is a draw parameter that applies to the text calls that follow, so it is
            // set before each block: the enterprise line uses one font, and the batch lines and
            // barcode use the next.
            printer.setDrawParam("FONT_NAME", fontName);
            ok = printer.drawTextRegular("加工单位:" + enterPriseName, 5.0, 5.0, 58.0, 8.6, 4.0, 1, 0.0F);
            if (!ok) {
                Toast.makeText(getApplicationContext(), "向条码机发送数据失败", Toast.LENGTH_SHORT).show();
                printer.abortJob();
                return false;
            }
            fontName = "URWAccidaliaTBolCon.ttf";
            printer.setDrawParam("FONT_NAME", fontName);
            ok = printer.drawTextWithScale("检验批号:" + testBatch, 5.0, 11.5, 48.0, 7.0, 4.5, 0, 0.0F, false);
            if (!ok) {
                Toast.makeText(getApplicationContext(), "向条码机发送数据失败", Toast.LENGTH_SHORT).show();
                printer.abortJob();
                return false;
            }
            ok = printer.drawTextWithScale("加工批号：" + processBatchNo, 5.0, 16.6, 48.0, 7.0, 4.5, 0, 0.0F, false);
            if (!ok) {
                Toast.makeText(getApplicationContext(), "向条码机发送数据失败", Toast.LENGTH_SHORT).show();
                printer.abortJob();
                return false;
            }
            ok = printer.draw1DBarcode(barcode, 28, 4.0, 23.0, 61.75, 22.94, 4.94);
            if (!ok) {
                Toast.makeText(getApplicationContext(), "向条码机发送数据失败", Toast.LENGTH_SHORT).show();
                printer.abortJob();
                return false;
            }
            // The commit result is returned, and the final outcome of printing also arrives
            // through onPrintResult.
            ok = printer.commitJob();
        }

        return ok;
    }

    // 打印成功的回调
    public final void showPrintSuccess() {
        dismissDialog();
        Toast.makeText(this, getResources().getString(R.string.PrintSuccess), Toast.LENGTH_SHORT).show();
    }

    // 打印失败的回调
    public final void showPrintFailed() {
        // Also called directly by onPrintCottonBarCode when printLabel returns false.
        dismissDialog();
        Toast.makeText(this, getResources().getString(R.string.PrintFailed), Toast.LENGTH_SHORT).show();
    }

    // 连接成功的回调
    public final void showConnected(Printer.PrinterAddress addr) {
        dismissDialog();
        Toast.makeText(this, getResources().getString(R.string.PrinterReady), Toast.LENGTH_SHORT).show();
        // Remembers addr so savePrinterState persists it; the status button then shows the
        // connected text, the model label and the model name.
        lastPrinter = addr;
        String statusLine = getResources().getString(R.string.Connected);
        String connectInfo = getResources().getString(R.string.PrinterModel);
        statusLine += connectInfo;
        String lastDeviceName = printer.getPrinterInfo().modelName;
        statusLine += lastDeviceName;
        statusButton.setText(statusLine);
    }

    // 连接失败的回调
    public final void showConnectFailed() {
        dismissDialog();
        Toast.makeText(this, getResources().getString(R.string.ConnectFailed), Toast.LENGTH_SHORT).show();
        // The status button is blanked so that no printer stays shown after a failed connection.
        statusButton.setText("");
    }

    /**
     * Shows the printer's display name on the status button, or its MAC when the name is empty.
     * With isDeviceName true the same text also opens the message dialog, which the connection
     * callback later closes.
     */
    public final void showPrinterStatus(Printer.PrinterAddress addr, boolean isDeviceName) {
        String name = addr.shownName;
        if (TextUtils.isEmpty(name)) {
            name = addr.macAddress;
        }

        String status = getResources().getString(R.string.PrinterStatus);
        status += "[" + name + "]";
        status += getResources().getString(R.string.Connected);

        if (isDeviceName) showMessage(status);
        statusButton.setText(status);
    }

    // 打印机连接或动作状态的回调
    public final Printer.PrinterCallback printerListener = new Printer.PrinterCallback() {
        @Override
        public void onNfcInfo(Printer.PrinterAddress device, Printer.NfcInfo info) {
        }

        @Override
        public void onAdapterStateChanged(Printer.BluetoothState state, Object extra) {
        }

        @Override
        public void onStateChanged(final Printer.PrinterAddress addr, Printer.ConnectionState status) {
            // Each callback is handed to uiHandler before any view is touched. Disconnected leads
            // to showConnectFailed, both Connected states lead to showConnected, and other states
            // are ignored.
            switch (status) {
                case Disconnected:
                    uiHandler.post(new Runnable() {
                        public void run() {
                            showConnectFailed();
                        }
                    });
                    break;
                case Connected:
                case Connected2:
                    uiHandler.post(new Runnable() {
                        public void run() {
                            showConnected(addr);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPrintResult(final Printer.PrinterAddress addr, Object copyId, Printer.CopyStatus status, Object copyResult) {
            // Only Failed and Success change the UI, and each closes the message dialog first;
            // other statuses are ignored.
            switch (status) {
                case Failed:
                    uiHandler.post(new Runnable() {
                        public void run() {
                            showPrintFailed();
                        }
                    });
                    break;
                case Success:
                    uiHandler.post(new Runnable() {
                        public void run() {
                            showPrintSuccess();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens a fresh LogStore; the field stays null until this runs, and inserts, clears and
     * exports all use it.
     */
    public void initLogStore() {
        logStore = new LogStore(this);
        logStore.open();
    }

    /**
     * Copies the bundled Cotton2.sdb into dataDirectory in 1 KB chunks only when no file exists
     * there yet, so a database that already holds downloaded bales is not overwritten by this
     * method. An IOException is printed and onCreate continues.
     */
    public void copyDatabaseFromAssets() {
        File f=new File(dataDirectory+"Cotton2.sdb");
        if (f.exists()) {
            return ;
        }
        try {
            InputStream inputStream = getAssets().open("Cotton2.sdb");
            OutputStream outputStream = new FileOutputStream(dataDirectory + "Cotton2.sdb");

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * which is the clicked row, the same index DeviceListAdapter used, so it maps straight into
     * foundDevices. A null entry or a failed openPrinter shows the connect-failed toast; otherwise
     * the status dialog appears.
     */
    public class DeviceSelectListener implements android.content.DialogInterface.OnClickListener {
        public DeviceSelectListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Printer.PrinterAddress addr = foundDevices.get(which);
            if (addr == null || !printer.openPrinter(addr)) {
                showConnectFailed();
            } else {
                showPrinterStatus(addr, true);
            }
        }
    }

    /**
     * Reflects foundDevices at call time: the count, the items and the views all read the list
     * when asked, and the row position doubles as the item id.
     */
    public class DeviceListAdapter extends BaseAdapter {

        public TextView tv_name = null;
        public TextView tv_mac = null;

        @Override
        public int getCount() {
            return foundDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return foundDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A row view passed back by the list is reused; only a missing one is inflated from
            // the item layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.list_view_item, null);
            }
            if (convertView == null) {
                Log.e("DeviceListAdapter", "getView: convertView is null");
            }

            // tv_name and tv_mac are overwritten for each row, so they hold only the views of the
            // row bound most recently.
            tv_name = convertView.findViewById(R.id.list_item_device_name);
            tv_mac = convertView.findViewById(R.id.list_item_device_address);
            if (foundDevices != null && foundDevices.size() > position) {
                Printer.PrinterAddress addr = foundDevices.get(position);
                Log.e("DeviceListAdapter", addr.shownName + addr.macAddress);
                if (tv_name == null) {
                    Log.e("DeviceListAdapter", "getView: tv_name is null");
                } else {
                    tv_name.setText(addr.shownName);
                }
                if (tv_mac == null) {
                    Log.e("DeviceListAdapter", "getView: tv_mac is null");
                } else {
                    tv_mac.setText(addr.macAddress);
                }
            }
            return convertView;
        }

    }

    public final void showMessageById(int resourceId) {
        showMessage(getResources().getString(resourceId));
    }

    /**
     * Reuses the visible dialog by changing its title, otherwise opens a new one that the user
     * cannot cancel, so it stays until dismissDialog runs.
     */
    public final void showMessage(String msg) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(msg).show();
        } else {
            progressDialog.setTitle(msg);
        }
    }

    /**
     * Always resets the field, so the next showMessage builds a new dialog.
     */
    public final void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Binds the widgets, wires the listeners, restores the remembered printer and regCode, and
     * restores the form from BaseApplication.prefs. wrapGroup is bound after the first
     * updateModeViews call, which does not use it.
     */
    public final void initViews() {
        // 绑定所有视图
        testBatchNoField = findViewById(R.id.etTestBatchNo);
        packageNoField = findViewById(R.id.etPackageNo);
        serialNoField = findViewById(R.id.etSerialNo);
        enterpriseNameField = findViewById(R.id.etEnterPrise);

        enterpriseSearchField = findViewById(R.id.etEnterPrise);

        enterpriseSearchField.setOnDrawableLeftListener(new DrawableEditText.OnDrawableLeftListener() {
            @Override
            public void onDrawableLeftClick() {
            }
        });

        enterpriseSearchField.setOnDrawableRightListener(new DrawableEditText.OnDrawableRightListener() {
            @Override
            public void onDrawableRightClick() {
                Intent it = new Intent(MainActivity.this, EnterpriseActivity.class);
                startActivity(it);
            }
        });
        barcodeField = findViewById(R.id.etBarcode);

        statusButton = findViewById(R.id.PrinterInfo);

        printModeGroup = findViewById(R.id.rgSelect);
        detailModeRadio = findViewById(R.id.modeRadioA);
        labelModeRadio = findViewById(R.id.modeRadioB);
        labelPanel = findViewById(R.id.gridLayout2);
        batchPanel = findViewById(R.id.linearLayout6);
        printButton = findViewById(R.id.btnPrintCottonBarCode);
        downloadButton = findViewById(R.id.btnDwonloadBale);
        readJumpOnlyButton = findViewById(R.id.btnReadJumpOnly);

        singlePanel = findViewById(R.id.linearLayout4);


        printModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateModeViews();
            }
        });


        updateModeViews();


        wrapGroup = findViewById(R.id.rgEntlen);
        wrapGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rewrapEnterpriseName();
            }
        });


        // 恢复记忆中的打印机
        String name = getResources().getString(R.string.settings);
        // All three printer keys must be present to rebuild lastPrinter. The type string is turned
        // back into a Printer.ConnectType by constant name, and Enum.valueOf throws for a name
        // that is not a constant.
        SharedPreferences configData = getSharedPreferences(name, MODE_PRIVATE);
        String mac = configData.getString("LastPrinterMac", null);
        String devName = configData.getString("LastPrinterName", null);
        String type = configData.getString("LastPrinterType", null);
        regCode = configData.getInt("LastPrinterRegCode", 0);
        Printer.ConnectType connectType = TextUtils.isEmpty(type) ? null : Enum.valueOf(Printer.ConnectType.class, type);
        if (mac != null && devName != null && connectType != null) {
            lastPrinter = new Printer.PrinterAddress(devName, mac, connectType);
        } else {
            lastPrinter = null;
        }

        // 恢复上次的界面数据
        testBatchNoField.setText(BaseApplication.prefs.getString("etTestBatchNo",""));
        enterpriseNameField.setText(BaseApplication.prefs.getString("etEnterPrise",""));
        // When etBaleNo was never saved, a fixed default string fills the barcode.
        barcodeField.setText(BaseApplication.prefs.getString("etBaleNo","09661771812263221281000111138861"));
        // 0 selects detail mode and 1 selects label mode, mirroring savePrinterState; other values
        // leave the group unchanged.
        final int rgSelected = BaseApplication.prefs.getInt("rgSelect",0);
        switch (rgSelected){
            case 0:
                detailModeRadio.setChecked(true);
                break;
            case 1:
                labelModeRadio.setChecked(true);
                break;
        }
        updateModeViews();
        // The print button is usable only while the package number is exactly 11 digits:
        // "12345678901" enables it, while ten digits, letters or an empty field disable it.
        packageNoField.addTextChangedListener( new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String sPackNo = editable.toString();
                if (TextUtils.isEmpty(sPackNo)
                        || sPackNo.length() !=11
                        || !isAllDigits(sPackNo)){

                    printButton.setEnabled(false);
                    printButton.setClickable(false);
                } else {

                    printButton.setEnabled(true);
                    printButton.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    // 更新模式显示
    public final void updateModeViews() {
        // Detail mode hides the label panel and print button, shows the download button, clears
        // the enterprise and test batch fields and reloads the saved barcode, falling back to the
        // fixed default when the saved one is empty. Label mode shows the label panel and print
        // button, hides download and clears all three fields. Any other id, including none
        // checked, changes nothing. Because it overwrites the form, each call discards what was
        // typed or restored there.
        final int radioButtonId = printModeGroup.getCheckedRadioButtonId();
        switch (radioButtonId){

            case R.id.modeRadioA://明细打印模式
                labelPanel.setVisibility(LinearLayout.GONE);
                printButton.setVisibility(Button.GONE);
                downloadButton.setVisibility(Button.VISIBLE);
                enterpriseSearchField.setText("");
                testBatchNoField.setText("");
                String lastBn = BaseApplication.prefs.getString("etBaleNo","09661771812263221281000111138861");
                if (lastBn.equals("")) {
                    lastBn = "09661771812263221281000111138861";
                }
                barcodeField.setText(lastBn);
                break;
            case R.id.modeRadioB://标签模式
                labelPanel.setVisibility(LinearLayout.VISIBLE);
                printButton.setVisibility(Button.VISIBLE);
                downloadButton.setVisibility(Button.GONE);
                enterpriseSearchField.setText("");
                testBatchNoField.setText("");
                barcodeField.setText("");
                break;
        }
    }

    // 重新换行企业名称字段
    public final void rewrapEnterpriseName() {
        // Uses the same length rule as printLabel (checked position plus 12) and strips old
        // newlines first, so switching options rewraps the name instead of adding breaks. For
        // example, a 20-character name at length 12 shows as lines of 12 and 8 characters.
        View checkedRadioButton = findViewById(wrapGroup.getCheckedRadioButtonId());

        int wrapLength = wrapGroup.indexOfChild(checkedRadioButton); //获取选中项在RadioGroup中的位置


        String entname = enterpriseNameField.getText().toString();
        entname = entname.replaceAll("(\n)","");
        entname = insertLineBreaks(entname,wrapLength+12);
        enterpriseNameField.setText(entname);
    }




    public void onExit(View view) {
        // finish leads to onDestroy, which saves the printer and form state.
        finish();
    }

    public void onClearAllBales(View view) {
        // Empties the local bale database, so onDwonloadBale afterwards finds no package locally
        // and offers a download. The confirmation reuses the field-error helper anchored on the
        // print button.
        BaleDatabase.getInstance().clear();
        UiHelper.showFieldError(this, 4, "所有条码删除成功", printButton);
    }
}
