// Stand-in for the fh.imagefactory (image resizing) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package fh.imagefactory;

import org.appcelerator.kroll.KrollExternalModule;

public class ImagefactoryBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
