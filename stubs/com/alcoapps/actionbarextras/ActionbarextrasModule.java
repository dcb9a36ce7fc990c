// Stand-in for the com.alcoapps.actionbarextras (action bar) Titanium module (not served): its hook at app
// start, with nothing to set up.
package com.alcoapps.actionbarextras;

import org.appcelerator.titanium.TiApplication;

public class ActionbarextrasModule {
	public static void onAppCreate(TiApplication app) {
	}
}
