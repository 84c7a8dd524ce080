/*
 * Lets tests start MainGameActivity repeatedly in one process as if each were a new launch, and
 * pump the main looper while background threads work. build sets the device conditions the
 * activity checks and clears static spread state left by earlier starts; start then runs the
 * activity through setup, and runUntil alternates short sleeps with idle() so posted callbacks
 * run.
 */
package com.renvirio.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.g6677.android.icecreammaker.R;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import spreadserver.SpreadServer;

/**
 * Starts MainGameActivity as on a device (its GLES version, a signed package, a new process's
 * spread SDK state). Run alone (README), it starts the app against the spread server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	public static ActivityController<MainGameActivity> build(int glEsVersion) {
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		// 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's encoding, with the major version in the
		// upper 16 bits; build(0) reports no ES 2 support.
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		// A fixed signature gives the package something to hash at launch, so the logged key hash
		// is the same on every run.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(MainGameActivity.Package_Name).signatures =
				new Signature[] {new Signature("0102")};
		// Clearing the singleton makes the next start create fresh SpreadApi state, as a new
		// process would.
		ReflectionHelpers.setStaticField(SpreadApi.class, "INSTANCE", null);
		PubShareService.getInstance().setShoudUseBackupUrl(false);
		// Observers left from an earlier start would otherwise show a second dialog on the next
		// Display notification.
		PubShareService.getInstance().getObserverable().deleteObservers();
		return Robolectric.buildActivity(MainGameActivity.class);
	}

	public static ActivityController<MainGameActivity> start() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return build(0x20000).setup();
	}

	public static void idle() {
		// Runs the tasks queued on the main looper, including those posted from NetService
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up. */
	public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Sleeping gives background threads time, and idle then runs what they posted; with a
			// condition that is never true, this simply pumps for the given time.
			Thread.sleep(20);
			idle();
		}
		// Checked once more so that a condition met right at the deadline still counts.
		return done.getAsBoolean();
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Uses the fixed port and the answer file in the repository rather than a free port.
		SpreadServer server = new SpreadServer(SpreadServer.PORT, "stubs/server/spread-server.properties");
		MainGameActivity activity = start().get();
		// Six seconds of pumping lets the start requests and the dialog settle before the state is
		// printed.
		runUntil(() -> false, 6000);
		System.out.println("GL view shown: " + activity.findViewById(R.id.game_gl_surfaceview).isShown()
				+ "; banner shown: " + activity.findViewById(R.id.adContentLayout).isShown()
				+ "; spread dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		server.server.stop(0);
	}
}
