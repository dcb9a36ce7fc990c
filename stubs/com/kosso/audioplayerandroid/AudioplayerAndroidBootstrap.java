// Stand-in for the com.kosso.audioplayerandroid (audio player) Titanium module (not served): its bootstrap,
// which only a script engine would call.
package com.kosso.audioplayerandroid;

import org.appcelerator.kroll.KrollExternalModule;

public class AudioplayerAndroidBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
