/*
 * Runs the whole app start under Robolectric against a local SpreadServer and checks what the app
 * shows and stores, and which requests reached the server, grouped by their action parameter. Each
 * test writes the server's answer as a properties file, starts the server on a free port, points
 * the SPREAD_URL meta-data at it, then pumps the main looper with Launch.runUntil until the
 * background requests have finished.
 */
package com.g6677.spread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.util.SpreadUtil;
import com.renvirio.android.activity.Launch;
import com.renvirio.android.activity.MainGameActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import spreadserver.SpreadServer;

@RunWith(RobolectricTestRunner.class)
public class SpreadApiTest {

	/**
	 * Started by serve and stopped after each test, so every test must call serve.
	 */
	private SpreadServer server;

	private static ShadowPackageManager pm() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	private static String app(String id, int weight) {
		// %s takes the ID and each %1$s reuses it, while %d still takes the second argument:
		// app("x", 2) gives name x, an address ending in /x, description "Play x" and weight "2".
		return String.format("{\"appID\":\"%s\",\"appName\":\"%1$s\",\"appAddress\":\"https://store.example/%1$s\","
				+ "\"appDesc\":\"Play %1$s\",\"appWeight\":\"%d\"}", id, weight);
	}

	private void serve(String data) throws Exception {
		File file = File.createTempFile("spread", ".properties");
		// Every answer carries the update description Fixes and its address; the data string
		// decides the version, the app list and the status.
		Files.writeString(file.toPath(), "updateDesc=Fixes\nupdateUrl=https://store.example/update\n" + data);
		// Port 0 lets the system pick a free port, which is then read back from the server's
		// address.
		server = new SpreadServer(0, file.getPath());
		setting("SPREAD_URL", server.server.getAddress().getPort());
	}

	private static void setting(String key, int port) {
		// The meta-data is edited in the installed package info, where the app reads it when it
		// builds its request URL.
		pm().getInternalMutablePackageInfo(MainGameActivity.Package_Name).applicationInfo.metaData
				.putString(key, "http://127.0.0.1:" + port + "/spread");
	}

	private List<Map<String, String>> requests(String action) {
		// The server thread adds to this list, so reads lock on it.
		synchronized (server.requests) {
			return server.requests.stream().filter(r -> action.equals(r.get("action"))).collect(Collectors.toList());
		}
	}

	@After
	public void stopServer() {
		// stop(0) closes at once without waiting for open exchanges.
		server.server.stop(0);
	}

	@Test
	public void startsAreCountedAndTheFirstStartIsReportedUntilItSucceeds() throws Exception {
		// An empty app list means there is no promotion, so only start reporting is exercised.
		serve("version=1.0\nappList=[]");
		MainGameActivity activity = Launch.start().get();
		// The flag clears only after the first start has been reported successfully.
		assertTrue(Launch.runUntil(() -> !SpreadUtil.isAppFirstStarted(activity), 5000));
		Launch.start();
		assertTrue(Launch.runUntil(() -> requests("start").size() == 2, 5000));
		// Pumping a little longer lets any extra request arrive, so the size checks below would
		// catch it.
		Launch.runUntil(() -> false, 300);
		// The count lives in preferences, which persist across the two starts within one test.
		assertEquals("1", requests("start").get(0).get("startTimes"));
		assertEquals("2", requests("start").get(1).get("startTimes"));
		assertEquals(MainGameActivity.Package_Name, requests("startApp").get(0).get("appID"));
		// The second start sends no startApp because the first-start flag is already false.
		assertEquals(1, requests("startApp").size());
	}

	@Test
	public void anUpdateShowsTheUpdateDialogWhoseButtonOpensItsAddress() throws Exception {
		// Version 2.0 brings up the update, which wins over the listed promotion.
		serve("version=2.0\nappList=[" + app("com.example.cake", 1) + "]");
		MainGameActivity activity = Launch.start().get();
		assertTrue(Launch.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fixes", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://store.example/update", opened.getDataString());
		// Nothing was recorded, because the update dialog took the promotion's place.
		assertTrue(SpreadUtil.getLocalAppInfoList(activity).isEmpty());
	}

	@Test
	public void aPromotionIsPickedByWeightShownRecordedAndReportedAtTheNextStart() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		pm().installPackage(installed);
		// Only com.example.cake is not installed, is not the game itself and has a nonzero weight,
		// so the pick is the same on every run.
		serve("version=1.0\nappList=[" + app("com.example.installed", 5) + "," + app(MainGameActivity.Package_Name, 5)
				+ "," + app("com.example.never", 0) + "," + app("com.example.cake", 2) + "]");
		MainGameActivity activity = Launch.start().get();
		assertTrue(Launch.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("Play com.example.cake", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		List<LocalDisplayAppDO> shown = SpreadUtil.getLocalAppInfoList(activity);
		assertEquals(1, shown.size());
		assertEquals("com.example.cake", shown.get(0).getAppID());
		// This was the first start, so the record holds start count 1.
		assertEquals("1", shown.get(0).getAppStartTimes());

		Launch.start();
		// The second start reports the stored record as an adsView request.
		assertTrue(Launch.runUntil(() -> requests("adsView").size() == 1, 5000));
		Map<String, String> report = requests("adsView").get(0);
		assertEquals("com.example.cake", report.get("viewAppId"));
		assertEquals(shown.get(0).getBeginTime(), report.get("viewBeginTime"));
		assertEquals("1", report.get("viewShowTimes"));
		assertEquals("1", report.get("viewShowTypes"));
		// Only this start's entry, recorded when its dialog showed, is kept.
		assertTrue(Launch.runUntil(() -> SpreadUtil.getLocalAppInfoList(activity).size() == 1
				&& SpreadUtil.getLocalAppInfoList(activity).get(0).getAppStartTimes().equals("2"), 5000));
	}

	@Test
	public void anUnreachableServerFallsBackOnceToTheBackupUrl() throws Exception {
		serve("version=1.0\nappList=[]");
		setting("SPREAD_BACKUP_URL", server.server.getAddress().getPort());
		// Binding and then closing a socket yields a port nothing listens on, so the main URL
		// refuses the connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			setting("SPREAD_URL", closed.getLocalPort());
		}
		Launch.start();
		assertTrue(Launch.runUntil(() -> requests("start").size() == 1, 5000));
		Launch.runUntil(() -> false, 300);
		// A single start request shows the backup URL was tried once and nothing else followed.
		assertEquals(1, requests("start").size());
		// The failed attempt and its retry belong to one start, which is counted once.
		assertEquals("1", requests("start").get(0).get("startTimes"));
	}

	@Test
	public void aStatusOtherThanOneShowsAndReportsNothing() throws Exception {
		// Without the status line this answer would show an update, so the missing dialog shows
		// that the status alone blocks it.
		serve("version=2.0\nappList=[" + app("com.example.cake", 1) + "]\nstatus=0");
		MainGameActivity activity = Launch.start().get();
		assertTrue(Launch.runUntil(() -> requests("start").size() == 1, 5000));
		Launch.runUntil(() -> false, 500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(requests("startApp").isEmpty());
		// Without a successful report, the first-start flag stays set.
		assertTrue(SpreadUtil.isAppFirstStarted(activity));
	}
}
