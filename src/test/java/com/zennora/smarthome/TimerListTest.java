package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.activity.GreeAllDeviceTimerListActivity;
import com.zennora.smarthome.activity.GreeAllDeviceTimerSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAcHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcTimerListActivity;
import com.zennora.smarthome.activity.GreeDomesticAcTimerSetActivity;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;


/**
 * Timers as the lists keep them on the stand-in devices: each list queries the devices again
 * when it comes back to the front, so what it shows then is what the devices hold.
 */
public class TimerListTest extends LauncherTestBase {

	private final TimeZone mMachineZone = TimeZone.getDefault();

	@After
	public void machineZoneAgain() {
		TimeZone.setDefault(mMachineZone);
	}

	@Test
	public void perDeviceTimersAddEditSwitchOffDeleteAndTheCapOfTen() throws Exception {
		// The phone is in Singapore: UTC+8 now, UTC+7:30 until 1982. The timers carry today's 8.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		startHome();
		Activity home = open(R.id.device_ac_layout, "Living room AC", GreeDomesticAcHomeActivity.class, "26°C");
		// Its Timers row opens the list; ten timers are added there, an eleventh is refused.
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.sub_screen_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (home.getString(R.string.room_reservation).equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				rows.getChildAt(i).performClick();
			}
		}
		ActivityController<GreeDomesticAcTimerListActivity> list = Robolectric.buildActivity(
				GreeDomesticAcTimerListActivity.class, nextStarted(home)).setup();
		queried();
		ListView timers = (ListView) list.get().findViewById(R.id.timer_listview);
		for (int i = 1; i <= 10; i++) {
			Activity set = tapped(list, list.get().findViewById(R.id.iv_right), GreeDomesticAcTimerSetActivity.class);
			((TextView) set.findViewById(R.id.timer_name)).setText("Timer " + i);
			saved(list, set);
			assertEquals(i, timers.getCount());
		}
		show("6-ten-timers", list.get());
		DeviceStandIn.Device device = standInDevice("Living room AC");
		assertEquals(8, device.getTimers().get(0).getIntValue("tz"));
		ShadowToast.reset();
		tap(list.get().findViewById(R.id.iv_right));
		assertEquals(list.get().getString(R.string.max_ten_timer), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list.get()).getNextStartedActivity());

		// The first one edited: a new name, switching off.
		timers.performItemClick(timers.getChildAt(0), 0, 0);
		Activity set = Robolectric.buildActivity(GreeDomesticAcTimerSetActivity.class,
				nextStarted(list.get())).setup().get();
		((TextView) set.findViewById(R.id.timer_name)).setText("Night");
		set.findViewById(R.id.timer_power_off).performClick();
		saved(list, set);
		GreeDomestiTimerInfo first = (GreeDomestiTimerInfo) timers.getItemAtPosition(0);
		assertTrue(texts(timers.getChildAt(0)).contains("Night:Living room AC"));
		assertTrue(texts(timers.getChildAt(0)).contains(
				list.get().getString(R.string.time_off, first.getHr(), first.getMin())));

		// Its switch: the device keeps it switched off (enable 1).
		tap(timers.getChildAt(0).findViewById(R.id.task_enable));
		waitFor(10000, () -> ((GreeDomestiTimerInfo) timers.getItemAtPosition(0)).getEnable() == 1);
		queriedAgain(list);
		assertEquals(1, ((GreeDomestiTimerInfo) timers.getItemAtPosition(0)).getEnable());
		assertEquals(8, device.getTimers().get(0).getIntValue("tz"));

		// A long press deletes it.
		timers.getOnItemLongClickListener().onItemLongClick(timers, timers.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(10000, () -> timers.getCount() == 9);
		queriedAgain(list);
		show("6-timer-deleted", list.get());
		assertEquals(9, timers.getCount());
		assertFalse(texts(timers).contains("Night:Living room AC"));
	}

	@Test
	public void allDeviceListShowsTwoDevicesTimersAndARowEditsItsDevice() throws Exception {
		startHome();
		// The more-menu's timer list; a timer added there for each of two devices.
		mHome.findViewById(R.id.slide_right_menu).performClick();
		ListView more = (ListView) mHome.findViewById(R.id.more_listview);
		more.performItemClick(more.getChildAt(3), 3, 3);
		ActivityController<GreeAllDeviceTimerListActivity> list = Robolectric.buildActivity(
				GreeAllDeviceTimerListActivity.class, nextStarted(mHome)).setup();
		queried();
		String[] devices = {"Window AC", "Camper AC"};
		for (String device : devices) {
			Activity set = tapped(list, list.get().findViewById(R.id.iv_right), GreeAllDeviceTimerSetActivity.class);
			set.findViewById(R.id.timer_device_layout).performClick();
			for (int i = 0; i < GreeApplaction.allDeviceList.size(); i++) {
				if (device.equals(GreeApplaction.allDeviceList.get(i).getDeviceName())) {
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				}
			}
			((TextView) set.findViewById(R.id.timer_name)).setText("At " + device);
			saved(list, set);
		}
		ListView timers = (ListView) list.get().findViewById(R.id.timer_listview);
		int count = timers.getCount();
		assertTrue(texts(row(timers, "Window AC")).contains("At Window AC:Window AC"));
		assertTrue(texts(row(timers, "Camper AC")).contains("At Camper AC:Camper AC"));
		show("6-all-device-timers", list.get());

		// The camper's row opens its timer; switched off there, the list queried again shows it so.
		View camper = row(timers, "Camper AC");
		timers.performItemClick(camper, timers.getPositionForView(camper), 0);
		Activity set = Robolectric.buildActivity(GreeAllDeviceTimerSetActivity.class,
				nextStarted(list.get())).setup().get();
		assertTrue(texts(set.getWindow().getDecorView()).contains("Camper AC"));
		set.findViewById(R.id.timer_power_off).performClick();
		saved(list, set);
		assertEquals(count, timers.getCount());
		for (String device : devices) {
			View row = row(timers, device);
			GreeDomestiTimerInfo timer = (GreeDomestiTimerInfo) timers.getItemAtPosition(timers.getPositionForView(row));
			int state = device.equals("Camper AC") ? R.string.time_off : R.string.time_on;
			assertTrue(texts(row).toString(), texts(row).contains(list.get().getString(state, timer.getHr(), timer.getMin())));
		}
	}

	/** Scrolls the list to the timer of this device (it has one) and returns its row. */
	private static View row(ListView list, String device) {
		for (int i = 0; i < list.getCount(); i++) {
			if (device.equals(((GreeDomestiTimerInfo) list.getItemAtPosition(i)).getdeviceName())) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError(device);
	}

	/** The list back at the front (as when a screen it opened closes) and queried again. */
	private static void queriedAgain(ActivityController<?> list) throws Exception {
		list.pause().resume();
		queried();
	}

	/** Waits until the list's query (with its progress dialog) has ended. */
	private static void queried() throws Exception {
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(15000, () -> !progress.isShowing());
	}

	/** Taps a view that opens a screen and builds that screen. */
	private static Activity tapped(ActivityController<?> from, View view, Class<? extends Activity> screen)
			throws Exception {
		tap(view);
		Intent started = nextStarted(from.get());
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Saves the set screen, waits until it has closed and brings the list back to the front. */
	private static void saved(ActivityController<?> list, final Activity set) throws Exception {
		tap(set.findViewById(R.id.btn_right));
		waitFor(10000, () -> set.isFinishing());
		queriedAgain(list);
	}
}
