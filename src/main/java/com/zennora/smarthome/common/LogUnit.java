/*
 * Thin static wrappers that pass error and info messages to android.util.Log.
 */
package com.zennora.smarthome.common;

import android.util.Log;

public class LogUnit {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
