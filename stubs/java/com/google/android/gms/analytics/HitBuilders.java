// Stand-in for Google Analytics' HitBuilders (not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> m = new HashMap<String, String>();
			m.put("t", "screenview");
			return m;
		}
	}
}
