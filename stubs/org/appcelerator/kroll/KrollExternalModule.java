// Stand-in for the Titanium framework (not served anywhere): a native module's bootstrap, which
// the script engine calls to bind the module; there is no engine here, so nothing calls it.
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
