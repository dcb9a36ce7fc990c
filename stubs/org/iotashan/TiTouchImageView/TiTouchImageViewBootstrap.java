// Stand-in for the org.iotashan.TiTouchImageView (zoomable image) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package org.iotashan.TiTouchImageView;

import org.appcelerator.kroll.KrollExternalModule;

public class TiTouchImageViewBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
