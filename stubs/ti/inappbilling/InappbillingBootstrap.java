// Stand-in for the ti.inappbilling (billing, not rebuilt) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package ti.inappbilling;

import org.appcelerator.kroll.KrollExternalModule;

public class InappbillingBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
