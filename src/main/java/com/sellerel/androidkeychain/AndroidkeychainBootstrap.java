/*
 * Forwards the bootstrap call to a native method; without its library loaded, calling throws
 * UnsatisfiedLinkError.
 */
package com.sellerel.androidkeychain;

import org.appcelerator.kroll.KrollExternalModule;

public class AndroidkeychainBootstrap implements KrollExternalModule {

  @Override
  public void bootstrap() {
    this.nativeBootstrap();
  }

  private native void nativeBootstrap();
}
