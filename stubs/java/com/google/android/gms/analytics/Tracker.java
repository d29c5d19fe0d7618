// Stand-in for Google Analytics' Tracker (not served): logs the hits, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String ecran = "";

	public void setScreenName(String s) {
		ecran = s;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", ecran + " " + hit);
	}
}
