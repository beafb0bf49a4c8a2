package com.zennora.smarthome.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi scanning and joining for device setup, over WifiManager.
 */
public class WifiAdmin {

	/** Security types of CreateWifiInfo. */
	private static final int TYPE_NO_PASSWORD = 1;
	private static final int TYPE_WEP = 2;
	private static final int TYPE_WPA = 3;

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * The results of the last scan (an empty list when there are none).
	 */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * True when Wi-Fi is switched on.
	 */
	public boolean checkWifi() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * A network to join: type 1 open, 2 WEP, 3 WPA/WPA2-PSK; any other type gives the SSID only.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == TYPE_NO_PASSWORD) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == TYPE_WEP) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == TYPE_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/**
	 * Adds the network and switches to it; false when it cannot be added or enabled.
	 */
	public boolean addNetWork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * The SSID of the network the phone is on, in quotes as WifiInfo gives it ("<unknown ssid>"
	 * when there is none); callers match it with contains.
	 */
	public static String getConnectSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID();
	}

	/**
	 * True when any network (Wi-Fi or mobile) is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
