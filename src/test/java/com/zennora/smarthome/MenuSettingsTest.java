/*
 * Runs the side menu's items and two edit-screen paths: feedback, which needs a login; the server
 * chooser; a firmware update to the offered version; backup and share; the account item after a
 * token expires; and the edit of a device row inserted straight into the database. menu passes the
 * click guard, opens the side menu and taps an item. signUp goes through the login and register
 * screens and expects to land back on the home screen. firmwareScreen waits until the version list
 * has loaded, and toast turns a string resource into a waitFor condition on the latest toast. The
 * tests that sign up use distinct names against the one sCloud started for the class.
 */
package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.activity.AppDataBackUpActivity;
import com.zennora.smarthome.activity.AppDataShareActivity;
import com.zennora.smarthome.activity.EditDeviceActivity;
import com.zennora.smarthome.activity.FeedbackActivity;
import com.zennora.smarthome.activity.FirmwareUpdateActivity;
import com.zennora.smarthome.activity.GreeDomesticAcNameEditActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.ITunesActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.activity.SettingActivity;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * The side menu's items (feedback, settings' server row, backup and share, the account after a
 * sign-up), the firmware update of an edit screen and the edit of an old-module device.
 */
public class MenuSettingsTest extends LauncherTestBase {

	@Test
	public void feedbackNeedsALoginThenGoesToTheCloud() throws Exception {
		startHome();
		// Each test starts logged out, so the item only shows no_login_hint and starts no screen.
		menu(R.id.btn_feedback);
		assertEquals(mHome.getString(R.string.no_login_hint), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mHome).getNextStartedActivity());

		// This is the private signUp below, which reaches the base class's signUp through the
		// login screen.
		signUp("fay");
		menu(R.id.btn_feedback);
		FeedbackActivity feedback = (FeedbackActivity) screen(mHome, FeedbackActivity.class);
		((TextView) feedback.findViewById(R.id.feedback_content)).setText("The timer is great");
		feedback.findViewById(R.id.btn_submit).performClick();
		// The cloud's answer comes in the background, so the success toast is polled for.
		waitFor(10000, toast(R.string.submit_success));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void serverRowShowsTheServerAndChangesIt() throws Exception {
		startHome();
		menu(R.id.btn_set);
		Activity settings = screen(mHome, SettingActivity.class);
		TextView server = (TextView) settings.findViewById(R.id.server_value);
		// Hong Kong is the region shown before any choice.
		assertEquals("Hong Kong", server.getText().toString());

		server.performClick();
		// The server list is in a popup window, taken from the application's latest popup.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_server);
		show("5-server-list", settings);
		// The second entry is North America; both the label and the application's current server
		// must follow it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("North America", server.getText().toString());
		assertEquals("North America", ((GreeApplaction) settings.getApplication()).getCurrentServer().getRegion());
	}

