package com.zennora.smarthome.adapter;

import android.content.Context;

import java.util.List;

/**
 * Home list of the devices behind a gateway (main device type 20053): the same rows as the
 * router list, whose items are the sub devices of a main device too.
 */
public class DeviceGatewayListAdapter extends DeviceRouterListAdapter {

	public DeviceGatewayListAdapter(Context context, List<Object> objects) {
		super(context, objects);
	}
}
