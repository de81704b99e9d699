// Stand-in for Google Analytics v1's com.google.android.apps.analytics.GoogleAnalyticsTracker:
// page views are written to the log, nothing leaves the machine.
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {

	public void trackPageView(String pageUrl) {
		Log.i("GoogleAnalyticsTracker", "trackPageView " + pageUrl);
	}
}
