// Stand-in for the Titanium framework (not served anywhere): its build switches.
package org.appcelerator.kroll.common;

public class TiConfig {
	public static final boolean LOGD = true;
}
