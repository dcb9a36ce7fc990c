// Stand-in for the Titanium framework (not served anywhere): the root activity, which has the
// application check its custom modules and becomes the current activity when resumed.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TiApplication.getInstance().verifyCustomModules(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TiApplication.getInstance().setCurrentActivity(this);
	}
}
