// Stand-in for the facebook (sign-in, not rebuilt) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package facebook;

import org.appcelerator.kroll.KrollExternalModule;

public class FacebookBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
