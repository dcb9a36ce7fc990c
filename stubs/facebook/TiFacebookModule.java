// Stand-in for the facebook (sign-in, not rebuilt) Titanium module (not served): its hook at app
// start, with nothing to set up.
package facebook;

import org.appcelerator.titanium.TiApplication;

public class TiFacebookModule {
	public static void onAppCreate(TiApplication app) {
	}
}
