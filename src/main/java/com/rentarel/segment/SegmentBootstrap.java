/*
 * Bootstrap hands its call to a native method, implemented in a native library.
 */
package com.rentarel.segment;

import org.appcelerator.kroll.KrollExternalModule;

public class SegmentBootstrap implements KrollExternalModule {

  @Override
  public void bootstrap() {
    this.nativeBootstrap();
  }

  private native void nativeBootstrap();
}
