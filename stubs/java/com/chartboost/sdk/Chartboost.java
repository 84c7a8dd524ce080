package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost ad SDK. There is no ad network here, so every cache call reports a
 * load failure to the delegate, and no ad ever shows.
 */
public class Chartboost {
	private static final String TAG = "Chartboost";
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId " + appId + " " + appSignature);
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void cacheInterstitial(String location) {
		Log.d(TAG, "cacheInterstitial " + location);
		if (delegate != null) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
	}

	public static void cacheRewardedVideo(String location) {
		Log.d(TAG, "cacheRewardedVideo " + location);
		if (delegate != null) {
			delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
	}

	public static void cacheMoreApps(String location) {
		Log.d(TAG, "cacheMoreApps " + location);
	}

	/**
	 * Always false here, whereas the real SDK returns true after it closes an ad that was on
	 * screen.
	 */
	public static boolean onBackPressed() {
		return false;
	}
}
