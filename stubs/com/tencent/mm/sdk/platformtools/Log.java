/*
 * Stand-in for com.tencent.mm.sdk.platformtools.Log, the logger of the WeChat (Tencent) Android
 * SDK, which is not on the build's class path. Only the plain (tag, message) calls are given; each
 * hands on to android.util.Log at the same level. The app calls only i.
 */
package com.tencent.mm.sdk.platformtools;

public final class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
