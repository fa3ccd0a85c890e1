/*
 * Drives HttpManager's request builders against a local MockWebServer and records each callback as
 * a string in the shared events list, tagged when it ran off the main looper. Each test starts a
 * request, then pumps the Robolectric main looper through awaitEvents until the expected number of
 * events has arrived. Only after that does it inspect the events and the request the server
 * recorded. Events pile up across the requests of one test, so later requests are checked at
 * higher indexes.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import callback.HttpCallback;

import com.alibaba.fastjson.JSONObject;

import data.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import request.RequestCall;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private MockWebServer server;
    /**
     * Synchronized so that entries added by callbacks stay consistent with the size awaitEvents
     * reads on the test thread, whatever thread a callback runs on; the tests assert on the order
     * of the entries.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server on its own port, and tearDown shuts it down.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records what reaches it, and whether it ran on the main thread. */
    private final HttpCallback<String> recorder = new HttpCallback<String>() {
        @Override
        public String parseResponse(Response response, int id) throws Exception {
            // Reads the whole body as text; the tests expect this value to reach onResponse
            // unchanged, for example "ok" becomes "response:ok".
            return response.body().string();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // The exception message is kept so tests can match on it; a 500 status, for example,
            // yields "error:request failed , reponse's code is : 500".
            events.add("error:" + e.getMessage() + main());
        }

        @Override
        public void onResponse(String response, int id) {
            events.add("response:" + response + main());
        }

        @Override
        public void onAfter(int id) {
            events.add("after" + main());
        }
    };

    private static String main() {
        // An empty suffix on the main looper makes an entry read exactly like "after"; any other
        // thread appends a marker that would break the equality checks.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main thread)";
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Gives up after ten seconds. Each pass runs the tasks queued on the paused Robolectric
        // main looper, where delivery happens, then sleeps briefly so the network side can
        // progress. The final assertEquals also fails if more events than expected came in.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, events.size());
    }

    @Test
    public void postsContentAndDeliversTheBodyThenAfterOnTheMainThread() throws Exception {
        // Enqueued responses are served in order, one per request.
        server.enqueue(new MockResponse().setBody("ok"));
        // Giving content and a media type makes the request a POST with that body, and the added
        // header must reach the server as well.
        HttpManager.createRequestBuilder()
                .content("{\"a\":1}")
                .mediaType(MediaType.parse("application/json"))
                .url(server.url("/api").toString())
                .addHeader("key", "val")
                .build()
                .execute(recorder);
        // The parsed body comes first and onAfter second, neither carrying the off-main-thread
        // marker.
        awaitEvents(2);
        assertEquals("response:ok", events.get(0));
        assertEquals("after", events.get(1));

        // Read only after the callbacks, when the exchange is known to be complete.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api", request.getPath());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        // Only the prefix is compared, because a charset parameter may follow the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("val", request.getHeader("key"));
    }

    @Test
    public void errorsReachOnErrorThenAfter() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 status counts as a failure: onError gets a message carrying the code, and onAfter
        // still follows it.
        HttpManager.createRequestBuilder().url(server.url("/").toString()).build().execute(recorder);
        awaitEvents(2);
        assertEquals("error:request failed , reponse's code is : 500", events.get(0));
        assertEquals("after", events.get(1));

        // A server that is started and then shut down leaves a URL with nothing listening, so the
        // connection itself fails; that error must still be delivered on the main thread.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String url = closed.url("/").toString();
        closed.shutdown();
        HttpManager.createRequestBuilder().url(url).build().execute(recorder);
        awaitEvents(4);
        // The text comes from the socket error, so only the prefix and the absence of the
        // off-thread marker are checked.
        assertTrue(events.get(2), events.get(2).startsWith("error:") && !events.get(2).contains("off the main"));
        assertEquals("after", events.get(3));

        // The body is held back two seconds so the call is still in flight when it is cancelled
        // right after execute.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(2, TimeUnit.SECONDS));
        RequestCall call = HttpManager.createRequestBuilder().url(server.url("/").toString()).build();
        call.execute(recorder);
        // Cancelling the underlying call must surface as an error whose message mentions cancel,
        // followed by onAfter, as events 4 and 5.
        call.getCall().cancel();
        awaitEvents(6);
        assertTrue(events.get(4), events.get(4).startsWith("error:") && events.get(4).toLowerCase().contains("cancel"));
        assertEquals("after", events.get(5));
    }

    @Test
    public void paramsBuilderSendsItsParams() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        // Pairs are form-encoded in the order they were added, and the space in "a b" goes out as
        // %20 rather than +.
        HttpManager.newParamsBuilder().url(server.url("/form").toString())
                .addParams("PlantNO", "65001").addParams("name", "a b").build().execute(recorder);
        awaitEvents(2);
        assertEquals("PlantNO=65001&name=a%20b", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void apiCallbackHandsAJsonObjectToOnSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ResultSuccess\":true,\"ResultData\":{\"rd\":{\"DataCount\":1}}}"));
        final List<JSONObject> got = new ArrayList<>();
        // This callback records nothing in onAfter, so a single event is the whole count.
        HttpManager.createRequestBuilder().url(server.url("/").toString()).build().execute(new ApiCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                events.add("error");
            }

            @Override
            public void onSuccess(JSONObject response, int id) {
                got.add(response);
                events.add("success");
            }
        });
        awaitEvents(1);
        assertEquals("success", events.get(0));
        assertTrue(got.get(0).getBooleanValue("ResultSuccess"));
        // Nested objects in the body stay reachable as JSONObjects: ResultData, then rd, then
        // DataCount gives 1.
        assertEquals(Integer.valueOf(1), got.get(0).getJSONObject("ResultData").getJSONObject("rd").getInteger("DataCount"));
        // createInstance with null hands back the same object that getInstance returns.
        assertSame(HttpManager.getInstance(), HttpManager.createInstance(null));
    }
}
