/*
 * Exercises device control screens the way a user does. Each test starts the home screen online
 * through LauncherTestBase and opens one device's screen. It then works the controls by clicks,
 * list or dialog picks, or raw touch events. Finally it waits until the DeviceStandIn device holds
 * the expected field value, often together with what the screen shows. Screens that a tap starts
 * are built from the intent the previous screen started, through tap or the base class's screen
 * helper. Devices behind the gateway are found with sub, and the IR sleep-curve test checks the
 * frame recorded by an IrEmitterStandIn and the preferences the screen saves.
 */
package com.zennora.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.GreeIrParser;
import com.talveren.net.lib.data.GreeAcIrControlInfo;
import com.zennora.smarthome.activity.GreeAcHomeActivity;
import com.zennora.smarthome.activity.GreeAirHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcModeSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAcTempSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAcWindSetActivity;
import com.zennora.smarthome.activity.GreeDomesticAftHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAftSweepActivity;
import com.zennora.smarthome.activity.GreeDomesticAftWindUpDownActivity;
import com.zennora.smarthome.activity.GreeHotWaterHomeActivity;
import com.zennora.smarthome.activity.GreeRecreationalVehicleActivity;
import com.zennora.smarthome.activity.GreeRecreationalVehicleWindLeftRightActivity;
import com.zennora.smarthome.activity.IrDIYSleepContolActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.util.SerializeUtil;
import com.zennora.standin.DeviceStandIn;
import com.zennora.standin.IrEmitterStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;

/**
 * The control screens' rows, run as a user does: a device opened from the home list, its rows
 * tapped, and what the stand-in device then holds and the screen shows.
 * The IR sleep-curve screen sends through the phone's IR emitter stand-in.
 */
public class ControlScreensTest extends LauncherTestBase {

	@Test
	public void studyAcRowsOpenTheHouseholdAcScreens() throws Exception {
		startHomeOnline();
		// The Study AC's home is GreeDomesticAftHomeActivity, yet its mode, temperature and wind
		// rows must open the household AC screens.
		Activity home = open(R.id.device_ac_layout, "Study AC", GreeDomesticAftHomeActivity.class, "26°C");
		assertEquals(GreeDomesticAcModeSetActivity.class, tap(home, R.id.mode_layout).getClass());
		assertEquals(GreeDomesticAcTempSetActivity.class, tap(home, R.id.tem_layout).getClass());
		assertEquals(GreeDomesticAcWindSetActivity.class, tap(home, R.id.wind_layout).getClass());
	}

	@Test
	public void studyAcLowerSwingClosedWithTheAreaButtonIsSentAsOff() throws Exception {
		startHomeOnline();
		Activity home = open(R.id.device_ac_layout, "Study AC", GreeDomesticAftHomeActivity.class, "26°C");
		DeviceStandIn.Device device = standInDevice("Study AC");
		((ViewGroup) home.findViewById(R.id.sub_screen_layout)).getChildAt(0).performClick();
		// The first child of sub_screen_layout opens the sweep screen, and its lower up/down
		// button opens the swing screen.
		Activity sweep = screen(home, GreeDomesticAftSweepActivity.class);
		sweep.findViewById(R.id.btn_down_updown_sweep).performClick();
		Activity upDown = screen(sweep, GreeDomesticAftWindUpDownActivity.class);
		// its swing is off: area opens the area swing, area again closes it
		upDown.findViewById(R.id.wind_area).performClick();
		// A simulated second passes between the two area taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		upDown.findViewById(R.id.wind_area).performClick();
		upDown.findViewById(R.id.bn_confim).performClick();
		waitFor(10000, upDown::isFinishing);
		// The closed area swing must reach the device as 0 in DnPUDSwing.
		assertEquals(0, device.get("DnPUDSwing"));
	}

	@Test
	public void subDeviceAcRowsSendThroughTheGateway() throws Exception {
		startHomeOnline();
		Activity hall = open(R.id.gateway_layout, "Hall AC", GreeDomesticAcHomeActivity.class, "26°C");
		// Each row opens a dialog. Entry 4 must set Mod to 4 and show "Heat"; on the temperature
		// row, the same index must give SetTem 20 and "20°C".
		choose(hall, R.id.mode_layout, 4, "Hall AC", "Mod", 4, "Heat");
		choose(hall, R.id.tem_layout, 4, "Hall AC", "SetTem", 20, "20°C");
		Activity kitchen = open(R.id.gateway_layout, "Kitchen AC", GreeAcHomeActivity.class, "26°C");
		// The Kitchen AC sits behind the same gateway, so its wind choice is read from the
		// gateway's sub devices.
		choose(kitchen, R.id.wind_layout, 5, "Kitchen AC", "WdSpd", 5, "High");
	}

