package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zennora.smarthome.activity.GreeDomesticAcHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcModeSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAcTempSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAcWindSetActivity;
import com.zennora.smarthome.activity.GreeDomesticCJHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticCJModeSetActivity;
import com.zennora.smarthome.activity.GreeDomesticCJTempSetActivity;
import com.zennora.smarthome.activity.GreeDomesticCJWindSetActivity;
import com.zennora.smarthome.activity.GreeUzunAcHomeActivity;
import com.zennora.smarthome.activity.GreeUzunAcTempSetActivity;
import com.zennora.smarthome.activity.GreeUzunSleepLineActivity;
import com.zennora.smarthome.activity.GreeUzunWindSetActivity;
import com.zennora.standin.DeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The control sub-screens of the AC families no other test covers, each opened from its home
 * screen: what they set reaches the stand-in device and shows on the home screen after return.
 */
public class ControlFamiliesTest extends LauncherTestBase {

	@Test
	public void domesticAcModeTemperatureAndFan() throws Exception {
		startHome();
		Activity home = open(R.id.device_ac_layout, "Living room AC", GreeDomesticAcHomeActivity.class, "26°C");
		DeviceStandIn.Device device = standInDevice("Living room AC");

		// The mode rows are auto, cool, heat, fan, dry; heat is sent as 4.
		Activity mode = subScreen(home, R.id.mode_layout, GreeDomesticAcModeSetActivity.class);
		ListView modes = (ListView) mode.findViewById(R.id.mode_listview);
		modes.performItemClick(modes.getChildAt(2), 2, 2);
		returned(home, mode, device, "Mod", 4);

		Activity tem = subScreen(home, R.id.tem_layout, GreeDomesticAcTempSetActivity.class);
		drag(tem.findViewById(R.id.wheel_temp), 1);
		returned(home, tem, device, "SetTem", 27);

		Activity wind = subScreen(home, R.id.wind_layout, GreeDomesticAcWindSetActivity.class);
		wind.findViewById(R.id.btn_wind_best).performClick();
		wind.findViewById(R.id.bn_confim).performClick();
		returned(home, wind, device, "WdSpd", 6);
		assertEquals(1, device.get("Tur"));

		List<String> texts = show("5-domestic-ac-after", home);
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.mode_heat)) && texts.contains("27°C")
				&& texts.contains(home.getString(R.string.wind_best)));
	}

	@Test
	public void uzunAcTemperatureWindAndSleepCurve() throws Exception {
		startHome();
		Activity home = open(R.id.device_ac_layout, "Bedroom AC", GreeUzunAcHomeActivity.class, "Off");
		DeviceStandIn.Device device = standInDevice("Bedroom AC");
		switchOn(home, device);

		// Its wheel steps by half a degree: one item up from 26 is 26.5.
		Activity tem = subScreen(home, R.id.ac_tem, GreeUzunAcTempSetActivity.class);
		drag(tem.findViewById(R.id.wheel_temp), 1);
		returned(home, tem, device, "Add0_5", 1);
		assertEquals(26, device.get("SetTem"));

		// The dial's lowest point is 180 degrees, the third of its 60-degree steps.
		Activity wind = subScreen(home, R.id.btn_wind, GreeUzunWindSetActivity.class);
		View dial = wind.findViewById(R.id.wind_touch_view);
		touch(dial, dial.getWidth() / 2f, dial.getHeight() - 1, dial.getHeight() - 1);
		wind.findViewById(R.id.bn_confim).performClick();
		returned(home, wind, device, "WdSpd", 3);

		// Sleep on, the first point one degree up with the pad's upper part.
		Activity sleep = subScreen(home, R.id.sleep_layout, GreeUzunSleepLineActivity.class);
		sleep.findViewById(R.id.btn_sleep_enable).performClick();
		View pad = sleep.findViewById(R.id.cycle_view);
		touch(pad, pad.getWidth() / 2f, pad.getHeight() / 5f, pad.getHeight() / 5f);
		sleep.findViewById(R.id.btn_confim).performClick();
		returned(home, sleep, device, "SlpMod", 1);
		assertEquals(27, device.get("DIYGra1Tm1TemH"));

		List<String> texts = show("5-uzun-ac-after", home);
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.mid_wind))
				&& texts.contains("/" + home.getString(R.string.on)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ac_tem_half).getVisibility());
	}

	@Test
	public void cjModeAndTemperature() throws Exception {
		startHome();
		Activity home = open(R.id.device_ac_layout, "Window AC", GreeDomesticCJHomeActivity.class, "Off");
		DeviceStandIn.Device device = standInDevice("Window AC");
		switchOn(home, device);

		// The rows are auto, cool, energy saving, heat, fan, dry; fan is sent as 3.
		Activity mode = subScreen(home, R.id.ac_mode, GreeDomesticCJModeSetActivity.class);
		ListView modes = (ListView) mode.findViewById(R.id.mode_listview);
		modes.performItemClick(modes.getChildAt(4), 4, 4);
		returned(home, mode, device, "Mod", 3);

		Activity tem = subScreen(home, R.id.ac_tem, GreeDomesticCJTempSetActivity.class);
		drag(tem.findViewById(R.id.wheel_temp), -2);
		returned(home, tem, device, "SetTem", 24);

		List<String> texts = show("5-cj-ac-after", home);
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.mode_blast)));
		assertEquals("24", ReflectionHelpers.getField(home.findViewById(R.id.ac_tem), "mText"));
	}

	@Test
	public void cjFanSpeedConfirmedAgainAfterAFailedSendIsTheOneChosen() throws Exception {
		startHome();
		Activity home = open(R.id.device_ac_layout, "Window AC", GreeDomesticCJHomeActivity.class, "Off");
		DeviceStandIn.Device device = standInDevice("Window AC");

		// The dial's three 120-degree steps are low, medium and high; 240 degrees is medium, sent as 3.
		Activity wind = subScreen(home, R.id.btn_wind, GreeDomesticCJWindSetActivity.class);
		View dial = wind.findViewById(R.id.wind_touch_view);
		float radius = Math.min(dial.getWidth(), dial.getHeight()) * 0.4f;
		float y = dial.getHeight() / 2f + radius * 0.5f;
		touch(dial, dial.getWidth() / 2f - radius * 0.866f, y, y);
		device.setOnNetwork(false);
		try {
			ShadowToast.reset();
			wind.findViewById(R.id.bn_confim).performClick();
			waitFor(30000, () -> wind.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			device.setOnNetwork(true);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		wind.findViewById(R.id.bn_confim).performClick();
		waitFor(10000, wind::isFinishing);
		assertEquals(3, device.get("WdSpd"));
	}

	private static void switchOn(Activity home, final DeviceStandIn.Device device) throws Exception {
		home.findViewById(R.id.iv_right).performClick();
		waitFor(10000, () -> Integer.valueOf(1).equals(device.get("Pow")));
	}

	/** Taps a view of the home screen and builds the sub-screen that it opens. */
	private static Activity subScreen(Activity home, int id, Class<? extends Activity> screen) throws Exception {
		home.findViewById(id).performClick();
		return screen(home, screen);
	}

	/**
	 * Waits until the device holds the value and the sub-screen has closed, then brings the home
	 * screen back to the front (it pauses and resumes, as when the sub-screen leaves it).
	 */
	private static void returned(Activity home, final Activity screen, final DeviceStandIn.Device device,
			final String field, final int value) throws Exception {
		waitFor(10000, () -> Integer.valueOf(value).equals(device.get(field)) && screen.isFinishing());
		toFront(home);
	}

	/** Drags a wheel by the given number of items (up for a positive number) and lifts. */
	private static void drag(View wheel, int items) {
		float middle = wheel.getHeight() / 2f;
		float to = middle - items * wheel.getHeight() / 5f;
		touch(wheel, wheel.getWidth() / 2f, middle, to, to);
	}

	/** A finger put down at (x, ys[0]), moved through the next ys and lifted at the last. */
	private static void touch(View view, float x, float... ys) {
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(start, start + i * 50, action, x, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
