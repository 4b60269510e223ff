/*
 * A shared test server. One MockWebServer is started when the class loads, and a dispatcher
 * answers each path from a map that the tests fill, falling back to a default success body. Tests
 * call reset first, set answers, then use request, none or until. These three run the main looper
 * so that the app's network calls and callbacks get to happen.
 */
package com.landavel.water_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The WaterMS server as the tests see it: a MockWebServer that UrlConfig is pointed at (through
 * waterms.url, before UrlConfig loads, unless the run names another server). Each path answers
 * what the test set, else {"code":200,"data":1}.
 */
public final class TestServer {
    private static final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the path after /WaterMS/, including any query string.
     */
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Removing the fixed prefix gives keys such as checkRecord/uploadPic_allow.
                MockResponse answer = answers.get(request.getPath().substring("/WaterMS/".length()));
                // The default body is enough for any caller that only checks for code 200.
                return answer != null ? answer : new MockResponse().setBody("{\"code\":200,\"data\":1}");
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A property that is already set wins, so a run can point the app at another server. The
        // default only takes effect if this block runs before UrlConfig first loads.
        if (System.getProperty("waterms.url") == null) {
            System.setProperty("waterms.url", server.url("/WaterMS/").toString());
        }
    }

    /** Forgets the answers and the requests of earlier tests. */
    public static void reset() throws InterruptedException {
        answers.clear();
        // Drains requests left over from earlier tests, so that request() sees only this test's
        // traffic. The loop ends at the first 50 ms wait that finds nothing.
        while (server.takeRequest(50, TimeUnit.MILLISECONDS) != null) {
        }
    }

    public static void answer(String path, int status, String body) {
        answers.put(path, new MockResponse().setResponseCode(status).setBody(body));
    }

    /** The next request's form fields, running the main looper meanwhile; it must be a POST to the path. */
    public static Map<String, String> request(String path) throws InterruptedException, UnsupportedEncodingException {
        RecordedRequest request = null;
        // Up to 500 rounds of 10 ms, about 5 s. The main looper is idled between waits so that
        // work posted to it, such as a request started from a callback, can run.
        for (int i = 0; i < 500 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = server.takeRequest(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no request to " + path, request);
        assertEquals("/WaterMS/" + path, request.getPath());
        Map<String, String> form = new HashMap<>();
        // Parses a URL-encoded form body; a key without a value maps to an empty string, so
        // "imgs=" gives "".
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** No request reaches the server. */
    public static void none() throws InterruptedException {
        // Idling first lets queued work that would send a request run before the 200 ms wait.
        ShadowLooper.idleMainLooper();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    /** Runs the main looper until the condition holds, as answers arrive from the network. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives network threads time to deliver answers, which the next idle then
            // runs.
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }
}
