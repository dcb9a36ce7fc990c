/*
 * Boots the app under Robolectric and checks its startup: the application class, its app info, an
 * asset read through KrollAssetHelper, the registered external modules with their custom module
 * info, and that the launcher activity becomes the current one.
 */
package com.rentarel.felipeneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rentarel.videoplayer.VideoplayerBootstrap;

import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FelipeNetoOficialApplicationTest {

    @Test
    public void appStartsWithItsModulesAndOpensTheLauncher() {
        TiApplication app = TiApplication.getInstance();
        assertTrue(app instanceof FelipeNetoOficialApplication);
        assertEquals("Jamie Stone App", app.getAppInfo().getName());
        assertEquals("2.3.3", app.getAppInfo().getVersion());
        // Reading a bundled properties file through KrollAssetHelper checks that asset reads work
        // at startup.
        assertTrue(KrollAssetHelper.readAsset("en.properties").contains("saySomething"));

        Map<String, Class<? extends KrollExternalModule>> modules = ((V8Runtime) KrollRuntime.getInstance()).getExternalModules();
        // Sixteen bootstrap classes are registered, keyed by module id.
        assertEquals(16, modules.size());
        assertSame(VideoplayerBootstrap.class, modules.get("com.rentarel.videoplayer"));
        assertSame(com.rentarel.chatview.ChatModuleAndroidBootstrap.class, modules.get("com.rentarel.chatview"));
        Map<String, KrollModuleInfo> infos = KrollModule.getCustomModuleInfos();
        // Every external module must have matching custom module info, with no extra entries
        // either way.
        assertEquals(modules.keySet(), infos.keySet());
        assertEquals("1.0.2", infos.get("com.rentarel.segment").getVersion());

        FelipeNetoOficialActivity activity = Robolectric.setupActivity(FelipeNetoOficialActivity.class);
        // Setting up the launcher activity must make it the application's current activity.
        assertSame(activity, app.getCurrentActivity());
    }
}
