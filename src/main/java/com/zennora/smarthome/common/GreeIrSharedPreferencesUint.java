package com.zennora.smarthome.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talveren.net.lib.data.GreeAcIrControlInfo;
import com.zennora.smarthome.util.SerializeUtil;

/**
 * Keeps the state of the infrared-controlled AC (with its DIY sleep curve) in the "greeIrInfo"
 * SharedPreferences file, serialized as one string.
 */
public class GreeIrSharedPreferencesUint {

	private static final String SHARED_NAME = "greeIrInfo";
	private static final String GREE_IR_INFO = "greeIrInfo";

	private SharedPreferences mSharedPreferences;

	public GreeIrSharedPreferencesUint(Context context) {
		mSharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public void putGreeIrInfo(GreeAcIrControlInfo info) {
		mSharedPreferences.edit().putString(GREE_IR_INFO, SerializeUtil.ObjectToString(info)).commit();
	}
}
