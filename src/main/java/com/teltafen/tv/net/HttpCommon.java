package com.teltafen.tv.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltafen.tv.entity.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the store's API.
 */
public class HttpCommon {
	private static final String TAG = "HttpCommon";

	/**
	 * The API address and the params as key=value pairs joined by '&', not encoded: an action
	 * value may carry further pairs of its own.
	 */
	public static String buildApiUrl(HashMap<String, String> params) {
		StringBuilder url = new StringBuilder(Config.API_URL).append('?');
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (url.charAt(url.length() - 1) != '?')
				url.append('&');
			url.append(param.getKey()).append('=').append(param.getValue());
		}
		return url.toString();
	}

	/**
	 * Fetches the url off the main thread and hands a successful body to callback on the main
	 * thread. A failed request is only logged.
	 */
	public static void getApi(final String url, final HttpSuccessInterface callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = new String(get(url), "UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.run(body);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, url, e);
				}
			}
		}).start();
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
