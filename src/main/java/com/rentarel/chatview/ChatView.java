/*
 * A RelativeLayout overlay for a live stream: a comment list and input, a reaction picker, a
 * stream detail panel, and LIVE and viewer-count badges, all connected to PubNub channels named
 * after the stream id. The host calls setupModuleProperties, then setupPubNub, which uses the
 * keys, uuid and stream id stored by the first call. Views are bound lazily in setupUI on the
 * first global layout pass and bound again when the view's width and height swap. Incoming
 * messages go to one subscribe callback, which routes them by channel and posts UI changes to the
 * UI thread. Boolean flags shared by the touch listeners decide what a tap closes, and cleanup
 * stops the presence timer and shuts the client down.
 */
package com.rentarel.chatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarel.chatview.util.CircleTransformation;
import com.rentarel.chatview.util.Reachability;
import com.rentarel.chatview.util.ReactionQueue;
import com.rentarel.chatview.widget.FHListView;
import com.rentarel.chatview.widget.MessageAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.plattysoft.leonids.ParticleSystem;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNOperationType;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.presence.PNSetStateResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.appcelerator.titanium.util.TiRHelper;

/**
 * The Context passed in must be an Activity, because the subscribe, presence and comment paths
 * cast getContext() to Activity to call runOnUiThread.
 */
public class ChatView extends RelativeLayout {
    private static final String TAG = "ChatView";

    Context context;
    Properties localization;

    FHListView listView;
    RelativeLayout bottomView;
    EditText commentsEditText;
    ImageView detailImageView;
    ImageView reactionImageView;
    TextView detailTitleTextView;
    TextView detailAuthorTextView;
    TextView detailDescriptionTextView;
    Button reactionsButton;
    Drawable selectedReaction;
    GridLayout reactionsGridLayout;
    LinearLayout detailViewLayout;
    LinearLayout liveLayout;
    TextView viewerCountTextView;
    TextView liveTextView;
    MessageAdapter messageAdapter;
    PubNub pubNub;
    Timer presenceTimer;
    SubscribeCallback subscribeCallback;

    /**
     * Filled only by the reactions button: each tap enqueues a map with a random UUID and reaction
     * 0 until isFull reports true, and then each tap dequeues one entry instead.
     */
    ReactionQueue<HashMap<String, Object>> reactionQueue = new ReactionQueue<HashMap<String, Object>>();

    ChatViewCallback chatViewCallback;

    String streamId;
    String locale;
    String uuid;
    String username;
    String picture;
    String commentsChannel;
    String reactionsChannel;
    String controlChannel;
    String commentsTrackingChannel;
    String reactionsTrackingChannel;
    String blockedChannel;
    /**
     * Index of the picked reaction in the mood0..mood11 list; it is sent as the "mood" property of
     * published reactions.
     */
    int selectedReactionIndex;

    /**
     * UI state shared by the touch listeners and toggles; isUISetup gates the first setupUI call,
     * and the other open flags choose which overlay a tap closes first.
     */
    boolean isUISetup, isUIHidden, isKeyboardOpen, isSelectReactionsOpen, isDetailViewOpen, commentsEnabled, reactionsEnabled;

    /**
     * Minimum time in milliseconds between published reactions; setupModuleProperties converts it
     * from seconds.
     */
    double reactionThrottle;

    String streamTitle;
    String streamDescription;
    String authorName;
    String authorPicture;

    String publishKey;
    String subscribeKey;
    String origin;

    /**
     * Time in milliseconds of the last reaction tap that reached the publish step; starting at 0
     * lets the first tap publish.
     */
    double lastReactionTapTime = 0l;
    /**
     * Incoming comments that arrive within this many milliseconds of the last accepted one are
     * dropped, not queued.
     */
    double incomingCommentThrottle = 1000;
    double lastCommentReceivedTime = 0;

    /**
     * Same rule as for comments, with a 200 ms gap between incoming reactions shown as particles.
     */
    double incomingReationThrottle = 200;
    double lastReactionReceivedTime = 0;

    /**
     * Tracks the last orientation acted on, so that setupUI runs again only when the width/height
     * relation flips and not on every layout pass.
     */
    boolean isLandscape;

