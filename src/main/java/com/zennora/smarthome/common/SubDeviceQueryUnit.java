package com.zennora.smarthome.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the SubDevice rows of a main device (multi-split AC, gateway, router: types 20049, 20053,
 * 20055) in step with the sub devices the device lists.
 * <p>
 * Listing request, sent like any device request (i = 0, pack encrypted with the main device's
 * key, tcid = its cid): {@code {"index":<first>,"mac":<main mac>,"t":"subList"}}. The device
 * answers a page at a time: {@code {"index":<first>,"list":[{"lock":0,"mac":<sub mac>,"mid":..,
 * "model":..,"name":..},...],"r":200,"t":"subList","total":<count>}}; the unit asks on until it
 * has total entries. A sub device's row has its sub mac as id, the main mac as mac and
 * "<sub mac>.png" as icon.
 * <p>
 * Checks run one after another on a worker thread, so checkSubDevice returns at once and a
 * device already waiting for a check is not queued twice.
 */
public class SubDeviceQueryUnit {

	/** Fixed key of replies with i != 0. */
	private static final String FIXED_KEY = "a3K8Bx%2r8Y7#xDh";

	private Context mContext;
	private DatabaseHelper mDatabaseHelper;
	private ExecutorService mExecutorService;
	/** main macs waiting for or in a check */
	private Set<String> mQueryMacList = Collections.synchronizedSet(new HashSet<String>());

	public SubDeviceQueryUnit(Context context, DatabaseHelper databaseHelper) {
		mContext = context;
		mDatabaseHelper = databaseHelper;
	}

	/**
	 * Has the sub devices of this main device listed and their rows created or updated. A device
	 * without a key (not bound yet) is skipped.
	 */
	public synchronized void checkSubDevice(final ManageDevice device) {
		if (TextUtils.isEmpty(device.getPublicKey()) || !mQueryMacList.add(device.getMac())) {
			return;
		}
		if (mExecutorService == null) {
			mExecutorService = Executors.newSingleThreadExecutor();
		}
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<SubDeviceInfo> subDeviceList = querySubDeviceList(device);
					if (subDeviceList != null) {
						saveSubDevice(device, subDeviceList);
					}
				} catch (Exception e) {
					Log.e("_GreeSmartHome", "sub devices of " + device.getMac() + ": " + e);
				} finally {
					mQueryMacList.remove(device.getMac());
				}
			}
		});
	}

	/**
	 * Stops the worker; checks still queued are dropped. A later checkSubDevice starts a new one.
	 */
	public synchronized void onDestory() {
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
		mQueryMacList.clear();
	}

	/**
	 * @return every sub device the device lists, or null when a page fails
	 */
	private List<SubDeviceInfo> querySubDeviceList(ManageDevice device) {
		GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(mContext);
		UserInfoUnit userInfoUnit = UserInfoUnit.getInstance(mContext);
		List<SubDeviceInfo> subDeviceList = new ArrayList<SubDeviceInfo>();
		int total;
		do {
			SubDeviceListParam param = new SubDeviceListParam();
			param.setMac(device.getMac());
			param.setIndex(subDeviceList.size());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(param), device.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(userInfoUnit.getUserId());
			packInfoParam.setCid(userInfoUnit.getUserCid());
			PackInfoResult response = netWorkUint.sendData(device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			if (response == null || TextUtils.isEmpty(response.getPack())) {
				return null;
			}
			String data;
			if (response.getI() == 0) {
				data = DecryptUnit.Decrypt(response.getPack(), device.getPublicKey());
			} else {
				data = DecryptUnit.Decrypt(response.getPack(), FIXED_KEY);
			}
			if (TextUtils.isEmpty(data)) {
				return null;
			}
			SubDeviceListResult result = JSON.parseObject(data, SubDeviceListResult.class);
			if (result == null || result.getR() != 200 || result.getList() == null) {
				return null;
			}
			total = result.getTotal();
			if (result.getList().isEmpty()) {
				break;
			}
			subDeviceList.addAll(result.getList());
		} while (subDeviceList.size() < total);
		return subDeviceList;
	}

	/**
	 * Creates the rows of new sub devices and updates those whose mid, model, name or lock
	 * changed.
	 */
	private void saveSubDevice(ManageDevice device, List<SubDeviceInfo> subDeviceList)
			throws SQLException {
		SubDeviceDao subDeviceDao = new SubDeviceDao(mDatabaseHelper);
		for (SubDeviceInfo info : subDeviceList) {
			// keyed by gateway mac + sub mac, as SceneTool, IftttTool and GreeAllTimerFragment look it up
			SubDevice subDevice = subDeviceDao.queryForId(device.getMac() + info.getMac());
			if (subDevice == null) {
				subDevice = new SubDevice();
				subDevice.setId(device.getMac() + info.getMac());
				subDevice.setSubMac(info.getMac());
				subDevice.setIcon(info.getMac() + ".png");
			} else if (TextUtils.equals(subDevice.getMac(), device.getMac())
					&& TextUtils.equals(subDevice.getMid(), info.getMid())
					&& TextUtils.equals(subDevice.getModel(), info.getModel())
					&& TextUtils.equals(subDevice.getSubDeviceName(), info.getName())
					&& subDevice.getSubDeviceLock() == info.getLock()) {
				continue;
			}
			subDevice.setMac(device.getMac());
			subDevice.setMid(info.getMid());
			subDevice.setModel(info.getModel());
			subDevice.setSubDeviceName(info.getName());
			subDevice.setSubDeviceLock(info.getLock());
			if (subDeviceDao.createOrUpdate(subDevice).isCreated() && GreeApplaction.allSubDeviceList != null) {
				subDevice.setMainDevice(device);
				GreeApplaction.allSubDeviceList.add(subDevice);
			}
		}
	}

	/**
	 * Plaintext of the listing request (written with fastjson).
	 */
	public static class SubDeviceListParam {
		private int index;
		private String mac;
		private String t = "subList";

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getT() {
			return t;
		}
	}

	/**
	 * Decrypted listing reply (read with fastjson).
	 */
	public static class SubDeviceListResult {
		private int r;
		/** number of sub devices in all */
		private int total;
		/** this page */
		private List<SubDeviceInfo> list;

		public int getR() {
			return r;
		}

		public void setR(int r) {
			this.r = r;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public List<SubDeviceInfo> getList() {
			return list;
		}

		public void setList(List<SubDeviceInfo> list) {
			this.list = list;
		}
	}

	/**
	 * One sub device of the listing.
	 */
	public static class SubDeviceInfo {
		private String mac;
		private String mid;
		private String model;
		private String name;
		/** 1 = locked */
		private int lock;

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLock() {
			return lock;
		}

		public void setLock(int lock) {
			this.lock = lock;
		}
	}
}
