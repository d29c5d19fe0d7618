// Stand-in for Google Analytics (not served): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context c) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String id) {
		return new Tracker();
	}
}
