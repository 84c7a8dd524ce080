package com.tinypiece.android.common.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the tinypiece common library's ads: a placeholder banner (one solid colour, the
 * word AD) and a placeholder interstitial that tells the listener when it is closed.
 */
public class ADSupport {
	private static final ADSupport INSTANCE = new ADSupport();
	private Activity activity;
	private ADSupportListener listener;

	public static ADSupport getInstance(Activity activity) {
		INSTANCE.activity = activity;
		return INSTANCE;
	}

	private TextView placeholder(String text, int color) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		return view;
	}

	public void loadBannerAD(RelativeLayout layout) {
		layout.addView(placeholder("AD", 0xFF1565C0), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void loadInterstitalAd() {
	}

	public void setADSupportListener(ADSupportListener listener) {
		this.listener = listener;
	}

	public void showBannerAD(RelativeLayout layout, boolean show, int tracker) {
		layout.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean showGameInterstitialAd() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		TextView view = placeholder("AD\n\nTap to close", 0xFF6A1B9A);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.adDismiss();
				}
			}
		});
		dialog.show();
		return true;
	}
}
