package com.zennora.smarthome.adapter;

import android.content.Context;
import android.view.View;

import com.zennora.smarthome.db.data.ManageDevice;

import java.util.List;

/**
 * Home list of the Gree air treaters (type 20002). A row marks a device reached through the
 * server, and shows "offline" when the device is unreachable or its last two state queries
 * failed. Tapping a row opens the device (HomeFragment).
 */
public class DeviceGreeAirAdapter extends DeviceListAdapter {

	public DeviceGreeAirAdapter(Context context, List<ManageDevice> objects) {
		super(context, objects);
	}

	@Override
	protected boolean isOnline(ManageDevice device) {
		return super.isOnline(device) && device.queryErrCount < 2;
	}

	@Override
	protected void showState(View remoteIcon, View onOffView, ManageDevice device, boolean online) {
		// State 2 means the device answers through the server, not on the local network.
		remoteIcon.setVisibility(device.getDeviceState() == 2 ? View.VISIBLE : View.GONE);
	}
}
