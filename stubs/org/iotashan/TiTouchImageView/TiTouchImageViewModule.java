// Stand-in for the org.iotashan.TiTouchImageView (zoomable image) Titanium module (not served): its hook at app
// start, with nothing to set up.
package org.iotashan.TiTouchImageView;

import org.appcelerator.titanium.TiApplication;

public class TiTouchImageViewModule {
	public static void onAppCreate(TiApplication app) {
	}
}
