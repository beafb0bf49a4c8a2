/*
 * Drives a domestic AC's edit screen and then a gateway sub device's edit screen through the UI,
 * and checks that each change reaches the DeviceStandIn device and the app's ORMLite tables. The
 * AC part first checks that an empty name is rejected. It then runs the gallery pick and the
 * CropActivity result back into the edit screen, sets a new name and the lock, and waits for the
 * save. Only then is the sub device looked up and renamed. The private edit helper chains the base
 * class's longPress and screen, then checks that the opened screen shows the row's name.
 */
package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.zennora.smarthome.activity.CropActivity;
import com.zennora.smarthome.activity.EditGreeSubDeviceInfoActivity;
import com.zennora.smarthome.activity.GreeDomesticAcNameEditActivity;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.standin.DeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A device's edit screen, opened by a long press on its row and the first entry of the menu: name
 * and lock reach the stand-in device and the database, a gallery picture becomes its icon file.
 */
public class DeviceEditTest extends LauncherTestBase {

	@Test
	public void acRenameLockAndGalleryIconThenSubDeviceRename() throws Exception {
		startHome();
		// The device object is taken before the rename, so the wait below can still read it once
		// its name has changed.
		final DeviceStandIn.Device device = standInDevice("Living room AC");
		Activity edit = edit(R.id.device_ac_layout, "Living room AC", GreeDomesticAcNameEditActivity.class);

		((TextView) edit.findViewById(R.id.device_name)).setText("");
		// With an empty name, the save button only raises the input_name toast, as asserted next.
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals(edit.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());

		// The gallery hands back a magenta picture, which the crop screen cuts square.
		edit.findViewById(R.id.edit_icon_layout).performClick();
		// Item 2 of the icon dialog is the entry that starts an ACTION_PICK intent, which is
		// checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 300 by 200 picture is not square, so the 160 pixel wide stored icon shows that it
		// passed through the crop screen.
		Bitmap magenta = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		magenta.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(picture);
		magenta.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity shadow = shadowOf(edit);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// This delivers the picked file's URI to the edit screen as the gallery's result; the edit
		// screen answers by starting the crop screen, read next.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropping = shadow.getNextStartedActivity();
		// The crop screen is built from the intent the edit screen started, so it works on the
		// picked file.
		Activity crop = Robolectric.buildActivity(CropActivity.class, cropping).setup().get();
		show("7-crop", crop);
		crop.findViewById(R.id.btn_right).performClick();
		// The crop screen's own result code and intent go back to the edit screen, as if the crop
		// screen had closed.
		shadow.receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		((TextView) edit.findViewById(R.id.device_name)).setText("Lounge AC");
		// The lock button toggles the lock; the device and the stored row are expected to end with
		// a lock value of 1.
		edit.findViewById(R.id.btn_device_lock).performClick();
		show("7-device-edit", edit);
		// tap first idles half a second, so this save is not dropped as a repeat of the empty-name
		// click above.
		tap(edit.findViewById(R.id.btn_right));
		waitFor(10000, () -> "Lounge AC".equals(device.get("deviceName")) && edit.isFinishing());
		assertEquals(1, device.get("deviceLock"));
		// The stored row is keyed by the device's MAC.
		ManageDevice stored = GreeApplaction.mManageDeviceDao.queryForId(device.getMac());
		assertEquals("Lounge AC", stored.getDeviceName());
		assertEquals(1, stored.getDeviceLock());
		// The row holds only the icon's file name; the folder is DEVICE_ICON_PATH.
		Bitmap icon = BitmapFactory.decodeFile(Settings.DEVICE_ICON_PATH + File.separator + stored.getIcon());
		assertEquals(160, icon.getWidth());
		// (80, 80) is the centre of a 160 pixel square, which must still be magenta.
		assertEquals(Color.MAGENTA, icon.getPixel(80, 80));

		// The gateway's sub device has its own edit screen (done last: startHome waits for "Hall AC").
		DeviceStandIn.Device sub = null;
		// The loop keeps the last sub device named Hall AC; sub stays null when none matches.
		for (DeviceStandIn.Device each : standInDevice("Gateway").getSubs()) {
			if ("Hall AC".equals(each.get("deviceName"))) {
				sub = each;
			}
		}
		// An effectively final copy, so the lambda below can capture it.
		final DeviceStandIn.Device hall = sub;
		Activity subEdit = edit(R.id.gateway_layout, "Hall AC", EditGreeSubDeviceInfoActivity.class);
		((TextView) subEdit.findViewById(R.id.device_name)).setText("Porch AC");
		subEdit.findViewById(R.id.btn_right).performClick();
		waitFor(10000, () -> "Porch AC".equals(hall.get("deviceName")) && subEdit.isFinishing());
		boolean subStored = false;
		// The |= keeps the result true once any SubDevice row matches both the sub device's MAC
		// and the new name.
		for (SubDevice each : GreeApplaction.mSubDeviceDao.queryForAll()) {
			subStored |= hall.getMac().equals(each.getSubMac()) && "Porch AC".equals(each.getSubDeviceName());
		}
		assertTrue(subStored);
	}

	/** Long-presses the device's row, picks the menu's first entry and builds the screen it opens. */
	private Activity edit(int section, String name, Class<? extends Activity> screen) throws Exception {
		longPress(section, name);
		Activity activity = screen(mHome, screen);
		assertTrue(texts(activity.getWindow().getDecorView()).contains(name));
		return activity;
	}
}
