// Stand-in for the Titanium framework (not served anywhere): the host application. It keeps its
// instance, the app info, the app properties and the current (last resumed) activity.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

import org.appcelerator.kroll.common.Log;

public abstract class TiApplication extends Application {
	private static final String TAG = "TiApplication";
	private static TiApplication instance;

	protected ITiAppInfo appInfo;
	private TiProperties appProperties;
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appProperties = new TiProperties(this, "titanium");
	}

	public static TiApplication getInstance() {
		return instance;
	}

	public void postAppInfo() {
		Log.i(TAG, appInfo.getName() + " " + appInfo.getVersion() + " (" + appInfo.getId() + ")");
	}

	public void postOnCreate() {
		Log.d(TAG, "runtime ready");
	}

	public abstract void verifyCustomModules(TiRootActivity rootActivity);

	public ITiAppInfo getAppInfo() {
		return appInfo;
	}

	public TiProperties getAppProperties() {
		return appProperties;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Activity getAppCurrentActivity() {
		return instance.currentActivity;
	}

	void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
