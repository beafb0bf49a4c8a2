package com.zennora.smarthome.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.ForGetPasswordActivity;
import com.zennora.smarthome.activity.GetSmsCodeActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.ITunesActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.activity.RegisterActivity;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.fragment.MenuLeftFragment;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.standin.CloudStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The account screens and the cloud units under them against the cloud stand-in: sign-up, login,
 * a wrong password, and the new login after the session expired.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUnitsTest {

	private static final String[] ADDRESSES = {"smarthome.server.apiHost", "smarthome.serverlist.url",
			"smarthome.server.disHost", "talveren.scan.host"};
	private static final String[] sSaved = new String[ADDRESSES.length];
	private static CloudStandIn sCloud;
	private Application mApp;

	@BeforeClass
	public static void startCloud() throws IOException {
		sCloud = CloudStandIn.start(0);
		for (int i = 0; i < ADDRESSES.length; i++) {
			sSaved[i] = System.getProperty(ADDRESSES[i]);
		}
		// the app reads its REST host (the default server's) and the server list URL at start
		System.setProperty(ADDRESSES[0], "127.0.0.1:" + sCloud.getPort());
		System.setProperty(ADDRESSES[1], sCloud.getBaseUrl() + "/api/GetServer_v1");
		// the relay lookup after a login and the LAN scan stay on this machine
		System.setProperty(ADDRESSES[2], "127.0.0.1");
		System.setProperty(ADDRESSES[3], "127.0.0.1");
	}

	@AfterClass
	public static void stopCloud() {
		sCloud.stop();
		for (int i = 0; i < ADDRESSES.length; i++) {
			if (sSaved[i] == null) {
				System.clearProperty(ADDRESSES[i]);
			} else {
				System.setProperty(ADDRESSES[i], sSaved[i]);
			}
		}
	}

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// UserInfoUnit is a singleton that outlives each test's application: renew it for this one
		ReflectionHelpers.setStaticField(UserInfoUnit.class, "mUserInfoUnit", null);
		GreeApplaction.mUserInfoUnit = UserInfoUnit.getInstance(mApp);
		// made by LoadingActivity, the first screen
		GreeApplaction.mGreeNetWorkUint = GreenNetWorkUint.getInstance(mApp);
		GreeApplaction.allDeviceList = new ArrayList<ManageDevice>();
	}

	@After
	public void tearDown() {
		GreeApplaction.mGreeNetWorkUint.onDestory();
		GreeApplaction.mGreeNetWorkUint = null;
		// no later test meets this test's user
		ReflectionHelpers.setStaticField(UserInfoUnit.class, "mUserInfoUnit", null);
		GreeApplaction.mUserInfoUnit = null;
	}

	@Test
	public void serverTimeAtStartAndAfterAServerChange() {
		// at start the REST host is the setting's bare host
		assertEquals(200, new GreeGetSeverTime(mApp).get().getR());
		// a server change sets it with "http://" in front
		ServerBean server = new ServerBean();
		server.setId(3);
		server.setApiHost("127.0.0.1:" + sCloud.getPort());
		server.setDisHost("127.0.0.1");
		((GreeApplaction) mApp).changeServer(server);
		GreeServerTimeResult result = new GreeGetSeverTime(mApp).get();
		assertEquals(200, result.getR());
		assertNotNull(result.getTime());
	}

	@Test
	public void signUpAndLoginStoreTheUserAWrongPasswordShowsItsMessage() {
		signUp("bert", "bert@example.com", "bert-pw");
		UserInfoUnit user = GreeApplaction.mUserInfoUnit;
		assertEquals("bert", user.getUserName());
		long uid = user.getUserId();
		assertTrue(uid > 0);
		String signUpToken = user.getUserToken();
		user.loginOut();

		assertEquals(HomePageActivity.class.getName(), logIn("bert", "bert-pw").getComponent().getClassName());
		assertEquals(uid, user.getUserId());
		assertEquals("bert", user.getUserName());
		assertNotEquals(signUpToken, user.getUserToken());
		assertTrue(user.tokenIsAlive());

		ShadowToast.reset();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.login_text, "bert");
		type(screen, R.id.password_text, "wrong-pw");
		screen.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(APIErrParse.parse(screen, 405), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void anExpiredSessionLogsInAgainWithTheSavedPassword() {
		signUp("cleo", "cleo@example.com", "cleo-pw");
		GreeApplaction.mUserInfoUnit.loginOut();
		logIn("cleo", "cleo-pw");
		String expired = GreeApplaction.mUserInfoUnit.getUserToken();
		sCloud.expireTokens();

		// The account button of the side menu: its user-info call answers 402, the menu logs in
		// with the saved name and password and asks again.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MenuLeftFragment menu = new MenuLeftFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		menu.getView().findViewById(R.id.btn_itunes).performClick();

		Intent account = nextStarted(home);
		assertEquals(ITunesActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("cleo", ((GetUserInfoResult) account.getSerializableExtra("INTENT_ACTION")).getUname());
		assertNotEquals(expired, GreeApplaction.mUserInfoUnit.getUserToken());
	}

	@Test
	public void aForgottenPasswordIsResetWithAnEmailCode() {
		signUp("dana", "dana@example.com", "dana-pw");
		GreeApplaction.mUserInfoUnit.loginOut();

		// login screen → forgot password → the code screen: ask for a code to the e-mail, enter it
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_forget_password).performClick();
		GetSmsCodeActivity codeScreen = Robolectric.buildActivity(GetSmsCodeActivity.class, nextStarted(login)).setup().get();
		type(codeScreen, R.id.phone_num, "dana@example.com");
		codeScreen.findViewById(R.id.btn_get_agin).performClick();
		// the code's hint shows once the send has answered
		waitFor(() -> codeScreen.findViewById(R.id.hint).getVisibility() == View.VISIBLE);
		type(codeScreen, R.id.ver_code, CloudStandIn.lastCode("dana@example.com"));
		codeScreen.findViewById(R.id.btn_register).performClick();

		// the verified code opens the new-password screen, which returns to the login screen
		Intent verified = nextStarted(codeScreen);
		assertEquals(ForGetPasswordActivity.class.getName(), verified.getComponent().getClassName());
		assertEquals("dana@example.com", verified.getStringExtra("INTENT_NAME"));
		ForGetPasswordActivity reset = Robolectric.buildActivity(ForGetPasswordActivity.class, verified).setup().get();
		type(reset, R.id.password, "dana-new-pw");
		type(reset, R.id.password_confim, "dana-new-pw");
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

		assertEquals(HomePageActivity.class.getName(), logIn("dana", "dana-new-pw").getComponent().getClassName());
		// the old password is refused
		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(old, R.id.login_text, "dana");
		type(old, R.id.password_text, "dana-pw");
		old.findViewById(R.id.btn_login).performClick();
		waitFor(() -> APIErrParse.parse(old, 405).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(old).getNextStartedActivity());
	}

	/** Signs up on the register screen (no code step) and checks that it opens the home screen. */
	private void signUp(String name, String email, String password) {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(screen, R.id.phone_num, email);
		type(screen, R.id.username, name);
		type(screen, R.id.password, password);
		type(screen, R.id.password_confim, password);
		screen.findViewById(R.id.btn_register).performClick();
		assertEquals(HomePageActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	/** Logs in on the login screen and returns the screen it opens. */
	private Intent logIn(String name, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.login_text, name);
		type(screen, R.id.password_text, password);
		screen.findViewById(R.id.btn_login).performClick();
		return nextStarted(screen);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static Intent nextStarted(Activity screen) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper until the condition holds (the cloud calls answer on the UI thread). */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
