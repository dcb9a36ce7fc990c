// Stand-in for the av.imageview (image view) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package av.imageview;

import org.appcelerator.kroll.KrollExternalModule;

public class ImageviewAndroidBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
