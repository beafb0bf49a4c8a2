package com.talveren.net.lib.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP request whose reply is JSON, read with Gson into the class asked for (so the reply's keys
 * are that class's field names).
 * <p>
 * The method is given at construction: {@link #METHOD_POST} (1) sends the fastjson form of the
 * request bean as the body; {@link #METHOD_GET} (2) sends no body, a non-null bean being added to
 * the URL as query parameters instead (every caller passes 2 and a null bean);
 * {@link #METHOD_POST_MULTIPART} (3) is sent like {@link #METHOD_POST}.
 * <p>
 * Any failure (unreachable host, a status outside 2xx, a reply that is not JSON of that class)
 * gives null.
 */
public class JSONAccessor {

	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 2;
	public static final int METHOD_POST_MULTIPART = 3;

	static final String TAG = "JSONAccessor";
	static final int CONNECT_TIMEOUT_MS = 15000;
	static final int READ_TIMEOUT_MS = 15000;

	private final Context mContext;
	private final int mMethod;
	private boolean mJsonLog;

	public JSONAccessor(Context context, int method) {
		mContext = context;
		mMethod = method;
	}

	/** Logs each request and reply text (android.util.Log, debug level) when true. */
	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	/**
	 * Sends the request and parses the reply.
	 *
	 * @param url absolute URL
	 * @param param request bean, or null for none
	 * @param returnType class the reply is read into
	 * @return the reply, or null on any failure
	 */
	public <T> T execute(String url, Object param, Class<T> returnType) {
		try {
			if (mMethod == METHOD_GET) {
				return request("GET", withQuery(url, param), null, returnType, mJsonLog);
			}
			String body = param == null ? null
					: (param instanceof String ? (String) param : JSON.toJSONString(param));
			return request("POST", url, body, returnType, mJsonLog);
		} catch (Exception e) {
			return null;
		}
	}

	/** {@code url} with the bean's non-null properties appended as URL-encoded query parameters. */
	private static String withQuery(String url, Object param) throws UnsupportedEncodingException {
		if (param == null) {
			return url;
		}
		JSONObject properties = (JSONObject) JSON.toJSON(param);
		StringBuilder builder = new StringBuilder(url);
		char separator = url.indexOf('?') >= 0 ? '&' : '?';
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			builder.append(separator)
					.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			separator = '&';
		}
		return builder.toString();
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
