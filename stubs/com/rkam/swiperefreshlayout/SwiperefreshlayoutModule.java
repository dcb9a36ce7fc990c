// Stand-in for the com.rkam.swiperefreshlayout (pull to refresh) Titanium module (not served): its hook at app
// start, with nothing to set up.
package com.rkam.swiperefreshlayout;

import org.appcelerator.titanium.TiApplication;

public class SwiperefreshlayoutModule {
	public static void onAppCreate(TiApplication app) {
	}
}
