// Stand-in for the com.rkam.swiperefreshlayout (pull to refresh) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package com.rkam.swiperefreshlayout;

import org.appcelerator.kroll.KrollExternalModule;

public class SwiperefreshlayoutBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
