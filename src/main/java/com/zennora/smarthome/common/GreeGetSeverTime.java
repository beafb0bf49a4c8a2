package com.zennora.smarthome.common;

import android.content.Context;

import com.talveren.net.lib.http.JSONAccessor;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.GreeServerTimeResult;

/**
 * Fetches the server time (/App/Time) that every signed cloud request carries. Blocking: call it
 * off the UI thread.
 */
public class GreeGetSeverTime {

	private Context mContext;

	public GreeGetSeverTime(Context context) {
		mContext = context;
	}

	/**
	 * @return the reply (r 200 = success), or null when the server was not reached
	 */
	public GreeServerTimeResult get() {
		JSONAccessor jsonAccessor = new JSONAccessor(mContext, 2);
		return jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
	}
}
