/*
 * Hands module bootstrapping to native code through nativeBootstrap.
 */
package com.rentarel.videoplayer;

import org.appcelerator.kroll.KrollExternalModule;

public class VideoplayerBootstrap implements KrollExternalModule {

  @Override
  public void bootstrap() {
    this.nativeBootstrap();
  }

  private native void nativeBootstrap();
}
