/*
 * Collects a URL and form fields, then build() wraps a POST in a RequestCall with id 0. Fields
 * keep their call order, and OkHttp's Request.Builder throws at build() if no URL was set.
 */
package builder;

import okhttp3.FormBody;
import okhttp3.Request;
import request.RequestCall;

/**
 * A POST of form params.
 */
public class ParamsBuilder {
    public final Request.Builder request = new Request.Builder();
    public final FormBody.Builder params = new FormBody.Builder();

    public ParamsBuilder url(String url) {
        request.url(url);
        return this;
    }

    public ParamsBuilder addParams(String name, String value) {
        params.add(name, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.post(params.build()).build(), 0);
    }
}
