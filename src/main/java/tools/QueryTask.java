/*
 * Posts a BalesByPackage request for one package number and shows a loading message while it runs.
 * On a good reply it stores every returned bale in BaleDatabase and then sends message 0 to the
 * handler. That message comes only after every row is inserted, so whatever receives it sees the
 * full set.
 */
package tools;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import data.ApiCallback;
import data.BaleDatabase;
import helpers.UiHelper;
import network.HttpManager;
import okhttp3.Call;
import okhttp3.MediaType;

import java.util.Collections;

/**
 * Downloads a package's bales from the server into BaleDatabase, then messages the handler.
 */
public class QueryTask {
    public static final String URL = "http://server.example:9091/OneServer/FastApi/DoFastApi";

    public final Activity activity;
    public final Handler handler;

    public QueryTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** On failure the user is told, and the handler gets no message. */
    public void download(final String packageNo) {
        // The body comes out as {"ApiName":"BalesByPackage","Params":{"PackageNo":...}}.
        ApiRequest request = new ApiRequest("BalesByPackage", Collections.<String, Object>singletonMap("PackageNo", packageNo));
        UiHelper.showLoading(activity, "正在下载条码…");
        HttpManager.createRequestBuilder()
                .content(request.getBody())
                .mediaType(MediaType.parse("application/json"))
                .url(URL)
                .build()
                .execute(new ApiCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UiHelper.dismissLoading();
                        UiHelper.showToast(activity, "下载条码失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response, int id) {
                        UiHelper.dismissLoading();
                        // Bales sit at ResultData.rd.Data. A false ResultSuccess, or a missing
                        // ResultData or rd, leaves rd or bales null.
                        JSONObject rd = response.getBooleanValue("ResultSuccess") && response.getJSONObject("ResultData") != null
                                ? response.getJSONObject("ResultData").getJSONObject("rd") : null;
                        JSONArray bales = rd == null ? null : rd.getJSONArray("Data");
                        // A reply whose ResultSuccess is true but that has no Data array also ends
                        // here, handled like a refused request.
                        if (bales == null) {
                            UiHelper.showToast(activity, response.getString("ResultMsg"));
                            return;
                        }
                        for (int i = 0; i < bales.size(); i++) {
                            JSONObject bale = bales.getJSONObject(i);
                            BaleDatabase.getInstance().insert(bale.getString("PackageNo"), bale.getString("SerialNo"), bale.getString("Barcode"));
                        }
                        // An empty Data array inserts nothing but still sends message 0.
                        handler.sendEmptyMessage(0);
                    }
                });
    }
}
