/*
 * Runs the app lock end to end with Robolectric. The home screen's side menu leads to sign-up and
 * then to Settings, where SetAppLockActivity records a pattern only after it is drawn twice alike.
 * A relaunch through the launcher intent must then send LoadingActivity to AppLockActivity. That
 * screen rejects a different pattern with a toast and opens HomePageActivity only for the matching
 * one. The draw helper turns a list of pad points into one touch gesture, and mHome from
 * LauncherTestBase is reassigned to the relaunched home screen.
 */
package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.smarthome.activity.AppLockActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.LoadingActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.activity.SetAppLockActivity;
import com.zennora.smarthome.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app lock: a pattern set in Settings guards the next launch. */
public class AppLockTest extends LauncherTestBase {

	@Test
	public void aPatternSetInSettingsLocksTheNextLaunch() throws Exception {
		startHome();
		mHome.findViewById(R.id.slide_left_menu).performClick();
		mHome.findViewById(R.id.btn_login).performClick();
		// LoginActivity is built from the intent the home screen just started, so sign-up runs on
		// the screen the login button opened.
		signUp(Robolectric.buildActivity(LoginActivity.class, nextStarted(mHome)).setup().get(), "ada");
		mHome.findViewById(R.id.btn_set).performClick();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(mHome)).setup().get();
		settings.findViewById(R.id.btn_gestures_password).performClick();
		Activity setLock = Robolectric.buildActivity(SetAppLockActivity.class, nextStarted(settings)).setup().get();
		View pad = setLock.findViewById(R.id.password_lock);
		// a second drawing that differs starts over
		draw(pad, 0, 1, 2, 5, 8);
		show("applock-set", setLock);
		// Pad points count row by row on the 3×3 grid (0 top left, 8 bottom right), so 0-4-8 is
		// the diagonal and differs from the first drawing.
		draw(pad, 0, 4, 8);
		assertEquals(setLock.getString(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
		// After the mismatch, this drawing counts as a new first entry, so the screen must stay
		// open.
		draw(pad, 0, 1, 2, 5, 8);
		assertFalse(setLock.isFinishing());
		// Only a second drawing equal to the first confirms the pattern and finishes the screen.
		draw(pad, 0, 1, 2, 5, 8);
		assertTrue(setLock.isFinishing());

		// the user leaves the app and starts it again from the launcher
		mHome.onBackPressed();
		mHome.onBackPressed();
		mHome = null;
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()))
				.setup().get();
		// The first screen the splash starts must be the lock screen, not the home screen.
		Intent locked = nextStarted(loading);
		assertEquals(AppLockActivity.class.getName(), locked.getComponent().getClassName());
		Activity lock = Robolectric.buildActivity(AppLockActivity.class, locked).setup().get();
		pad = lock.findViewById(R.id.password_lock);
		draw(pad, 0, 4, 8);
		show("applock-locked", lock);
		assertEquals(lock.getString(R.string.app_lock_wrong_pattern), ShadowToast.getTextOfLatestToast());
		// A wrong pattern starts no screen.
		assertNull(shadowOf(lock).getNextStartedActivity());
		draw(pad, 0, 1, 2, 5, 8);
		Intent home = shadowOf(lock).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		mHome = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
		show("applock-home", mHome);
	}

	/** A finger on the pad: down on the first point, across the others, up on the last. */
	private static void draw(View pad, int... points) {
		// Pending work on the main looper runs first, so the pad has the width and height used
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		// Each cell is a third of the pad's shorter side; for example, a 900×1200 pad gives 300.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		long time = SystemClock.uptimeMillis();
		// The loop runs one step past the last point: step 0 is DOWN, the middle steps are MOVE,
		// and the extra step is UP, which reuses the last point through Math.min. Three points
		// give DOWN@0, MOVE@4, MOVE@8, UP@8.
		for (int i = 0; i <= points.length; i++) {
			int point = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// The grid is centred in the pad and each point hits its cell's middle. With 900×1200
			// and cell 300, point 5 (column 2, row 1) gives x = 0 + 2.5·300 = 750 and y = 150 +
			// 1.5·300 = 600.
			MotionEvent event = MotionEvent.obtain(time, time, action, (pad.getWidth() - 3 * cell) / 2 + (point % 3 + 0.5f) * cell,
					(pad.getHeight() - 3 * cell) / 2 + (point / 3 + 0.5f) * cell, 0);
			pad.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
