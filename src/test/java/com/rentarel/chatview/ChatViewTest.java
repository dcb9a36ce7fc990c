/*
 * Robolectric tests that open the chat view against a local PubNub server and check what it does
 * through a second client, viewer-2, subscribed to the channels prefixed 42. Setup starts the
 * server and that listener, each test opens the view through Start.openChatView and waits until
 * the view's own join is heard, and teardown cleans the view and stops both clients and the
 * server. Messages heard by viewer-2 are filtered by channel in heardOn, and every child added to
 * the chat view is recorded as a particle.
 */
package com.rentarel.chatview;

import static android.os.Looper.getMainLooper;
import static com.rentarel.felipeneto.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.rentarel.felipeneto.FelipeNetoOficialActivity;
import com.rentarel.felipeneto.R;
import com.rentarel.felipeneto.Start;

import java.lang.reflect.Method;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.pubnub.PubNubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
    private PubNubServer server;
    private PubNub otherViewer;
    /**
     * Filled from the subscribe callback, which can run off the test thread, so a copy-on-write
     * list lets await read it at the same time.
     */
    private final List<PNMessageResult> heard = new CopyOnWriteArrayList<>();
    private final List<String> events = new ArrayList<>();
    private ChatView chatView;
    private PubNub chatClient;
    /**
     * Each child added to the chat view after it opens counts as one reaction particle.
     */
    private final List<View> particles = new ArrayList<>();

    @Before
    public void startServerAndAnotherViewer() throws Exception {
        // Port 0 is passed and the real port is read back through getPort for both clients.
        server = PubNubServer.start(0);
        otherViewer = client("viewer-2");
        otherViewer.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                heard.add(message);
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            }
        });
        otherViewer.subscribe().channels(Arrays.asList("42_control", "42_comments", "42_reactions")).execute();
        // Occupancy 1 on the control channel shows viewer-2 is subscribed before any view opens,
        // so nothing the view publishes is missed.
        await(() -> occupancy("42_control") == 1);
    }

    private void openChatView(boolean commentsEnabled, boolean reactionsEnabled, String locale) throws Exception {
        Activity activity = Robolectric.setupActivity(FelipeNetoOficialActivity.class);
        ChatViewProxy proxy = Start.openChatView(activity, server.getPort(), commentsEnabled, reactionsEnabled, locale);
        proxy.addEventListener("didTapCloseButton", data -> events.add("didTapCloseButton"));
        proxy.addEventListener("streamDidStop", data -> events.add("streamDidStop"));
        // The client is kept apart because closing the view sets chatView.pubNub to null, and
        // teardown must still destroy it.
        chatView = (ChatView) proxy.getOrCreateView().getNativeView();
        chatClient = chatView.pubNub;
        // Set after the view is built, so only children added later, such as particles, are
        // recorded.
        chatView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                particles.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The view's own join, with uuid viewer-1, on the control channel shows it has connected.
        await(() -> heardOn("42_control").contains("{\"user\":{\"uuid\":\"viewer-1\",\"action\":\"join\"}}"));
    }

    @After
    public void closeAll() {
        if (chatView != null) {
            // chatView stays null when a test never opened the view; cleanup runs before the
            // client it used is destroyed.
            chatView.cleanup();
            chatClient.destroy();
        }
        otherViewer.destroy();
        server.stop();
    }

    @Test
    public void opensConnectedWithViewerCount() throws Exception {
        openChatView(true, true, "en");
        assertTrue(chatView.isUISetup);
        assertEquals("LIVE", chatView.liveTextView.getText().toString());
        assertEquals("Say something\u2026", chatView.commentsEditText.getHint().toString());
        // The count should reach 2, the view plus viewer-2, and it arrives later, so the test
        // waits for it.
        await(() -> "2".equals(chatView.viewerCountTextView.getText().toString()));
    }

    @Test
    public void commentsAreShownSentAndReceived() throws Exception {
        openChatView(true, true, "en");
        // Sending with an empty field adds no row.
        chatView.commentsEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(0, chatView.messageAdapter.getCount());

        chatView.commentsEditText.setText("Hello");
        chatView.commentsEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The own comment is added at once, before the server echoes it back.
        assertEquals(1, chatView.messageAdapter.getCount());
        assertEquals("", chatView.commentsEditText.getText().toString());
        await(() -> heardOn("42_comments").size() == 1);
        assertTrue(heardOn("42_comments").get(0).contains("\"text\":\"Hello\""));

        // The picture URL points at port 1 on the loopback address, where no image can be fetched.
        publish("42_comments", "{\"picture\":\"http://127.0.0.1:1/bo.png\",\"text\":\"Hi Ana\",\"username\":\"Bo\",\"type\":\"comment\",\"uuid\":\"viewer-2\"}");
        await(() -> chatView.messageAdapter.getCount() == 2);
        // A join on the control channel also becomes a row, making three.
        publish("42_control", "{\"type\":\"join\",\"username\":\"Cy\",\"uuid\":\"viewer-3\"}");
        await(() -> chatView.messageAdapter.getCount() == 3);
        assertEquals("Hi Ana", rowText(1, R.id.messageText));
        assertEquals("Cy joined", rowText(2, R.id.messageUsername));
    }

    @Test
    public void reactionsArePickedSentAndReceived() throws Exception {
        openChatView(true, true, "en");
        chatView.reactionsButton.performClick();
        // Before a mood is picked, a plain tap only shows this hint toast.
        assertEquals("Tap and hold to pick a reaction", ShadowToast.getTextOfLatestToast());

        chatView.reactionsButton.performLongClick();
        // Advancing the main looper by 400 ms lets delayed main-thread work from the long press
        // run before the open flag is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(chatView.isSelectReactionsOpen);
        // The fourth grid child turns out to be mood 3, as the payload heard below shows.
        chatView.reactionsGridLayout.getChildAt(3).performClick();
        assertFalse(chatView.isSelectReactionsOpen);

        chatView.reactionsButton.performClick();
        // The tap shows one particle locally straight away, before anything comes back from the
        // server.
        assertEquals("a particle shows", 1, particles.size());
        await(() -> heardOn("42_reactions").contains("{\"mood\":3,\"uuid\":\"viewer-1\"}"));

        publish("42_reactions", "{\"mood\":5,\"uuid\":\"viewer-2\"}");
        await(() -> particles.size() == 2);
    }

    @Test
    public void topBarOpensDetailsAndTapsCloseThenHide() throws Exception {
        openChatView(true, true, "en");
        chatView.findViewById(R.id.topLayout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(chatView.isDetailViewOpen);
        // When open, the panel's top equals the view's height minus the panel's, so it sits flush
        // with the bottom, within half a pixel.
        assertEquals(chatView.getHeight() - chatView.detailViewLayout.getHeight(), chatView.detailViewLayout.getY(), 0.5);
        assertEquals("Launch day", chatView.detailTitleTextView.getText().toString());
        assertEquals("Jamie", chatView.detailAuthorTextView.getText().toString());
        assertEquals(View.INVISIBLE, chatView.bottomView.getVisibility());

        // The first tap closes the details; the second, further down, hides the UI.
        tap();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(chatView.isDetailViewOpen);
        assertEquals(View.VISIBLE, chatView.bottomView.getVisibility());

        tap();
        assertTrue(chatView.isUIHidden);
        assertEquals(View.INVISIBLE, chatView.bottomView.getVisibility());
    }

    @Test
    public void streamStopIsReportedAndBlockingLocksTheInput() throws Exception {
        openChatView(true, true, "en");
        // A stopped stream on the control channel must reach the proxy as the streamDidStop event.
        publish("42_control", "{\"stream\":{\"status\":\"stopped\"}}");
        await(() -> events.contains("streamDidStop"));

        publish("42_control", "{\"user\":{\"uuid\":\"viewer-1\",\"status\":\"blocked\"}}");
        await(() -> !chatView.commentsEditText.isEnabled());
        assertEquals("Chat is busy", chatView.commentsEditText.getHint().toString());
        // While blocked, the view is present on 42_blocked and absent from 42_comments_tracking,
        // as hereNow reports; unblocking below swaps them back.
        await(() -> occupancy("42_blocked") == 1 && occupancy("42_comments_tracking") == 0);

        publish("42_control", "{\"user\":{\"uuid\":\"viewer-1\",\"status\":\"unblocked\"}}");
        await(() -> chatView.commentsEditText.isEnabled());
        assertEquals("Say something\u2026", chatView.commentsEditText.getHint().toString());
        await(() -> occupancy("42_blocked") == 0 && occupancy("42_comments_tracking") == 1);
    }

    @Test
    public void closeButtonLeavesAndFiresTheEvent() throws Exception {
        openChatView(true, true, "en");
        chatView.findViewById(R.id.closeButton).performClick();
        assertEquals(Arrays.asList("didTapCloseButton"), events);
        assertNull(chatView.pubNub);
        // Occupancy back at 1 leaves only viewer-2, so the view has left the control channel.
        await(() -> occupancy("42_control") == 1);
    }

    @Test
    public void disabledOptionsAndMissingLocale() throws Exception {
        // With both options off and the locale "xx", the view still opens, with comments locked
        // and the list and reactions button hidden.
        openChatView(false, false, "xx");
        assertFalse(chatView.commentsEditText.isEnabled());
        assertEquals("Comments Turned Off", chatView.commentsEditText.getHint().toString());
        assertEquals(View.INVISIBLE, chatView.listView.getVisibility());
        assertEquals(View.INVISIBLE, chatView.reactionsButton.getVisibility());
    }

    @Test
    public void viewerCountIsShortened() throws Exception {
        // parseViewerCount is private and takes an Integer, so it is reached through reflection
        // with the boxed type.
        Method parse = ChatView.class.getDeclaredMethod("parseViewerCount", Integer.class);
        parse.setAccessible(true);
        ChatView view = new ChatView(RuntimeEnvironment.getApplication(), null);
        // 999 stays whole, 1500 gives 1.5k and 2,500,000 gives 2.5M.
        assertEquals("999", parse.invoke(view, 999));
        assertEquals("1.5k", parse.invoke(view, 1500));
        assertEquals("2.5M", parse.invoke(view, 2_500_000));
    }

    @Test
    public void incomingCommentsAndReactionsAreThrottled() throws Exception {
        openChatView(true, true, "en");
        String comment = "{\"picture\":\"p\",\"text\":\"t\",\"username\":\"Bo\",\"type\":\"comment\",\"uuid\":\"%s\"}";
        // receive calls the view's subscribe callback directly on the test thread, so each message
        // is handled before the next line runs.
        receive("42_comments", String.format(comment, "viewer-1"));
        receive("42_comments", String.format(comment, "viewer-2"));
        receive("42_comments", String.format(comment, "viewer-2"));
        assertEquals("own echo skipped, second within 1 s dropped", 1, chatView.messageAdapter.getCount());
        // Moving the last receive time back by 1001 ms puts the next comment just outside the
        // one-second window.
        chatView.lastCommentReceivedTime -= 1001;
        receive("42_comments", String.format(comment, "viewer-2"));
        assertEquals(2, chatView.messageAdapter.getCount());

        receive("42_reactions", "{\"mood\":1,\"uuid\":\"viewer-2\"}");
        receive("42_reactions", "{\"mood\":1,\"uuid\":\"viewer-2\"}");
        assertEquals("second within 200 ms dropped", 1, particles.size());
    }

    private PubNub client(String uuid) {
        PNConfiguration config = new PNConfiguration();
        config.setUuid(uuid);
        config.setPublishKey("pub");
        config.setSubscribeKey("sub");
        config.setOrigin("127.0.0.1:" + server.getPort());
        config.setSecure(false);
        return new PubNub(config);
    }

    private void publish(String channel, String json) throws PubNubException {
        // sync blocks until the server answers, so publishes within a test happen in order.
        otherViewer.publish().channel(channel).message(JsonParser.parseString(json)).sync();
    }

    private void receive(String channel, String json) {
        // Builds the message result by hand, so it reaches the view without going through the
        // server.
        chatView.subscribeCallback.message(chatClient, PNMessageResult.builder().channel(channel).message(JsonParser.parseString(json)).build());
    }

    private void tap() {
        // Time 0 and point (10, 10); only the down action is sent, straight to the view's touch
        // listener, with no up event.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        shadowOf(chatView).getOnTouchListener().onTouch(chatView, down);
    }

    private String rowText(int position, int id) {
        // Passing no row makes the adapter inflate a fresh one for that position.
        View row = chatView.messageAdapter.getView(position, null, chatView.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int occupancy(String channel) {
        try {
            // Asks the server for occupancy; a PubNub failure becomes an AssertionError so the
            // helper can be used inside await lambdas.
            return otherViewer.hereNow().channels(Arrays.asList(channel)).sync().getTotalOccupancy();
        } catch (PubNubException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> heardOn(String channel) {
        List<String> messages = new ArrayList<>();
        for (PNMessageResult message : heard) {
            if (message.getChannel().equals(channel)) {
                // Messages are compared as JSON text, so the contains checks depend on key order.
                messages.add(message.getMessage().toString());
            }
        }
        return messages;
    }
}
