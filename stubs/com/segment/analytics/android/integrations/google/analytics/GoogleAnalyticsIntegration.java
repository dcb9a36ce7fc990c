// Stand-in for Segment's Google Analytics integration, which needs Google Play services (not
// served, and an analytics service that is not rebuilt): a factory under its key that creates no
// integration, so events still go to Segment alone.
package com.segment.analytics.android.integrations.google.analytics;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public class GoogleAnalyticsIntegration {
	public static final Integration.Factory FACTORY = new Integration.Factory() {
		@Override
		public Integration<?> create(ValueMap settings, Analytics analytics) {
			return null;
		}

		@Override
		public String key() {
			return "Google Analytics";
		}
	};
}
