// Stand-in for the ti.goosh (push notifications) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package ti.goosh;

import org.appcelerator.kroll.KrollExternalModule;

public class TiGooshBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
