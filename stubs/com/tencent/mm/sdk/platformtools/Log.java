/*
 * Stand-in for com.tencent.mm.sdk.platformtools.Log, the logger of the WeChat (Tencent) Android
 * SDK, which is not on the build's class path. Only i(tag, message), the one member the app calls,
 * is given; it hands on to android.util.Log.i.
 */
package com.tencent.mm.sdk.platformtools;

public final class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