    /**
     * The views can't be bound here because the children and the view size aren't ready, so
     * binding waits for the global layout listener.
     */
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                try {
                    // setupUI sets isUISetup at its end, so this branch runs once; if a resource
                    // lookup throws first, the next layout pass tries again.
                    if (!isUISetup) {
                        setupUI();
                    }

                    // Check for phone rotation events to hide/show UI
                    if (getWidth() > getHeight() && !isLandscape) {
                        // A swap of width and height is taken as a rotation; setupUI runs again so
                        // the reaction buttons are resized and landscape hides the comment input.
                        isLandscape = true;
                        setupUI();
                    } else if (getWidth() < getHeight() && isLandscape) {
                        isLandscape = false;
                        setupUI();
                    }

                } catch (TiRHelper.ResourceNotFoundException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Reads the strings and stream details stored by setupModuleProperties, so that call must come
     * before the first layout pass for them to appear. Each run looks up views by resource names
     * through TiRHelper, which throws ResourceNotFoundException when a name is missing, and
     * replaces every listener. The message adapter is kept across runs.
     */
    private void setupUI() throws TiRHelper.ResourceNotFoundException {
        setupLocalization();

        isUIHidden = false;
        // A down event on the empty area closes one thing per tap, in this order: keyboard,
        // reaction picker, detail panel; only when none is open does it toggle the whole UI
        // through hideUI.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean eventConsumed = false;
                final int action = event.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        eventConsumed = true;

                        if (isKeyboardOpen) {
                            dismissKeyboard();
                        } else if (isSelectReactionsOpen) {
                            toggleSelectReactionsView();
                        } else if (isDetailViewOpen) {
                            toggleDetailView();
                        } else {
                            hideUI();
                        }

                        break;
                    }
                }

