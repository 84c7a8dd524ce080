package com.tinypiece.android.common.support;

/** Stand-in for the tinypiece common library's ad callbacks. */
public interface ADSupportListener {
	void adDismiss();

	void adVideoDissmiss();
}
