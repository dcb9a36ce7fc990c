/*
 * Checks the Segment module's native side against a local HTTP server that captures the analytics
 * uploads. Before each test the server starts on a free loopback port and queues each request as
 * its URI, a space and its decoded body. nextBatch waits on that queue through Start.await and
 * parses the upload's batch array. The first test checks that start-up without a write key logs an
 * error and builds no client. The second stores a write key and the server as proxy in the app's
 * preferences, starts the module and checks the events of one flush.
 */
package com.rentarel.segment;

import static com.rentarel.felipeneto.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Segment client is a singleton for the whole JVM, so the test without a write key runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SegmentModuleTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and drained on the test thread, so it has to be a
     * thread-safe queue.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startCaptureServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            // The body is gunzipped only when the client marks it as gzip-encoded; otherwise the
            // raw bytes are read.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String batch = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            // A request URI holds no raw space, so the first space in each entry separates it from
            // the body, which nextBatch relies on.
            requests.add(exchange.getRequestURI() + " " + batch);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopCaptureServer() {
        server.stop(0);
    }

    /**
     * Reads the module's private static analytics field by reflection, hence get(null); null means
     * no client was built.
     */
    private static Object builtClient() {
        try {
            Field analytics = SegmentModule.class.getDeclaredField("analytics");
            analytics.setAccessible(true);
            return analytics.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private JsonArray nextBatch() throws InterruptedException {
        await(() -> !requests.isEmpty());
        String request = requests.poll();
        // The upload has to hit /v1/import on the proxy, with the stored write key in the query.
        assertTrue(request, request.startsWith("/v1/import?writeKey=key123 "));
        return JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject().getAsJsonArray("batch");
    }

    @Test
    public void a_withoutWriteKeyNoClientIsBuilt() {
        // The test does nothing before this check, so the error has to have been logged while the
        // app started up.
        assertTrue(ShadowLog.getLogsForTag("SegmentModule").stream().anyMatch(log -> log.type == Log.ERROR
                && log.msg.contains("com.rentarel.segment.WRITE_KEY")));
        assertNull(builtClient());
        // Passes as long as push returns without throwing when there is no client.
        new SegmentModule().push("token-without-client");
    }

    @Test
    public void b_callsReachTheServerThroughTheProxyAndNullArgumentsAreLogged() throws Exception {
        TiApplication app = TiApplication.getInstance();
        // commit writes synchronously, so both values are in the titanium preferences before
        // onAppCreate runs.
        app.getSharedPreferences("titanium", Context.MODE_PRIVATE).edit()
                .putString("com.rentarel.segment.WRITE_KEY", "key123")
                .putString("com.rentarel.segment.PROXY", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        SegmentModule.onAppCreate(app);
        SegmentModule module = new SegmentModule();
        KrollDict properties = new KrollDict();
        properties.put("plan", "gold");
        KrollDict groupTraits = new KrollDict();
        groupTraits.put("size", 12);
        KrollDict contextTraits = new KrollDict();
        contextTraits.put("campaign", "winter");

        module.push("device-token-1");
        module.addTraitsToContext(contextTraits);
        module.identify("user-1");
        module.trackProperties("Purchased", properties);
        module.screen("Home");
        module.groupTraits("group-9", groupTraits);
        module.alias("user-2");
        // Clearing here makes the count below see only errors from the seven null calls.
        ShadowLog.clear();
        module.identify(null);
        module.trackProperties("Purchased", null);
        module.screen(null);
        module.group(null);
        module.alias(null);
        module.push(null);
        module.addTraitsToContext(null);
        // One error per null call, and none of them adds an event: the batch below still holds
        // six.
        assertEquals(7, ShadowLog.getLogsForTag("SegmentModule").stream().filter(log -> log.type == Log.ERROR).count());
        module.flush();

        JsonArray batch = nextBatch();
        assertEquals(6, batch.size());
        String[] types = {"identify", "track", "screen", "group", "alias", "identify"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], batch.get(i).getAsJsonObject().get("type").getAsString());
        }
        JsonObject track = batch.get(1).getAsJsonObject();
        assertEquals("Purchased", track.get("event").getAsString());
        assertEquals("gold", track.getAsJsonObject("properties").get("plan").getAsString());
        // The pushed token and the context traits show up in the context of later events, here the
        // track event.
        assertEquals("device-token-1", track.getAsJsonObject("context").getAsJsonObject("device").get("token").getAsString());
        assertEquals("winter", track.getAsJsonObject("context").get("campaign").getAsString());
        assertEquals("Home", batch.get(2).getAsJsonObject().get("name").getAsString());
        assertEquals(12, batch.get(3).getAsJsonObject().getAsJsonObject("traits").get("size").getAsInt());
        assertEquals("user-2", batch.get(4).getAsJsonObject().get("userId").getAsString());
    }
}
