// Stand-in for the Titanium framework (not served anywhere): a module's metadata, of which the
// host here keeps the id and version.
package org.appcelerator.kroll;

public class KrollModuleInfo {
	private final String id, version;

	public KrollModuleInfo(String name, String id, String guid, String version, String description,
			String author, String license, String copyright) {
		this.id = id;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
