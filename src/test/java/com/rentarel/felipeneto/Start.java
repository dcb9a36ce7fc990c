package com.rentarel.felipeneto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.rentarel.chatview.ChatViewProxy;

import java.util.function.BooleanSupplier;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.pubnub.PubNubServer;

/**
 * Starts the app under Robolectric and does what its scripts would: opens a chat view on the
 * stand-in PubNub server. Run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The scripts' part: create the chat view's proxy with its properties and show its view. */
    public static ChatViewProxy openChatView(Activity activity, int port, boolean commentsEnabled,
                                             boolean reactionsEnabled, String locale) {
        KrollDict properties = new KrollDict();
        properties.put("uuid", "viewer-1");
        properties.put("username", "Ana");
        properties.put("picture", "http://127.0.0.1:1/ana.png");
        properties.put("streamId", "42");
        properties.put("commentsEnabled", commentsEnabled);
        properties.put("reactionsEnabled", reactionsEnabled);
        properties.put("title", "Launch day");
        properties.put("description", "Live from the studio");
        properties.put("authorName", "Jamie");
        properties.put("authorPicture", "http://127.0.0.1:1/jamie.png");
        properties.put("publishKey", "pub");
        properties.put("subscribeKey", "sub");
        properties.put("locale", locale);
        properties.put("origin", "127.0.0.1:" + port);
        ChatViewProxy proxy = new ChatViewProxy();
        proxy.handleCreationDict(properties);
        activity.setContentView(proxy.getOrCreateView().getNativeView());
        return proxy;
    }

    /** Runs the main looper, as Android would, until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        PubNubServer server = PubNubServer.start(0);
        Activity activity = Robolectric.setupActivity(FelipeNetoOficialActivity.class);
        ITiAppInfo info = TiApplication.getInstance().getAppInfo();
        System.out.println(info.getName() + " " + info.getVersion() + " started");
        System.out.println("Modules: " + ((V8Runtime) KrollRuntime.getInstance()).getExternalModules().keySet());

        openChatView(activity, server.getPort(), true, true, "en");
        TextView viewers = activity.findViewById(R.id.viewerCountTextView);
        // The first count may be polled before the subscribe lands; the next poll comes 10 s later.
        await(() -> viewers.getText().toString().equals("1"));
        System.out.println("Chat view on stream 42 (PubNub stand-in on 127.0.0.1:" + server.getPort() + "), viewers: " + viewers.getText());
        server.stop();
    }
}
