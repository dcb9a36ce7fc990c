// Stand-in for the Titanium framework (not served anywhere): value conversion.
package org.appcelerator.titanium.util;

public class TiConvert {
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
