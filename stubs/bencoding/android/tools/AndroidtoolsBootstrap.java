// Stand-in for the bencoding.android.tools (utilities) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package bencoding.android.tools;

import org.appcelerator.kroll.KrollExternalModule;

public class AndroidtoolsBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
