// Stand-in for the Titanium framework (not served anywhere): the native side of a view proxy.
package org.appcelerator.titanium.view;

import android.view.View;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;

public abstract class TiUIView {
	public static class LayoutParams {
		public boolean autoFillsWidth, autoFillsHeight;
	}

	private final TiViewProxy proxy;
	private final LayoutParams layoutParams = new LayoutParams();
	private View nativeView;

	public TiUIView(TiViewProxy proxy) {
		this.proxy = proxy;
	}

	public TiViewProxy getProxy() {
		return proxy;
	}

	public LayoutParams getLayoutParams() {
		return layoutParams;
	}

	public void setNativeView(View view) {
		nativeView = view;
	}

	public View getNativeView() {
		return nativeView;
	}

	/**
	 * Does nothing in this stub; Titanium's applies common properties like layout and background.
	 */
	public void processProperties(KrollDict d) {
	}
}
