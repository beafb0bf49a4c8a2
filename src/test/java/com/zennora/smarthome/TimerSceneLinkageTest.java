package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.smarthome.activity.CropActivity;
import com.zennora.smarthome.activity.GreeAirHomeActivity;
import com.zennora.smarthome.activity.GreeAirTimerListActivity;
import com.zennora.smarthome.activity.GreeAirTimerSetActivity;
import com.zennora.smarthome.activity.GreeAllDeviceTimerListActivity;
import com.zennora.smarthome.activity.GreeIftttListActivity;
import com.zennora.smarthome.activity.SceneEditActivity;
import com.zennora.smarthome.activity.SelectDeviceActivity;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.dao.SceneContentDataDao;
import com.zennora.smarthome.db.dao.SceneDataDao;
import com.zennora.smarthome.db.data.SceneData;
import com.zennora.smarthome.fragment.GreeWeekTimerFragment;
import com.zennora.standin.DeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Timers of the purifier and of all devices, scenes and the linkage list, run from the launcher. */
public class TimerSceneLinkageTest extends LauncherTestBase {

	@Test
	public void purifierTimerSwitchesItsMode() throws Exception {
		startHome();
		Activity home = open(R.id.device_air_layout, "Air purifier", GreeAirHomeActivity.class, "35");
		home.findViewById(R.id.timer_layout).performClick();
		Activity list = start(nextStarted(home), GreeAirTimerListActivity.class);
		list.findViewById(R.id.iv_right).performClick();
		final Activity set = start(nextStarted(list), GreeAirTimerSetActivity.class);
		set.findViewById(R.id.btn_right).performClick();
		final DeviceStandIn.Device purifier = standInDevice("Air purifier");
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: the set screen closed after its save, and the purifier holds
				// exactly one timer, so a second stored timer keeps this false until the wait
				// fails.
				return set.isFinishing() && purifier.getTimers().size() == 1;
			}
		});
		// opt and p are parallel JSON arrays held as strings, so "[\"mode\"]" with "[1]" means the
		// timer, saved unchanged from its defaults, sets mode to 1.
		JSONObject cmd = purifier.getTimers().get(0).getJSONArray("cmd").getJSONObject(0);
		assertEquals("[\"mode\"]", cmd.getString("opt"));
		assertEquals("[1]", cmd.getString("p"));
	}

	@Test
	public void timerListShowsTheWeekTab() throws Exception {
		startHome();
		// Item 3 of the more menu leads to the all-device timer list.
		FragmentActivity list = (FragmentActivity) start(more(3), GreeAllDeviceTimerListActivity.class);
		// The top-right button switches the list to its week view, which the fragment check at the
		// end confirms.
		list.findViewById(R.id.top_gree_right_button).performClick();
		// the list's query of every device ends before the test does
		waitFor(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The latest dialog is taken to be the list's progress dialog, so the wait ends
				// once the query over every device has finished.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		List<String> texts = show("5-timer-list-week", list);
		assertTrue(texts.toString(), texts.contains("All") && texts.contains("By day"));
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.body_layout) instanceof GreeWeekTimerFragment);
	}

	@Test
	public void scenesAreSavedAndRunSwitchesTheDevices() throws Exception {
		startHome();
		// without a picture: its icon is the grey placeholder
		SceneEditActivity edit = newScene("Evening", "Living room AC");
		save(edit);
		// with a picture from the gallery, cropped: its icon is the picture
		SceneEditActivity pictured = newScene("Morning", "Air purifier");
		pictured.findViewById(R.id.scene_icon).performClick();
		// The icon tap offers a choice list, and item 1 is the one answered below with a picture
		// file, as from the gallery.
		ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		choice.performItemClick(null, 1, 1);
		Intent pick = nextStarted(pictured);
		File picture = new File(pictured.getCacheDir(), "gallery.png");
		// A solid colour makes the crop's area irrelevant, because every pixel of the result is
		// red, including the one checked at (5, 5).
		Bitmap red = Bitmap.createBitmap(640, 168, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// RESULT_OK with the file's Uri finishes the gallery pick, and the edit screen then starts
		// its crop screen.
		shadowOf(pictured).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent cropIntent = nextStarted(pictured);
		Activity crop = start(cropIntent, CropActivity.class);
		crop.findViewById(R.id.btn_right).performClick();
		// The crop screen's own result code and intent are handed back, as if it had finished on
		// its own.
		shadowOf(pictured).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		save(pictured);

		// Both are stored with their step and icon, and each runs from its page on the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A pause followed by a resume brings the home screen to the front again, as when the
		// scene screens close.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(mHome);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(mHome);
		ViewPager pages = (ViewPager) mHome.findViewById(R.id.scene_view_page);
		show("6-home-scenes", mHome);
		List<SceneData> scenes = new SceneDataDao(edit.getHelper()).queryForAll();
		// Indexed like the names list below: Evening expects the grey placeholder and Morning the
		// red picture. Each entry is zeroed once its scene is checked, so the OR after the loop is
		// 0 only when both scenes were found.
		int[] icons = { Color.rgb(0xB0, 0xBE, 0xC5), Color.RED };
		final DeviceStandIn.Device ac = standInDevice("Living room AC");
		final DeviceStandIn.Device purifier = standInDevice("Air purifier");
		// Both start off, so the final wait shows that the runs themselves switched them.
		assertEquals(0, ac.get("Pow"));
		assertEquals(0, purifier.get("mode"));
		for (int i = 0; i < scenes.size(); i++) {
			// Gives 0 or 1 for the scenes made here, and -1 for any other stored scene, which is
			// skipped.
			int scene = Arrays.asList("Evening", "Morning").indexOf(scenes.get(i).getName());
			if (scene >= 0) {
				assertEquals(1, new SceneContentDataDao(edit.getHelper()).querySceneContentBySceneId(scenes.get(i).getId()).size());
				Bitmap icon = BitmapFactory.decodeFile(Settings.SCENE_ICON_PATH + "/" + scenes.get(i).getIcon());
				assertEquals(icons[scene], icon.getPixel(5, 5));
				icons[scene] = 0;
				// The pager's page i is taken to match database row i; scrolling without animation
				// puts the page in place before the press.
				pages.setCurrentItem(i, false);
				// The press goes through the pager's touch handling, as a finger would, instead of
				// calling a click listener.
				press(pages);
			}
		}
		assertEquals(0, icons[0] | icons[1]);
		// the runs' dialog closes once both have sent their step
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Comparing from Integer.valueOf(1) yields false rather than an exception while a
				// value is still null.
				return Integer.valueOf(1).equals(ac.get("Pow")) && Integer.valueOf(1).equals(purifier.get("mode"))
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void linkageListNamesTheGatewayRules() throws Exception {
		startHome();
		final Activity list = start(more(4), GreeIftttListActivity.class);
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> texts = texts(list.getWindow().getDecorView());
				return texts.contains("Living room AC on") && texts.contains("Water heater off");
			}
		});
		show("5-linkage", list);
	}

	/** A new scene named name, with one step that switches the device on, from the more menu. */
	private SceneEditActivity newScene(String name, String device) throws Exception {
		// Item 1 of the more menu opens a new scene's edit screen.
		SceneEditActivity edit = (SceneEditActivity) start(more(1), SceneEditActivity.class);
		((EditText) edit.findViewById(R.id.scene_name)).setText(name);
		edit.findViewById(R.id.add_scene_btn).performClick();
		Intent select = nextStarted(edit);
		Activity devices = start(select, SelectDeviceActivity.class);
		ListView rows = (ListView) devices.findViewById(R.id.device_listview);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh from the adapter, so devices beyond the visible rows are
			// matched too.
			View row = rows.getAdapter().getView(i, null, rows);
			if (texts(row).contains(device)) {
				rows.performItemClick(row, i, i);
			}
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The device screen's result is handed back to the edit screen, as if it had just closed.
		shadowOf(edit).receiveResult(select, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		show("5-scene-" + name, edit);
		return edit;
	}

	private static void save(final Activity edit) throws Exception {
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
	}

	/** Opens the home screen's more menu and taps its item. */
	private Intent more(int item) throws Exception {
		// Lets pending main-thread work run for a second before the menu is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mHome.findViewById(R.id.slide_right_menu).performClick();
		ListView menu = (ListView) mHome.findViewById(R.id.more_listview);
		show("4-more", mHome);
		// The item's row is looked up among the visible children, so the index has to be on
		// screen.
		menu.performItemClick(menu.getChildAt(item), item, item);
		return nextStarted(mHome);
	}

	private static Activity start(Intent intent, Class<? extends Activity> screen) throws Exception {
		// A mismatched target fails here, before the wrong screen could be built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		show("5-" + screen.getSimpleName(), activity);
		return activity;
	}

	private static void press(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and the point (10, 10), which makes a tap rather than a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
