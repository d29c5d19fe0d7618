// Stand-in for Flurry's FlurryAgent (not served): only keeps whether a session is open.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	private static boolean session = false;

	public static void onStartSession(Context c) {
		session = true;
	}

	public static boolean isSessionActive() {
		return session;
	}

	public static void onEndSession(Context c) {
		session = false;
	}
}
