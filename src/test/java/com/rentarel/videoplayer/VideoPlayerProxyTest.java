/*
 * Exercises the video player proxy against a local HTTP server that serves a small DASH manifest
 * at /live.mpd, answers 404 elsewhere and records each request's User-Agent. openVideoView builds
 * a proxy on a fresh activity, turns its stateChange, videoSizeChange and error events into short
 * strings through summary, and hands the view a surface. The tests compare those strings in order:
 * a good manifest reaches ready and sizes the view to its video, a missing one fails twice and
 * then stops, and background mode takes the player's video output away and gives it back.
 */
package com.rentarel.videoplayer;

import static android.os.Looper.getMainLooper;
import static com.rentarel.felipeneto.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;

import com.rentarel.felipeneto.FelipeNetoOficialActivity;
import com.rentarel.videoplayer.player.VideoPlayer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.appcelerator.kroll.KrollDict;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerProxyTest {
    /**
     * One audio and one 1280x720 video representation; the tests need only what the player reads
     * from the manifest itself.
     */
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\"><Period>"
            + "<AdaptationSet mimeType=\"audio/mp4\"><Representation id=\"a\" bandwidth=\"64000\"/></AdaptationSet>"
            + "<AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v\" width=\"1280\" height=\"720\" bandwidth=\"900000\"/>"
            + "</AdaptationSet></Period></MPD>";

    private HttpServer server;
    /**
     * Added to from the server thread and from event listeners while the test thread reads, hence
     * copy-on-write lists.
     */
    private final List<String> userAgents = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private VideoPlayerProxy proxy;
    private View frame;

    @Before
    public void serveManifest() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = MPD.getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/live.mpd");
            // A 404 is sent with length -1, so the missing path gets no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The scripts open a video view; the test then hands it a surface as Android's compositor would. */
    private void openVideoView(String path) {
        Activity activity = Robolectric.setupActivity(FelipeNetoOficialActivity.class);
        KrollDict properties = new KrollDict();
        properties.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        proxy = new VideoPlayerProxy();
        proxy.handleCreationDict(properties);
        for (String event : new String[] {"stateChange", "videoSizeChange", "error"}) {
            proxy.addEventListener(event, data -> events.add(event + " " + summary((Map<?, ?>) data)));
        }
        frame = proxy.getOrCreateView().getNativeView();
        activity.setContentView(frame);
        proxy.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
    }

    @Test
    public void preparesAndReportsStatesAndVideoSize() throws Exception {
        openVideoView("/live.mpd");
        // Once ready has arrived the whole list is compared, so order counts: playWhenReady turns
        // true while preparing, and the size comes before buffering.
        await(() -> events.contains("stateChange STATE_READY true"));
        assertEquals(List.of("stateChange STATE_PREPARING false", "stateChange STATE_PREPARING true",
                "videoSizeChange 1280x720", "stateChange STATE_BUFFERING true", "stateChange STATE_READY true"), events);
        // Only the prefix is checked, since the Android release at the end depends on the SDK
        // Robolectric emulates.
        assertTrue(userAgents.get(0).startsWith("VideoPlayerProxy/2.3.3 (Linux;Android "));

        shadowOf(getMainLooper()).idle();
        // After the idle lets layout run, the frame must keep 1280/720, about 1.78, within 0.01.
        assertEquals(1280f / 720, (float) frame.getWidth() / frame.getHeight(), 0.01);
    }

    @Test
    public void failingUrlRestartsOnceReportsEachErrorAndReleaseStopsEvents() throws Exception {
        openVideoView("/missing.mpd");
        await(() -> events.stream().filter(e -> e.startsWith("error")).count() == 2);
        // The pause and idle let any late event land, so the exact list below also shows there is
        // no third attempt.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Error texts are reduced to error; the first error is heard only after the restart has
        // begun preparing, at index 5.
        assertEquals(List.of("stateChange STATE_PREPARING false", "stateChange STATE_PREPARING true",
                "stateChange STATE_IDLE true", "stateChange STATE_PREPARING false", "stateChange STATE_PREPARING true", "error",
                "stateChange STATE_IDLE true", "error"),
                events.stream().map(e -> e.startsWith("error") ? "error" : e).toList());
        assertTrue(events.get(5).contains("HTTP 404"));

        events.clear();
        openVideoView("/missing.mpd");
        // Released before the 404 can come back; whatever was heard so far is counted, and nothing
        // may follow in the next 300 ms.
        proxy.releasePlayer();
        int heard = events.size();
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(heard, events.size());
    }

    @Test
    public void backgroundModeTakesTheVideoOffTheSurface() throws Exception {
        openVideoView("/live.mpd");
        // The view's private player field is read by reflection to see its video output.
        Field playerField = proxy.getOrCreateView().getClass().getDeclaredField("player");
        playerField.setAccessible(true);
        VideoPlayer player = (VideoPlayer) playerField.get(proxy.getOrCreateView());
        assertNotNull(player.getVideoOutput());
        proxy.setBackgroundMode(true);
        assertNull(player.getVideoOutput());
        proxy.setBackgroundMode(false);
        assertNotNull(player.getVideoOutput());
    }

    private static String summary(Map<?, ?> data) {
        if (data.containsKey("state")) {
            return data.get("state") + " " + data.get("playWhenReady");
        }
        if (data.containsKey("width")) {
            return data.get("width") + "x" + data.get("height");
        }
        // Any other map is taken as an error event; a map without an error key gives the string
        // null.
        return String.valueOf(data.get("error"));
    }
}
