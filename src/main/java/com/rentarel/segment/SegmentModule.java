/*
 * Bridges a Titanium app to the Segment analytics client on Android. At app creation, onAppCreate
 * reads the write key and optional proxy from the app properties, builds an Analytics instance
 * with the Google Analytics integration and a custom connection factory, and registers it as the
 * singleton. Each Kroll method first logs and returns on null arguments. It then copies any
 * KrollDict entries into Segment Traits or Properties and forwards the call to the singleton that
 * Analytics.with(context) returns. These methods expect onAppCreate to have registered that
 * singleton.
 */
package com.rentarel.segment;

import android.content.Context;
import android.net.Uri;

import com.segment.analytics.Analytics;
import com.segment.analytics.AnalyticsContext;
import com.segment.analytics.ConnectionFactory;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.segment.analytics.android.integrations.google.analytics.GoogleAnalyticsIntegration;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiProperties;

@SuppressWarnings("unused")
@Kroll.module(name = "Segment", id = "com.rentarel.segment")
public class SegmentModule extends KrollModule
{

  // Standard Debugging variables
  private static final String LCAT = "SegmentModule";

  /**
   * Application context captured when the module instance is built and handed to Analytics.with in
   * every call below.
   */
  Context context = TiApplication.getInstance().getApplicationContext();

  /**
   * Stays null when no write key is configured; push checks it before use.
   */
  private static Analytics analytics;

  /**
   * Host that settings requests are sent to when a proxy is set.
   */
  private static final String SEGMENT_CDN = "https://cdn-settings.segment.com";

  public static void onAppCreate(TiApplication app) {
    final TiProperties properties = app.getAppProperties();
    final String writeKey = properties.getString("com.rentarel.segment.WRITE_KEY", null);
    final String proxy = properties.getString("com.rentarel.segment.PROXY", null);


    // Without a write key no client is built or registered, so only an error is logged.
    if (writeKey == null) {
      Log.e(LCAT, String.format(
        "Please make sure tiapp.xml has the %s property set",
        "com.rentarel.segment.WRITE_KEY"
      ));
    } else {
      analytics = new Analytics.Builder(app.getApplicationContext(), writeKey) 
        .use(GoogleAnalyticsIntegration.FACTORY)
        .connectionFactory(new ConnectionFactory() { 
          // Chooses the target URL per request; with no proxy the library's URL is used as is.
          protected HttpURLConnection openConnection(String url) throws IOException {

            HttpURLConnection connection;

            if (proxy != null) {
              Log.i(LCAT, String.format("Using proxy %s", proxy));

              // Only the path is kept, so the original host and query string are dropped. For
              // example, a URL with path "/v1/batch" becomes the proxy followed by
              // "/v1/batch?writeKey=" and the key, while a path ending "/settings" goes to the CDN
              // host.
              String path = Uri.parse(url).getPath();

              // settings are always fetched from the Segment CDN, everything else goes through the proxy
              connection = path.endsWith("/settings") ? super.openConnection(SEGMENT_CDN + path)
                                                      : super.openConnection(proxy + path + "?writeKey=" + writeKey);

            } else {
              Log.i(LCAT, String.format(
                "No proxy set, to use a proxy please set the %s property on tiapp.xml",
                "com.rentarel.segment.PROXY"
              ));
              connection = super.openConnection(url);
            }

            return connection;
          }
        })
        .build(); 
      // Makes this instance the one Analytics.with(context) returns to the Kroll methods.
      Analytics.setSingletonInstance(analytics);
    }
     
  }

  @Kroll.method
  public void identify(String userId) {
    if (userId == null) {
      Log.e(LCAT, "The userId cannot be null");
      return;
    }

    Analytics.with(context).identify(userId);
  }

  @Kroll.method
  public void identifyKeyVal(String key, Object val) {
    if (key == null || val == null) {
      Log.e(LCAT, "The key or val parameters cannot be null");
      return;
    }

    Analytics.with(context).identify(
      new Traits().putValue(key, val)
    );
  }

