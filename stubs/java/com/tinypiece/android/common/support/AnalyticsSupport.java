package com.tinypiece.android.common.support;

import android.content.Context;
import android.util.Log;

/** Stand-in for the tinypiece common library's analytics: logs sessions and screens. */
public class AnalyticsSupport {
	private static final AnalyticsSupport INSTANCE = new AnalyticsSupport();

	public static AnalyticsSupport getInstance(Context context) {
		return INSTANCE;
	}

	public void onStartSession() {
		Log.d("Analytics", "onStartSession");
	}

	public void onEndSession() {
		Log.d("Analytics", "onEndSession");
	}

	public void startScreen(String path) {
		Log.d("Analytics", "startScreen " + path);
	}
}
