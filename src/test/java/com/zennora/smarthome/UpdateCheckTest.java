package com.zennora.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.zennora.smarthome.activity.SettingActivity;
import com.zennora.smarthome.common.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The app-update check: the offer at start downloads the APK; Settings says when there is none. */
public class UpdateCheckTest extends LauncherTestBase {

	@Test
	public void anUpdateOfferedAtStartIsDownloaded() throws Exception {
		sCloud.setAppVersion(56);
		startHome();
		waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mHome.getString(R.string.update_content_hint), shadowOf(offer).getMessage());
		File apk = new File(Settings.TEMP_PATH, "update.apk");
		// the app's folder is on this machine's disk: a file an earlier run left goes first
		assertTrue(!apk.exists() || apk.delete());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The end of the download starts the installer and ends the process (System.exit): the
		// main thread runs only until the download has begun, and the task is cancelled before its end.
		GreeApplaction app = (GreeApplaction) mHome.getApplication();
		for (int i = 0; i < 1000 && app.mUpdateTask == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		for (int i = 0; i < 200 && !apk.exists(); i++) {
			Thread.sleep(50);
		}
		app.mUpdateTask.cancel(false);
		InputStream offered = new URL(sCloud.getBaseUrl() + "/apk/update.apk").openStream();
		assertArrayEquals(offered.readAllBytes(), Files.readAllBytes(apk.toPath()));
		offered.close();
	}

	@Test
	public void settingsSayUpToDateWhenTheOfferIsNotNewer() throws Exception {
		sCloud.setAppVersion(55);
		startHome();
		mHome.findViewById(R.id.slide_left_menu).performClick();
		mHome.findViewById(R.id.btn_set).performClick();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(mHome)).setup().get();
		settings.findViewById(R.id.btn_check_update).performClick();
		waitFor(10000, () -> settings.getString(R.string.is_new_app_version).equals(ShadowToast.getTextOfLatestToast()));
		show("update-none", settings);
		// nor did the start offer one
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
