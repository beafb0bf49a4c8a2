package com.zennora.smarthome.common;

import static com.zennora.smarthome.common.DeviceNetworkTestSupport.openDatabase;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.request;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.scannedDevice;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.standin.DeviceStandIn;
import com.zennora.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * GreeDeviceBindDeviceUnit's bind of a known device that lost its key, and GreenNetWorkUint's
 * way to a device that is not local: through the dispatch and relay stand-in, with the key and cid
 * the bind stored (the bind of a new device and local requests run in AppStartTest). A plain
 * Application: the app's own one would reach for its HTTP servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreeDeviceBindDeviceUnitTest {

	private Application context;
	private DeviceStandIn devices;
	private DeviceStandIn.Device airConditioner;
	private ServerStandIn server;
	private DatabaseHelper helper;
	private GreeDeviceBindDeviceUnit bindUnit;

	@BeforeClass
	public static void loopback() {
		DeviceNetworkTestSupport.useLoopback();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		devices = new DeviceStandIn("127.0.0.1", "127.0.0.2");
		airConditioner = devices.addDevice("10001", "Living room AC");
		devices.start();
		server = new ServerStandIn("127.0.0.1", 0, "127.0.0.1");
		server.start();
		helper = openDatabase(context);
		bindUnit = new GreeDeviceBindDeviceUnit(context, new SubDeviceQueryUnit(context, helper), helper);
		final GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(context);
		waitFor(15000, () -> netWorkUint.deviceIsLocal(airConditioner.getMac()));
	}

	@After
	public void tearDown() {
		GreenNetWorkUint.getInstance(context).onDestory();
		// the singleton keeps this test's user and context: the next test makes its own
		ReflectionHelpers.setStaticField(UserInfoUnit.class, "mUserInfoUnit", null);
		devices.stop();
		server.stop();
		helper.close();
	}

	@Test
	public void aKnownDeviceWithoutItsKeyGetsKeyAndCidOnTheObject() throws Exception {
		final ManageDevice known = scannedDevice(airConditioner.getMac(), (short) 20001);
		// GreeApplaction calls it on every scan report of a device in its list; here until it took.
		waitFor(15000, () -> {
			bindUnit.reBindDevice(known);
			return known.getPublicKey() != null;
		});
		assertEquals(airConditioner.getKey(), known.getPublicKey());
		assertEquals(airConditioner.getMac(), known.getCid());
	}

	@Test
	public void aDeviceNotLocalIsReachedThroughDispatchAndRelay() throws Exception {
		// bound as GreeApplaction binds a new device
		final ManageDeviceDao dao = new ManageDeviceDao(helper);
		final String mac = airConditioner.getMac();
		bindUnit.bindDevice(scannedDevice(mac, (short) 20001));
		waitFor(15000, () -> dao.queryForId(mac) != null && dao.queryForId(mac).getPublicKey() != null);
		ManageDevice device = dao.queryForId(mac);
		GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(context);
		netWorkUint.mUserInfoUnit.setUserName("tester");
		// The app passes SettingUnit.getServerHost(); the dispatch stand-in is on this machine.
		netWorkUint.getServerList("127.0.0.1");

		DeviceControlParam<Integer> control = new DeviceControlParam<Integer>();
		control.getOpt().add("SetTem");
		control.getP().add(18);
		String reply = null;
		long end = System.currentTimeMillis() + 15000;
		// Until the relay is known sendData gives null; the scan refreshes the entry now and then,
		// so it is made stale before every try and only a reply that went through the relay counts.
		while (reply == null) {
			assertTrue("no reply through the relay", System.currentTimeMillis() < end);
			int relayed = server.getRelayedCount();
			GreenNetWorkUint.mLocalDeveList.get(device.getMac()).setScanTime(System.currentTimeMillis() - 60000);
			String answer = request(context, device, control);
			if (server.getRelayedCount() > relayed) {
				reply = answer;
			} else {
				Thread.sleep(50);
			}
		}
		assertEquals(200, JSON.parseObject(reply).getIntValue("r"));
		assertEquals(18, airConditioner.get("SetTem"));
	}
}
