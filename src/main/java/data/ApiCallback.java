/*
 * Reads the whole body as text and parses it with fastjson into a JSONObject, which onResponse
 * passes unchanged to onSuccess. Malformed JSON makes parseResponse throw.
 */
package data;

import callback.HttpCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Response;

/**
 * A server answer read as a JSON object.
 */
public abstract class ApiCallback extends HttpCallback<JSONObject> {
    @Override
    public JSONObject parseResponse(Response response, int id) throws Exception {
        return JSON.parseObject(response.body().string());
    }

    @Override
    public void onResponse(JSONObject response, int id) {
        onSuccess(response, id);
    }

    public abstract void onSuccess(JSONObject response, int id);
}
