/*
 * Wraps a ChatView, inflated from the app's view_chat layout, as the native view of a Titanium
 * proxy. The constructor configures the view from the proxy's properties, calls setupPubNub, and
 * registers itself as the view's callback. Callback events are then forwarded to JavaScript as
 * proxy events. If the layout resource is missing, the stack trace is printed and no native view
 * is set.
 */
package com.rentarel.chatview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiRHelper;
import org.appcelerator.titanium.view.TiUIView;

public class ChatViewTiView extends TiUIView implements ChatViewCallback {

	private static final String TAG = "ChatViewTiView";


	private ChatView chatView;

	public ChatViewTiView(TiViewProxy proxy) {
		super(proxy);
		try {

			Context context = proxy.getActivity();
			int resChatView = TiRHelper.getApplicationResource("layout.view_chat");
			chatView = (ChatView) LayoutInflater.from(context).inflate(resChatView, null, true);// layout view_chat
			chatView.setupModuleProperties(proxy.getProperties());
			chatView.setupPubNub();
			chatView.setChatViewCallback(this);
			setNativeView(chatView);
			Log.i(TAG,"[INFO] Created native chat view with id "+resChatView);
		} catch (TiRHelper.ResourceNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void processProperties(KrollDict d) {
		super.processProperties(d);
	}


	@Override
	public void chatViewDidTapCloseButton() {
		// The null check keeps cleanup from running twice if the close callback fires again after
		// chatView has been dropped.
		if (chatView!=null) chatView.cleanup();
		chatView = null;
		getProxy().fireEvent("didTapCloseButton", null);
	}

	@Override
	public void liveStreamDidStop() {
		getProxy().fireEvent("streamDidStop", null);
	}
}
