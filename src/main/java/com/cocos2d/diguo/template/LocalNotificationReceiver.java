/*
 * Runs when the alarm set by DDJni fires: it reads id, title and message from the broadcast intent
 * and posts them as a notification on the game channel, whose tap starts the app's launch intent.
 */
package com.cocos2d.diguo.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Posts a local notification that DDJni scheduled; tapping it opens the game. */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists adds nothing new, so doing it on every broadcast
		// ensures the channel exists before notify, which needs one on Android 8 and later.
		nm.createNotificationChannel(new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_DEFAULT));
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification notification = new Notification.Builder(context, "game")
				.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		// A missing id extra falls back to 0; posting again under the same id replaces the earlier
		// notification.
		nm.notify(intent.getIntExtra("id", 0), notification);
	}
}
