/*
 * Waits for SpreadApi to be ready, then shows one dialog: the update if there is one, otherwise
 * the promotion, which it also records locally so a later start can report it. If SpreadApi is not
 * ready yet, the observer registers on the shared SpreadObservable and acts on the "Display"
 * notification.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Shows the update, or else the picked promotion, once SpreadApi has the server's answer. */
public class NormalAlertObserver implements Observer {

	/**
	 * The dialog, its link and the local record all use this context.
	 */
	private final Context ctx;

	public NormalAlertObserver(Context ctx) {
		this.ctx = ctx;
	}

	public void showAlert(Context ctx) {
		if (SpreadApi.getInstance().isPreparedToShowAlert()) {
			display();
		} else {
			// Registering twice before the notification adds nothing, since Observable ignores an
			// observer it already holds.
			PubShareService.getInstance().getObserverable().addObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if ("Display".equals(data)) {
			// Deregistering first makes each registration show at most one dialog; removing itself
			// during notification is allowed because Observable notifies from a copy of its list.
			observable.deleteObserver(this);
			display();
		}
	}

	private void display() {
		UpdateDO updateDO = SpreadApi.getInstance().getUpdateDO();
		NormalAlertDO alertDO = SpreadApi.getInstance().getNormalAlertDO();
		// An update takes precedence and is never recorded, so only a shown promotion adds a local
		// entry.
		if (updateDO != null) {
			showDialog("New version " + updateDO.getUpdateVersion(), updateDO.getUpdateDesc(), updateDO.getUpdateAddress());
		} else if (alertDO != null) {
			showDialog(alertDO.getAppName(), alertDO.getAppDesc(), alertDO.getAppAddress());
			recordDisplay(alertDO);
		}
	}

	private void showDialog(String title, String message, final String address) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Reads the whole stored list, appends one entry and writes it all back; the begin time is
	 * null if no server time has been saved yet, and showTimes and showType are always "1".
	 */
	private void recordDisplay(NormalAlertDO alertDO) {
		LocalDisplayAppDO appDO = new LocalDisplayAppDO();
		appDO.setAppID(alertDO.getAppID());
		appDO.setBeginTime(SpreadUtil.getServerTime());
		appDO.setShowTimes("1");
		appDO.setShowType("1");
		appDO.setAppStartTimes(SpreadUtil.getStartTimes(ctx));
		List<LocalDisplayAppDO> list = SpreadUtil.getLocalAppInfoList(ctx);
		list.add(appDO);
		SpreadUtil.saveLocalAppInfoList(list, ctx);
	}
}