  @Kroll.method
  public void identifyTraits(String userId, KrollDict traits) {
    if (userId == null || traits == null) {
      Log.e(LCAT, "The userId, key or val parameters cannot be null");
      return;
    }

    Traits theTraits = new Traits();
    Object value;

    // Copies every entry into the traits unchanged; an empty dict sends an identify with no
    // traits.
    for (String key : traits.keySet()) {
      value = traits.get(key);
      theTraits.putValue(key, value);
    }

    // Null options means the client's defaults apply.
    Analytics.with(context).identify(userId, theTraits, null);
  }

  @Kroll.method
  public void track(String event) {
    if (event == null) {
      Log.e(LCAT, "The event cannot be null");
      return;
    }

    Analytics.with(context).track(event);
  }

  @Kroll.method
  public void trackProperties(String event, KrollDict properties) {
    if (event == null || properties == null) {
      Log.e(LCAT, "The event or properties cannot be null");
      return;
    }

    Properties props = new Properties();

    Object value;

    // Copies every entry into the event properties as they stand.
    for (String key : properties.keySet()) {
      value = properties.get(key);
      props.put(key, value);
    }
    Analytics.with(context).track(event, props);
  }

  @Kroll.method
  public void screen(String name) {
    if (name == null) {
      Log.e(LCAT, "The name cannot be null");
      return;
    }

    // Null category, so the screen is identified by name only.
    Analytics.with(context).screen(null, name);
  }

  @Kroll.method
  public void screenProperties(String name, KrollDict properties) {
    if (name == null || properties == null) {
      Log.e(LCAT, "The name or properties cannot be null");
      return;
    }

    Properties props = new Properties();

    Object value;

    for (String key : properties.keySet()) {
      value = properties.get(key);
      props.put(key, value);
    }
    // Same as screen, with the copied properties attached.
    Analytics.with(context).screen(null, name, props);
  }

  @Kroll.method
  public void group(String groupId) {
    if (groupId == null) {
      Log.e(LCAT, "The groupId cannot be null");
      return;
    }

    Analytics.with(context).group(groupId);
  }

  @Kroll.method
  public void groupTraits(String groupId, KrollDict groupTraits) {
    if (groupId == null || groupTraits == null) {
      Log.e(LCAT, "The groupId or groupTraits cannot be null");
      return;
    }

    Traits traits = new Traits();
    Object value;

    for (String key : groupTraits.keySet()) {
      value = groupTraits.get(key);
      traits.putValue(key, value);
    }

    // Null options, as in identifyTraits.
    Analytics.with(context).group(groupId, traits, null);
  }

  @Kroll.method
  public void alias(String newId) {
    if (newId == null) {
      Log.e(LCAT, "The newId cannot be null");
      return;
    }

    // Aliases the current user to newId, then identifies as newId so later calls use the new id.
    Analytics.with(context).alias(newId);

    // sync with the userId
    Analytics.with(context).identify(newId);
  }

  @Kroll.method
  public void flush() {
    // Asks the client to send queued events now rather than waiting.
    Analytics.with(context).flush();
  }

  @Kroll.method
  public void push(String deviceToken) {
    if (deviceToken == null) {
      Log.e(LCAT, "The deviceToken cannot be null");
      return;
    }

    if (analytics != null) {
      // Uses the static field rather than Analytics.with, so the call is silently skipped when
      // onAppCreate built no client.
      analytics.getAnalyticsContext().putDeviceToken(deviceToken);
    }
  }

  @Kroll.method
  public void addTraitsToContext(KrollDict traits) {
    if (traits == null) {
      Log.e(LCAT, "The traits cannot be null");
      return;
    }

    // Values are written straight into the shared context that the client attaches to events,
    // overwriting any existing key of the same name.
    AnalyticsContext analyticsContext = Analytics.with(context).getAnalyticsContext();

    Object value;

    for (String key : traits.keySet()) {
      value = traits.get(key);
      analyticsContext.putValue(key, value);
    }
  }

}
