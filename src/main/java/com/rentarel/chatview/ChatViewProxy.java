package com.rentarel.chatview;

import android.app.Activity;

import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

/**
 * Created from ChatModuleAndroidModule. Its creation properties configure the chat view.
 */
@Kroll.proxy(creatableInModule=ChatModuleAndroidModule.class)
public class ChatViewProxy extends TiViewProxy
{
	@Override
	public TiUIView createView(Activity activity) {
		return new ChatViewTiView(this);
	}
}
