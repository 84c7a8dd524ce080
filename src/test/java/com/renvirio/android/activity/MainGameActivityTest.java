/*
 * Tests MainGameActivity under Robolectric through the same paths the native game and the SDKs
 * use: the handler from PubShareService, the Chartboost delegate, the alarm and notification
 * services, and the log, where native callbacks and SDK calls show up as tagged lines that count
 * tallies.
 */
package com.renvirio.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cocos2d.diguo.template.DDJni;
import com.cocos2d.diguo.template.GameHandlerInterface;
import com.cocos2d.diguo.template.LocalNotificationReceiver;
import com.cocos2d.diguo.template.PubShareService;
import com.cocos2d.diguo.template.SHUtil;
import com.g6677.android.icecreammaker.R;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

	private static long count(String tag, String message) {
		// Matches whole messages exactly, across every entry logged under the tag so far.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
	}

	@Test
	public void launchShowsGlViewWithBannerHidden() {
		MainGameActivity activity = Launch.start().get();
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview).isShown());
		// The banner starts hidden but still laid out: INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.adContentLayout).getVisibility());
		// Exactly one session start is logged per launch.
		assertEquals(1, count("Flurry", "onStartSession FLURRY_ID_PLACEHOLDER"));
	}

	@Test
	public void finishesWithoutGles2() {
		// Only create() runs; without ES 2 the activity is already finishing after it.
		assertTrue(Launch.build(0).create().get().isFinishing());
	}

	@Test
	public void showAdPlacesBannerAtTopOrBottomRightAndHidesIt() {
		GameHandlerInterface game = Launch.start().get();
		View banner = ((MainGameActivity) game).findViewById(R.id.adContentLayout);
		for (boolean top : new boolean[] {true, false}) {
			// showAD returns 50 here whether it shows or hides the banner.
			assertEquals(50f, game.showAD(true, top, 0), 0);
			// The layout change is posted, so the looper must run before the rules are read.
			Launch.idle();
			int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
			assertEquals(View.VISIBLE, banner.getVisibility());
			// RelativeLayout stores TRUE for a set rule and 0 for an unset one, so top and bottom
			// exclude each other while right is always set.
			assertEquals(top ? RelativeLayout.TRUE : 0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
			assertEquals(top ? 0 : RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
			assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		}
		assertEquals(50f, game.showAD(false, false, 0), 0);
		Launch.idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void failedChartboostLoadIsCachedAgainTwoSecondsLaterOncePerType() throws Exception {
		long begin = System.currentTimeMillis();
		Launch.start();
		// The delegate is read from Chartboost's static field, where the activity installs it at
		// launch.
		ChartboostDelegate delegate = ReflectionHelpers.getStaticField(Chartboost.class, "delegate");
		String[] fields = {"taskInterstitial", "taskVideo"};
		// The retries already pending from launch are captured before the failures are injected.
		TimerTask[] pending = {ReflectionHelpers.getField(delegate, fields[0]), ReflectionHelpers.getField(delegate, fields[1])};
		delegate.didFailToLoadInterstitial("Game Screen", CBError.CBImpressionError.NO_AD_FOUND);
		delegate.didFailToLoadRewardedVideo("Game Screen", CBError.CBImpressionError.NO_AD_FOUND);
		// A failure while a retry is pending keeps that task instead of scheduling another, so
		// there is one retry per ad type.
		assertSame(pending[0], ReflectionHelpers.getField(delegate, fields[0]));
		assertSame(pending[1], ReflectionHelpers.getField(delegate, fields[1]));
		for (int i = 0; i < 2; i++) {
			String field = fields[i];
			TimerTask first = pending[i];
			// The retry's cache call fails again, which schedules the next retry.
			assertTrue(Launch.runUntil(() -> ReflectionHelpers.getField(delegate, field) != first
					&& ReflectionHelpers.getField(delegate, field) != null, 5000));
			// begin is taken before launch, so a first run at least 2000 ms after it shows the
			// two-second delay.
			assertTrue(first.scheduledExecutionTime() - begin >= 2000);
		}
	}

	@Test
	public void adClosesReachTheNativeGameAndBackGoesToChartboostFirst() {
		MainGameActivity activity = Launch.start().get();
		ChartboostDelegate delegate = ReflectionHelpers.getStaticField(Chartboost.class, "delegate");
		// Closing an interstitial, clicking one and dismissing the game's own interstitial dialog
		// each reach interstitialAdDismiss, three in all; the completed video reaches videoDismiss
		// once.
		delegate.didCloseInterstitial("Game Screen");
		delegate.didClickInterstitial("Game Screen");
		delegate.didCompleteRewardedVideo("Game Screen", 1);
		assertTrue(PubShareService.getInstance().getGameHandler().showGameInterstitialAd());
		ShadowDialog.getLatestDialog().dismiss();
		Launch.idle();
		assertEquals(3, count("libgame", "interstitialAdDismiss"));
		assertEquals(1, count("libgame", "videoDismiss"));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveAssetsFileToSdCopiesIntoTheAlbumAndToastsThePath() throws Exception {
		Launch.start();
		File source = File.createTempFile("cake", ".png");
		Files.write(source.toPath(), new byte[] {1, 2, 3});
		PubShareService.getInstance().getGameHandler().saveAssetsFileToSD(source.getPath());
		Launch.idle();
		// The toast text is the prefix followed by the destination path.
		String path = ShadowToast.getTextOfLatestToast().substring("Save Done! Path :".length());
		assertTrue(path.startsWith(SHUtil.ALBUM_PATH));
		// The copy keeps the source bytes unchanged.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void openAppNoticeIsDueInThreeDaysPostsWhenFiredAndCancels() {
		MainGameActivity activity = Launch.start().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Launch schedules exactly one alarm, the open-app reminder.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// Three days is 259,200,000 ms; one minute of slack covers the time spent launching.
		assertEquals(3 * 24 * 3600 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
		// The alarm's firing, as the system delivers it to the manifest's receiver.
		new LocalNotificationReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver posts under the id taken from the intent's id extra, which is
		// OPEN_APP_NOTIFICATION_ID.
		Notification notice = shadowOf(nm).getNotification(DDJni.OPEN_APP_NOTIFICATION_ID);
		assertEquals("Game is Ready!", shadowOf(notice).getContentText());
		// Tapping the notification fires the launch intent, which resolves to MainGameActivity.
		assertEquals(MainGameActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// This cancel's intent carries no title or message, yet it matches the scheduled alarm
		// because matching ignores extras.
		DDJni.cancelLocalNotification(DDJni.OPEN_APP_NOTIFICATION_ID);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void keyHashOfTheAppPackageIsLogged() {
		Launch.start();
		// The expected text follows from the signature Launch.build installs; changing that
		// signature changes it.
		assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=\n", ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
	}
}
