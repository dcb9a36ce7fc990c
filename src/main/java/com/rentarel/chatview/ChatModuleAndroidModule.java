package com.rentarel.chatview;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

/**
 * Module that ChatViewProxy is created from.
 */
@Kroll.module public class ChatModuleAndroidModule extends KrollModule
{

  // Standard Debugging variables
  private static final String LCAT = "ChatModuleAndroidModule";
  private static final boolean DBG = TiConfig.LOGD;

  /**
   * Called at app start. It only logs, because the chat view needs no app-wide setup.
   */
  public static void onAppCreate(TiApplication app) {
    Log.d(LCAT, "inside onAppCreate");
  }

}
