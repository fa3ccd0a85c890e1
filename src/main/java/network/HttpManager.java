/*
 * Holds one shared OkHttpClient and runs request calls asynchronously, reporting each outcome to
 * an HttpCallback. enqueue wraps the callback in an OkHttp Callback. That wrapper checks for
 * cancellation, then validates and parses the response on OkHttp's callback thread. It then posts
 * either onError or onResponse, each followed by onAfter, through Platform.execute. The singleton
 * is built once, with the client given on the first creation.
 */
package network;

import java.io.IOException;

import builder.ParamsBuilder;
import builder.RequestBuilder;
import callback.HttpCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import request.RequestCall;
import util.Platform;

public class HttpManager {
    /**
     * volatile lets other threads that read instance without the lock see the fully built object.
     */
    public static volatile HttpManager instance;
    public OkHttpClient client;
    public Platform platform;

    public HttpManager(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            client = new OkHttpClient();
        } else {
            client = okHttpClient;
        }
        platform = Platform.get();
    }

    public static HttpManager getInstance() {
        return createInstance(null);
    }

    /**
     * Once instance exists, the okHttpClient argument is ignored, so only the first caller's
     * client is used.
     */
    public static HttpManager createInstance(OkHttpClient okHttpClient) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(okHttpClient);
                }
            }
        }
        return instance;
    }

    public static ParamsBuilder newParamsBuilder() {
        return new ParamsBuilder();
    }

    public static RequestBuilder createRequestBuilder() {
        return new RequestBuilder();
    }

    /**
     * 请求
     */
    public void enqueue(RequestCall requestCall, final HttpCallback callback) {
        // DEFAULT is substituted so the notify methods always get a non-null callback.
        final HttpCallback resultCallback = callback == null ? HttpCallback.DEFAULT : callback;

        // The id is read once here and shared by every notification for this request.
        final int id = requestCall.getRequest().getId();

        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notifyFailure(call, e, resultCallback, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {

                try {
                    // A response on a canceled call is reported as a failure carrying an
                    // IOException with the message "Canceled!".
                    if (call.isCanceled()) {
                        notifyFailure(call, new IOException("Canceled!"), resultCallback, id);
                        return;
                    }

                    //完成请求
                    if (resultCallback.validateResponse(response, id)) {
                        // Exceptions thrown by validateResponse or parseResponse reach the catch
                        // below and become onError.
                        Object result = resultCallback.parseResponse(response, id);
                        notifySuccess(result, resultCallback, id);
                        return;
                    } else {
                        notifyFailure(call, new IOException("request failed , reponse's code is : " + response.code()), resultCallback, id);
                        return;
                    }
                } catch (Exception e) {
                    notifyFailure(call, e, resultCallback, id);
                } finally {
                    // Runs after every path, including the early returns, so the body is closed
                    // whether parsing succeeded or not.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

        };
        requestCall.getCall().enqueue(responseCallback);
    }


    public OkHttpClient getClient() {
        return client;
    }

    public void notifyFailure(final Call call, final Exception exception, final HttpCallback callback, final int id) {
        if (callback == null) return;
        // Platform.execute chooses the thread the callback runs on; onAfter always follows onError
        // in the same runnable.
        platform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, exception, id);
                callback.onAfter(id);
            }
        });
    }

    public void notifySuccess(final Object o, final HttpCallback callback, final int id) {
        if (callback == null) return;
        platform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(o, id);
                callback.onAfter(id);
            }
        });
    }
}
