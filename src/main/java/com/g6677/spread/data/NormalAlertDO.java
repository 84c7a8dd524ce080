/*
 * Carries one promotion from the server together with its weight range; NormalAlertObserver uses
 * its name, description and address for the dialog and its ID for the local record.
 */
package com.g6677.spread.data;

/** A promotion from the server. It owns the weight range (minNumber, maxNumber]. */
public class NormalAlertDO {

	private String appID;

	private String appLocalUrl;

	private String appName;

	private String appAddress;

	private String appDesc;

	private String appVersion;

	/**
	 * The weight arrives as text, such as "2", and is not parsed in this class.
	 */
	private String appWeight;

	/**
	 * A number n belongs to this promotion when minNumber < n <= maxNumber, so equal bounds own no
	 * number at all.
	 */
	private int minNumber;

	private int maxNumber;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppLocalUrl(String appLocalUrl) {
		this.appLocalUrl = appLocalUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppWeight() {
		return appWeight;
	}

	public void setAppWeight(String appWeight) {
		this.appWeight = appWeight;
	}

	public int getMinNumber() {
		return minNumber;
	}

	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
}
