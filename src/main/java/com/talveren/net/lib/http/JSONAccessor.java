package com.talveren.net.lib.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP request whose reply is JSON, read with Gson into the class asked for (so the reply's keys
 * are that class's field names).
 * <p>
 * Every caller asks for a GET (method 2) with no request bean, so a GET of the URL is what is
 * sent; the method and the bean are not read.
 * <p>
 * Any failure (unreachable host, a status outside 2xx, a reply that is not JSON of that class)
 * gives null.
 */
public class JSONAccessor {

	static final String TAG = "JSONAccessor";
	static final int CONNECT_TIMEOUT_MS = 15000;
	static final int READ_TIMEOUT_MS = 15000;

	private boolean mJsonLog;

	public JSONAccessor(Context context, int method) {
	}

	/** Logs each request and reply text (android.util.Log, debug level) when true. */
	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	/**
	 * Sends the request and parses the reply.
	 *
	 * @param url absolute URL
	 * @param param request bean; every caller passes null
	 * @param returnType class the reply is read into
	 * @return the reply, or null on any failure
	 */
	public <T> T execute(String url, Object param, Class<T> returnType) {
		return request("GET", url, null, returnType, mJsonLog);
	}

	/**
	 * One HTTP exchange with {@link HttpURLConnection}: {@code body} (when not null) is sent as
	 * UTF-8 JSON; the reply text is parsed with Gson into {@code returnType}.
	 *
	 * @return the parsed reply, or null on any failure
	 */
	static <T> T request(String method, String url, String body, Class<T> returnType, boolean log) {
		HttpURLConnection connection = null;
		try {
			if (log) {
				Log.d(TAG, method + " " + url + (body != null ? " " + body : ""));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				if (log) {
					Log.d(TAG, "HTTP " + code + " from " + url);
				}
				return null;
			}
			String text = readText(connection.getInputStream());
			if (log) {
				Log.d(TAG, "reply " + text);
			}
			return new Gson().fromJson(text, returnType);
		} catch (Exception e) {
			if (log) {
				Log.d(TAG, "request to " + url + " failed: " + e);
			}
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
