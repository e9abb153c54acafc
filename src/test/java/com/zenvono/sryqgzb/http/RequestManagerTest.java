/*
 * Tests each RequestManager request kind against a local HttpServer that replies with the method,
 * the CCM-Authorization header and the body it received, joined by |. Some paths instead return an
 * expired-token reply, an HTTP 500, or a reply held on a latch. Each Calls records the listener
 * callbacks in order, and a test reads the last one after the request has finished.
 */
package com.zenvono.sryqgzb.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvono.sryqgzb.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Requests through RequestManager against a local server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    /**
     * Holds /slow replies until counted down; teardown counts it down so the server can stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * The singleton is shared across tests, so init and TOKEN are set again before each one.
     */
    private final RequestManager manager = RequestManager.getInstance();

    /** Records the callbacks in order. */
    static class Calls implements RequestManager.RequestListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        public void onRequest(String requestUrl, int actionId) {
            seen.add("request " + actionId);
        }

        public void onSuccess(String subUrl, String resType, int actionId) {
            seen.add("success " + actionId + " " + subUrl);
        }

        public void onError(String subUrl, String resType, int actionId) {
            seen.add("error " + actionId + " " + subUrl);
        }

        String last() throws Exception {
            // A second entry means onRequest was followed by onSuccess or onError; the looper is
            // pumped while waiting.
            Idle.until(() -> seen.size() > 1);
            return seen.get(seen.size() - 1);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // A request without the header shows null in the reply.
            String reply = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("CCM-Authorization")
                    + "|" + body.toString(StandardCharsets.UTF_8);
            int status = 200;
            if (path.equals("/expired")) {
                // Code -401 comes with status 200, so only the reply's content marks the expiry.
                reply = "{\"code\":\"-401\"}";
            } else if (path.equals("/broken")) {
                status = 500;
            } else if (path.equals("/slow")) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is counted in bytes, since each Chinese character takes three bytes in
            // UTF-8.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        manager.init(RuntimeEnvironment.getApplication());
        RequestManager.TOKEN = "token-7";
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void eachKindOfRequestCarriesItsBodyAndHeader() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("name", "li");
        Calls formCalls = new Calls();
        // The form map is sent URL-encoded as name=li&, without the token header.
        manager.post(url("/form"), form, formCalls, 1);
        // onRequest was recorded as soon as post returned, before any reply.
        assertEquals("request 1", formCalls.seen.get(0));
        assertEquals("success 1 POST|null|name=li&", formCalls.last());

        Calls json = new Calls();
        // postHeader sends the object as JSON with the token header.
        manager.postHeader(url("/json"), Collections.singletonMap("id", 5), json, 2);
        assertEquals("success 2 POST|token-7|{\"id\":5}", json.last());

        Calls get = new Calls();
        // With null params the GET body is empty and the token is still sent.
        manager.getHeader(url("/get"), null, get, 3);
        assertEquals("success 3 GET|token-7|", get.last());

        Calls raw = new Calls();
        // The string goes out as is; the last argument is passed as null.
        manager.postString(url("/raw"), "<a/>", raw, 4, null);
        assertEquals("success 4 POST|null|<a/>", raw.last());

        File photo = File.createTempFile("photo", ".jpg");
        Files.writeString(photo.toPath(), "JPEGDATA");
        RequestMap upload = new RequestMap();
        upload.put("title", "门口");
        upload.put("file", photo);
        Calls sent = new Calls();
        manager.upload(url("/upload"), upload, sent, 5);
        String reply = sent.last();
        assertTrue(reply, reply.startsWith("success 5 POST|"));
        // A text part: its header line, a blank line, then the value.
        assertTrue(reply, reply.contains("name=\"title\"\r\n\r\n门口\r\n"));
        assertTrue(reply, reply.contains("filename=\"" + photo.getName() + "\"") && reply.contains("JPEGDATA"));
    }

    @Test
    public void expiredTokenEndsInRetryLater() throws Exception {
        Calls form = new Calls();
        manager.post(url("/expired"), new HashMap<>(), form, 6);
        // A -401 code is reported through onError with 请稍后重试 in place of the reply.
        assertEquals("error 6 请稍后重试", form.last());
        Calls json = new Calls();
        // The cast picks the object overload, which sends JSON, so both post paths meet the
        // expired reply.
        manager.post(url("/expired"), (Object) "x", json, 7);
        assertEquals("error 7 请稍后重试", json.last());
    }

    @Test
    public void httpErrorEndsInTheStatus() throws Exception {
        Calls form = new Calls();
        manager.post(url("/broken"), new HashMap<>(), form, 8);
        // A 500 status ends in onError with the status in the message.
        assertEquals("error 8 Server Response Error (500)", form.last());
        Calls raw = new Calls();
        manager.postString(url("/broken"), "", raw, 9, null);
        assertEquals("error 9 Server Response Error (500)", raw.last());
    }

    @Test
    public void cancelStopsTheCallback() throws Exception {
        Calls calls = new Calls();
        LoadController controller = manager.post(url("/slow"), new HashMap<>(), calls, 10);
        // Cancelled while the server still holds the reply.
        controller.cancel();
        release.countDown();
        Calls after = new Calls();
        // Once this later request finishes, the looper has run long enough that a delivered reply
        // for request 10 would have been recorded.
        manager.post(url("/form"), new HashMap<>(), after, 11);
        after.last();
        assertEquals(Collections.singletonList("request 10"), calls.seen);
    }
}
