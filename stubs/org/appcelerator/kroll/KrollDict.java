// Stand-in for the Titanium framework (not served anywhere): a proxy's property map.
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object> {
}
