/*
 * Holds a constant shared by the spread module.
 */
package com.g6677.spread.constance;

public class Constance {

	/** Connect and read time-out of each server request, in milliseconds. */
	public static final int HTTP_RQUEST_TIME_OUT_INTERVAL = 15000;
}
