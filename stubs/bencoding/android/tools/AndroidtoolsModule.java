// Stand-in for the bencoding.android.tools (utilities) Titanium module (not served): its hook at app
// start, with nothing to set up.
package bencoding.android.tools;

import org.appcelerator.titanium.TiApplication;

public class AndroidtoolsModule {
	public static void onAppCreate(TiApplication app) {
	}
}
