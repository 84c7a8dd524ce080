/*
 * Describes an available update; NormalAlertObserver titles its dialog "New version " followed by
 * updateVersion, shows updateDesc and opens updateAddress when OK is pressed.
 */
package com.g6677.spread.data;

public class UpdateDO {

	private String updateVersion;

	private String updateDesc;

	private String updateAddress;

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdateAddress() {
		return updateAddress;
	}

	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}
}
