/*
 * Base class a caller extends for each request: T is whatever parseResponse builds from the body,
 * and every hook also receives the request's id.
 */
package callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What HttpManager tells about one request: the parsed body or the error, then onAfter, on the
 * main thread. Parsing runs on the HTTP thread.
 */
public abstract class HttpCallback<T> {
    /** Does nothing with the answer. */
    public static final HttpCallback DEFAULT = new HttpCallback<Object>() {
        @Override
        public Object parseResponse(Response response, int id) {
            // Returning null means onResponse would get null, which the empty hooks here ignore.
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };

    /** Only a 2xx answer is parsed; any other is an error. */
    public boolean validateResponse(Response response, int id) {
        // OkHttp's isSuccessful is true only for codes 200 to 299.
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Empty by default, unlike the three abstract hooks, so overriding it is optional.
     */
    public void onAfter(int id) {
    }
}
