/*
 * Shows DASH video in a Titanium view and reports player events back to JavaScript. createView
 * builds a VideoPlayerView that puts a TextureView inside an AspectRatioFrameLayout and registers
 * this proxy as its surface listener. When the texture becomes available, a Surface is wrapped
 * around it and a player is prepared from the view's "url" property. When the texture is
 * destroyed, the player and surface are released. Player callbacks come back to this proxy, which
 * fires "stateChange", "error" and "videoSizeChange" events. The view keeps the playback position
 * across releases so that a new player resumes where the old one stopped.
 */
package com.rentarel.videoplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;

import com.rentarel.videoplayer.player.DashRendererBuilder;
import com.rentarel.videoplayer.player.VideoPlayer;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule=VideoplayerModule.class)
public class VideoPlayerProxy extends TiViewProxy
    implements VideoPlayer.VideoPlayerListener, TextureView.SurfaceTextureListener {

  private static final String LCAT = "VideoPlayerProxy";

  // Private Variables
  private VideoPlayerView playerView;
  // Set once a failed player has been restarted, and cleared when a player gets ready again.
  private boolean restartedAfterError;

  @Override
  public TiUIView createView(Activity activity) {
    playerView = new VideoPlayerView(this);
    // Makes the view fill its parent in both directions.
    playerView.getLayoutParams().autoFillsHeight = true;
    playerView.getLayoutParams().autoFillsWidth = true;
    return playerView;
  }

  @Override
  public void handleCreationDict(KrollDict options) {
    super.handleCreationDict(options);
  }

  @Kroll.method
  public void releasePlayer() {
    // view is only set after createView, so this does nothing before the view exists.
    if (view != null) {
      VideoPlayerView playerView = (VideoPlayerView) view;
      playerView.releasePlayer();
    }
  }

  @Kroll.method
  @Kroll.setProperty
  public void setBackgroundMode(boolean backgrounded) {
    if (view != null) {
      VideoPlayerView playerView = (VideoPlayerView) view;
      // Does nothing when no player is prepared, for example before the surface is available or
      // after a release.
      if (playerView.player != null) {
        playerView.player.setBackgrounded(backgrounded);
      }
    }
  }

  /*
    VideoPlayerListener
   */

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    // Maps the player's states to names. Any other value makes "state" null in the event.
    Map<Integer, String> states = new HashMap<Integer, String>();
    states.put(VideoPlayer.STATE_IDLE, "STATE_IDLE");
    states.put(VideoPlayer.STATE_PREPARING, "STATE_PREPARING");
    states.put(VideoPlayer.STATE_BUFFERING, "STATE_BUFFERING");
    states.put(VideoPlayer.STATE_READY, "STATE_READY");
    states.put(VideoPlayer.STATE_ENDED, "STATE_ENDED");

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("playWhenReady", playWhenReady);
    data.put("state", states.get(playbackState));
    // Reaching READY re-arms the one-shot restart in onError.
    if (playbackState == VideoPlayer.STATE_READY) {
      restartedAfterError = false;
    }
    fireEvent("stateChange", data);
  }

  @Override
  public void onError(Exception e) {
    // Restarts playback once onto the same surface with a new player before reporting the error,
    // so an error that persists stops the player. The error event is fired after the restart.
    releasePlayer();

    if (view != null && !restartedAfterError) {
      restartedAfterError = true;
      VideoPlayerView playerView = (VideoPlayerView) view;
      // The new player seeks to the position that releasePlayer just saved, so playback resumes
      // near the failure point.
      playerView.preparePlayer(true, playerView.getSurface());
    }

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("error", e.getLocalizedMessage());
    fireEvent("error", data);
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                 float pixelWidthHeightRatio) {
    if (view != null) {
      VideoPlayerView playerView = (VideoPlayerView) view;

      // The aspect ratio is display width over height. For example, 1280x720 with a pixel ratio of
      // 1.0 gives 1.777. A height of 0 falls back to 1 to avoid dividing by zero.
      float aspectRatio =
        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
      playerView.getVideoFrameLayout().setAspectRatio(aspectRatio);
    }

    Map<String, Object> data = new HashMap<String, Object>();
    data.put("width", width);
    data.put("height", height);
    data.put("unappliedRotationDegrees", unappliedRotationDegrees);
    data.put("pixelWidthHeightRatio", pixelWidthHeightRatio);
    fireEvent("videoSizeChange", data);
  }

  /*
    TextureView.SurfaceTextureListener
   */

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    if (view != null) {
      VideoPlayerView playerView = (VideoPlayerView) view;
      // The surface is stored so that onError and onSurfaceTextureDestroyed can reuse or release
      // it later.
      playerView.setSurface(new Surface(surface));

      playerView.preparePlayer(true, playerView.getSurface());
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    if (view != null) {
      VideoPlayerView playerView = (VideoPlayerView) view;
      // The player is released before the surface so it no longer renders into a released surface.
      playerView.releasePlayer();
      playerView.getSurface().release();
    }
    // Returning true lets the TextureView release the SurfaceTexture.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  /*
    Internal VideoPlayerView Class
   */

  private class VideoPlayerView extends TiUIView {

    // Private Variables
    private VideoPlayer player;
    /**
     * True whenever the current player has not had prepare called yet.
     */
    private boolean playerNeedsPrepare = true;
    /**
     * Position the next player starts from, saved when a player is released.
     */
    private long playerPosition = 0;
    private TextureView textureView;
    private AspectRatioFrameLayout frameLayout;
    private Surface surface;

    public VideoPlayerView(TiViewProxy proxy) {
      super(proxy);

      // The proxy, not this view, receives texture callbacks, which drive player setup and
      // teardown.
      textureView = new TextureView(getActivity());
      textureView.setSurfaceTextureListener(VideoPlayerProxy.this);

      LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);

      frameLayout = new AspectRatioFrameLayout(getActivity());
      frameLayout.setLayoutParams(params);
      frameLayout.addView(textureView);

      setNativeView(frameLayout);
    }

    public AspectRatioFrameLayout getVideoFrameLayout() {
      return frameLayout;
    }

    public Surface getSurface() {
      return surface;
    }

    public void setSurface(Surface surface) {
      this.surface = surface;
    }

    @Override
    public void processProperties(KrollDict d) {
      super.processProperties(d);
    }

    // Internal Methods
    private VideoPlayer.RendererBuilder getRendererBuilder() {
      String userAgent = Util.getUserAgent(getActivity(), LCAT);

      String url = TiConvert.toString(getProperty("url"));
      // Builds a DASH renderer for the "url" property; the user agent is derived from the activity
      // and the log tag.
      return new DashRendererBuilder(getActivity(), userAgent, url, null);
    }

    protected void preparePlayer(boolean playWhenReady, Surface surface) {
      // A new player starts at the saved position and sends its events to the proxy.
      if (player == null) {
        player = new VideoPlayer(getRendererBuilder());
        player.seekTo(playerPosition);
        player.addListener(VideoPlayerProxy.this);
        playerNeedsPrepare = true;
      }

      // Prepare runs once per player; later calls only update the surface and the play flag.
      if (playerNeedsPrepare) {
        player.prepare();
        playerNeedsPrepare = false;
      }

      player.setSurface(surface);
      player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
      if (player != null) {
        // Saves the position before release so the next preparePlayer can seek to it.
        playerPosition = player.getCurrentPosition();
        // The listener is removed first so the proxy stops receiving events from the released
        // player.
        player.removeListener(VideoPlayerProxy.this);
        player.release();
        player = null;
      }
    }
  }
}
