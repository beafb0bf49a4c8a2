package com.zennora.smarthome.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.ManageDevice;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests that run the app's network units against the device and server
 * stand-ins on loopback.
 */
final class DeviceNetworkTestSupport {

	private DeviceNetworkTestSupport() {
	}

	/** The address settings, for runs where surefire has not set them. */
	static void useLoopback() {
		for (String name : new String[] { "talveren.scan.host", "talveren.bl.server", "smarthome.ap.host",
				"smarthome.link.host" }) {
			if (System.getProperty(name) == null) {
				System.setProperty(name, "127.0.0.1");
			}
		}
	}

	/** Waits for the condition, running the main looper meanwhile (scan reports arrive there). */
	static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("not reached within " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The app's database in a fresh folder (the helper clears Settings.BASE_PATH when it exists). */
	static DatabaseHelper openDatabase(Context context) {
		Settings.BASE_PATH = new File(context.getCacheDir(), "base" + System.nanoTime()).getPath();
		return new DatabaseHelper(context);
	}

	/** A device as GreeApplaction makes it from a scanned one before binding it. */
	static ManageDevice scannedDevice(String mac, short deviceType) {
		ScanDevice scanDevice = GreenNetWorkUint.mLocalDeveList.get(mac);
		ManageDevice device = new ManageDevice();
		device.setMac(scanDevice.getMac());
		device.setMid(scanDevice.getMid());
		device.setDeviceName(scanDevice.getName());
		device.setSubDeviceCount(scanDevice.getSubCnt());
		device.setDeviceType(deviceType);
		return device;
	}

	/**
	 * Sends a request to a bound device the way the app's screens do (i = 0, pack under the
	 * device key, tcid = its cid) and returns the decrypted reply, or null.
	 */
	static String request(Context context, ManageDevice device, Object plain) {
		UserInfoUnit userInfoUnit = UserInfoUnit.getInstance(context);
		PackInfoParam packInfoParam = new PackInfoParam();
		packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(plain), device.getPublicKey()));
		packInfoParam.setI(0);
		packInfoParam.setTcid(device.getCid());
		packInfoParam.setUid(userInfoUnit.getUserId());
		packInfoParam.setCid(userInfoUnit.getUserCid());
		PackInfoResult response = GreenNetWorkUint.getInstance(context).sendData(device.getMac(),
				device.getDeviceType(), packInfoParam, PackInfoResult.class);
		if (response == null || response.getI() != 0) {
			return null;
		}
		return DecryptUnit.Decrypt(response.getPack(), device.getPublicKey());
	}
}
