/*
 * Tests the keychain module's preference calls on a started app. installOtherApp registers another
 * package with Robolectric's package manager and writes a token into that package's MyPreferences.
 * Reading back gives the token for a com.rentarel app sharing com.rentarel.shared, and an empty
 * string for a package and shared user id outside it or for a missing key.
 */
package com.sellerel.androidkeychain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.rentarel.felipeneto.FelipeNetoOficialActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidkeychainModuleTest {
    private Activity activity;
    private final AndroidkeychainModule keychain = new AndroidkeychainModule();

    @Before
    public void startApp() {
        activity = Robolectric.setupActivity(FelipeNetoOficialActivity.class);
    }

    /** Installs another app holding token=value in its "MyPreferences". */
    private void installOtherApp(String packageName, String sharedUserId, String value) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = packageName;
        other.sharedUserId = sharedUserId;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = packageName;
        // The data directory sits beside this app's own, so the other app's preferences get a
        // folder of their own.
        other.applicationInfo.dataDir = new File(activity.getDataDir().getParentFile(), packageName).getPath();
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.createPackageContext(packageName, 0).getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putString("token", value).commit();
    }

    @Test
    public void storesOwnAndReadsTheOtherAppsPreferences() throws Exception {
        installOtherApp("com.rentarel.other", "com.rentarel.shared", "from-other-app");
        assertEquals("from-other-app", keychain.retrieveSharedPreferences("token"));

        // Storing goes to the file last set here, checked by reading Shared from this app's own
        // preferences.
        keychain.setPreferencesFilename("Shared");
        keychain.storeSharedPreferences("token", "mine");
        assertEquals("mine", activity.getSharedPreferences("Shared", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void givesEmptyWithoutAnotherAppOrKey() throws Exception {
        installOtherApp("com.example.stranger", "com.example.shared", "not-shared");
        // The stranger alone is installed at this point, so the empty string comes from it.
        assertEquals("", keychain.retrieveSharedPreferences("token"));

        installOtherApp("com.rentarel.other", "com.rentarel.shared", "shared");
        assertEquals("", keychain.retrieveSharedPreferences("missing"));
    }
}
