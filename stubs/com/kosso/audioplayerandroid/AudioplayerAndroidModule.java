// Stand-in for the com.kosso.audioplayerandroid (audio player) Titanium module (not served): its hook at app
// start, with nothing to set up.
package com.kosso.audioplayerandroid;

import org.appcelerator.titanium.TiApplication;

public class AudioplayerAndroidModule {
	public static void onAppCreate(TiApplication app) {
	}
}
