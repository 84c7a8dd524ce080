/*
 * Bridges the native game and Android: the two native methods are callbacks into the game, and the
 * static helpers schedule and cancel local notifications through AlarmManager, whose alarm
 * broadcasts to LocalNotificationReceiver. The Context comes from the game handler held in
 * PubShareService, so that handler must be set, and must be a Context, before any helper runs.
 */
package com.cocos2d.diguo.template;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class DDJni {

	/**
	 * Serves both as the alarm's PendingIntent request code and, through the id extra, as the
	 * posted notification's id.
	 */
	public static final int OPEN_APP_NOTIFICATION_ID = 2;

	public static native void interstitialAdDismiss();

	public static native void videoDismiss();

	private static Context getContext() {
		return (Context) PubShareService.getInstance().getGameHandler();
	}

	private static PendingIntent getNotificationIntent(int id, String title, String message) {
		Intent intent = new Intent(getContext(), LocalNotificationReceiver.class);
		intent.putExtra("id", id).putExtra("title", title).putExtra("message", message);
		// Alarms match by receiver class and request code, not by extras, so cancelling with a
		// null title and message still finds the alarm that was scheduled with text.
		return PendingIntent.getBroadcast(getContext(), id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void cancelLocalNotification(int id) {
		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(getNotificationIntent(id, null, null));
	}

	public static void setOpenAppNotification(String title, String message, int seconds) {
		AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		// The multiplication is done in long; in int it would overflow past about 2,147,483
		// seconds. The fixed id means a new call replaces any pending open-app alarm.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L,
				getNotificationIntent(OPEN_APP_NOTIFICATION_ID, title, message));
	}
}
