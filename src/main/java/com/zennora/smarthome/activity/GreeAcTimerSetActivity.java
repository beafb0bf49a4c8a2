package com.zennora.smarthome.activity;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.db.data.SubDevice;

/**
 * Timer set screen of GreeAcTimerListActivity. The device is a SubDevice: the request goes to its
 * main device, and a new timer's command names the sub device's mac.
 */
public class GreeAcTimerSetActivity extends GreeDomesticAcTimerSetActivity {

	@Override
	protected void initDevice() {
		SubDevice subDevice = (SubDevice) GreeApplaction.mControlDevice;
		setDevice(subDevice.getMainDevice(), subDevice.getSubMac(), subDevice.getSubDeviceName());
	}
}
