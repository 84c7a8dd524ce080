package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics SDK: logs each call. */
public class FlurryAgent {
	private static final String TAG = "Flurry";

	public static void setCatalogIntentName(String name) {
		Log.d(TAG, "setCatalogIntentName " + name);
	}

	public static void enableAppCircle() {
		Log.d(TAG, "enableAppCircle");
	}

	/**
	 * The real agent opens an analytics session reported to Flurry; this one sends nothing.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}
}
