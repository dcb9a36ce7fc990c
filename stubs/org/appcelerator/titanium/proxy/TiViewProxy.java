// Stand-in for the Titanium framework (not served anywhere): a view proxy. When the host asks for
// its view, it makes it through createView on the current activity and hands it its properties.
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy {
	protected TiUIView view;

	public abstract TiUIView createView(Activity activity);

	public Activity getActivity() {
		return TiApplication.getAppCurrentActivity();
	}

	public TiUIView getOrCreateView() {
		if (view == null) {
			view = createView(getActivity());
			view.processProperties(getProperties());
		}
		return view;
	}
}
