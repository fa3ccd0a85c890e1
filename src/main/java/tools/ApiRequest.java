/*
 * Builds a server call's JSON body from an API name and a parameter map, with the map nested under
 * Params.
 */
package tools;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * A call of the FastApi server: the API's name and its params.
 */
public class ApiRequest {
    public final String apiName;
    public final Map<String, Object> params;

    public ApiRequest(String apiName, Map<String, Object> params) {
        this.apiName = apiName;
        this.params = params;
    }

    /** The JSON posted: {"ApiName": ..., "Params": {...}}. */
    public String getBody() {
        // Passing true keeps insertion order, so ApiName comes before Params in the text.
        JSONObject body = new JSONObject(true);
        body.put("ApiName", apiName);
        body.put("Params", params);
        return body.toJSONString();
    }
}
