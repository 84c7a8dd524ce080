/*
 * Performs one GET per sendHttpRequest call on a new thread and hands the body, or the error text,
 * to the delegate on the main thread. The static helpers build the request URL from the manifest's
 * spread meta-data, the app ID and the app version, and append further parameters afterwards.
 */
package com.g6677.spread.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.g6677.spread.util.SpreadUtil;
import com.tinypiece.android.common.app.FAppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One HTTP GET off the main thread; its answer, or its failure, reaches the delegate on the main thread. */
public class NetService {

	private static final String URL_META_DATA_KEY = "SPREAD_URL";

	private static final String BACKUP_URL_META_DATA_KEY = "SPREAD_BACKUP_URL";

	/**
	 * Read on the main thread when the answer arrives, so it must be set before then.
	 */
	private NetServiceDelegate delegate;

	public void setDelegate(NetServiceDelegate delegate) {
		this.delegate = delegate;
	}

	public void sendHttpRequest(final String url, final int timeout) {
		// Created on the calling thread so the worker can post back to the main looper.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					// Any status other than 200 becomes an error; a 404, for example, reaches the
					// delegate as the text "java.io.IOException: HTTP 404".
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					in.close();
				} catch (IOException e) {
					error = e.toString();
				}
				final String content = response;
				final String errorMessage = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A non-null body, even an empty one, counts as success.
						if (content != null) {
							delegate.didReceiveResponse(content, NetService.this);
						} else {
							delegate.didFailToReceiveResponse(errorMessage, NetService.this);
						}
					}
				});
			}
		}).start();
	}

	public static String getCommonRequestStringComponent(Context ctx) {
		// The backup flag in PubShareService chooses which meta-data key supplies the base URL.
		String url = FAppUtil.getMetaData(ctx, PubShareService.getInstance().isShoudUseBackupUrl()
				? BACKUP_URL_META_DATA_KEY : URL_META_DATA_KEY);
		String version;
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package leaves appVersion empty rather than failing the request.
			version = "";
		}
		return url + "?appID=" + SpreadUtil.getAppID(ctx) + "&appVersion=" + version;
	}

	public static String appendUrlWithParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The first parameter gets '?' only if the URL has none yet; keys are added raw and
			// values URL-encoded, so base x?a=1 with {q: "a b"} gives x?a=1&q=a+b. Values must be
			// non-null for URLEncoder.
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
