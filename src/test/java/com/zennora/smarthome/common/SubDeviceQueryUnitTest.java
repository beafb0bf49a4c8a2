package com.zennora.smarthome.common;

import static com.zennora.smarthome.common.DeviceNetworkTestSupport.openDatabase;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.request;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.scannedDevice;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A gateway bound through GreeDeviceBindDeviceUnit gets its sub devices' rows from
 * SubDeviceQueryUnit, and a later check brings a change made on the device into them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubDeviceQueryUnitTest {

	private Application context;
	private DeviceStandIn devices;
	private DatabaseHelper helper;
	private SubDeviceQueryUnit subDeviceQueryUnit;

	@BeforeClass
	public static void loopback() {
		DeviceNetworkTestSupport.useLoopback();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Started in the test, once the gateway and its sub devices are added.
		devices = new DeviceStandIn("127.0.0.1", "127.0.0.2");
		helper = openDatabase(context);
		subDeviceQueryUnit = new SubDeviceQueryUnit(context, helper);
	}

	@After
	public void tearDown() {
		GreenNetWorkUint.getInstance(context).onDestory();
		subDeviceQueryUnit.onDestory();
		devices.stop();
		helper.close();
	}

	@Test
	public void aGatewaysSubDevicesAreCreatedAndUpdated() throws Exception {
		DeviceStandIn.Device gateway = devices.addDevice("80100", "Gateway");
		List<DeviceStandIn.Device> subs = new ArrayList<DeviceStandIn.Device>();
		// more than one page of the listing
		for (int i = 1; i <= DeviceStandIn.SUB_PAGE + 2; i++) {
			// i runs from 1 to SUB_PAGE + 2, so the listing needs a second page; even i get mid 60
			// and odd i get 10001.
			subs.add(devices.addSubDevice(gateway, i % 2 == 0 ? "60" : "10001", "AC " + i));
		}
		devices.start();
		final GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(context);
		final String mac = gateway.getMac();
		// Waits until a scan report makes the gateway local, before it is bound.
		waitFor(15000, () -> netWorkUint.deviceIsLocal(mac));

		// Binding a gateway has its sub devices listed.
		new GreeDeviceBindDeviceUnit(context, subDeviceQueryUnit, helper).bindDevice(scannedDevice(mac, (short) 20053));
		final SubDeviceDao subDeviceDao = new SubDeviceDao(helper);
		waitFor(15000, () -> subDeviceDao.querySubDeviceByMainMac(mac).size() == subs.size());
		for (DeviceStandIn.Device sub : subs) {
			// A sub device's row id is the gateway mac followed by the sub mac.
			SubDevice row = subDeviceDao.queryForId(mac + sub.getMac());
			assertEquals(sub.getMac(), row.getSubMac());
			assertEquals(mac, row.getMac());
			assertEquals(sub.getMid(), row.getMid());
			assertEquals(sub.get("deviceName"), row.getSubDeviceName());
			// New rows start unlocked, with an icon named after the sub mac plus .png.
			assertEquals(0, row.getSubDeviceLock());
			assertEquals(sub.getMac() + ".png", row.getIcon());
		}

		// Renamed and locked on the device, as the sub-device edit screen does it.
		final ManageDevice stored = new ManageDeviceDao(helper).queryForId(mac);
		// The first sub device has i = 1, which is odd, so its mid is 10001.
		final String subMac = subs.get(0).getMac();
		DeviceControlParam<Object> control = new DeviceControlParam<Object>();
		// setSub aims the request at this sub device behind the gateway; the request is sent and
		// read with the gateway's stored key and cid.
		control.setSub(subMac);
		control.getOpt().add("deviceName");
		control.getP().add("Guest AC");
		control.getOpt().add("deviceLock");
		control.getP().add(1);
		assertEquals(200, JSON.parseObject(request(context, stored, control)).getIntValue("r"));

		// HomePageActivity asks again every 10 s; here until the change shows.
		waitFor(15000, () -> {
			// Each try asks the gateway again; waitFor idles the main looper between tries.
			subDeviceQueryUnit.checkSubDevice(stored);
			return "Guest AC".equals(subDeviceDao.queryForId(mac + subMac).getSubDeviceName());
		});
		assertEquals(1, subDeviceDao.queryForId(mac + subMac).getSubDeviceLock());
		// The update changed the row in place: there is still one row per sub device.
		assertEquals(subs.size(), subDeviceDao.querySubDeviceByMainMac(mac).size());
	}
}
