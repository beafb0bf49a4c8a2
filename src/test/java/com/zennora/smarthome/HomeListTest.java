/*
 * Covers the home screen's rows backed by DeviceStandIn devices: the power button, a device going
 * offline and then being deleted, the gateway's name and AP settings, and the stored sub device
 * count of a gateway. Every test starts from startHome and polls with waitFor, because the app's
 * network threads update the devices, the list and the database in the background. row finds a row
 * by its texts among the AC list's child views. The tests that change sDevices, which lives for
 * the whole class, put the device's network state or the gateway's sub list back in finally
 * blocks.
 */
package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.activity.GreeGatewayNameEditActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.standin.DeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The device rows of the home screen: power button, offline state, delete; the gateway's AP settings. */
public class HomeListTest extends LauncherTestBase {

	@Test
	public void theRowsPowerButtonSwitchesTheDeviceOnAndOff() throws Exception {
		startHome();
		DeviceStandIn.Device device = standInDevice("Living room AC");
		// The first pass expects the tap to set Pow to 1, the second pass to set it to 0.
		for (int power : new int[] {1, 0}) {
			// the button acts once the list has read the device's state (its temperature shows)
			waitFor(15000, () -> row("Living room AC") != null && texts(row("Living room AC")).contains("26℃"));
			row("Living room AC").findViewById(R.id.btn_close).performClick();
			// device.get returns an Object, so the int is boxed before the equals comparison.
			waitFor(10000, () -> Integer.valueOf(power).equals(device.get("Pow")));
			show("home-power-" + power, mHome);
			// a second tap within half a second counts as the same one
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void aDeviceThatStopsAnsweringShowsOfflineAndIsDeleted() throws Exception {
		startHome();
		DeviceStandIn.Device device = standInDevice("Study AC");
		String offline = mHome.getString(R.string.list_item_offline);
		// Waiting first for an online row makes the offline text below come from the device
		// leaving the network, not from the row's start state.
		waitFor(30000, () -> row("Study AC") != null && !texts(row("Study AC")).contains(offline));
		device.setOnNetwork(false);
		try {
			waitFor(60000, () -> texts(row("Study AC")).contains(offline));
			show("home-offline", mHome);
			row("Study AC").performLongClick();
			// Item 1 of the long-press menu is delete (item 0 opens the edit screen); the positive
			// button confirms it.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(10000, () -> row("Study AC") == null);
			// No stored row may keep the deleted device's MAC.
			for (ManageDevice stored : GreeApplaction.mManageDeviceDao.queryForAll()) {
				assertNotEquals(device.getMac(), stored.getMac());
			}
		} finally {
			// The device is put back on the network because later tests' startHome lists and
			// counts the devices that are on the network.
			device.setOnNetwork(true);
		}
	}

	@Test
	public void gatewayApSettingsReachTheGateway() throws Exception {
		startHome();
		DeviceStandIn.Device gateway = standInDevice("Gateway");
		// The gateway has its own section, so the long press goes to its name view rather than a
		// list row.
		mHome.findViewById(R.id.gateway_layout).findViewById(R.id.device_name).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity edit = Robolectric.buildActivity(GreeGatewayNameEditActivity.class, nextStarted(mHome)).setup().get();
		// show returns the screen's texts, which must include the gateway's current AP SSID.
		assertTrue(show("gateway-edit", edit).contains(gateway.get("gatewayApssid")));
		type(edit, R.id.device_name, "");
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals(edit.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.device_name, "Hall gateway");
		type(edit, R.id.gateway_apssid, "hall-ap");
		type(edit, R.id.gateway_appsw, "hall-ap-pw");
		// One second of looper time passes the buttons' single-click guard, so this second save
		// after the empty-name one is not dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.btn_right).performClick();
		// All three values must reach the gateway together before the wait ends.
		waitFor(10000, () -> "Hall gateway".equals(gateway.get("deviceName"))
				&& "hall-ap".equals(gateway.get("gatewayApssid")) && "hall-ap-pw".equals(gateway.get("gatewayAppsw")));
	}

	@Test
	public void aNewSubDeviceOfTheGatewayIsCountedInItsStoredRow() throws Exception {
		startHome();
		// found by its model: another test renames it
		DeviceStandIn.Device gateway = null;
		for (DeviceStandIn.Device device : sDevices.getDevices()) {
			// The loop keeps the last device with the gateway model id.
			if (DeviceType.GREE_GATEWAY_MID.equals(device.getMid())) {
				gateway = device;
			}
		}
		String mac = gateway.getMac();
		// The stored count before the new sub device, so the wait below checks an increase of
		// exactly one.
		int before = GreeApplaction.mManageDeviceDao.queryForId(mac).getSubDeviceCount();
		DeviceStandIn.Device added = sDevices.addSubDevice(gateway, DeviceType.GREE_DOMESTIC_AC_MID, "Porch AC");
		try {
			waitFor(30000, () -> GreeApplaction.mManageDeviceDao.queryForId(mac)
					.getSubDeviceCount() == before + 1);
		} finally {
			// The added sub device is removed again under the gateway's monitor, leaving later
			// tests the original sub list.
			synchronized (gateway) {
				gateway.getSubs().remove(added);
			}
		}
	}

	/** The device's row in the air conditioners' list, or null. */
	private View row(String name) {
		ListView list = (ListView) mHome.findViewById(R.id.device_ac_layout).findViewById(R.id.device_listview);
		// Only rows that exist as child views of the list are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
