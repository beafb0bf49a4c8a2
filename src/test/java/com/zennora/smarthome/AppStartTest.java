package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.j256.ormlite.table.TableUtils;

import com.zennora.smarthome.activity.GreeAcHomeActivity;
import com.zennora.smarthome.activity.GreeAirHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAftHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticCJHomeActivity;
import com.zennora.smarthome.activity.GreeHotWaterHomeActivity;
import com.zennora.smarthome.activity.GreeRecreationalVehicleActivity;
import com.zennora.smarthome.activity.GreeUzunAcHomeActivity;
import com.zennora.smarthome.activity.LoadingActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.standin.DeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start, as a user sees it: the launcher intent opens the splash, which hands over to
 * the home screen; the scans find the stand-in devices, which are bound and listed by family.
 * Each screen shown is written as a PNG under target/screens and its texts are printed.
 * This is also the README's start command (mvn -B test -Dtest=AppStartTest).
 */
public class AppStartTest extends LauncherTestBase {

	@Test
	public void launcherOpensHomeWithTheDevicesFound() throws Exception {
		startHomeOnline();
		List<String> texts = show("2-home", mHome);
		for (ManageDevice device : GreeApplaction.mManageDeviceDao.queryForAll()) {
			assertFalse(device.getMac(), device.getPublicKey() == null || device.getPublicKey().isEmpty());
		}
		assertTrue(texts.toString(), texts.contains("Bedroom AC") && texts.contains("Air purifier")
				&& texts.contains("Water heater") && texts.contains("Hall AC"));
	}

	@Test
	public void eachFamilyOpensItsHomeScreen() throws Exception {
		// The state each stand-in reported: power off, 26 °C set, indoor PM2.5 35.
		startHome();
		open(R.id.device_ac_layout, "Living room AC", GreeDomesticAcHomeActivity.class, "26°C");
		open(R.id.device_ac_layout, "Bedroom AC", GreeUzunAcHomeActivity.class, "Off");
		open(R.id.device_ac_layout, "Study AC", GreeDomesticAftHomeActivity.class, "26°C");
		open(R.id.device_ac_layout, "Window AC", GreeDomesticCJHomeActivity.class, "Off");
		open(R.id.device_ac_layout, "Camper AC", GreeRecreationalVehicleActivity.class, "Off");
		open(R.id.gateway_layout, "Kitchen AC", GreeAcHomeActivity.class, "26°C");
		open(R.id.gateway_layout, "Hall AC", GreeDomesticAcHomeActivity.class, "26°C");
		open(R.id.device_air_layout, "Air purifier", GreeAirHomeActivity.class, "35");
		open(R.id.device_hotwater_layout, "Water heater", GreeHotWaterHomeActivity.class, "Off");
	}


	@Test
	public void powerButtonSwitchesTheDeviceOn() throws Exception {
		startHome();
		final Activity screen = open(R.id.device_ac_layout, "Bedroom AC", GreeUzunAcHomeActivity.class, "Off");
		final DeviceStandIn.Device device = standInDevice("Bedroom AC");
		screen.findViewById(R.id.iv_right).performClick();
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Integer.valueOf(1).equals(device.get("Pow"))
						&& !texts(screen.getWindow().getDecorView()).contains("Off");
			}
		});
		show("4-power-on", screen);
	}

	@Test
	public void aStartThatCannotReadTheSubDevicesKeepsTheStoredDevices() throws Exception {
		startHome();
		int stored = GreeApplaction.mManageDeviceDao.queryForAll().size();
		TableUtils.dropTable(GreeApplaction.mHelper.getConnectionSource(), SubDevice.class, true);
		Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).setup();
		assertEquals(stored, GreeApplaction.mManageDeviceDao.queryForAll().size());
	}
}
