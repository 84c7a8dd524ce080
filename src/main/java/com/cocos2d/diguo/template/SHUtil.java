/*
 * Helpers for copying files into the game's public album folder and for making time-stamp strings.
 */
package com.cocos2d.diguo.template;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SHUtil {

	/**
	 * Computed once at class load and ending in a slash, so a file name can be appended directly.
	 */
	public static final String ALBUM_PATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES) + "/IceCreamMaker/";

	public static String getCurrentTimeStamp() {
		// Millisecond resolution: two calls within the same millisecond give the same string.
		return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
	}

	public static void copyFile(String from, String to) {
		File target = new File(to);
		// The target path must have a parent directory, or getParentFile() returns null; mkdirs
		// creates any missing folders and does nothing if they exist.
		target.getParentFile().mkdirs();
		try {
			Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Failures are only logged, so callers cannot tell a failed copy from a good one.
			Log.e("SHUtil", "copyFile " + from + " failed", e);
		}
	}
}
