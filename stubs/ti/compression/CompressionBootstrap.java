// Stand-in for the ti.compression (zip) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package ti.compression;

import org.appcelerator.kroll.KrollExternalModule;

public class CompressionBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
