/*
 * Drives MainActivity end to end under Robolectric. Each test builds the activity with start(),
 * works its buttons and fields directly or through shadowed dialogs, then checks the views,
 * toasts, started intents and stored preferences that result. A FastApiServer on port 9091 answers
 * lookups from its JSON stub file, and a ShadowPrinters bound to PrinterImpl's connection acts as
 * the Bluetooth printer. setUp prepares the data directory, the server and the printer before any
 * test calls start(). Results that arrive later, such as server answers or the printer connection,
 * are polled for with await rather than asserted at once.
 */
package com.obdavik.throwstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obdavik.throwstore.mycommon.BaseApplication;

import data.BaleDatabase;
import fastapi.FastApiServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import printer.PrinterImpl;
import printer.ShadowPrinters;
import registration.MachineCodes;

/**
 * Each job of the app's screens, through MainActivity as the app starts it, with the FastApi
 * stand-in on this machine and Robolectric's Bluetooth shadows as the printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {
    /**
     * Bluetooth address of the shadow printer. The restore test stores it as the remembered
     * printer, and the machine-code test derives its expected code from it.
     */
    private static final String MAC = "DC:0D:30:00:00:07";
    /**
     * A barcode the app accepts. The download test expects the server to return it for serial 001
     * of package 65001230001, and the finding test shows that changing its first two digits makes
     * it fail.
     */
    private static final String GOOD_CODE = "08661771812263221281000111138810";

    /**
     * Created and started in setUp and stopped in tearDown, so every test binds port 9091 afresh.
     */
    private FastApiServer server;
    /**
     * Records what the app sends to the printer; written() returns those bytes for the print test.
     */
    private ShadowPrinters shadowPrinter;
    /**
     * Kept so a test can drive the activity's later lifecycle, as the save test does with pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app writes files such as MyInfo.xlsx under this directory, so it is pointed at
        // Robolectric's external storage and created before the activity runs.
        MainActivity.dataDirectory = Environment.getExternalStorageDirectory() + "/Android/data/com.obdavik.throwstore/";
        new File(MainActivity.dataDirectory).mkdirs();
        server = new FastApiServer(9091, "stubs/fastapi/fastapi-data.json");
        server.server.start();
        // Clears the static instance before getInstance() so the shadow printer is tied to the
        // connection this test uses rather than one left by an earlier test.
        PrinterImpl.instance = null;
        // Registers a BLE device named B50-7 at MAC; connectPrinter picks it as the first item of
        // the printer list.
        shadowPrinter = new ShadowPrinters("B50-7", MAC, BluetoothDevice.DEVICE_TYPE_LE, PrinterImpl.getInstance().connection);
    }

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so the next setUp can bind the same port.
        server.server.stop(0);
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is kept for
     * later lifecycle steps, and the activity for direct access to its package-visible fields.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Every wait in this class goes through the same ShadowPrinters polling.
     */
    private static void await(String what, BooleanSupplier condition) {
        ShadowPrinters.await(what, condition);
    }

    /**
     * Opens the printer chooser with a null view and taps its first entry. It then waits until the
     * status button shows a model line (型号), which the tests treat as connected.
     */
    private void connectPrinter() {
        activity.selectPrinterOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await("the printer", () -> activity.statusButton.getText().toString().contains("型号"));
    }

    /**
     * Sends the connectivity broadcast, so the app's network receiver re-reads the state after a
     * test changes it.
     */
    private void networkBroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void opensInLabelModeWithThePrinterAndCodeRestored() {
        Context app = RuntimeEnvironment.getApplication();
        // These preferences must be written before start(), because the activity reads the
        // remembered printer and registration code as it is created. commit() writes them
        // synchronously, so nothing is still pending at that point.
        app.getSharedPreferences(app.getString(R.string.settings), Context.MODE_PRIVATE).edit()
                .putString("LastPrinterMac", MAC).putString("LastPrinterName", "B50-7").putString("LastPrinterType", "BLE")
                .putInt("LastPrinterRegCode", 123456).commit();
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals("抛储打条码", activity.getTitle());
        // A fresh start opens in label mode (modeRadioB): print is shown and download is hidden.
        assertEquals(R.id.modeRadioB, activity.printModeGroup.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, activity.printButton.getVisibility());
        assertEquals(View.GONE, activity.downloadButton.getVisibility());
        assertEquals(123456, activity.regCode);
        assertEquals("B50-7", activity.lastPrinter.shownName);
        // Reconnecting to the remembered printer finishes later, so the status text is polled for.
        await("the remembered printer", () -> activity.statusButton.getText().toString().contains("型号：B50-7"));

        // Detail mode shows the download button and the last barcode.
        BaseApplication.prefs.putString("etBaleNo", GOOD_CODE);
        // Checking the detail radio fires the mode change: the buttons swap, and the barcode field
        // is reloaded from the etBaleNo preference set just above.
        activity.detailModeRadio.setChecked(true);
        assertEquals(View.VISIBLE, activity.downloadButton.getVisibility());
        assertEquals(View.GONE, activity.printButton.getVisibility());
        assertEquals(GOOD_CODE, activity.barcodeField.getText().toString());

        // The wrap choice rewraps the enterprise name.
        activity.enterpriseNameField.setText("一二三四五六七八九十甲乙丙丁");
        // wrap13 breaks after 13 characters, so the 14-character name becomes 13 + newline + 1.
        // wrap12 then gives 12 + newline + 2 from the same text, which shows the earlier newline
        // is dropped before breaking again.
        activity.wrapGroup.check(R.id.wrap13);
        assertEquals("一二三四五六七八九十甲乙丙\n丁", activity.enterpriseNameField.getText().toString());
        activity.wrapGroup.check(R.id.wrap12);
        assertEquals("一二三四五六七八九十甲乙\n丙丁", activity.enterpriseNameField.getText().toString());
    }

    @Test
    public void fieldsModeAndPrinterAreSavedAndReadBack() {
        start();
        connectPrinter();
        activity.detailModeRadio.setChecked(true);
        activity.testBatchNoField.setText("6617718122601");
        activity.enterpriseNameField.setText("天山棉业加工有限公司");
        activity.barcodeField.setText(GOOD_CODE);
        // Running pause, stop and destroy triggers the activity's saving; the assertions below
        // read what it stored.
        controller.pause().stop().destroy();

        assertEquals("6617718122601", BaseApplication.prefs.getString("etTestBatchNo", ""));
        assertEquals("天山棉业加工有限公司", BaseApplication.prefs.getString("etEnterPrise", ""));
        // In this test 0 is what gets stored when the detail radio is checked.
        assertEquals(0, BaseApplication.prefs.getInt("rgSelect", -1));
        // A second activity on the same preferences must restore the printer picked in
        // connectPrinter, including its BLE connect type.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MAC, again.lastPrinter.macAddress);
        assertEquals("B50-7", again.lastPrinter.shownName);
        assertEquals(printer.Printer.ConnectType.BLE, again.lastPrinter.addressType);
    }

    @Test
    public void downloadsAMissingPackageAndFillsTheBale() {
        // The first tap waits for its own network check; no earlier check has set the state.
        start();
        activity.packageNoField.setText("65001230001");
        activity.serialNoField.setText("001");
        activity.onDwonloadBale(null);
        await("the check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog asks whether to download a package not held on the phone; its positive button
        // starts the download.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本地手机上不存在该批条码，是否下载?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the download, serial 001 is looked up and fills the barcode and test batch fields.
        // The enterprise name arrives separately from the server, so it is polled for on its own.
        await("the barcode", () -> activity.barcodeField.getText().toString().equals(GOOD_CODE));
        assertEquals("6617718122611", activity.testBatchNoField.getText().toString());
        await("the enterprise", () -> "天山棉业加工有限公司".equals(activity.enterpriseNameField.getText().toString()));

        // Held locally now: the lookup runs at once, and an absent serial fails.
        activity.serialNoField.setText("009");
        activity.onDwonloadBale(null);
        // An absent serial empties the barcode field rather than leaving the earlier code there,
        // and a toast reports the failed lookup.
        assertEquals("", activity.barcodeField.getText().toString());
        assertEquals("条码查询失败，请确认包号是否正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkMeansNoDownload() throws Exception {
        start();
        // No active network info plus the broadcast makes the receiver mark the app offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        networkBroadcast();
        assertFalse(BaseApplication.getInstance().networkAvailable);
        // Without a network the checked host name does not resolve: the hosts file loses it.
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        // The original bytes are held so the finally block restores the file even if the await
        // times out; otherwise later tests could not resolve the host.
        byte[] held = Files.readAllBytes(hosts);
        Files.write(hosts, new String(held, StandardCharsets.UTF_8).replace("www.baidu.com", "").getBytes(StandardCharsets.UTF_8));
        try {
            activity.packageNoField.setText("65001230001");
            activity.onDwonloadBale(null);
            await("the check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            Files.write(hosts, held);
        }
        assertEquals("网都不通我怎么下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Since the download never started, nothing was stored for the package.
        assertFalse(BaleDatabase.getInstance().existsLocally("65001230001"));
    }

    @Test
    public void findingABarcodeFillsTestBatchAndEnterprise() {
        start();
        activity.barcodeField.setText("123");
        // onFindBarCode receives the field as its view. A three-digit code is rejected with an
        // error set on the field itself.
        activity.onFindBarCode(activity.barcodeField);
        assertEquals("条码不符合要求", activity.barcodeField.getError().toString());

        // A check code that does not match the weighted sum fills nothing.
        activity.barcodeField.setText("09661771812263221281000111138810");
        activity.onFindBarCode(activity.barcodeField);
        assertEquals("条码不符合要求", activity.barcodeField.getError().toString());
        // A rejected code leaves the test batch field untouched.
        assertEquals("", activity.testBatchNoField.getText().toString());

        activity.barcodeField.setText(GOOD_CODE);
        activity.onFindBarCode(activity.barcodeField);
        // A valid code fills the test batch at once, while the enterprise name waits for the
        // server.
        assertEquals("6617718122611", activity.testBatchNoField.getText().toString());
        await("the enterprise", () -> "天山棉业加工有限公司".equals(activity.enterpriseNameField.getText().toString()));

        // Plant 65002 is unknown to the server.
        activity.enterpriseNameField.setText("");
        activity.barcodeField.setText("49650021812263221281000111138810");
        activity.onFindBarCode(activity.barcodeField);
        // The toast comes with the server's answer, so it is polled rather than read at once.
        await("the server's answer", () -> "未找到该加工厂".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", activity.enterpriseNameField.getText().toString());
    }

    @Test
    public void registersAndSharesTheMachineCodeOfTheConnectedPrinter() {
        start();
        // With no printer connected, sharing is refused with a toast and no activity is started.
        activity.onSendMachinecode(null);
        assertEquals("打印机未连结", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        connectPrinter();
        // Computed from MAC in the test, so the shared text and the registration extra have a
        // known value to compare.
        String machineCode = MachineCodes.machineCodeOf(MAC);
        activity.onSendMachinecode(null);
        // The share goes out as a chooser whose EXTRA_INTENT carries the text: the model line,
        // CRLF, then the machine code, an underscore and the address in lower case without colons
        // (dc0d30000007 for MAC).
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("型号：B50-7\r\n机器码：" + machineCode + "_dc0d30000007", shared.getStringExtra(Intent.EXTRA_TEXT));

        // This starts RegPrintActivity for a result, passing the machine code as its MachineCode
        // extra.
        activity.onDevicePower(null);
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegPrintActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(machineCode, register.getStringExtra("MachineCode"));
        // Delivers result code 1 with a regCode extra, the same shape RegPrintActivity returns.
        // The activity keeps the code and saves it under LastPrinterRegCode.
        shadowOf(activity).receiveResult(register, 1, new Intent().putExtra("regCode", 654321));
        assertEquals(654321, activity.regCode);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(654321, app.getSharedPreferences(app.getString(R.string.settings), Context.MODE_PRIVATE).getInt("LastPrinterRegCode", 0));
    }

    @Test
    public void printsTheLabelOnlyForARegisteredPrinter() {
        start();
        connectPrinter();
        activity.packageNoField.setText("65001230001");
        activity.barcodeField.setText(GOOD_CODE);
        activity.testBatchNoField.setText("6617718122601");
        activity.enterpriseNameField.setText("天山棉业加工有限公司");
        // This test stores no registration code, so printing is refused before a single byte
        // reaches the printer.
        activity.onPrintCottonBarCode(null);
        assertEquals("打印机未注册，不能打印", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowPrinter.written().length);

        // Behind the registration check.
        assertTrue(activity.printLabel(GOOD_CODE, "6617718122601", "天山棉业加工有限公司", "65001230001"));
        await("the printed label", () -> ShadowToast.showedToast("打印成功"));
        assertTrue(shadowPrinter.written().length > 1000);
    }

    @Test
    public void theLogIsExportedListedAndCleared() throws Exception {
        start();
        // One record goes straight into the activity's log store. As in the data tests, exported
        // records start at row 1, so this one is row 1.
        activity.logStore.insert(GOOD_CODE, "6617718122601", "2026-12-16 08:00:00", 1L);
        activity.onLogExport(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The export is shared through a chooser wrapping a send intent. Its EXTRA_STREAM is a
        // content URI, read back here through the content resolver.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            assertEquals(GOOD_CODE, workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }

        // No app can view the sheet yet, so listing the log only shows a toast.
        activity.onLogList(null);
        assertEquals("请安装offer", ShadowToast.getTextOfLatestToast());
        ResolveInfo sheets = new ResolveInfo();
        sheets.activityInfo = new ActivityInfo();
        sheets.activityInfo.packageName = "com.example.sheets";
        sheets.activityInfo.name = "Viewer";
        // The resolver entry is registered for exactly the view intent FileOpener builds for
        // MyInfo.xlsx, so the second onLogList finds a handler and starts ACTION_VIEW.
        Intent view = tools.FileOpener.createIntent(MainActivity.dataDirectory + "MyInfo.xlsx", activity);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, sheets);
        activity.onLogList(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        activity.onLogClear(null);
        // The toast reports how many records were cleared: the one inserted above.
        assertEquals("数据清除完毕，共清除1条数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balesAreClearedAndTheEnterpriseIconOpensItsScreen() {
        start();
        BaleDatabase.getInstance().insert("65001230001", "001", GOOD_CODE);
        // Clearing removes every stored bale, so the package inserted just above is no longer held
        // locally.
        activity.onClearAllBales(null);
        assertFalse(BaleDatabase.getInstance().existsLocally("65001230001"));
        assertEquals("所有条码删除成功", ShadowToast.getTextOfLatestToast());

        View field = activity.enterpriseSearchField;
        long now = SystemClock.uptimeMillis();
        // Compound drawables are drawn inside the padding, so x lands 5 px within the right
        // padding, where the right icon sits. Both events share one timestamp, making a single
        // down-up tap.
        float x = field.getWidth() - field.getPaddingRight() - 5;
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(EnterpriseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNetworkReceiverFollowsConnectivity() {
        start();
        networkBroadcast();
        // With Robolectric's default active network, the broadcast leads the receiver to report
        // the network as available; that happens later, so it is awaited.
        await("the network", () -> BaseApplication.getInstance().networkAvailable);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        networkBroadcast();
        // Idling the main looper delivers the second broadcast before the assertion reads the
        // flag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(BaseApplication.getInstance().networkAvailable);
        assertNotNull(activity.queryTask);
    }
}
