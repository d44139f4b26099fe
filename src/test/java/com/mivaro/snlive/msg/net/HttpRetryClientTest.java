/*
 * Tests HttpRetryClient against a JDK HttpServer bound to a free loopback port, which is started
 * before each test and stopped after it. serve scripts the replies for a path and registers a hit
 * counter for it in the shared hits map, which the tests read to count requests. request builds an
 * HttpRequest2 from a list of retry delays, a repeat flag and a WsUrlValidator. Recorder keeps the
 * callback's result and the thread that delivered it, and its await pumps the Robolectric main
 * looper until a result arrives.
 */
package com.mivaro.snlive.msg.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivaro.snlive.msg.WsUrlValidator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryClientTest {

    /**
     * A body with data.wsUrl set is what the tests expect to pass validation. The "200
     * {\"data\":{}}" reply in the first test lacks it, so that reply is retried even though its
     * status is 200.
     */
    private static final String VALID = "{\"data\":{\"wsUrl\":\"ws://127.0.0.1/chat\"}}";

    private HttpServer server;
    /**
     * Holds one counter per path. The server's handler threads increment the counters while the
     * test thread reads them, which is why the map and its values are concurrent types.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    /** Serves the replies ("code body") in turn on path; the last one repeats. */
    private void serve(String path, String... replies) {
        AtomicInteger count = new AtomicInteger();
        hits.put(path, count);
        server.createContext(path, exchange -> {
            // The index is clamped to the last reply, so the last reply repeats. With three
            // replies, five requests pick indexes 0, 1, 2, 2, 2. The counter still rises on every
            // request, so hits gives the total number of requests.
            String reply = replies[Math.min(count.getAndIncrement(), replies.length - 1)];
            // Each reply reads "ddd body": the first three characters are the status code and
            // index 3 is a space, so substring(4) is the body. For "500 " the body is empty.
            byte[] body = reply.substring(4).getBytes(StandardCharsets.UTF_8);
            // The body length is passed as the response length. For an empty body this is 0, which
            // the JDK server treats as chunked encoding, and closing the exchange ends that empty
            // body.
            exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * The fields are volatile because a callback may write them on one thread while await polls
     * them on another.
     */
    private static class Recorder implements HttpRetryClient.RequestCallback {
        volatile HttpResponse2 response;
        volatile Exception failure;
        volatile Thread thread;

        @Override
        public void onSuccess(HttpResponse2 response2) {
            thread = Thread.currentThread();
            response = response2;
        }

        @Override
        public void onFailure(Exception e) {
            thread = Thread.currentThread();
            failure = e;
        }

        void await() throws InterruptedException {
            // await gives up after 10 s without failing. A missing result then shows up in the
            // asserts that follow, for example as a null response.
            long end = System.currentTimeMillis() + 10000;
            while (response == null && failure == null && System.currentTimeMillis() < end) {
                // Under Robolectric, tasks posted to the paused main looper only run when idle is
                // called, so without this a callback queued there would never arrive.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private HttpRequest2 request(String path, boolean repeat, Integer... delays) {
        return new HttpRequest2.HttpRequestBuilder().setUrl(url(path))
                .setRetryDelays(Arrays.asList(delays)).setRepeatRetry(repeat)
                .setValidator(new WsUrlValidator()).build();
    }

    @Test
    public void retriesUntilTheReplyValidatesAndAnswersOnTheCreatorsLooper() throws Exception {
        serve("/config", "500 ", "200 {\"data\":{}}", "200 " + VALID);
        HttpRetryClient client = new HttpRetryClient();
        Recorder recorder = new Recorder();
        client.setCallback(recorder);

        // There are four zero delays and three scripted replies: 500, then a body that fails
        // validation, then VALID. The third request succeeds, so hits ends at 3 and the last delay
        // is never used.
        client.submit(request("/config", false, 0, 0, 0, 0));
        recorder.await();

        assertEquals(VALID, recorder.response.getBody());
        // The callback must arrive on the thread that created the client, which here is the test
        // thread that owns the Robolectric main looper.
        assertSame(Thread.currentThread(), recorder.thread);
        assertEquals(3, hits.get("/config").get());
    }

    @Test
    public void reportsFailureOnceTheDelaysAreUsedUp() throws Exception {
        serve("/config", "404 gone");
        HttpRetryClient client = new HttpRetryClient();
        Recorder recorder = new Recorder();
        client.setCallback(recorder);

        // A path that always answers 404, with three delays and no repeat, gives exactly three
        // requests and then onFailure. The number of attempts matches the number of delays.
        client.submit(request("/config", false, 0, 0, 0));
        recorder.await();

        assertNull(recorder.response);
        assertNotNull(recorder.failure);
        assertEquals(3, hits.get("/config").get());
    }

    @Test
    public void cancelStopsACyclingRequestSoTheNextOneRuns() throws Exception {
        serve("/down", "503 ");
        serve("/up", "200 " + VALID);
        HttpRetryClient client = new HttpRetryClient();
        Recorder recorder = new Recorder();
        client.setCallback(recorder);

        // With repeat set and a path that always answers 503, the request keeps cycling through
        // its delays. The loop waits for at least two hits so that cancel lands while the request
        // is running.
        client.submit(request("/down", true, 0, 0));
        long end = System.currentTimeMillis() + 10000;
        while (hits.get("/down").get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        client.cancel();
        // This request can only complete if cancel released the client, and the recorder must then
        // hold the /up body.
        client.submit(request("/up", false, 0));
        recorder.await();

        assertEquals(VALID, recorder.response.getBody());
    }
}
