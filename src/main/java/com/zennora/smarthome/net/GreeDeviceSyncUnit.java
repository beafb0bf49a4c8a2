package com.zennora.smarthome.net;

import android.content.Context;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.common.GreeDeviceBindDeviceUnit;
import com.zennora.smarthome.db.data.ManageDevice;

/**
 * Brings the known devices in step with the account after a login or registration: each device
 * of the device list is bound again, so that it is bound under the user id now logged in, and its
 * key, cid and sub devices are refreshed and stored.
 */
public class GreeDeviceSyncUnit {

	/**
	 * Starts the binds and returns at once (each bind runs on its own thread). May be called from
	 * any thread once the network unit exists.
	 */
	public static void syncDevice(Context context) {
		if (GreeApplaction.allDeviceList == null) {
			return;
		}
		GreeApplaction application = (GreeApplaction) context.getApplicationContext();
		// A new unit: the application's unit binds a device only once a run, under the user id of
		// that time.
		GreeDeviceBindDeviceUnit bindDeviceUnit = new GreeDeviceBindDeviceUnit(application,
				application.mSubDeviceQueryUnit, application.getHelper());
		for (ManageDevice device : GreeApplaction.allDeviceList) {
			bindDeviceUnit.reBindDevice(device);
		}
	}

}