	@Test
	public void firmwareUpdateReportsTheOfferedVersion() throws Exception {
		startHome();
		longPress(R.id.device_ac_layout, "Living room AC");
		Activity edit = screen(mHome, GreeDomesticAcNameEditActivity.class);
		edit.findViewById(R.id.btn_firmware_update).performClick();
		// The first opening must offer v1.0 as the single row.
		Activity firmware = firmwareScreen(edit, "v1.0");
		ListView versions = (ListView) firmware.findViewById(R.id.version_listview);
		versions.performItemClick(versions.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(30000, toast(R.string.update_success));
		// After the update, the device reports the new firmware string.
		assertEquals("FW10001+V1.3.0", standInDevice("Living room AC").get("deviceVersion"));

		// opened again, the screen shows the device is up to date
		idle();
		edit.findViewById(R.id.btn_firmware_update).performClick();
		firmware = firmwareScreen(edit, "v1.3");
		versions = (ListView) firmware.findViewById(R.id.version_listview);
		versions.performItemClick(versions.getChildAt(0), 0, 0);
		// With v1.3 installed, tapping the only row gives the lasted_version toast instead of a
		// confirm dialog.
		assertEquals(firmware.getString(R.string.lasted_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheBackupFiles() throws Exception {
		startHome();
		signUp("hal");
		menu(R.id.btn_share);
		// The share screen is opened first and kept, then the backup is made through the menu
		// before sharing.
		Activity share = screen(mHome, AppDataShareActivity.class);
		menu(R.id.btn_backup);
		screen(mHome, AppDataBackUpActivity.class).findViewById(R.id.btn_backup).performClick();
		assertEquals(share.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.btn_share).performClick();
		// The started intent carries the real send intent in its EXTRA_INTENT extra.
		Intent sent = nextStarted(share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		// Every regular file under BASE_PATH/Backup, as file URIs; sets make the comparison ignore
		// order.
		Set<Uri> backup = Files.walk(Paths.get(Settings.BASE_PATH, "Backup")).filter(Files::isRegularFile)
				.map(file -> Uri.fromFile(file.toFile())).collect(Collectors.toSet());
		// A non-empty backup keeps two empty sets from passing the comparison below.
		assertFalse(backup.isEmpty());
		assertEquals(backup, new HashSet<Uri>(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void accountAfterSignUpLogsInAgainWhenTheTokenExpired() throws Exception {
		startHome();
		signUp("gus");
		// With expired tokens, the account item must still reach ITunesActivity, as asserted next.
		sCloud.expireTokens();
		menu(R.id.btn_itunes);
		Intent account = nextStarted(mHome);
		assertEquals(ITunesActivity.class.getName(), account.getComponent().getClassName());
	}

	@Test
	public void oldModuleEditSavesNameLockAndIcon() throws Exception {
		// a device of a type that no scan gives, kept from an older module: the home's BL list
		ManageDevice plug = new ManageDevice();
		plug.setMac("b4430d000001");
		// The type value 10017 places the row in the home's broadlink_device_layout section.
		plug.setDeviceType((short) 10017);
		plug.setDeviceName("Old plug");
		plug.setIcon("b4430d000001.png");
		((GreeApplaction) RuntimeEnvironment.getApplication()).initDataBaseDao();
		GreeApplaction.mManageDeviceDao.createOrUpdate(plug);
		try {
			startHome();
			longPress(R.id.broadlink_device_layout, "Old plug");
			EditDeviceActivity edit = (EditDeviceActivity) screen(mHome, EditDeviceActivity.class);
			((TextView) edit.findViewById(R.id.device_name)).setText("Hall plug");
			edit.findViewById(R.id.btn_device_lock).performClick();
			edit.findViewById(R.id.btn_right).performClick();

			// The save finishes the screen right after the click, so no wait is needed.
			assertTrue(edit.isFinishing());
			// The row is read back through a new ManageDeviceDao over the edit screen's own
			// helper.
			ManageDevice saved = new ManageDeviceDao(edit.getHelper()).queryForId("b4430d000001");
			assertEquals("Hall plug", saved.getDeviceName());
			assertEquals(1, saved.getDeviceLock());
			// The icon is expected under the name stored in the row, which is the MAC plus .png.
			assertTrue(new File(Settings.DEVICE_ICON_PATH, "b4430d000001.png").isFile());
		} finally {
			// the database outlives the test: later tests find only scanned devices
			GreeApplaction.mManageDeviceDao.deleteById("b4430d000001");
		}
	}

	/** Opens the side menu and taps the item. */
	private void menu(int item) throws Exception {
		// One second of looper time, so a menu tap right after an earlier click is not dropped by
		// the guard.
		idle();
		mHome.findViewById(R.id.slide_left_menu).performClick();
		show("5-menu", mHome);
		mHome.findViewById(item).performClick();
	}

	/** Signs up from the menu: log in, then the register screen (no code step). */
	private void signUp(String name) throws Exception {
		menu(R.id.btn_login);
		// The base class's signUp fills in the register screen opened from this login screen and
		// returns the intent that follows it.
		Intent next = signUp(screen(mHome, LoginActivity.class), name);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
	}

	private Activity firmwareScreen(Activity edit, final String version) throws Exception {
		final Activity firmware = screen(edit, FirmwareUpdateActivity.class);
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions must hold: the expected version text and exactly one row in the
				// version list.
				return texts(firmware.getWindow().getDecorView()).contains(version)
						&& ((ListView) firmware.findViewById(R.id.version_listview)).getChildCount() == 1;
			}
		});
		show("5-firmware-" + version, firmware);
		return firmware;
	}

	private static Callable<Boolean> toast(final int text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The condition is evaluated again on each poll, comparing the resource text with
				// the latest toast.
				return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Lets the app's clock pass the single-click guard of the buttons. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
