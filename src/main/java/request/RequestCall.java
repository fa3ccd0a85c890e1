/*
 * Pairs an OkHttp Request with an id and keeps the Call made for it, so the request can be queued
 * through the shared HttpManager client and its Call read afterwards.
 */
package request;

import callback.HttpCallback;
import network.HttpManager;
import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request, with the id its callbacks get, ready to be sent through HttpManager.
 */
public class RequestCall {
    public final Request request;
    public final int id;
    public Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Returns this RequestCall itself, not the OkHttp Request.
     */
    public RequestCall getRequest() {
        return this;
    }

    public int getId() {
        return id;
    }

    public Call getCall() {
        // Null until execute has run.
        return call;
    }

    /** Sends the request; the answer reaches the callback on the main thread. */
    public void execute(HttpCallback callback) {
        HttpManager manager = HttpManager.getInstance();
        // The Call is stored before enqueue, so getCall returns it while the request is in flight;
        // a second execute replaces it with a new Call.
        call = manager.getClient().newCall(request);
        manager.enqueue(this, callback);
    }
}