	@Test
	public void purifierLightSwitchesAndModeShowsAWord() throws Exception {
		startHomeOnline();
		Activity screen = open(R.id.device_air_layout, "Air purifier", GreeAirHomeActivity.class, "35");
		// Before any change, the mode field reads "Off".
		assertEquals("Off", ((TextView) screen.findViewById(R.id.tv_mode)).getText().toString());
		screen.findViewById(R.id.light_layout).performClick();
		DeviceStandIn.Device device = standInDevice("Air purifier");
		// One tap on the light row must both set light to 0 on the device and show "Off" on the
		// screen.
		waitFor(10000, () -> Integer.valueOf(0).equals(device.get("light"))
				&& "Off".equals(((TextView) screen.findViewById(R.id.tv_light)).getText().toString()));
		show("5-purifier-light-off", screen);
	}

	@Test
	public void waterHeaterWheelStartsAtTheDeviceTemperature() throws Exception {
		startHomeOnline();
		Activity screen = open(R.id.device_hotwater_layout, "Water heater", GreeHotWaterHomeActivity.class, "Off");
		// One row up from the device's 50 °C, then Send.
		View wheel = screen.findViewById(R.id.wheel_water_temp);
		// A row is a fifth of the wheel's height. Pressing one row below the middle and moving to
		// the middle lifts the wheel one row, which must turn the device's 50 into 51.
		int row = wheel.getHeight() / 5;
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2, wheel.getHeight() / 2 + row);
		touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2, wheel.getHeight() / 2);
		touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2, wheel.getHeight() / 2);
		show("5-water-wheel", screen);
		screen.findViewById(R.id.btn_send_temp).performClick();
		DeviceStandIn.Device device = standInDevice("Water heater");
		// The app's own device record, mControlDevice, must also show 51, not only the device.
		waitFor(10000, () -> Integer.valueOf(51).equals(device.get("WsetTmp"))
				&& ((ManageDevice) GreeApplaction.mControlDevice).getGreeAcInfo().getWsetTmp() == 51);
	}

	@Test
	public void camperLeftRightButtonOpensItsScreen() throws Exception {
		startHomeOnline();
		Activity home = open(R.id.device_ac_layout, "Camper AC", GreeRecreationalVehicleActivity.class, "Off");
		Activity screen = tap(home, R.id.btn_left_right_wind);
		assertEquals(GreeRecreationalVehicleWindLeftRightActivity.class, screen.getClass());
		// The pan runs from position 1 at 135° to position 5 at 45°: drag its end to 5, confirm.
		View pan = screen.findViewById(R.id.wind_state);
		// The touch sits a third of the pan's width right of and below its centre. That is 45°
		// toward the bottom right: for a 600×600 pan, (500, 500).
		float x = pan.getWidth() / 2f + pan.getWidth() / 3f, y = pan.getHeight() / 2f + pan.getWidth() / 3f;
		touch(pan, MotionEvent.ACTION_DOWN, x, y);
		touch(pan, MotionEvent.ACTION_UP, x, y);
		show("5-camper-left-right", screen);
		screen.findViewById(R.id.layout_base).performClick();
		DeviceStandIn.Device device = standInDevice("Camper AC");
		// Position 5, confirmed, must arrive as SwhSw 6, and confirming closes the screen.
		waitFor(10000, () -> Integer.valueOf(6).equals(device.get("SwhSw")) && screen.isFinishing());
		// A device that reports rear swing (12) keeps it when the screen is confirmed untouched.
		((ManageDevice) GreeApplaction.mControlDevice).getGreeAcInfo().setLeftRightWind(12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity rear = tap(home, R.id.btn_left_right_wind);
		rear.findViewById(R.id.layout_base).performClick();
		waitFor(10000, () -> Integer.valueOf(12).equals(device.get("SwhSw")) && rear.isFinishing());
	}

	@Test
	public void dryModeFromQuietSetsTheFanToLow() throws Exception {
		startHomeOnline();
		Activity home = open(R.id.device_ac_layout, "Study AC", GreeDomesticAftHomeActivity.class, "26°C");
		DeviceStandIn.Device device = standInDevice("Study AC");
		Activity wind = tap(home, R.id.wind_layout);
		wind.findViewById(R.id.btn_wind_mute).performClick();
		wind.findViewById(R.id.bn_confim).performClick();
		// The quiet button, confirmed, must give WdSpd 7.
		waitFor(10000, () -> Integer.valueOf(7).equals(device.get("WdSpd")));
		ListView modes = (ListView) tap(home, R.id.mode_layout).findViewById(R.id.mode_listview);
		// The fifth row is Dry (mode 2).
		modes.performItemClick(modes.getChildAt(4), 4, 4);
		// Choosing Dry from quiet must change the mode to 2 and also drop the fan to 1.
		waitFor(10000, () -> Integer.valueOf(2).equals(device.get("Mod")) && Integer.valueOf(1).equals(device.get("WdSpd")));
		// Back to Cool (second row), where the other tests find the Study AC; a tap on the same row
		// passes half a second after the last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		modes = (ListView) tap(home, R.id.mode_layout).findViewById(R.id.mode_listview);
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		// Mode 1 must be on the device before the test ends.
		waitFor(10000, () -> Integer.valueOf(1).equals(device.get("Mod")));
	}

	@Test
	public void gatewayPurifierSwitchesOn() throws Exception {
		startHomeOnline();
		Activity screen = open(R.id.gateway_layout, "Hall purifier", GreeAirHomeActivity.class, "Off");
		screen.findViewById(R.id.iv_right).performClick();
		// The purifier is looked up among the gateway's sub devices, not in the top-level list.
		DeviceStandIn.Device device = sub("Hall purifier");
		waitFor(10000, () -> Integer.valueOf(1).equals(device.get("Pow"))
				&& "On".equals(((TextView) screen.findViewById(R.id.tv_power)).getText().toString()));
		show("5-gateway-purifier-on", screen);
	}

	@Test
	public void irSleepCurveSendsAndKeepsTheEditedCurve() throws Exception {
		// the phone's IR emitter, put on the screen's context before the screen is created
		IrEmitterStandIn emitter = new IrEmitterStandIn();
		// The activity is only built here, not set up, so the IR service can be put on its context
		// before onCreate runs.
		ActivityController<IrDIYSleepContolActivity> controller = Robolectric.buildActivity(
				IrDIYSleepContolActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						IrDIYSleepContolActivity.class).putExtra("INTENT_ACTION", new GreeAcIrControlInfo()));
		Activity screen = controller.get();
		((ShadowContextImpl) Shadow.extract(screen.getBaseContext())).setSystemService(
				Context.CONSUMER_IR_SERVICE, emitter.manager(screen.getPackageName()));
		// Setup runs the lifecycle with the emitter already in place.
		controller.setup();
		// the first point one degree up, the DIY curve on, Confirm
		View cycle = screen.findViewById(R.id.cycle_view);
		// A touch at y = 1, the top edge of the cycle view, raises the first point by one degree.
		touch(cycle, MotionEvent.ACTION_DOWN, cycle.getWidth() / 2f, 1);
		touch(cycle, MotionEvent.ACTION_UP, cycle.getWidth() / 2f, 1);
		screen.findViewById(R.id.btn_sleep_enable).performClick();
		show("5-ir-sleep-curve", screen);
		screen.findViewById(R.id.btn_confim).performClick();
		// The expected state is built separately: the first of eight points is 27 and the rest 26,
		// with the DIY curve and sleep both on.
		GreeAcIrControlInfo edited = new GreeAcIrControlInfo();
		edited.setDiySleepTem(new int[] { 27, 26, 26, 26, 26, 26, 26, 26 });
		edited.setDiySleepEnable(1);
		edited.setSleep(1);
		// One Confirm must send exactly one frame.
		assertEquals(1, emitter.getFrames().size());
		// 37800 is the carrier frequency in hertz that the frame is sent at.
		assertEquals(37800, emitter.getFrames().get(0).frequency);
		// The pattern must equal what GreeIrParser builds for the edited state with no timer
		// command.
		assertArrayEquals(GreeIrParser.getInstance().setNoTimerCommand(edited), emitter.getFrames().get(0).pattern);
		// The screen must also keep the edited info, serialized under the key greeIrInfo in the
		// preferences of the same name.
		GreeAcIrControlInfo kept = (GreeAcIrControlInfo) SerializeUtil.StringToObject(screen
				.getSharedPreferences("greeIrInfo", Context.MODE_PRIVATE).getString("greeIrInfo", null));
		assertArrayEquals(edited.getDiySleepTem(), kept.getDiySleepTem());
		assertEquals(1, kept.getDiySleepEnable());
		assertTrue(screen.isFinishing());
	}

	/** Taps a row of a sub device's home, picks an entry of the list it shows, waits for the result. */
	private static void choose(Activity screen, int row, int entry, String name, String col, int value,
			String shown) throws Exception {
		screen.findViewById(row).performClick();
		// The row tap opens an AlertDialog, and clickOnItem picks the entry at that index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		DeviceStandIn.Device device = sub(name);
		// Both the device value and the shown text must match before the screenshot is taken.
		waitFor(10000, () -> Integer.valueOf(value).equals(device.get(col))
				&& texts(screen.getWindow().getDecorView()).contains(shown));
		// Spaces become underscores in the file name: "Hall AC" with Mod gives "5-Hall_AC-Mod".
		show("5-" + name.replace(' ', '_') + "-" + col, screen);
	}

	/** Taps a view and returns the screen it starts, created. */
	private static Activity tap(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		Intent started = nextStarted(from);
		// The activity class comes from the started intent's component name, so tap works for any
		// screen a view opens.
		Activity next = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
				.setup().get();
		show("4-" + next.getClass().getSimpleName(), next);
		return next;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are the same instant, so each call is a separate one-event
		// touch.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static DeviceStandIn.Device sub(String name) {
		// The gateway's sub devices are searched in order by their deviceName field.
		for (DeviceStandIn.Device device : standInDevice("Gateway").getSubs()) {
			if (name.equals(device.get("deviceName"))) {
				return device;
			}
		}
		// If no sub device has the name, the test fails with the name as its message.
		throw new AssertionError(name);
	}
}
