package com.talveren.net.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.interfaces.OnScanDeviceListener;
import com.zennora.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The continuous LAN scan of GreenNetWorkUint against the device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreenNetWorkUintTest {

	private DeviceStandIn devices;
	private GreenNetWorkUint netWorkUint;

	@Before
	public void setUp() throws Exception {
		// The scan "broadcast" goes to the stand-in's scan point (surefire sets this for all tests).
		if (System.getProperty("talveren.scan.host") == null) {
			System.setProperty("talveren.scan.host", "127.0.0.1");
		}
		devices = new DeviceStandIn("127.0.0.1", "127.0.0.2");
		devices.addDevice("10001", "Living room AC");
		devices.addDevice("81", "Air purifier");
		devices.addSubDevice(devices.addDevice("80100", "Gateway"), "10001", "Hall AC");
		devices.start();
	}

	@After
	public void tearDown() {
		if (netWorkUint != null) {
			netWorkUint.onDestory();
		}
		devices.stop();
	}

	@Test
	public void findsTheDevicesAndReportsEachToItsListener() throws Exception {
		final Map<String, ScanDevice> reported = new HashMap<String, ScanDevice>();
		netWorkUint = GreenNetWorkUint.getInstance(RuntimeEnvironment.getApplication());
		netWorkUint.addOnScanDeviceListener(new OnScanDeviceListener() {

			@Override
			public void callBack(ScanDevice scanDevice) {
				reported.put(scanDevice.getMac(), scanDevice);
			}
		});
		// Reports go out on the 4-s ticks of the scan timer, on the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (reported.size() < devices.getDevices().size()) {
			if (System.currentTimeMillis() > end) {
				fail("reported " + reported.keySet());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		for (DeviceStandIn.Device device : devices.getDevices()) {
			ScanDevice scanDevice = reported.get(device.getMac());
			assertEquals(device.getMid(), scanDevice.getMid());
			assertEquals(device.get("deviceName"), scanDevice.getName());
			// each device answers from its own address, which later requests go to
			assertEquals(device.getAddress().getHostAddress(), scanDevice.getIp());
			assertEquals(device.getSubs().size(), scanDevice.getSubCnt());
		}
	}
}
