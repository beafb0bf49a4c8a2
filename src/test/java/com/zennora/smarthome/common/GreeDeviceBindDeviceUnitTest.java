package com.zennora.smarthome.common;

import static com.zennora.smarthome.common.DeviceNetworkTestSupport.openDatabase;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.request;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.scannedDevice;
import static com.zennora.smarthome.common.DeviceNetworkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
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

import java.util.Arrays;

/**
 * Binding through GreeDeviceBindDeviceUnit, then requests through GreenNetWorkUint.sendData with
 * the key and cid the bind stored, to the device stand-in directly and through the dispatch and
 * relay stand-in. A plain Application: the app's own one would reach for its HTTP servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreeDeviceBindDeviceUnitTest {

	private Application context;
	private DeviceStandIn devices;
	private DeviceStandIn.Device airConditioner;
	private DeviceStandIn.Device waterHeater;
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
		waterHeater = devices.addDevice("90", "Water heater");
		devices.start();
		server = new ServerStandIn("127.0.0.1", 0, "127.0.0.1");
		server.start();
		helper = openDatabase(context);
		bindUnit = new GreeDeviceBindDeviceUnit(context, new SubDeviceQueryUnit(context, helper), helper);
		final GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(context);
		waitFor(5000, () -> netWorkUint.deviceIsLocal(airConditioner.getMac())
				&& netWorkUint.deviceIsLocal(waterHeater.getMac()));
	}

	@After
	public void tearDown() {
		GreenNetWorkUint.getInstance(context).onDestory();
		UserInfoUnit.getInstance(context).setUserName(null);
		devices.stop();
		server.stop();
		helper.close();
	}

	/** Binds a scanned device as GreeApplaction does and returns its stored row. */
	private ManageDevice bind(DeviceStandIn.Device device, short deviceType) throws Exception {
		final ManageDeviceDao dao = new ManageDeviceDao(helper);
		final String mac = device.getMac();
		bindUnit.bindDevice(scannedDevice(mac, deviceType));
		waitFor(5000, () -> dao.queryForId(mac) != null && dao.queryForId(mac).getPublicKey() != null);
		return dao.queryForId(mac);
	}

	@Test
	public void bindingStoresTheKeyAndCid() throws Exception {
		ManageDevice stored = bind(airConditioner, (short) 20001);
		assertEquals(airConditioner.getKey(), stored.getPublicKey());
		assertEquals("Living room AC", stored.getDeviceName());
		// ManageDevice.getCid() answers the mac, so the stored column is read as such.
		ManageDeviceDao dao = new ManageDeviceDao(helper);
		String[] cid = dao.queryRaw("select cid from mainDeviceTable where mac = ?", stored.getMac()).getFirstResult();
		assertEquals(airConditioner.getMac(), cid[0]);

		// A known device loaded without its key gets it set on the object itself.
		final ManageDevice known = scannedDevice(airConditioner.getMac(), (short) 20001);
		// GreeApplaction calls it on every scan report; here until it took.
		waitFor(5000, () -> {
			bindUnit.reBindDevice(known);
			return known.getPublicKey() != null;
		});
		assertEquals(stored.getPublicKey(), known.getPublicKey());
	}

	@Test
	public void statusQueryAndControlReadAndChangeTheDevice() throws Exception {
		ManageDevice device = bind(airConditioner, (short) 20001);
		QueryDeviceStateParam query = new QueryDeviceStateParam();
		query.setMac(device.getMac());
		query.getCols().addAll(Arrays.asList("Pow", "SetTem", "deviceName"));

		QueryDeviceStateResult<?> before = JSON.parseObject(request(context, device, query), QueryDeviceStateResult.class);
		assertEquals(200, before.getR());
		assertEquals(query.getCols(), before.getCols());
		assertEquals(0, before.getDat().get(0));
		assertEquals("Living room AC", before.getDat().get(2));

		DeviceControlParam<Integer> control = new DeviceControlParam<Integer>();
		control.getOpt().add("Pow");
		control.getP().add(1);
		control.getOpt().add("SetTem");
		control.getP().add(22);
		assertEquals(200, JSON.parseObject(request(context, device, control)).getIntValue("r"));

		QueryDeviceStateResult<?> after = JSON.parseObject(request(context, device, query), QueryDeviceStateResult.class);
		assertEquals(Arrays.asList(1, 22, "Living room AC"), after.getDat());
	}

	@Test
	public void aDeviceNotLocalIsReachedThroughDispatchAndRelay() throws Exception {
		ManageDevice device = bind(waterHeater, (short) 2015);
		GreenNetWorkUint netWorkUint = GreenNetWorkUint.getInstance(context);
		UserInfoUnit.getInstance(context).setUserName("tester");
		// The app passes SettingUnit.getServerHost(); the dispatch stand-in is on this machine.
		netWorkUint.getServerList("127.0.0.1");

		DeviceControlParam<Integer> control = new DeviceControlParam<Integer>();
		control.getOpt().add("WsetTmp");
		control.getP().add(55);
		String reply = null;
		long end = System.currentTimeMillis() + 5000;
		// Until the relay is known sendData gives null; a scan may refresh the entry meanwhile,
		// so it is made stale before every try and only a reply that went through the relay counts.
		while (reply == null && System.currentTimeMillis() < end) {
			int relayed = server.getRelayedCount();
			GreenNetWorkUint.mLocalDeveList.get(device.getMac()).setScanTime(System.currentTimeMillis() - 60000);
			assertFalse(netWorkUint.deviceIsLocal(device.getMac()));
			String answer = request(context, device, control);
			if (server.getRelayedCount() > relayed) {
				reply = answer;
			} else {
				Thread.sleep(50);
			}
		}
		assertNotNull(reply);
		assertEquals(200, JSON.parseObject(reply).getIntValue("r"));
		assertEquals(55, waterHeater.get("WsetTmp"));
	}
}
