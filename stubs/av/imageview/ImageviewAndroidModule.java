// Stand-in for the av.imageview (image view) Titanium module (not served): its hook at app
// start, with nothing to set up.
package av.imageview;

import org.appcelerator.titanium.TiApplication;

public class ImageviewAndroidModule {
	public static void onAppCreate(TiApplication app) {
	}
}
