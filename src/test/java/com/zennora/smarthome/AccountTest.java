package com.zennora.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.zennora.smarthome.activity.AppDataBackUpActivity;
import com.zennora.smarthome.activity.DeleteAccountActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.ITunesActivity;
import com.zennora.smarthome.activity.ITunesPasswordActivity;
import com.zennora.smarthome.activity.ITunesPhoneActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.standin.CloudStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The account screens of the side menu against the stand-in cloud (sign-up, login and the password
 * reset are CloudUnitsTest's): user info, e-mail and password changes, logout, deletion, and the
 * backup of the app's data.
 */
public class AccountTest extends LauncherTestBase {

	@Test
	public void infoEmailAndPasswordChangesLogoutAndDeletion() throws Exception {
		startHome();
		signUp("erin");
		Activity account = fromMenu(R.id.btn_itunes, ITunesActivity.class);
		assertTrue(texts(account.getWindow().getDecorView()).containsAll(Arrays.asList("erin", "erin@example.com")));

		// E-mail: a code to the new address; a wrong code is refused, the right one changes it.
		account.findViewById(R.id.phone_num).performClick();
		Intent emailIntent = nextStarted(account);
		final Activity email = Robolectric.buildActivity(ITunesPhoneActivity.class, emailIntent).setup().get();
		type(email, R.id.phone_num, "erin.new@example.com");
		email.findViewById(R.id.btn_get_agin).performClick();
		waitFor(10000, () -> CloudStandIn.lastCode("erin.new@example.com") != null
				&& email.getString(R.string.receiver_sms_space_time).equals(text(email, R.id.btn_get_agin)));
		type(email, R.id.ver_code, "000000");
		email.findViewById(R.id.btn_register).performClick();
		waitFor(10000, () -> APIErrParse.parse(email, 407).equals(ShadowToast.getTextOfLatestToast()));
		type(email, R.id.ver_code, CloudStandIn.lastCode("erin.new@example.com"));
		tap(email.findViewById(R.id.btn_register));
		waitFor(10000, () -> email.isFinishing());
		shadowOf(account).receiveResult(emailIntent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
		assertEquals("erin.new@example.com", text(account, R.id.phone_num));

		// Password: a wrong old one is refused; the change logs in again with the new one.
		account.findViewById(R.id.bnt_change_psw).performClick();
		final Activity password = Robolectric.buildActivity(ITunesPasswordActivity.class, nextStarted(account)).setup().get();
		type(password, R.id.old_password, "wrong-pw");
		type(password, R.id.password, "erin-pw-2");
		type(password, R.id.password_confim, "erin-pw-2");
		password.findViewById(R.id.btn_register).performClick();
		waitFor(10000, () -> APIErrParse.parse(password, 405).equals(ShadowToast.getTextOfLatestToast()));
		type(password, R.id.old_password, "erin-pw");
		tap(password.findViewById(R.id.btn_register));
		waitFor(10000, () -> password.isFinishing());

		// Logout from the menu; the new e-mail and password log in.
		mHome.findViewById(R.id.btn_login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GreeApplaction.mUserInfoUnit.getUserId());
		assertFalse(texts(mHome.getWindow().getDecorView()).contains("erin"));
		Activity login = fromMenu(R.id.btn_login, LoginActivity.class);
		type(login, R.id.login_text, "erin.new@example.com");
		type(login, R.id.password_text, "erin-pw-2");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomePageActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("erin", GreeApplaction.mUserInfoUnit.getUserName());

		// Deletion: a reason, then the password and a confirmation; the cloud knows the user no more.
		toFront(mHome);
		account = fromMenu(R.id.btn_itunes, ITunesActivity.class);
		account.findViewById(R.id.bnt_delete_account).performClick();
		final Activity delete = Robolectric.buildActivity(DeleteAccountActivity.class, nextStarted(account)).setup().get();
		delete.findViewById(R.id.tv_security).performClick();
		delete.findViewById(R.id.btn_commit).performClick();
		type(delete, R.id.et_pwd, "erin-pw-2");
		delete.findViewById(R.id.btn_commit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomePageActivity.class.getName(), nextStarted(delete).getComponent().getClassName());
		assertEquals(0, GreeApplaction.mUserInfoUnit.getUserId());
		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.login_text, "erin");
		type(again, R.id.password_text, "erin-pw-2");
		again.findViewById(R.id.btn_login).performClick();
		waitFor(10000, () -> APIErrParse.parse(again, 405).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backupThenRestoreBringsADeletedDeviceBack() throws Exception {
		startHome();
		signUp("finn");
		Activity backup = fromMenu(R.id.btn_backup, AppDataBackUpActivity.class);
		backup.findViewById(R.id.btn_backup).performClick();
		assertEquals(backup.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());

		String mac = standInDevice("Water heater").getMac();
		ManageDevice removed = GreeApplaction.mManageDeviceDao.queryForId(mac);
		GreeApplaction.mManageDeviceDao.delete(removed);
		assertEquals(0, rows(mac));
		backup.findViewById(R.id.btn_restore).performClick();
		assertEquals(backup.getString(R.string.backup_restore_success), ShadowToast.getTextOfLatestToast());
		// The open database keeps the old file; the restored one is what the next start reads.
		assertEquals(1, rows(mac));
	}

	/** Rows of the device in the app's database file as a new start opens it. */
	private static long rows(String mac) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("smarthome.db").getPath();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(database, "mainDeviceTable", "mac = ?", new String[] { mac });
		} finally {
			database.close();
		}
	}

	/** Signs up on the register screen; the home screen, back at the front, shows the user. */
	private void signUp(String name) throws Exception {
		Intent next = signUp(Robolectric.buildActivity(LoginActivity.class).setup().get(), name);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		toFront(mHome);
		mHome.findViewById(R.id.slide_left_menu).performClick();
		assertTrue(show("8-menu", mHome).contains(name));
	}

	/** Taps a button of the home screen's side menu and builds the screen it opens. */
	private Activity fromMenu(int button, Class<? extends Activity> screen) throws Exception {
		mHome.findViewById(R.id.slide_left_menu).performClick();
		tap(mHome.findViewById(button));
		return screen(mHome, screen);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