                return eventConsumed;
            }
        });

        // Grab bottom layout
        int bottomLayout = TiRHelper.getApplicationResource("id.bottomLayout");
        bottomView = (RelativeLayout)findViewById(bottomLayout);
        // ARGB colour: alpha 0x88 gives a half-transparent black bar behind the input and reaction
        // button.
        bottomView.setBackground(new ColorDrawable(0x88000000));

        // Grab grid layout for reactions
        int reactionsGridLayoutId = TiRHelper.getApplicationResource("id.reactionsGridLayout");
        reactionsGridLayout = (GridLayout)findViewById(reactionsGridLayoutId);
        // Parks the picker just below the bottom edge; toggleSelectReactionsView treats getY() ==
        // getHeight() as "closed", so this starting position matters.
        reactionsGridLayout.setY(getHeight());

        int reactionsButtonId = TiRHelper.getApplicationResource("id.reactionsButton");
        reactionsButton = (Button)findViewById(reactionsButtonId);

        // Grab selected reaction
        int reactionImageViewId = TiRHelper.getApplicationResource("id.reactionImageView");
        reactionImageView = (ImageView)findViewById(reactionImageViewId);

        setupSelectReactionsView();

        // A tap with no reaction picked only shows a hint. With one picked, every tap shows a
        // local particle, but it publishes only when the throttle allows.
        reactionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedReaction != null) {
                    // The queue holds placeholder entries; the map's reaction value is always 0
                    // and doesn't follow selectedReactionIndex.
                    if (reactionQueue.isFull()) {
                        Log.i(TAG, "DEQUEUE");
                        HashMap<String, Object> reaction = reactionQueue.dequeue();
                        Log.i(TAG, "onClick: Dequeue: " + reaction);
                    } else {
                        HashMap<String, Object> reaction = new HashMap<>();
                        reaction.put("uuid", UUID.randomUUID().toString());
                        reaction.put("reaction", 0);

                        reactionQueue.enqueue(reaction);
                        Log.i(TAG, "ENQUEUE");
                    }

                    // The particle is drawn whether or not the reaction is published, so taps feel
                    // immediate even while throttled.
                    showParticles(view, reactionImageView.getDrawable());

                    // With the default 2000 ms throttle, taps at t=0, 1000 and 2500 ms publish at
                    // 0 and 2500; the 1000 ms tap only shows a particle.
                    if (System.currentTimeMillis() - lastReactionTapTime > reactionThrottle) {
                        JsonObject message = new JsonObject();
                        message.addProperty("mood", selectedReactionIndex);
                        message.addProperty("uuid", uuid);

                        if (Reachability.isNetworkConnected(getContext())) {
                            pubNub.publish().message(message).channel(String.format("%s_reactions", streamId)).async(new PNCallback<PNPublishResult>() {
                                @Override
                                public void onResponse(PNPublishResult pnPublishResult, PNStatus pnStatus) {
                                    Log.i(TAG, "onResponse: Sent reaction status: " + pnStatus.getStatusCode());
                                }
                            });
                        } else {
                            Log.e(TAG, "Reaction not published because internet connection is down");
                        }

                        // Updated even when the network is down, so an offline tap still starts a
                        // new throttle window.
                        lastReactionTapTime = System.currentTimeMillis();
                    }
                } else {
                    // Shown until a reaction is picked from the grid, which is reached by a long
                    // press on the same button.
                    Toast.makeText(getContext(), localization.getProperty("tapHoldReactions"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning true consumes the long press, so the normal click doesn't also fire and send a
        // reaction.
        reactionsButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleSelectReactionsView();
                return true;
            }
        });

        int commentsEditTextId = TiRHelper.getApplicationResource("id.commentsEditText");
        commentsEditText = (EditText)findViewById(commentsEditTextId);
        commentsEditText.setHint(localization.getProperty("saySomething"));
        // The input is hidden in landscape; hideUI and the toggles repeat this rule when they
        // restore visibility.
        commentsEditText.setVisibility(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);

        commentsEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Sets isKeyboardOpen so the next tap outside the input dismisses the keyboard
                    // instead of hiding the UI.
                    showKeyboard(context);
                }

                // Returning false lets the EditText still handle the touch itself, so it takes
                // focus and places the cursor.
                return false;
            }
        });

        commentsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                // Only the IME "send" action with non-empty text posts a comment; other actions
                // return false and fall through to default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEND) && (!commentsEditText.getText().toString().isEmpty())) {
                    JsonObject message = new JsonObject();
                    message.addProperty("picture", picture);
                    message.addProperty("text", commentsEditText.getText().toString());
                    message.addProperty("username", username);
                    message.addProperty("type", "comment");
                    message.addProperty("uuid", uuid);

                    // The comment is added locally before publishing; the incoming handler skips
                    // messages carrying this client's uuid, so it isn't shown twice, and it stays
                    // in the list even if offline.
                    listView.setEnabled(true);
                    messageAdapter.addMessage(message);
                    commentsEditText.setText("");
                    handled = true;

                    if (Reachability.isNetworkConnected(getContext())) {
                        pubNub.publish().message(message).channel(String.format("%s_comments", streamId)).async(new PNCallback<PNPublishResult>() {
                            @Override
                            public void onResponse(PNPublishResult pnPublishResult, PNStatus pnStatus) {
                                Log.i(TAG, "onResponse: Sent comment status: " + pnStatus.getStatusCode());
                            }
                        });
                    } else {
                        Log.e(TAG, "Comment not published because internet connection is down");
                    }
                }

                return handled;
            }
        });

        // Grab detail view components
        int detailViewLayoutId = TiRHelper.getApplicationResource("id.detailViewLayout");
        detailViewLayout = (LinearLayout)findViewById(detailViewLayoutId);
        // Parked below the bottom edge like the reaction grid, for the same closed test in
        // toggleDetailView.
        detailViewLayout.setY(getHeight());

        int detailImageViewId = TiRHelper.getApplicationResource("id.detailImageView");
        int photo = TiRHelper.getApplicationResource("drawable.photo");
        detailImageView = (ImageView)findViewById(detailImageViewId);
        // Picasso loads the author picture asynchronously, shows the placeholder drawable until
        // then, and crops the result to a circle.
        Picasso.with(context).load(authorPicture).placeholder(photo).transform(new CircleTransformation()).into(detailImageView);

        int detailTitleId = TiRHelper.getApplicationResource("id.detailTitle");
        detailTitleTextView = (TextView)findViewById(detailTitleId);
        detailTitleTextView.setText(streamTitle);

        int detailAuthorNameId = TiRHelper.getApplicationResource("id.detailAuthorName");
        detailAuthorTextView = (TextView)findViewById(detailAuthorNameId);
        detailAuthorTextView.setText(authorName);

        int detailDescriptionId = TiRHelper.getApplicationResource("id.detailDescription");
        detailDescriptionTextView = (TextView)findViewById(detailDescriptionId);
        detailDescriptionTextView.setText(streamDescription);

        setupTopBar();

        // Created only once so that the comment history survives the setupUI rerun on rotation;
        // the new list view is just pointed at it.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(context, localization);
        }

        int listViewId = TiRHelper.getApplicationResource("id.listView");
        listView = (FHListView) findViewById(listViewId);
        listView.setAdapter(messageAdapter);
        // Taps on the list only close the keyboard or the picker; unlike the root listener, they
        // never hide the UI or close the detail panel.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean eventConsumed = false;
                final int action = motionEvent.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        eventConsumed = true;

                        if (isKeyboardOpen) {
                            dismissKeyboard();
                        } else if (isSelectReactionsOpen) {
                            toggleSelectReactionsView();
                        }

                        break;
                    }
                }

                return eventConsumed;
            }
        });


        // With comments off, the input is disabled and the whole list is hidden, but incoming
        // comments are still added to the adapter.
        if (!commentsEnabled) {
            commentsEditText.setEnabled(false);
            commentsEditText.setHint(localization.getProperty("commentsOff"));
            listView.setVisibility(View.INVISIBLE);
        }

        if (!reactionsEnabled) {
            reactionImageView.setVisibility(View.INVISIBLE);
            reactionsButton.setVisibility(View.INVISIBLE);
        }

        // Grab close button
        int closeButtonId = TiRHelper.getApplicationResource("id.closeButton");
        View closeButton = findViewById(closeButtonId);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatViewCallback != null) {
                    chatViewCallback.chatViewDidTapCloseButton();
                }
            }
        });

        // Set last, so an exception in any lookup above leaves it false and the next layout pass
        // calls setupUI again.
        isUISetup = true;
    }

    /**
     * Flips every child between VISIBLE and INVISIBLE based on the old isUIHidden value, then
     * inverts the flag; INVISIBLE keeps the layout sizes, so the toggles' position math still
     * holds.
     */
    private void hideUI() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(isUIHidden ? View.VISIBLE : View.INVISIBLE);

            // Runs inside the loop, so in landscape the input returns to GONE right after being
            // made visible.
            if (isLandscape) {
                commentsEditText.setVisibility(View.GONE);
            }
        }

        // showParticles reads this flag and draws nothing while the UI is hidden.
        isUIHidden = !isUIHidden;
    }

    /**
     * Styles the LIVE badge red and the viewer-count area dark grey with rounded corners; taps on
     * the top bar open or close the detail panel.
     */
    private void setupTopBar() throws TiRHelper.ResourceNotFoundException {
        // LIVE badge
        int red = Color.rgb(191, 36, 58);
        GradientDrawable redGd = new GradientDrawable();
        redGd.setColor(red);
        redGd.setCornerRadius(5);

        int liveTextViewId = TiRHelper.getApplicationResource("id.liveTextView");
        liveTextView = (TextView)findViewById(liveTextViewId);
        liveTextView.setBackground(redGd);
        liveTextView.setText(localization.getProperty("live"));

        // Viewer count badge
        int viewerCountTextViewId = TiRHelper.getApplicationResource("id.viewerCountTextView");
        viewerCountTextView = (TextView)findViewById(viewerCountTextViewId);

        int grey = Color.rgb(51, 51, 51);
        GradientDrawable greyGd = new GradientDrawable();
        greyGd.setColor(grey);
        greyGd.setCornerRadius(5);

        int liveLayoutId = TiRHelper.getApplicationResource("id.live_layout");
        liveLayout = (LinearLayout)findViewById(liveLayoutId);
        liveLayout.setBackground(greyGd);

        // Toggle detail view on/off
        int topLayoutId = TiRHelper.getApplicationResource("id.topLayout");
        View topLayout = findViewById(topLayoutId);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDetailView();
            }
        });
    }

    /**
     * Asks for the soft keyboard with SHOW_IMPLICIT; the flag is set whether or not the keyboard
     * really appears.
     */
    public void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentsEditText, InputMethodManager.SHOW_IMPLICIT);
        isKeyboardOpen = true;
    }

    /**
     * Clears any unsent text along with hiding the keyboard, so tapping away drops the draft.
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        commentsEditText.setText("");
        isKeyboardOpen = false;
    }

    /**
     * Opens or closes the reaction grid with a 300 ms slide, using its resting y as the state.
     * While it is open the input and list are hidden so the grid doesn't overlap them.
     */
    private void toggleSelectReactionsView() {
        if (reactionsGridLayout.getY() == getHeight()) {
            // Places the grid just above the bottom bar: with height 1920, grid 600 and bar 150,
            // it ends at y = 1170.
            reactionsGridLayout.animate().y(getHeight() - reactionsGridLayout.getHeight() - bottomView.getHeight()).setDuration(300)
                    .start();
            commentsEditText.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            isSelectReactionsOpen = true;
        } else {
            reactionsGridLayout.animate().y(getHeight()).setDuration(300).start();
            // The input comes back only in portrait (width <= height), which matches the landscape
            // rule in setupUI.
            commentsEditText.setVisibility(this.getWidth() <= this.getHeight() ? View.VISIBLE : View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            isSelectReactionsOpen = false;
        }
    }

    /**
     * Slides the detail panel to sit flush with the bottom edge, hiding the bottom bar and list
     * while it is open, or slides it back below the edge and restores them.
     */
    private void toggleDetailView() {
        if (detailViewLayout.getY() == getHeight()) {
            detailViewLayout.animate().y(getHeight() - detailViewLayout.getHeight()).setDuration(300).start();
            bottomView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            isDetailViewOpen = true;
        } else {
            detailViewLayout.animate().y(getHeight()).setDuration(300).start();
            commentsEditText.setVisibility(this.getWidth() <= this.getHeight() ? View.VISIBLE : View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            isDetailViewOpen = false;
        }
    }

    /**
     * Emits one particle from the centre of the given view; nothing is drawn while the UI is
     * hidden.
     */
    private void showParticles(View view, Drawable icon) {
        if (!isUIHidden) {

            // Angles 265–275 degrees point the particle nearly straight up, since screen y grows
            // downward; it lives 2000 ms, scaled to 25–50%, and fades over the same time.
            new ParticleSystem(this, 1, icon, 2000).setScaleRange(0.25f, 0.5f).setSpeedModuleAndAngleRange(0.1f, 0.25f, 265, 275).setFadeOut(2000, new AccelerateInterpolator()).oneShot(view, 1);
        }
    }

    /**
     * Builds one transparent ImageButton for each of the twelve mood drawables; the list order
     * sets the index that is published.
     */
    private void setupSelectReactionsView() throws TiRHelper.ResourceNotFoundException {
        String[] reactions = {
                "drawable.mood0",
                "drawable.mood1",
                "drawable.mood2",
                "drawable.mood3",
                "drawable.mood4",
                "drawable.mood5",
                "drawable.mood6",
                "drawable.mood7",
                "drawable.mood8",
                "drawable.mood9",
                "drawable.mood10",
                "drawable.mood11"

        };

        // Cleared first because setupUI reruns on rotation, and without this the buttons would be
        // added a second time.
        reactionsGridLayout.removeAllViews();

        for (int i = 0; i < reactions.length; i++) {
            int reactionId = TiRHelper.getApplicationResource(reactions[i]);
            final Drawable reaction = context.getDrawable(reactionId);
            final ImageButton reactionImageButton = new ImageButton(context);
            // The tag holds the position in the list, read back on click as selectedReactionIndex.
            reactionImageButton.setTag(i);
            reactionImageButton.setImageDrawable(reaction);
            reactionImageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
            reactionImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Sizes are fractions of the current view size, so four columns fit the width:
            // portrait at width 1080 gives 270 x 216 px buttons.
            if (isLandscape) {
                reactionImageButton.setLayoutParams(new ViewGroup.LayoutParams(getWidth() / 4, getHeight() / 6));
            } else {
                reactionImageButton.setLayoutParams(new ViewGroup.LayoutParams(getWidth() / 4, getWidth() / 5));
            }

            reactionImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedReaction = reactionImageButton.getDrawable();
                    reactionImageView.setImageDrawable(selectedReaction);
                    // Picking closes the grid right away; the next tap on the reactions button
                    // sends this index.
                    selectedReactionIndex = (int)reactionImageButton.getTag();
                    toggleSelectReactionsView();
                }
            });

            reactionsGridLayout.addView(reactionImageButton);
        }
    }

    /**
     * Copies only the five fields the adapter shows; getAsString throws if one is missing, so the
     * subscribe handler checks each before calling.
     */
    public void addComment(JsonObject incomingMessage) {
        final JsonObject message = new JsonObject();
        message.addProperty("picture", incomingMessage.get("picture").getAsString());
        message.addProperty("text", incomingMessage.get("text").getAsString());
        message.addProperty("username", incomingMessage.get("username").getAsString());
        message.addProperty("type", incomingMessage.get("type").getAsString());
        message.addProperty("uuid", incomingMessage.get("uuid").getAsString());

        if (messageAdapter != null) {
            Activity activity = (Activity) getContext();
            // Called from the PubNub subscribe callback, so the adapter change is posted to the UI
            // thread; nothing is shown if setupUI hasn't yet created the adapter.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setEnabled(true);
                    messageAdapter.addMessage(message);
                }
            });
        }
    }

    /**
     * Like addComment but for join notices, which carry no picture or text; the adapter gets the
     * "type" as sent.
     */
    public void addJoin(JsonObject incomingMessage) {
        final JsonObject message = new JsonObject();
        message.addProperty("username", incomingMessage.get("username").getAsString());
        message.addProperty("type", incomingMessage.get("type").getAsString());
        message.addProperty("uuid", incomingMessage.get("uuid").getAsString());

        if (messageAdapter != null) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setEnabled(true);
                    messageAdapter.addMessage(message);
                }
            });
        }
    }

    /**
     * Must run before setupPubNub and before the first layout pass. For keys that are missing or
     * null, String.valueOf stores the text "null", not null, so later checks against null don't
     * catch them.
     */
    public void setupModuleProperties(HashMap<String, Object> properties) {
        if (properties == null) {
            throw new NullPointerException("The properties map cannot be null");
        }

        uuid = String.valueOf(properties.get("uuid"));
        username = String.valueOf(properties.get("username"));
        picture = String.valueOf(properties.get("picture"));
        streamId = String.valueOf(properties.get("streamId"));
        // These two keys are required: they are unboxed from Boolean, so a missing key or a
        // non-Boolean value throws here.
        commentsEnabled = (boolean)properties.get("commentsEnabled");
        reactionsEnabled = (boolean)properties.get("reactionsEnabled");
        streamTitle = String.valueOf(properties.get("title"));
        streamDescription = String.valueOf(properties.get("description"));
        authorName = String.valueOf(properties.get("authorName"));
        authorPicture = String.valueOf(properties.get("authorPicture"));
        publishKey = String.valueOf(properties.get("publishKey"));
        subscribeKey = String.valueOf(properties.get("subscribeKey"));
        locale = String.valueOf(properties.get("locale"));
        // Optional host:port of the PubNub server; absent means the SDK's default origin.
        origin = properties.containsKey("origin") ? String.valueOf(properties.get("origin")) : null;
        // Given in seconds and stored in milliseconds: "1.5" becomes 1500; with no key it is 2000.
        reactionThrottle = properties.containsKey("reactionThrottle") ?
                Double.valueOf(properties.get("reactionThrottle").toString()) * 1000 :
                2000;
    }

    /**
     * Polls the viewer count every 10 s on a background Timer thread, starting at once;
     * invalidatePresenceTimer stops it.
     */
    private void startPresenceTimer() {
        Log.i(TAG, "*** Starting presenceTimer");

        presenceTimer = new Timer();
        presenceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updatePresence();
            }
        }, 0, 10 * 1000l);
    }

    /**
     * Asks PubNub for the control channel's total occupancy without the uuid list; errors are only
     * logged, so the badge keeps its last value.
     */
    private void updatePresence() {
        if (pubNub != null) {
            pubNub.hereNow().channels(Arrays.asList(controlChannel)).includeUUIDs(false).async(new PNCallback<PNHereNowResult>() {
                @Override
                public void onResponse(final PNHereNowResult result, PNStatus status) {
                    if (status.isError()) {
                        Log.i(TAG, "*** Status isError:" + status);
                    } else {
                        final int occupancy = result.getTotalOccupancy();

                        Activity activity = (Activity) getContext();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback isn't on the UI thread, so the TextView update is
                                // posted to it.
                                viewerCountTextView.setText(parseViewerCount(occupancy));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks; nulling the field makes a second
     * call do nothing.
     */
    private void invalidatePresenceTimer() {
        if (presenceTimer != null) {
            Log.i(TAG, "*** Invalidating presenceTimer");
            presenceTimer.cancel();
            presenceTimer.purge();
            presenceTimer = null;
        }
    }

    /**
     * Registers the routing callback, builds the client from the stored keys, names the per-stream
     * channels, sets presence state, subscribes and starts the viewer poll. Needs uuid, streamId
     * and the keys from setupModuleProperties.
     */
    public void setupPubNub() {
        subscribeCallback = new SubscribeCallback() {
            @Override
            public void message(PubNub pubNub, PNMessageResult pnMessageResult) {

                // Payloads that aren't JSON objects are logged and dropped, so the field helpers
                // below can assume an object.
                if (!pnMessageResult.getMessage().isJsonObject()) {
                    Log.w(TAG, "[WARN] Unexpected message received: " + pnMessageResult.getMessage());
                    return;
                }

                Activity activity = (Activity) getContext();
                String channel = pnMessageResult.getChannel();
                JsonObject incomingMessage = pnMessageResult.getMessage().getAsJsonObject();

                // 1. Get incoming comments and add to list
                if (channel.equals(commentsChannel)) {
                    String uuid = stringField(incomingMessage, "uuid");
                    String type = stringField(incomingMessage, "type");

                    // All five fields must be strings and the incoming throttle must have passed;
                    // a comment that fails any check is dropped, not retried.
                    if (uuid != null && type != null
                            && stringField(incomingMessage, "picture") != null
                            && stringField(incomingMessage, "text") != null
                            && stringField(incomingMessage, "username") != null
                            && System.currentTimeMillis() - lastCommentReceivedTime > incomingCommentThrottle) {
                        // Skips this client's own comments, which were already added locally when
                        // sent; the throttle clock moves only for comments actually shown.
                        if (type.equals("comment") && !uuid.equals(ChatView.this.uuid)) {
                            addComment(incomingMessage);
                            lastCommentReceivedTime = System.currentTimeMillis();
                        }
                    }
                }

                // 2. Get incoming reactions and add to screen
                if (channel.equals(reactionsChannel)) {
                    String uuid = stringField(incomingMessage, "uuid");
                    String index = stringField(incomingMessage, "mood");

                    // The "mood" value may be a JSON number or string, since stringField returns
                    // any primitive as text; the mood 3 becomes "3".
                    if (uuid != null && index != null && System.currentTimeMillis() - lastReactionReceivedTime > incomingReationThrottle && !uuid.equals(ChatView.this.uuid)) {
                        // Looks up the drawable by name at runtime, so "3" resolves to
                        // drawable/mood3; getIdentifier returns 0 when no such resource exists.
                        int reaction = getResources().getIdentifier("drawable/" + String.format("mood%s", index), null, context.getPackageName());
                        // Returning ends the whole handler, which is harmless here because each
                        // message has just one channel and the channel names differ.
                        if (reaction == 0) {
                            return;
                        }
                        final Drawable reactionDrawable = context.getDrawable(reaction);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showParticles(reactionImageView, reactionDrawable);
                            }
                        });

                        lastReactionReceivedTime = System.currentTimeMillis();
                    }
                }

                // 3. Get joins and add to list
                if (channel.equals(controlChannel)) {
                    // Only messages with type "join" and both username and uuid strings become
                    // join rows; other control messages go on to the stream and user checks.
                    String messageType = stringField(incomingMessage, "type");
                    if (messageType != null) {
                        if (messageType.equals("join")) {
                            if (stringField(incomingMessage, "username") != null && stringField(incomingMessage, "uuid") != null) {
                                addJoin(incomingMessage);
                            }
                        }
                    }

                    // A control message with stream.status "stopped" tells the host through
                    // liveStreamDidStop on the UI thread; other status values are ignored.
                    JsonObject stream = objectField(incomingMessage, "stream");
                    if (stream != null) {
                        String streamStatus = stringField(stream, "status");
                        if (streamStatus != null) {
                            if (streamStatus.equals("stopped")) {
                                if (chatViewCallback != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            chatViewCallback.liveStreamDidStop();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    JsonObject user = objectField(incomingMessage, "user");
                    if (user != null) {
                        if (stringField(user, "status") != null) {
                            String uuid = stringField(user, "uuid");
                            String blockedStatus = stringField(user, "status");

                            // Only status changes for this client's uuid are acted on; a status
                            // other than "blocked" or "unblocked" does nothing.
                            if (uuid != null && uuid.equals(ChatView.this.uuid)) {
                                if (blockedStatus.equals("blocked")) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (isKeyboardOpen) {
                                                dismissKeyboard();
                                            }
                                            commentsEditText.setHint(localization.getProperty("busy"));
                                            commentsEditText.setText("");
                                            commentsEditText.setEnabled(false);

                                            // While blocked, the client leaves the comments
                                            // tracking channel and joins the blocked channel with
                                            // presence; the unblocked branch reverses both steps.
                                            pubNub.unsubscribe().channels(Arrays.asList(commentsTrackingChannel)).execute();
                                            pubNub.subscribe().channels(Arrays.asList(blockedChannel)).withPresence().execute();
                                        }
                                    });
                                } else if (blockedStatus.equals("unblocked")) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            commentsEditText.setHint(localization.getProperty(commentsEnabled ? "saySomething" : "commentsOff"));
                                            commentsEditText.setEnabled(commentsEnabled);

                                            Map state = new HashMap();
                                            state.put("username", username);
                                            state.put("picture", picture);

                                            // Presence state is set again before resubscribing so
                                            // that the tracking channel sees this user's name and
                                            // picture.
                                            pubNub.setPresenceState().channels(Arrays.asList(commentsTrackingChannel)).state(state).uuid(uuid).async(new PNCallback<PNSetStateResult>() {
                                                @Override
                                                public void onResponse(PNSetStateResult pnSetStateResult, PNStatus pnStatus) {
                                                    Log.i(TAG, "[INFO] Set state status: " + pnStatus.getStatusCode());
                                                }
                                            });

                                            // Subscribes before leaving the blocked channel, the
                                            // reverse of the order used when blocking.
                                            pubNub.subscribe().channels(Arrays.asList(commentsTrackingChannel)).withPresence().execute();
                                            pubNub.unsubscribe().channels(Arrays.asList(blockedChannel)).execute();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void presence(PubNub pubNub, PNPresenceEventResult pnPresenceEventResult) {

            }

            @Override
            public void status(PubNub pubNub, PNStatus pnStatus) {
                // On each successful subscribe connection, a join message with this uuid is
                // published to the control channel; this status arrives again after a subscribe
                // call, including the blocked and unblocked switches.
                if (pnStatus.getOperation() == PNOperationType.PNSubscribeOperation && pnStatus.getCategory() == PNStatusCategory.PNConnectedCategory) {
                    JsonObject user = new JsonObject();
                    user.addProperty("uuid", uuid);
                    user.addProperty("action", "join");

                    JsonObject message = new JsonObject();
                    message.add("user", user);

                    pubNub.publish().message(message).channel(String.format("%s_control", streamId)).async(new PNCallback<PNPublishResult>() {
                        @Override
                        public void onResponse(PNPublishResult pnPublishResult, PNStatus pnStatus) {
                            Log.i(TAG, "onResponse: join message to control " + pnStatus.getStatusCode());
                        }
                    });
                }
            }
        };

        PNConfiguration config = new PNConfiguration();
        config.setUuid(uuid);
        // The uuid serves as both the client id and the auth key.
        config.setAuthKey(uuid);
        config.setPublishKey(publishKey);
        config.setSubscribeKey(subscribeKey);
        // LINEAR makes the SDK retry lost connections at a fixed interval instead of giving up.
        config.setReconnectionPolicy(PNReconnectionPolicy.LINEAR);
        if (origin != null) {
            config.setOrigin(origin);
            // A custom origin also turns off TLS, so the client uses plain connections to that
            // host.
            config.setSecure(false);
        }
        pubNub = new PubNub(config);
        pubNub.addListener(subscribeCallback);

        // Every channel is the stream id plus a suffix, e.g. stream "abc" gives "abc_comments";
        // the publish calls build the same names separately.
        controlChannel = String.format("%s_control", streamId);
        commentsChannel = String.format("%s_comments", streamId);
        commentsTrackingChannel = String.format("%s_comments_tracking", streamId);
        reactionsChannel = String.format("%s_reactions", streamId);
        reactionsTrackingChannel = String.format("%s_reactions_tracking", streamId);
        blockedChannel = String.format("%s_blocked", streamId);


        // The blocked channel isn't in the first subscription; it is joined only when this user is
        // blocked.
        List<String> channels = Arrays.asList(controlChannel, commentsChannel, commentsTrackingChannel, reactionsChannel, reactionsTrackingChannel);

        Map state = new HashMap();
        state.put("username", username);
        state.put("picture", picture);

        // Attaches username and picture as presence state on all five channels; the result is only
        // logged.
        pubNub.setPresenceState().channels(channels).state(state).uuid(uuid).async(new PNCallback<PNSetStateResult>() {
            @Override
            public void onResponse(PNSetStateResult pnSetStateResult, PNStatus pnStatus) {
                Log.i(TAG, "[INFO] Set state status: " + pnStatus.getStatusCode());
            }
        });

        pubNub.subscribe().channels(channels).withPresence().execute();
        // Started after subscribing; the first poll runs at once.
        startPresenceTimer();
    }

    /**
     * Loads "<locale>.properties" from the app assets into a new Properties object on each setupUI
     * run. If opening or reading fails, six built-in English strings are used instead.
     */
    private void setupLocalization() {
        try {
            localization = new Properties();
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(String.format("%s.properties", locale));
            localization.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());

            // Set defaults in case the properties files is not found or cannot be loaded
            localization.put("live", "LIVE");
            // These defaults cover every key read in this class plus "joined", and the same
            // Properties object goes to MessageAdapter.
            localization.put("saySomething", "Say something...");
            localization.put("commentsOff", "Comments Turned Off");
            localization.put("busy", "Chat is busy");
            localization.put("joined", "has joined");
            localization.put("tapHoldReactions", "Tap and hold to select a reaction");
        }
    }

    public ChatViewCallback getChatViewCallback() {
    	return chatViewCallback;
    }

    public void setChatViewCallback(ChatViewCallback chatViewCallback) {
    	this.chatViewCallback = chatViewCallback;
    }

    /**
     * Safe to call more than once: the timer and client checks guard against nulls. The stop
     * callback isn't removed, so the host can still be notified.
     */
    public void cleanup() {
        invalidatePresenceTimer();

        if (pubNub != null && subscribeCallback != null) {
            pubNub.removeListener(subscribeCallback);
            // destroy() cancels the requests in flight, so the client is shut down once the
            // leave has gone out.
            pubNub.addListener(new SubscribeCallback() {
                @Override
                public void status(PubNub pubNub, PNStatus pnStatus) {
                    if (pnStatus.getOperation() == PNOperationType.PNUnsubscribeOperation) {
                        pubNub.destroy();
                    }
                }

                @Override
                public void message(PubNub pubNub, PNMessageResult pnMessageResult) {
                }

                @Override
                public void presence(PubNub pubNub, PNPresenceEventResult pnPresenceEventResult) {
                }
            });
            // The shutdown listener is added before unsubscribeAll so that it receives the
            // unsubscribe status and destroys the client after the leave is sent; the fields are
            // cleared at once so updatePresence stops querying.
            pubNub.unsubscribeAll();
            pubNub = null;
            subscribeCallback = null;
        }
    }

    /**
     * Returns the text of any primitive field, numbers and booleans included, and null when the
     * field is absent, JSON null, an array or an object.
     */
    private static String stringField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    /**
     * Returns the field only when it is a JSON object, otherwise null, so callers can test nested
     * objects without casts.
     */
    private static JsonObject objectField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Counts under 1000 are shown as they are; above that, the base-1000 log chooses the suffix
     * from "kM".
     */
    private String parseViewerCount(Integer count) {
        if (count < 1000) return String.valueOf(count);
        // Scale down by powers of 1000 and append the matching suffix
        int exp = (int) (Math.log(count) / Math.log(1000));
        // 1500 gives exp 1 and "1.5k"; 2,500,000 gives exp 2 and "2.5M"; %.1f rounds, so 1,999
        // shows as "2.0k".
        return String.format("%.1f%c", count / Math.pow(1000, exp), "kM".charAt(exp - 1));
    }
}
