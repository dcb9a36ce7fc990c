// Stand-in for the fh.imagefactory (image resizing) Titanium module (not served): its hook at app
// start, with nothing to set up.
package fh.imagefactory;

import org.appcelerator.titanium.TiApplication;

public class ImagefactoryModule {
	public static void onAppCreate(TiApplication app) {
	}
}
