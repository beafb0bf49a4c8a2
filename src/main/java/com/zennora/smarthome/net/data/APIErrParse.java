package com.zennora.smarthome.net.data;

import android.content.Context;

import com.zennora.smarthome.R;

/**
 * Message shown for a cloud reply whose code r is not 200.
 */
public class APIErrParse {

	public static String parse(Context context, int r) {
		switch (r) {
		case 402:
			// the token has expired: the user must log in again
			return context.getString(R.string.login_hint);
		case 500:
			return context.getString(R.string.err_system);
		default:
			return "Request failed (error " + r + ")";
		}
	}
}
