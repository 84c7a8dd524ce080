/*
 * Keeps the spread module's device state in the "spread" shared preferences (the start count, the
 * first-start flag and the list of shown promotions), plus the server time in memory and two
 * package lookups.
 */
package com.g6677.spread.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.g6677.spread.data.LocalDisplayAppDO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpreadUtil {

	private static final String PREFS_NAME = "spread";

	private static final String START_TIMES_KEY = "startTimes";

	private static final String FIRST_START_KEY = "firstStart";

	private static final String LOCAL_APP_INFO_KEY = "localAppInfo";

	/**
	 * Static and held in memory only: null until saveServerTime succeeds, and lost with the
	 * process.
	 */
	private static String serverTime;

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void countAndSaveStartTimes(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		// Read, increment and write, committed synchronously; the first call stores 1.
		prefs.edit().putInt(START_TIMES_KEY, prefs.getInt(START_TIMES_KEY, 0) + 1).commit();
	}

	public static String getStartTimes(Context ctx) {
		return String.valueOf(getPrefs(ctx).getInt(START_TIMES_KEY, 0));
	}

	public static boolean isAppFirstStarted(Context ctx) {
		// Defaults to true, so a fresh install counts as a first start until something stores
		// false.
		return getPrefs(ctx).getBoolean(FIRST_START_KEY, true);
	}

	public static void setIsAppFirstStart(boolean firstStart, Context ctx) {
		getPrefs(ctx).edit().putBoolean(FIRST_START_KEY, firstStart).commit();
	}

	/** One line an app: appID, beginTime, showTimes, showType and appStartTimes, split by tabs. */
	public static List<LocalDisplayAppDO> getLocalAppInfoList(Context ctx) {
		List<LocalDisplayAppDO> list = new ArrayList<LocalDisplayAppDO>();
		// An empty store gives one empty line, which has one field and is skipped, so the list
		// comes back empty. Because split drops trailing empty strings, a line whose last field
		// was empty yields four fields and is dropped too.
		for (String line : getPrefs(ctx).getString(LOCAL_APP_INFO_KEY, "").split("\n")) {
			String[] fields = line.split("\t");
			if (fields.length == 5) {
				LocalDisplayAppDO appDO = new LocalDisplayAppDO();
				appDO.setAppID(fields[0]);
				appDO.setBeginTime(fields[1]);
				appDO.setShowTimes(fields[2]);
				appDO.setShowType(fields[3]);
				appDO.setAppStartTimes(fields[4]);
				list.add(appDO);
			}
		}
		return list;
	}

	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> list, Context ctx) {
		StringBuilder sb = new StringBuilder();
		for (LocalDisplayAppDO appDO : list) {
			// Fields must not contain tabs or newlines, or reading back splits them wrongly; a
			// null field is written as the text null.
			sb.append(String.join("\t", appDO.getAppID(), appDO.getBeginTime(), appDO.getShowTimes(),
					appDO.getShowType(), appDO.getAppStartTimes())).append('\n');
		}
		getPrefs(ctx).edit().putString(LOCAL_APP_INFO_KEY, sb.toString()).commit();
	}

	/** Keeps the server's time, "yyyy-MM-dd HH:mm:ss", once it parses. */
	public static void saveServerTime(String timeStr) throws ParseException {
		// A parse failure throws and leaves the old value in place; the parse checks only that the
		// text starts with a matching time, and then the whole string is kept.
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStr);
		serverTime = timeStr;
	}

	public static String getServerTime() {
		return serverTime;
	}

	public static boolean checkApkExist(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppID(Context ctx) {
		// The package name serves as the app ID, which is why the tests expect the game's package
		// as appID.
		return ctx.getPackageName();
	}
}
