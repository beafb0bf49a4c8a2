/*
 * Splash screen. It marks the application as started, prepares its database access, loads every
 * stored device and the sub devices of its hubs into static lists on GreeApplaction, and logs out
 * a user whose token has expired. Two java.util.Timer tasks then run on timer threads. After 3
 * seconds the first opens either the app lock screen or the home page and closes the splash. After
 * 5 seconds the second fetches the server list and syncs devices. Back presses are ignored so the
 * splash cannot be left early.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends FragmentActivity {

	private GreeApplaction mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loadling_layout);
		mApplication = (GreeApplaction) getApplication();
		GreeApplaction.mApplactionStart = true;
		mApplication.start();
		// The DAOs must be ready before querAllDevice reads GreeApplaction.mManageDeviceDao and
		// mSubDeviceDao.
		mApplication.initDataBaseDao();
		querAllDevice();
		// Navigation fires 3000 ms after creation on the timer's own thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				toActivity();
			}
		}, 3000);

		// Runs 5000 ms after creation, 2 seconds after navigation, so the server list fetch and
		// device sync stay off the main thread.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				GreeApplaction.mGreeNetWorkUint
						.getServerList(GreeApplaction.mSettingUnit.getServerHost());
				GreeDeviceSyncUnit.syncDevice(mApplication);
			}
		}, 5000);
		checkTokenIsAlive();

	}

	private void checkTokenIsAlive() {
		// Applies only to a signed-in user, whose id is above 0, and only when the token is no
		// longer alive.
		if( GreeApplaction.mUserInfoUnit.getUserId() >0 
				&& !GreeApplaction.mUserInfoUnit.tokenIsAlive() ){
			GreeApplaction.mUserInfoUnit.loginOut();
		}
	}

	private void querAllDevice() {
		// The network component is created on first launch; otherwise only its device scanning
		// timer is restarted.
		if (GreeApplaction.mGreeNetWorkUint == null) {
			mApplication.initGreeBLNetWork();
		} else {
			GreeApplaction.mGreeNetWorkUint.startScanDeviceTimer();
		}
		// New lists replace any left from an earlier launch, so devices are not listed twice.
		GreeApplaction.allDeviceList = new ArrayList<ManageDevice>();
		GreeApplaction.allSubDeviceList = new ArrayList<SubDevice>();
		try {
			ManageDeviceDao manageDeviceDao = GreeApplaction.mManageDeviceDao;
			SubDeviceDao subDeviceDao = GreeApplaction.mSubDeviceDao;
			GreeApplaction.allDeviceList.clear();
			GreeApplaction.allSubDeviceList.clear();
			List<ManageDevice> listDevice = manageDeviceDao.queryForAll();
			for (ManageDevice manageDevice : listDevice) {
				if (manageDevice.getDeviceType() != DeviceType.GREE_CUSTOM_AC
						&& manageDevice.getDeviceType() != DeviceType.GREE_AC
						&& manageDevice.getDeviceType() != DeviceType.GREE_EAIR
						&& manageDevice.getDeviceType() != DeviceType.GREE_HotWater
						&& manageDevice.getDeviceType() != DeviceType.GREE_GATEWAY
						&& manageDevice.getDeviceType() != DeviceType.GREE_ROUTER) {

				}
				// Every stored device is added, whatever its type.
				GreeApplaction.allDeviceList.add(manageDevice);
				// Devices with sub devices: attach them to their main device
				if (manageDevice.getDeviceType() == DeviceType.GREE_AC) {

					// Sub devices are found by their main device's MAC and linked back to it. The
					// router and gateway branches below do the same.
					List<SubDevice> listSubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
					for (int i = 0; i < listSubDevice.size(); i++) {
						listSubDevice.get(i).setMainDevice(manageDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(listSubDevice);
				} else if (manageDevice.getDeviceType() == DeviceType.GREE_GATEWAY) {
					List<SubDevice> listGatewaySubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
					for (int i = 0; i < listGatewaySubDevice.size(); i++) {
						listGatewaySubDevice.get(i).setMainDevice(manageDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(listGatewaySubDevice);
				} else if (manageDevice.getDeviceType() == DeviceType.GREE_ROUTER) {
					List<SubDevice> listRouterSubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
					for (int i = 0; i < listRouterSubDevice.size(); i++) {
						listRouterSubDevice.get(i).setMainDevice(manageDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(listRouterSubDevice);
				}

			}

		} catch (SQLException e) {
			// Create the device table if it is missing when it can't be read
			DatabaseHelper mDatabaseHelper = new DatabaseHelper(this);
			ConnectionSource connectionSource = mDatabaseHelper
					.getConnectionSource();
			try {
				// Only the ManageDevice table is created, and only if it does not exist.
				TableUtils.createTableIfNotExists(connectionSource,
						ManageDevice.class);
			} catch (SQLException e1) {
				e1.printStackTrace();
			} finally {
				// The helper is closed whether or not table creation succeeds. The lists keep
				// whatever was loaded before the failure.
				mDatabaseHelper.close();
			}
			e.printStackTrace();
		}
	}

	private void toActivity() {
		Intent intent = new Intent();
		// The app lock setting decides whether the lock screen comes before the home page.
		if (GreeApplaction.mUserInfoUnit.appLockEnable()) {
			intent.setClass(LoadingActivity.this, AppLockActivity.class);
		} else {
			intent.setClass(LoadingActivity.this, HomePageActivity.class);
		}
		intent.putExtra("INTENT_ACTION", true);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from the next screen does not
		// return here.
		this.finish();
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
