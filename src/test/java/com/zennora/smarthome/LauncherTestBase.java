package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.LoadingActivity;
import com.zennora.smarthome.activity.RegisterActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.standin.CloudStandIn;
import com.zennora.standin.DeviceStandIn;
import com.zennora.standin.ServerStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The base of the tests that run the app as a user does: the stand-in cloud, devices and relay on
 * this machine's fixed loopback ports, the launcher intent to the home screen, a device's row opened
 * from its home section, and each screen written as a PNG under target/screens with its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public abstract class LauncherTestBase {

	protected static CloudStandIn sCloud;
	protected static DeviceStandIn sDevices;
	protected static ServerStandIn sServer;
	protected HomePageActivity mHome;

	@BeforeClass
	public static void startStandIns() throws Exception {
		newInstall();
		sCloud = CloudStandIn.start(8010);
		sDevices = DeviceStandIn.withEveryFamily("127.0.0.1", "127.0.0.2");
		sDevices.start();
		sServer = new ServerStandIn("127.0.0.1", 5001, "127.0.0.1");
		sServer.start();
	}

	@AfterClass
	public static void stopStandIns() {
		// also when one of them could not start (its port taken): the others free theirs
		if (sServer != null) {
			sServer.stop();
		}
		if (sDevices != null) {
			sDevices.stop();
		}
		if (sCloud != null) {
			sCloud.stop();
		}
	}

	@After
	public void exitApp() {
		// Back twice, as a user leaves the home screen: the app stops its network unit.
		if (mHome != null) {
			mHome.onBackPressed();
			mHome.onBackPressed();
			// and it is stopped, as a finished screen is: its refresh timers end with this test
			ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(mHome), "controller");
			controller.pause().stop().destroy();
		}
		// A test that failed before the home screen leaves it running: later tests get their own.
		if (GreeApplaction.mGreeNetWorkUint != null) {
			GreeApplaction.mGreeNetWorkUint.onDestory();
			GreeApplaction.mGreeNetWorkUint = null;
		}
		newInstall();
	}

	/**
	 * The next test's app starts as newly installed, with a database in its own data folder: the
	 * app keeps its open database and DAOs in static fields, which outlive each test's application.
	 */
	private static void newInstall() {
		// the user too: each test starts logged out
		ReflectionHelpers.setStaticField(UserInfoUnit.class, "mUserInfoUnit", null);
		OpenHelperManager.setHelper(null);
		GreeApplaction.mHelper = null;
		GreeApplaction.mManageDeviceDao = null;
		GreeApplaction.mSubDeviceDao = null;
		// a name edit holds the edited row's text for a while, in a static flag
		GreeApplaction.setIsEditName(false);
	}

	protected static DeviceStandIn.Device standInDevice(String name) {
		for (DeviceStandIn.Device device : sDevices.getDevices()) {
			if (name.equals(device.get("deviceName"))) {
				return device;
			}
		}
		throw new AssertionError(name);
	}

	/** Taps the device's row in a home section and checks the screen it opens and its state. */
	protected Activity open(int section, final String name, Class<? extends Activity> screen, String state)
			throws Exception {
		ListView list = (ListView) mHome.findViewById(section).findViewById(R.id.device_listview);
		int position = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				position = i;
			}
		}
		assertTrue(name + " listed: " + texts(mHome.getWindow().getDecorView()), position >= 0);
		list.performItemClick(list.getChildAt(position), position, position);
		Intent started = nextStarted(mHome);
		assertEquals(name, screen.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, started).setup().get();
		List<String> texts = show("3-" + screen.getSimpleName() + "-" + name.replace(' ', '_'), activity);
		assertTrue(name + ": " + texts, texts.contains(name) && texts.contains(state));
		return activity;
	}

	/** The intent the launcher starts the app with. */
	protected static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** From the launcher intent to the home screen listing the stand-in devices, bound. */
	protected HomePageActivity startHome() throws Exception {
		Intent launcher = launcherIntent();
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		show("1-loading", loading);
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		mHome = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		try {
			waitFor(30000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return boundDevices() >= 8 && texts(mHome.getWindow().getDecorView()).containsAll(listedNames());
				}
			});
		} catch (AssertionError e) {
			List<String> stored = new ArrayList<String>();
			for (ManageDevice device : GreeApplaction.mManageDeviceDao.queryForAll()) {
				stored.add(device.getDeviceName() + (device.getPublicKey() == null ? "" : " (bound)"));
			}
			throw new AssertionError(boundDevices() + " bound, " + texts(mHome.getWindow().getDecorView())
					+ " listed of " + listedNames() + "; stored " + stored, e);
		}
		return mHome;
	}

	/**
	 * The home screen once the state queries have marked every device that answers on this network
	 * online, so a tap on any row logs in to it.
	 */
	protected HomePageActivity startHomeOnline() throws Exception {
		startHome();
		waitFor(30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !texts(mHome.getWindow().getDecorView()).contains(mHome.getString(R.string.list_item_offline));
			}
		});
		return mHome;
	}

	/** The rows a home screen lists: the stand-in devices on the network, a gateway's sub devices. */
	private static List<String> listedNames() {
		List<String> names = new ArrayList<String>();
		for (DeviceStandIn.Device device : sDevices.getDevices()) {
			if (device.isOnNetwork() && device.getSubs().isEmpty()) {
				names.add((String) device.get("deviceName"));
			} else if (device.isOnNetwork()) {
				for (DeviceStandIn.Device sub : device.getSubs()) {
					names.add((String) sub.get("deviceName"));
				}
			}
		}
		return names;
	}

	private static int boundDevices() {
		int count = 0;
		for (ManageDevice device : new ArrayList<ManageDevice>(GreeApplaction.allDeviceList)) {
			// and local: a row tapped before its device answers the scans opens the login alert
			if (device.getPublicKey() != null && GreeApplaction.mGreeNetWorkUint.deviceIsLocal(device.getMac())) {
				count++;
			}
		}
		return count;
	}

	/** Builds the screen that the given one started, checks its class and shows it. */
	protected static Activity screen(Activity from, Class<? extends Activity> screen) throws Exception {
		Intent started = nextStarted(from);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, started).setup().get();
		show("5-" + screen.getSimpleName(), activity);
		return activity;
	}

	/** Long-presses the device's row in a home section and picks the menu's first entry (edit). */
	protected void longPress(int section, String name) {
		ListView list = (ListView) mHome.findViewById(section).findViewById(R.id.device_listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
			}
		}
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Waits for the screen that the given one starts next and returns its intent. */
	protected static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Runs the main looper until the condition holds; the app's network threads run meanwhile. */
	protected static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("not reached within " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Writes the screen as target/screens/NAME.png, prints its texts and returns them. */
	protected static List<String> show(String name, Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = texts(root);
		System.out.println("[screen " + name + "] " + texts);
		return texts;
	}

	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Signs a new user up through the login screen's register link; returns the screen it opens. */
	protected static Intent signUp(Activity login, String name) throws Exception {
		login.findViewById(R.id.btn_register).performClick();
		Activity screen = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
		type(screen, R.id.phone_num, name + "@example.com");
		type(screen, R.id.username, name);
		type(screen, R.id.password, name + "-pw");
		type(screen, R.id.password_confim, name + "-pw");
		screen.findViewById(R.id.btn_register).performClick();
		return nextStarted(screen);
	}

	/** Taps a view as a user does, not within the half second in which the app drops a second tap. */
	protected static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		view.performClick();
	}

	/** Brings a screen back to the front, as when a screen it opened closes: it pauses and resumes. */
	protected static void toFront(Activity activity) {
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
		controller.pause().resume();
	}
}
