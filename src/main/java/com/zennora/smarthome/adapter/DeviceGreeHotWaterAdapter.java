package com.zennora.smarthome.adapter;

import android.content.Context;
import android.view.View;

import com.zennora.smarthome.db.data.ManageDevice;

import java.util.List;

/**
 * Home list of the Gree water heaters (type 2015): the rows of the air treaters' list, and a
 * heater that is switched off is dimmed. The name is refreshed from the device by each state
 * query.
 */
public class DeviceGreeHotWaterAdapter extends DeviceGreeAirAdapter {

	public DeviceGreeHotWaterAdapter(Context context, List<ManageDevice> objects) {
		super(context, objects);
	}

	@Override
	protected void showState(View remoteIcon, View onOffView, ManageDevice device, boolean online) {
		super.showState(remoteIcon, onOffView, device, online);
		// The state query stores the heater's power (Pow) in its GreeDomesticDoAcInfo.
		onOffView.setVisibility(online && device.getGreeAcInfo() != null && device.getGreeAcInfo().getPower() != 1
				? View.VISIBLE : View.GONE);
	}
}
