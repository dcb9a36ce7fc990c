package com.rentarel.videoplayer.player;

import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives one playback: asks its RendererBuilder for the stream's renderers and reports states,
 * the video size and errors to its listeners. Decoding and drawing frames are the device's work.
 */
public class VideoPlayer {

  /**
   * Builds the renderers of a stream and hands them to the player, or an error, on the main
   * thread.
   */
  public interface RendererBuilder {
    void buildRenderers(VideoPlayer player);

    void cancel();
  }

  public interface VideoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                            float pixelWidthHeightRatio);
  }

  public static final int STATE_IDLE = 1;
  public static final int STATE_PREPARING = 2;
  public static final int STATE_BUFFERING = 3;
  public static final int STATE_READY = 4;
  public static final int STATE_ENDED = 5;

  private final RendererBuilder rendererBuilder;
  private final CopyOnWriteArrayList<VideoPlayerListener> listeners = new CopyOnWriteArrayList<>();

  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private boolean backgrounded;
  private long positionMs;
  private Surface surface;

  public VideoPlayer(RendererBuilder rendererBuilder) {
    this.rendererBuilder = rendererBuilder;
  }

  public void addListener(VideoPlayerListener listener) {
    listeners.add(listener);
  }

  public void removeListener(VideoPlayerListener listener) {
    listeners.remove(listener);
  }

  public void seekTo(long positionMs) {
    this.positionMs = positionMs;
  }

  public long getCurrentPosition() {
    return positionMs;
  }

  public void prepare() {
    setState(STATE_PREPARING);
    rendererBuilder.buildRenderers(this);
  }

  /** Called by the builder, on the main thread, with the video representation it found. */
  void onRenderers(int width, int height, float pixelWidthHeightRatio) {
    for (VideoPlayerListener listener : listeners) {
      listener.onVideoSizeChanged(width, height, 0, pixelWidthHeightRatio);
    }
    setState(STATE_BUFFERING);
    setState(STATE_READY);
  }

  /** Called by the builder, on the main thread, when the stream can't be had. */
  void onRenderersError(Exception e) {
    setState(STATE_IDLE);
    for (VideoPlayerListener listener : listeners) {
      listener.onError(e);
    }
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
  }

  /** The surface the video is drawn on now: none while backgrounded. */
  public Surface getVideoOutput() {
    return backgrounded ? null : surface;
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      this.playWhenReady = playWhenReady;
      reportState();
    }
  }

  public void setBackgrounded(boolean backgrounded) {
    this.backgrounded = backgrounded;
  }

  public void release() {
    rendererBuilder.cancel();
    listeners.clear();
    surface = null;
    state = STATE_IDLE;
  }

  private void setState(int state) {
    if (this.state != state) {
      this.state = state;
      reportState();
    }
  }

  private void reportState() {
    for (VideoPlayerListener listener : listeners) {
      listener.onStateChanged(playWhenReady, state);
    }
  }
}
