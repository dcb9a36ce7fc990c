/*
 * Fetches a DASH manifest on a background thread and reports the first video representation's
 * width, height and pixel ratio, or the error, to VideoPlayer on the main thread. buildRenderers
 * starts the worker, fetchVideoRepresentation makes the HTTP request and hands the body to a pull
 * parser, and each outcome goes through post. post drops any outcome once cancel has set the
 * volatile flag shared by the worker, the caller and the main thread.
 */
package com.rentarel.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches a DASH manifest (MPD) and gives the player its video representation: width, height and
 * the sample aspect ratio as the pixel ratio. Frames are not decoded here.
 */
public class DashRendererBuilder implements VideoPlayer.RendererBuilder {

  private final String userAgent;
  private final String url;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Written by cancel and buildRenderers and read inside runnables on the main thread, hence
   * volatile.
   */
  private volatile boolean canceled;

  /** DRM is not supported: the caller passes no callback. */
  public DashRendererBuilder(Context context, String userAgent, String url,
                             MediaDrmCallback drmCallback) {
    this.userAgent = userAgent;
    this.url = url;
  }

  @Override
  public void buildRenderers(final VideoPlayer player) {
    // Clearing the flag lets a builder that was cancelled earlier build again.
    canceled = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final float[] video = fetchVideoRepresentation();
          post(new Runnable() {
            public void run() {
              player.onRenderers((int) video[0], (int) video[1], video[2]);
            }
          });
        } catch (final Exception e) {
          post(new Runnable() {
            public void run() {
              player.onRenderersError(e);
            }
          });
        }
      }
    }, "DashRendererBuilder").start();
  }

  @Override
  public void cancel() {
    canceled = true;
  }

  private void post(final Runnable result) {
    mainHandler.post(new Runnable() {
      public void run() {
        // The flag is read when the result runs, not when it was queued, so a cancel that comes
        // between the two still drops it.
        if (!canceled) {
          result.run();
        }
      }
    });
  }

  private float[] fetchVideoRepresentation() throws IOException, XmlPullParserException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    try {
      int code = connection.getResponseCode();
      // Only 200 is accepted; any other code, even another 2xx, fails with the code and URL in the
      // message.
      if (code != HttpURLConnection.HTTP_OK) {
        throw new IOException("Manifest request failed with HTTP " + code + ": " + url);
      }
      try (InputStream in = connection.getInputStream()) {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding makes the parser work out the encoding from the XML itself.
        parser.setInput(in, null);
        return parseVideoRepresentation(parser);
      }
    } finally {
      // Runs after the input stream is closed, both on success and on failure.
      connection.disconnect();
    }
  }

  /** Returns width, height and pixel ratio of the first video Representation of the MPD. */
  private static float[] parseVideoRepresentation(XmlPullParser parser)
      throws IOException, XmlPullParserException {
    // These keep the state of the latest AdaptationSet until the next AdaptationSet tag replaces
    // it.
    boolean videoSet = false;
    String setRatio = null;
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      if (event != XmlPullParser.START_TAG) {
        continue;
      }
      if (parser.getName().equals("AdaptationSet")) {
        videoSet = isVideo(parser.getAttributeValue(null, "mimeType"))
            || "video".equals(parser.getAttributeValue(null, "contentType"));
        setRatio = parser.getAttributeValue(null, "sar");
      } else if (parser.getName().equals("Representation")
          && (videoSet || isVideo(parser.getAttributeValue(null, "mimeType")))) {
        String width = parser.getAttributeValue(null, "width");
        String height = parser.getAttributeValue(null, "height");
        if (width != null && height != null) {
          // The Representation's own sar wins over its set's; with neither, the ratio is 1.
          String ratio = parser.getAttributeValue(null, "sar");
          return new float[] {Integer.parseInt(width), Integer.parseInt(height),
              pixelRatio(ratio != null ? ratio : setRatio)};
        }
      }
    }
    throw new IOException("The manifest has no video representation");
  }

  private static boolean isVideo(String mimeType) {
    return mimeType != null && mimeType.startsWith("video/");
  }

  private static float pixelRatio(String sar) {
    if (sar == null) {
      return 1;
    }
    String[] parts = sar.split(":");
    // A sar of "16:11" gives 16 / 11, about 1.4545.
    return Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
  }
}
