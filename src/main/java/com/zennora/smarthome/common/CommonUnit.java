package com.zennora.smarthome.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CommonUnit {

	/** Mean earth radius in meters, for getLocationDistance. */
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Byte limit of a device name (and of the gateway's AP SSID and password), counted in UTF-8.
	 * 32 is the longest SSID Wi-Fi allows.
	 */
	private static final int DEVICE_NAME_LEN = 32;

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastShowLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Great-circle distance in meters between two points given in degrees (haversine formula).
	 */
	public static double getLocationDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the phone is connected to a Wi-Fi network.
	 */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}

	/**
	 * True when the app runs in a Chinese locale.
	 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage());
	}

	/**
	 * Turns a hex string into bytes, two digits per byte: "e5a4a9" gives {0xe5, 0xa4, 0xa9}. An odd
	 * last digit is dropped.
	 */
	public static byte[] parseStringToByte(String hex) {
		int byteLength = hex.length() / 2;
		byte[] result = new byte[byteLength];
		for (int i = 0; i < byteLength; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	public static int getDeviceNameLen() {
		return DEVICE_NAME_LEN;
	}

	/**
	 * Today's weekday as an index into a timer's week array: 0 is Sunday, 1 Monday ... 6 Saturday.
	 */
	public static int getWeekByDate() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/**
	 * True for an http or https address such as "http://host/path/file.bin".
	 */
	public static boolean isUrl(String url) {
		return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
	}

	/**
	 * Returns a modifiable list, so callers may add to it.
	 */
	public static List<String> stringsToList(String[] strings) {
		return new ArrayList<String>(Arrays.asList(strings));
	}
}
