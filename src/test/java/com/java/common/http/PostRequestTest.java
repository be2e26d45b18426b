/*
 * Checks the POST requests of both HTTP services against a socket server on a free loopback port.
 * serve starts a daemon thread that either records each request's header lines and answers "ok",
 * or drops each connection at once. The tests call a service, read its result or callbacks, and
 * then check the recorded headers or the failure it reported. Each test gets its own server, which
 * is closed afterwards, and the close also ends the serving thread.
 */
package com.java.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** POST requests of both HTTP services against a plain socket server on loopback. */
public class PostRequestTest {

    /**
     * Port 0 lets the system pick a free port, and url() reads it back. JUnit builds a new
     * instance for each test, so each test has its own server.
     */
    private final ServerSocket server = newServer();
    /**
     * Holds every line up to the blank one, the request line included, for all requests until
     * cleared.
     */
    private final List<String> headers = new ArrayList<>();

    /**
     * A field initialiser cannot throw a checked exception, so a failure to bind is rethrown
     * unchecked.
     */
    private static ServerSocket newServer() {
        try {
            return new ServerSocket(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void close() throws Exception {
        // Closing the socket makes the blocked accept throw, which leaves the serving loop through
        // its empty catch.
        server.close();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/post";
    }

    /** Answers each request with "ok" after recording its header lines, or hangs up at once. */
    private void serve(boolean answer) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        // try-with-resources still closes the socket on continue, so the client
                        // sees the connection drop with no status line.
                        if (!answer) continue;
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        // Reading stops at the blank line that ends the headers; the body is never
                        // read, since only headers are checked.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) headers.add(line);
                        OutputStream out = s.getOutputStream();
                        // Content-Length 2 matches the two bytes of "ok", and Connection: close
                        // tells the client not to reuse a socket that this loop closes after one
                        // exchange.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread, so a thread still blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private void assertFormContentType() {
        // A line beginning with whitespace would read as a continuation of the header before it,
        // so every recorded line must start with a non-space character.
        for (String line : headers) assertFalse("malformed header line: " + line, Character.isWhitespace(line.charAt(0)));
        // The match is exact, so a Content-Type with any added parameter also fails.
        assertTrue(headers.toString(), headers.contains("Content-Type: application/x-www-form-urlencoded"));
    }

    @Test
    public void postsSendAWellFormedFormContentType() {
        serve(true);
        HttpResult result = new HttpConnectionService().sendPostRequest(url(), "a=1");
        assertEquals("ok", result.message);
        assertFormContentType();

        // Cleared so that the second check sees only the headers of the HttpURLConnectionService
        // request.
        headers.clear();
        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, hand the body back.
        final String[] body = new String[1];
        new HttpURLConnectionService().sendPostRequest(url(), "a=1", new Callbacks() {
            @Override
            public void onReadContentSuccess(byte[] bytes) {
                body[0] = new String(bytes, StandardCharsets.UTF_8);
            }
        });
        // The body is checked right after the call, so the success callback must already have run
        // when sendPostRequest returns.
        assertEquals("ok", body[0]);
        assertFormContentType();
    }

    @Test
    public void unreadableStatusIsReportedOnce() {
        serve(false);
        final List<Integer> failures = new ArrayList<>();
        new HttpURLConnectionService().sendPostRequest(url(), "a=1", new Callbacks() {
            @Override
            public void onOpenConnectionFail(HttpConnectionResult result) {
                failures.add(result.statusCode);
            }
        });
        // A single-element list, so a second onOpenConnectionFail for the same request also fails
        // the test.
        assertEquals(List.of(HttpConnectionResult.HTTP_GET_RESPONSE_CODE_ERROR), failures);
    }

    /**
     * Every callback does nothing, so each test overrides only the ones it observes.
     */
    private static class Callbacks implements HttpCallBack {
        public void onConnectionFail(HttpConnectionResult result) {}
        public void onConnectionSuccess() {}
        public void onOpenConnectionFail(HttpConnectionResult result) {}
        public void onOpenConnectionSuccess() {}
        public void onReadContentFail(HttpConnectionResult result) {}
        public void onReadContentPercentage(int percentage) {}
        public void onReadContentSuccess(byte[] bytes) {}
        public void onStartReadContent() {}
    }
}
