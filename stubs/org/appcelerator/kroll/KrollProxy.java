// Stand-in for the Titanium framework (not served anywhere): keeps a proxy's properties and hands
// its events to the listeners that the app's scripts (here the start example or a test) added.
package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class KrollProxy {
	private final KrollDict properties = new KrollDict();
	private final Map<String, List<Consumer<Object>>> listeners = new HashMap<>();

	public void handleCreationDict(KrollDict options) {
		properties.putAll(options);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public KrollDict getProperties() {
		return properties;
	}

	public void addEventListener(String event, Consumer<Object> listener) {
		listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
	}

	public boolean fireEvent(String event, Object data) {
		List<Consumer<Object>> heard = listeners.get(event);
		if (heard == null) {
			return false;
		}
		for (Consumer<Object> listener : new ArrayList<>(heard)) {
			listener.accept(data);
		}
		return true;
	}
}
