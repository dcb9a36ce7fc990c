/*
 * Provides a Titanium module that stores and reads string values through Android
 * SharedPreferences, using one preferences file name that the module holds and script can change.
 * Values are written to the running app's own file. Reads open the same-named file of another
 * installed package, which getOtherAppIdInGroup finds through a matching shared user id. Failures
 * are absorbed: reads fall back to an empty string and writes to false.
 */
package com.sellerel.androidkeychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name = "Androidkeychain", id = "com.sellerel.androidkeychain")
public class AndroidkeychainModule extends KrollModule {

    // Standard Debugging variables
    private static final String LCAT = "AndroidkeychainModule";
    private static final boolean DBG = TiConfig.LOGD;
    /**
     * Both retrieveSharedPreferences and storeSharedPreferences use this file name, so a change
     * through setPreferencesFilename affects later reads and writes alike.
     */
    private String preferencesFilename = "MyPreferences"; // Default Name

    @Kroll.onAppCreate
    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");

    }

    public AndroidkeychainModule() {
        super();
    }

    @Kroll.method
    public void setPreferencesFilename(String filename) {
        preferencesFilename = filename;
    }

    @Kroll.method
    public String getPreferencesFilename() {
        return preferencesFilename;
    }

    @Kroll.method
    public String retrieveSharedPreferences(String strKey) {
        // Stays empty if any step below throws, so a caller gets the same result for a missing
        // key, no current activity or no matching package.
        String s = "";
        try {
            TiApplication application=TiApplication.getInstance();
            Context ctx = application.getCurrentActivity();

            // Read the preferences of another app sharing this app's user id
            String otherAppId = getOtherAppIdInGroup();
            // The other app's package context is what gives access to its private preferences file
            // rather than this app's.
            Context mContext = ctx.createPackageContext(otherAppId, 0);

            SharedPreferences settings = mContext.getSharedPreferences(
                    preferencesFilename, Context.MODE_PRIVATE);
            // The "" default covers a key absent from the file.
            s = settings.getString(strKey, "");
        } catch (Exception e) {
        }
        return s;
    }

    @Kroll.method
    public boolean storeSharedPreferences(String strKey, String strValue) {

        try {
            TiApplication application=TiApplication.getInstance();
            Context ctx = application.getCurrentActivity();

            String appId = application.getAppInfo().getId();
            ctx.createPackageContext(appId, 0);

            // Writes always go to this app's own file, while reads come from the other app's file
            // of the same name. A failed store, or one with no current activity, returns false.
            SharedPreferences settings = TiApplication.getAppCurrentActivity()
                    .getSharedPreferences(preferencesFilename,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(strKey, strValue);
            // commit writes synchronously and reports whether the write succeeded, and that
            // becomes this method's result.
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }


    // Finds the package name of another installed app with the same shared user id
    private String getOtherAppIdInGroup() {
        String s = null;
        try {
            TiApplication application = TiApplication.getInstance();
            Context ctx = application.getCurrentActivity();

            PackageManager pm = ctx.getPackageManager();
            PackageInfo currentPackageInfo = pm.getPackageInfo(
                    ctx.getPackageName(), 0);
            // All installed packages are scanned, and the break makes the first one in list order
            // that shares the user id and is not this app win.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            for (PackageInfo packageInfo : packages) {
                // If this app has no shared user id, equals(null) is false for every package, so
                // nothing matches and null is returned.
                if (packageInfo.sharedUserId != null
                        && packageInfo.sharedUserId
                        .equals(currentPackageInfo.sharedUserId)
                        && !packageInfo.packageName
                        .equals(currentPackageInfo.packageName)) {
                    s = packageInfo.packageName;
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the method then returns null.
            Log.e("EXCEPTION", e.getMessage());
            Log.e("EXCEPTION", e.toString());
        }
        return s;
    }
}
