package com.chartboost.sdk.Model;

/** Stand-in for the Chartboost ad SDK's load errors. */
public class CBError {
	/**
	 * Holds only NO_AD_FOUND, whereas the real enum lists many more load errors.
	 */
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
