// Stand-in for the com.alcoapps.actionbarextras (action bar) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package com.alcoapps.actionbarextras;

import org.appcelerator.kroll.KrollExternalModule;

public class ActionbarextrasBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
