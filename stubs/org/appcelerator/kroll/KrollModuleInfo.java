// Stand-in for the Titanium framework (not served anywhere): a module's metadata, of which the
// host here keeps the name, id and version.
package org.appcelerator.kroll;

public class KrollModuleInfo {
	private final String name, id, version;

	public KrollModuleInfo(String name, String id, String guid, String version, String description,
			String author, String license, String copyright) {
		this.name = name;
		this.id = id;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
