/*
 * Interface here, while Chartboost's delegate is a class with default callbacks.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Stand-in for the Chartboost ad SDK's callbacks. */
public interface ChartboostDelegate {
	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didCloseInterstitial(String location);

	void didClickInterstitial(String location);

	void didCacheRewardedVideo(String location);

	void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);

	void didCompleteRewardedVideo(String location, int reward);
}
