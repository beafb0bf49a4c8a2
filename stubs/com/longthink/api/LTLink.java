/*
 * Stand-in for com.longthink.api.LTLink, a Wi-Fi module maker's closed library that pairs a device
 * with the phone's Wi-Fi network at radio level ("one-key" link). The library is not on the build's
 * class path and its radio work cannot be done here: the calls are accepted and do nothing, and
 * nothing is sent. The app's own multicast link config (util/DomesticLinkConfig) runs beside it
 * and is unaffected. Argument types follow the library's callers (ssid, key, a third String,
 * Context; the app passes null for the first and third).
 */
package com.longthink.api;

import android.content.Context;

public class LTLink {

	private static LTLink sInstance;

	private LTLink() {
	}

	public static synchronized LTLink getInstance() {
		if (sInstance == null) {
			sInstance = new LTLink();
		}
		return sInstance;
	}

	/** Prepares a link (the real library shows its guidance); does nothing here. */
	public void startGuidance(Context context) {
	}

	/** Starts a link (the real library sends the key over the air); does nothing here. */
	public void startLink(String ssid, String key, String extra, Context context) {
	}

	/** Ends a running link; does nothing here. */
	public void stopLink() {
	}
}
