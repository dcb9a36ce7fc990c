// Stand-in for the bencoding.securely (secure storage) Titanium module (not served): its hook at app
// start, with nothing to set up.
package bencoding.securely;

import org.appcelerator.titanium.TiApplication;

public class SecurelyModule {
	public static void onAppCreate(TiApplication app) {
	}
}
