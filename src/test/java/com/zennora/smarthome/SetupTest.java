package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.activity.AddDevGuide2Activity;
import com.zennora.smarthome.activity.AddDevGuide3Activity;
import com.zennora.smarthome.activity.AddDeviceActivity;
import com.zennora.smarthome.activity.DeviceConfigActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A new device is set up from the home screen's "Add device" (a new user signs up on the way):
 * by smart link, or through the device's own access point. The phone is on the Wi-Fi "HomeNet".
 */
public class SetupTest extends LauncherTestBase {

	private DeviceStandIn.Device mNewDevice;
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

	@Before
	public void phoneOnHomeWifiDeviceWaiting() {
		mNewDevice = standInDevice("New AC");
		mNewDevice.setOnNetwork(false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, true));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(mNewDevice.getApSsid(), "02:00:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
		join("HomeNet");
	}

	@After
	public void leaveTheSetupScreens() {
		// as the user leaves them: their Wi-Fi scans and searches stop
		for (ActivityController<?> screen : mScreens) {
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void smartLinkAddsTheWaitingDevice() throws Exception {
		Activity setup = openSetup("ada");
		setup.findViewById(R.id.btn_config).performClick();
		assertEquals(setup.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
		// the keyboard's Done asks for it too
		ShadowToast.reset();
		((TextView) setup.findViewById(R.id.pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(setup.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
		linkWithPassword(setup, "setup-link");
	}

	@Test
	public void apModeGivesTheDeviceTheHomeWifi() throws Exception {
		Activity guide3 = apModeHomeWifiStep("bob");
		guide3.findViewById(R.id.btn_config).performClick();
		waitFor(10000, () -> mNewDevice.isOnNetwork());
		join("HomeNet");
		waitUntilListedAndBound();
		// the step's own search for the device ends it, back on the home screen
		waitFor(60000, guide3::isFinishing);
		assertEquals(HomePageActivity.class.getName(), nextStarted(guide3).getComponent().getClassName());
		assertEquals("HomeNet", mNewDevice.get("ssid"));
		assertEquals("home-pw", mNewDevice.get("psw"));
	}

	@Test
	public void apModeStoppedWhileTheDeviceIsConfiguredGoesNoFurther() throws Exception {
		Activity guide3 = apModeHomeWifiStep("cyd");
		guide3.findViewById(R.id.btn_config).performClick();
		guide3.findViewById(R.id.btn_config).performClick();
		// the device still takes the home network, but the stopped step neither joins it nor searches
		waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(guide3.getString(R.string.ap_connect)));
		Thread.sleep(1000);
		WifiManager wifi = (WifiManager) guide3.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
			assertFalse(network.SSID, network.SSID.contains("HomeNet"));
		}
	}

	/**
	 * Setup's AP mode up to its second step, whose scan is empty when it opens, with the home
	 * network chosen from the list once the scan returns and its password typed.
	 */
	private Activity apModeHomeWifiStep(String user) throws Exception {
		Activity setup = openSetup(user);
		setup.findViewById(R.id.btn_ap_config).performClick();
		// step one lists the device's access point and joins it
		Activity guide2 = screen(AddDevGuide2Activity.class, nextStarted(setup));
		show("setup-ap-1", guide2);
		guide2.findViewById(R.id.iv_next).performClick();
		// the device's access point is open: it is joined without a key
		WifiManager wifi = (WifiManager) guide2.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		waitFor(10000, () -> !wifi.getConfiguredNetworks().isEmpty());
		assertTrue(wifi.getConfiguredNetworks().get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		join(mNewDevice.getApSsid());
		// step two opens before the phone's new scan is in, and lists the networks once it is
		List<ScanResult> scan = wifi.getScanResults();
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		Activity guide3 = screen(AddDevGuide3Activity.class, nextStarted(guide2));
		shadowOf(wifi).setScanResults(scan);
		ListView networks = (ListView) guide3.findViewById(R.id.lv_wifilist);
		waitFor(10000, () -> networks.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show("setup-ap-2", guide3);
		// it sends the device the home network chosen from the list
		networks.performItemClick(networks.getChildAt(1), 1, 1);
		type(guide3, R.id.et_pwd, "home-pw");
		return guide3;
	}

	@Test
	public void autoTabAddsTheWaitingDevice() throws Exception {
		startHome();
		// the setup screen with Auto and Manual tabs, opened as a screen of its own
		Activity setup = screen(AddDeviceActivity.class, new Intent(mHome, AddDeviceActivity.class));
		assertEquals("HomeNet", ((TextView) setup.findViewById(R.id.ssid_value)).getText().toString());
		linkWithPassword(setup, "setup-auto");
	}

	/** Starts the smart link with the prefilled Wi-Fi and its password; the device joins it and is listed. */
	private void linkWithPassword(Activity setup, String shot) throws Exception {
		type(setup, R.id.pass, "home-pw");
		setup.findViewById(R.id.btn_config).performClick();
		show(shot, setup);
		waitUntilListedAndBound();
		assertEquals("HomeNet", mNewDevice.get("ssid"));
		assertEquals("home-pw", mNewDevice.get("psw"));
	}

	/** Home → more → "Add device" → login → register: the new user goes on to the setup screen. */
	private Activity openSetup(String user) throws Exception {
		startHome();
		mHome.findViewById(R.id.slide_right_menu).performClick();
		show("setup-more", mHome);
		ListView more = (ListView) mHome.findViewById(R.id.more_listview);
		more.performItemClick(more.getChildAt(0), 0, 0);
		Intent setup = signUp(Robolectric.buildActivity(LoginActivity.class, nextStarted(mHome)).setup().get(), user);
		assertEquals(DeviceConfigActivity.class.getName(), setup.getComponent().getClassName());
		return screen(DeviceConfigActivity.class, setup);
	}

	private Activity screen(Class<? extends Activity> type, Intent intent) {
		mScreens.add(0, Robolectric.buildActivity(type, intent).setup());
		return (Activity) mScreens.get(0).get();
	}

	private void waitUntilListedAndBound() throws Exception {
		waitFor(60000, () -> {
			for (ManageDevice stored : GreeApplaction.mManageDeviceDao.queryForAll()) {
				if (stored.getMac().equals(mNewDevice.getMac()) && stored.getPublicKey() != null) {
					return texts(mHome.getWindow().getDecorView()).contains("New AC");
				}
			}
			return false;
		});
		show("setup-listed", mHome);
	}

	/** The phone's Wi-Fi is now on this network. */
	private static void join(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}
}
