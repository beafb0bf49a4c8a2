/*
 * Builds a display name for an IFTTT entry. By default the name is the entry's hex-encoded name
 * decoded to text. For devtype 1 entries whose device is stored locally, the command is unpacked
 * as Base64, then PackInfoParam JSON, then decrypted with the device public key, then parsed as a
 * control parameter. The result is a formatted open or close label naming the device or its
 * sub-device. Any failure along that chain falls back to the decoded name.
 */
package com.zennora.smarthome.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.unit.DecryptUnit;
import com.tencent.mm.algorithm.Base64;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.net.data.GreeIftttInfo;

public class IftttTool {
	public static String getOrderName(Context context,GreeIftttInfo greeIftttInfo){
		// The hex string becomes bytes, and the bytes become text in the platform's default
		// charset.
		String tStrName = new String(CommonUnit.parseStringToByte(greeIftttInfo.getName()));
		try {
			if (greeIftttInfo.getDevtype() == 1) {
				// The device is looked up by tMac. A missing device keeps the default name without
				// error.
				ManageDevice device = GreeApplaction.mManageDeviceDao.queryForId(greeIftttInfo.tMac);
				if (device != null) {
					String name = new String(Base64.decodeFast(greeIftttInfo.getCmd()));
					PackInfoParam packInfo = JSON.parseObject(name,
							PackInfoParam.class);
					String json = DecryptUnit.Decrypt(packInfo.getPack(),
							device.getPublicKey());
					DeviceControlParam<Integer> deviceControlParam = JSON.parseObject(json, DeviceControlParam.class);
					String deviceName = device.getDeviceName();
					if (device.getDeviceType() == DeviceType.GREE_AC || device.getDeviceType() == DeviceType.GREE_GATEWAY
							|| device.getDeviceType() == DeviceType.GREE_ROUTER ) {
						// Sub-device ids are the parent MAC joined directly with the sub value.
						// Without a match, the parent's name is kept.
						SubDevice subDevice = GreeApplaction.mSubDeviceDao
								.queryForId(device.getMac() + deviceControlParam.getSub());
						if (subDevice != null) {
							deviceName = subDevice.getSubDeviceName();
						}
					}
					// Only a first p value of 1 means open; any other value means close. An empty
					// or null p list throws and so takes the fallback.
					if (deviceControlParam.getP().get(0) == 1) {
						tStrName = context.getString(R.string.format_device_open,deviceName) ;
					}else{
						tStrName = context.getString(R.string.format_device_close,deviceName) ;
					}
				}
			}
		} catch (Exception e) {
			// Used whichever step failed, whether Base64, JSON, decryption or a database lookup.
			tStrName = new String(CommonUnit.parseStringToByte(greeIftttInfo.getName()));
		}
		return tStrName;
	}
}
