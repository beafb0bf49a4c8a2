package com.zennora.smarthome.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binds the devices found by the LAN scan: asks each device for its key and cid, which every
 * later request needs (the pack is encrypted with the key, tcid is the cid), stores them with the
 * device and then has the sub devices of a main device listed.
 * <p>
 * Bind request, sent like any device request but with i = 1 and the pack encrypted with the fixed
 * key {@value #BIND_KEY}: {@code {"mac":<mac>,"t":"bind","uid":<user id>}}. The device answers with
 * i = 1 and a pack under the same key: {@code {"cid":<cid>,"key":<device key>,"mac":<mac>,
 * "r":200,"t":"bindok"}}. A reply with i == 0 is decrypted with the key the device already has,
 * as every other reply is.
 * <p>
 * Both calls come from the scan listener on the main thread, every 4 s for every device seen, so
 * a bind runs on its own thread and a device is not bound twice at a time.
 */
public class GreeDeviceBindDeviceUnit {

	/** Fixed key of packs sent and answered with i != 0. */
	private static final String BIND_KEY = "a3K8Bx%2r8Y7#xDh";

	private Context mContext;
	private SubDeviceQueryUnit mSubDeviceQueryUnit;
	private DatabaseHelper mDatabaseHelper;
	/** macs whose bind is under way */
	private Set<String> mBindingMacList = Collections.synchronizedSet(new HashSet<String>());
	/** macs bound since this unit was made */
	private Set<String> mBoundMacList = Collections.synchronizedSet(new HashSet<String>());

	public GreeDeviceBindDeviceUnit(Context context, SubDeviceQueryUnit subDeviceQueryUnit,
			DatabaseHelper databaseHelper) {
		mContext = context;
		mSubDeviceQueryUnit = subDeviceQueryUnit;
		mDatabaseHelper = databaseHelper;
	}

	/**
	 * Binds a device that is not in the app's device list yet and stores it with its key and cid.
	 * The scan reports it again every 4 s until the list holds it; a device already stored with
	 * its key is not bound again, only put on the list.
	 */
	public void bindDevice(ManageDevice device) {
		startBind(device, true);
	}

	/**
	 * Binds a known device again: once in each run (a device that was reset answers with a new
	 * key) and whenever its key or cid is missing. The key and cid are set on this object and
	 * stored.
	 */
	public void reBindDevice(ManageDevice device) {
		if (mBoundMacList.contains(device.getMac()) && !TextUtils.isEmpty(device.getPublicKey())
				&& !TextUtils.isEmpty(device.getCid())) {
			return;
		}
		startBind(device, false);
	}

	private void startBind(final ManageDevice device, final boolean newDevice) {
		if (!mBindingMacList.add(device.getMac())) {
			return;
		}
		// Taken on the calling thread: the first getInstance must come from a thread with a Looper.
		final GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
					if (newDevice) {
						ManageDevice stored = manageDeviceDao.queryForId(device.getMac());
						if (stored != null && !TextUtils.isEmpty(stored.getPublicKey())
								&& !TextUtils.isEmpty(stored.getCid())) {
							// stored, but the scan found it missing from the app's list
							listDevice(stored);
							return;
						}
					}
					BindResult bindResult = bind(netWorkUint, device);
					if (bindResult != null) {
						save(manageDeviceDao, device, bindResult, newDevice);
						mBoundMacList.add(device.getMac());
						if (device.getDeviceType() == DeviceType.GREE_AC || device.getDeviceType() == DeviceType.GREE_GATEWAY
								|| device.getDeviceType() == DeviceType.GREE_ROUTER) {
							mSubDeviceQueryUnit.checkSubDevice(device);
						}
					}
				} catch (Exception e) {
					Log.e("_GreeSmartHome", "bind " + device.getMac() + ": " + e);
				} finally {
					mBindingMacList.remove(device.getMac());
				}
			}
		}).start();
	}

	/**
	 * Sends the bind request.
	 *
	 * @return the device's answer when it holds a key, else null
	 */
	private BindResult bind(GreenNetWorkUint netWorkUint, ManageDevice device) {
		UserInfoUnit userInfoUnit = UserInfoUnit.getInstance(mContext);
		BindParam bindParam = new BindParam();
		bindParam.setMac(device.getMac());
		bindParam.setUid(userInfoUnit.getUserId());
		PackInfoParam packInfoParam = new PackInfoParam();
		packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(bindParam), BIND_KEY));
		packInfoParam.setI(1);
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
			data = DecryptUnit.Decrypt(response.getPack(), BIND_KEY);
		}
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		BindResult bindResult = JSON.parseObject(data, BindResult.class);
		if (bindResult == null || bindResult.getR() != 200 || TextUtils.isEmpty(bindResult.getKey())) {
			return null;
		}
		return bindResult;
	}

	/**
	 * Stores the device with its key and cid; a new device joins the app's device list.
	 */
	private void save(ManageDeviceDao manageDeviceDao, ManageDevice device, BindResult bindResult,
			boolean newDevice) throws SQLException {
		device.setPublicKey(bindResult.getKey());
		device.setCid(bindResult.getCid());
		manageDeviceDao.createOrUpdate(device);
		if (newDevice) {
			listDevice(device);
		}
	}

	/**
	 * Adds the device to the app's device list unless a device with its mac is there. Binds end on
	 * their own threads, often together, and the list is a plain ArrayList: unguarded, one add
	 * could undo another and leave a stored device off the list.
	 */
	private static void listDevice(ManageDevice device) {
		List<ManageDevice> list = GreeApplaction.allDeviceList;
		if (list == null) {
			return;
		}
		synchronized (list) {
			for (ManageDevice listed : list) {
				if (listed.getMac().equals(device.getMac())) {
					return;
				}
			}
			list.add(device);
		}
	}

	/**
	 * Plaintext of the bind request (written with fastjson).
	 */
	public static class BindParam {
		private String mac;
		private String t = "bind";
		private long uid;

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public String getT() {
			return t;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}
	}

	/**
	 * Decrypted bind reply (read with fastjson).
	 */
	public static class BindResult {
		private int r;
		/** the device's key: encrypts every later pack */
		private String key;
		/** the device's id: tcid of every later request */
		private String cid;

		public int getR() {
			return r;
		}

		public void setR(int r) {
			this.r = r;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}
	}
}
