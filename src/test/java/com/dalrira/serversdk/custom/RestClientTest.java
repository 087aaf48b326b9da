/*
 * Tests RestClient against an HttpServer started in the test on a free local port. The server
 * gzips a JSON-like echo of the method, path, raw query and body it received. A second base URL
 * points to a port that was free and then closed, so calls to it fail and show how the client
 * moves to its next base URL. Each call's "sign" parameter is checked against a HmacSHA1 computed
 * here from the same query, and for POST also from the body. The asynchronous calls are checked by
 * polling the main looper until the callback has run.
 */
package com.dalrira.serversdk.custom;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * RestClient against an in-test HTTP server that answers, gzipped, with the method, query and body it got.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private HttpServer server;
    private String live, dead;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the OS pick a free port; the URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ex.getRequestBody().readAllBytes();
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(zipped);
                // The reply uses single quotes, which org.json accepts, and "body" is the raw
                // request body, or null when the request had none, so the tests can read the body
                // back as a JSON object.
                gz.write(("{'m':'" + ex.getRequestMethod() + "','path':'" + ex.getRequestURI().getPath()
                        + "','q':'" + ex.getRequestURI().getRawQuery() + "','body':" + (body.length == 0 ? "null" : new String(body, "UTF-8")) + "}").getBytes("UTF-8"));
                gz.close();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, zipped.size());
                OutputStream out = ex.getResponseBody();
                out.write(zipped.toByteArray());
                out.close();
            }
        });
        server.start();
        live = "http://127.0.0.1:" + server.getAddress().getPort();
        // Binding port 0 reserves a free port, and closing the socket at once leaves nothing
        // listening, so requests to dead fail to connect.
        ServerSocket free = new ServerSocket(0);
        dead = "http://127.0.0.1:" + free.getLocalPort() + "/";
        free.close();
        params.put("a", "1");
        // The space in "x y" shows the encoding: the query carries it as "b=x+y".
        params.put("b", "x y");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Lower-case hex, two digits per byte, of HmacSHA1 over text; a byte 0x0a becomes "0a".
     */
    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void callsAreSignedUnzippedAndFailOverToTheNextBaseUrl() throws Exception {
        RestClient client = new RestClient("", null, new String[]{dead, live});
        // The first call goes to dead and answers null; the second uses live, which shows the
        // client moved on to the next base URL after the failure.
        assertNull(client.Get("api/list/x", params, null));
        JSONObject got = client.Get("api/list/x", params, null);
        assertEquals("/api/list/x", got.getString("path"));
        assertEquals("a=1&b=x+y&sign=" + hmac("a=1&b=x+y"), got.getString("q"));

        JSONObject body = new JSONObject().put("k", "v");
        got = client.Post("p", params, body, null);
        assertEquals("POST", got.getString("m"));
        // For POST the signature covers the query followed by the body's JSON text, while PUT
        // below signs only the query.
        assertEquals("a=1&b=x+y&sign=" + hmac("a=1&b=x+y" + body), got.getString("q"));
        assertEquals("v", got.getJSONObject("body").getString("k"));
        got = client.Put("p", params, body, null);
        assertEquals("PUT " + "a=1&b=x+y&sign=" + hmac("a=1&b=x+y"), got.getString("m") + " " + got.getString("q"));

        final JSONObject[] async = {null};
        // With a callback, Delete answers null at once and delivers the reply later.
        assertNull(client.Delete("d", params, new RestClientResponseCallback() {
            public void resHandler(JSONObject obj) { async[0] = obj; }
        }));
        // Polls up to 200 × 25 ms = 5 s, idling the main looper each time so that a callback
        // posted there can run.
        for (int i = 0; i < 200 && async[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DELETE", async[0].getString("m"));
    }

    @Test
    public void aFailedAsyncCallAnswersNullAndRotatesTheBaseUrl() throws Exception {
        RestClient client = new RestClient("", null, new String[]{dead, live});
        final boolean[] answered = {false};
        // The failing call goes to dead, so the callback should get null.
        client.Get("x", params, new RestClientResponseCallback() {
            public void resHandler(JSONObject obj) { answered[0] = obj == null; }
        });
        for (int i = 0; i < 200 && !answered[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, answered[0]);
        // A synchronous call after the failed one reaches live, so the asynchronous failure also
        // moved the client to the next base URL.
        assertEquals("GET", client.Get("x", params, null).getString("m"));
    }
}
