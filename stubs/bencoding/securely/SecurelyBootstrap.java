// Stand-in for the bencoding.securely (secure storage) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package bencoding.securely;

import org.appcelerator.kroll.KrollExternalModule;

public class SecurelyBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
