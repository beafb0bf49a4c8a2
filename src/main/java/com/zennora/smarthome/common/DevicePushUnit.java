package com.zennora.smarthome.common;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.HttpBaseResult;
import com.zennora.smarthome.net.data.S1PushRegisterDeviceListResult;

import java.util.List;

/**
 * Push registration in the cloud: which device macs send push messages to the phone's push token.
 * Blocking: call it off the UI thread. Each call returns null when the server was not reached.
 */
public class DevicePushUnit {

	private Context mContext;

	public DevicePushUnit(Context context) {
		mContext = context;
	}

	/**
	 * The macs registered for this push token (code 200 or 201 = success).
	 */
	public S1PushRegisterDeviceListResult queryRegisteredPushDeviceList(String token) {
		JSONObject param = new JSONObject();
		param.put("token", token);
		HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(mContext);
		return postAccessor.execute(ApiUrls.getUrl("/App/QueryPushDevice"), param.toJSONString(), S1PushRegisterDeviceListResult.class);
	}

	/**
	 * Registers these macs for this push token.
	 */
	public HttpBaseResult registerXgPush(String token, List<String> macs) {
		JSONObject param = new JSONObject();
		param.put("token", token);
		param.put("macs", macs);
		HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(mContext);
		return postAccessor.execute(ApiUrls.getUrl("/App/RegisterPush"), param.toJSONString(), HttpBaseResult.class);
	}
}
