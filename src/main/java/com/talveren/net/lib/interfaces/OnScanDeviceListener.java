package com.talveren.net.lib.interfaces;

import com.talveren.net.lib.data.ScanDevice;

/**
 * Told about each device seen on the local network in the last 20 s, every 4 s, on the thread of
 * the first {@code GreenNetWorkUint.getInstance} caller.
 */
public interface OnScanDeviceListener {

	void callBack(ScanDevice device);
}
