package com.zennora.smarthome.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EmailRegisterParam;
import com.zennora.smarthome.net.data.EmailSendResult;
import com.zennora.smarthome.net.data.EmailSmsSendParam;
import com.zennora.smarthome.net.data.EmailVerifyParam;
import com.zennora.smarthome.net.data.GetUserInfoParam;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginParam;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.net.data.QueryDeviceOnlineParam;
import com.zennora.smarthome.net.data.QueryDeviceOnlineResult;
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
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The app's cloud units against the cloud stand-in, called the way the screens call them.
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
	}

	@After
	public void tearDown() {
		GreeApplaction.mGreeNetWorkUint.onDestory();
		GreeApplaction.mGreeNetWorkUint = null;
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
	public void signUpByEmailWithItsCode() {
		String email = "anna@example.com";
		// send the code (GetSmsCodeActivity.SendEmailTask)
		EmailSmsSendParam send = new EmailSmsSendParam();
		send.setApi(new APIInfo(serverTime(mApp)));
		send.setEmail(email);
		send.setVender(" ");
		send.setDatVc(DecryptUnit.MD5("YOUR_TEL_KEY" + "_" + email));
		EmailSendResult sent = post(mApp, "/App/SendVerifyEmail", send, EmailSendResult.class);
		assertEquals(200, sent.getR());
		String code = CloudStandIn.lastCode(email);

		// verify it, then register (SmsVerificationActivity.EmailRegisterTask)
		EmailVerifyParam verify = new EmailVerifyParam();
		verify.setApi(new APIInfo(serverTime(mApp)));
		verify.setEmailId(sent.getEmailId());
		verify.setEmailVc(code.equals("000000") ? "111111" : "000000");
		assertNotEquals(200, post(mApp, "/App/EmailVerify", verify, GreeRetInfo.class).getR());
		verify.setEmailVc(code);
		assertEquals(200, post(mApp, "/App/EmailVerify", verify, GreeRetInfo.class).getR());

		EmailRegisterParam register = registerParam(sent.getEmailId(), "anna", email, "anna-pw");
		LoginResult result = post(mApp, "/App/RegUserByEmail", register, LoginResult.class);
		assertEquals(200, result.getR());
		assertTrue(result.getUid() > 0);
		assertNotNull(result.getToken());
		// the code is used up and the name taken
		assertNotEquals(200, post(mApp, "/App/RegUserByEmail", register, LoginResult.class).getR());
	}

	@Test
	public void loginStoresUserTokenAndLifetimeWrongPasswordShowsItsCode() {
		long uid = register("bert", "bert@example.com", "bert-pw").getUid();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserLoginUnit userLoginUnit = new UserLoginUnit(activity);

		final LoginResult[] loggedIn = new LoginResult[1];
		userLoginUnit.loginGree(new String[] {"bert", "bert-pw"}, result -> loggedIn[0] = result);
		waitFor(() -> loggedIn[0] != null);
		UserInfoUnit userInfoUnit = UserInfoUnit.getInstance(activity);
		assertEquals(uid, userInfoUnit.getUserId());
		assertEquals("bert", userInfoUnit.getUserName());
		assertEquals(loggedIn[0].getToken(), userInfoUnit.getUserToken());
		assertEquals(loggedIn[0].getAlive(), activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("userALive", 0));
		assertTrue(loggedIn[0].getAlive() > 0);
		assertTrue(userInfoUnit.tokenIsAlive());

		final boolean[] called = {false};
		userLoginUnit.loginGree(new String[] {"bert", "wrong-pw"}, result -> called[0] = true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(APIErrParse.parse(activity, 405), ShadowToast.getTextOfLatestToast());
		assertFalse(called[0]);
	}

	@Test
	public void expiredTokenAnswers402AndStoredPasswordLogsInAgain() {
		register("cleo", "cleo@example.com", "cleo-pw");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] done = {false};
		// LoginActivity: log in, then keep MD5(MD5(pw) + pw) for later logins
		new UserLoginUnit(activity).loginGree(new String[] {"cleo", "cleo-pw"}, result -> {
			UserInfoUnit.getInstance(activity).saveLoginPsw(DecryptUnit.MD5(DecryptUnit.MD5("cleo-pw") + "cleo-pw"));
			done[0] = true;
		});
		waitFor(() -> done[0]);
		UserInfoUnit user = UserInfoUnit.getInstance(activity);
		assertEquals(200, userInfo(user.getUserId(), user.getUserToken()).getR());

		sCloud.expireTokens();
		assertEquals(402, userInfo(user.getUserId(), user.getUserToken()).getR());
		// HomeFragment.RefreshGreeDeviceStateThread
		QueryDeviceOnlineParam online = new QueryDeviceOnlineParam();
		online.api = new APIInfo(serverTime(mApp));
		online.uid = user.getUserId();
		online.token = user.getUserToken();
		online.macs = Arrays.asList("aabbccddeeff");
		online.check();
		assertEquals(402, post(mApp, "/App/QueryOnline", online, QueryDeviceOnlineResult.class).r);

		// MenuLeftFragment.LoginTask after the 402, with the stored name and password
		String time = serverTime(mApp);
		LoginParam loginParam = new LoginParam();
		loginParam.setPsw(DecryptUnit.MD5(user.getLoginPsw() + time));
		loginParam.setUser(user.getUsedUserName());
		loginParam.setT(time);
		loginParam.setApi(new APIInfo(time));
		loginParam.setDatVc(DecryptUnit.MD5("API_SIGN_KEY_PLACEHOLDER" + "_" + loginParam.getUser() + "_" + loginParam.getPsw() + "_" + time));
		LoginResult again = post(mApp, "/App/UserLogin", loginParam, LoginResult.class);
		assertEquals(200, again.getR());
		GetUserInfoResult info = userInfo(again.getUid(), again.getToken());
		assertEquals(200, info.getR());
		assertEquals("cleo", info.getUname());
	}

	/** MenuLeftFragment.GetUserInfoTask */
	private GetUserInfoResult userInfo(long uid, String token) {
		GetUserInfoParam param = new GetUserInfoParam();
		param.setApi(new APIInfo(serverTime(mApp)));
		param.setUid(uid);
		param.setToken(token);
		param.setDatVc(DecryptUnit.MD5("API_SIGN_KEY_PLACEHOLDER" + "_" + param.getToken() + "_" + param.getUid()));
		return post(mApp, "/App/UserInfo", param, GetUserInfoResult.class);
	}

	/** RegisterActivity.RegisterTask (no code step: e-mail id 99999) */
	private LoginResult register(String uname, String email, String password) {
		LoginResult result = post(mApp, "/App/RegUserByEmail", registerParam(99999, uname, email, password), LoginResult.class);
		assertEquals(200, result.getR());
		return result;
	}

	private EmailRegisterParam registerParam(long emailId, String uname, String email, String password) {
		EmailRegisterParam param = new EmailRegisterParam();
		param.setApi(new APIInfo(serverTime(mApp)));
		param.setEmailId(emailId);
		param.setEmail(email);
		param.setUname(uname);
		String psw = DecryptUnit.MD5(DecryptUnit.MD5(password) + password);
		param.setPsw(psw);
		param.setDatVc(DecryptUnit.MD5("APP_SECRET_PLACEHOLDER" + "_" + emailId + "_" + uname + "_" + email + "_" + psw));
		return param;
	}

	private static String serverTime(Context context) {
		GreeServerTimeResult result = new GreeGetSeverTime(context).get();
		assertEquals(200, result.getR());
		return result.getTime();
	}

	private static <T> T post(Context context, String path, Object param, Class<T> type) {
		return new HttpPostStringParamAccessor(context).execute(ApiUrls.getUrl(path), JSON.toJSONString(param), type);
	}

	/** Runs the main looper until the condition holds (the login answers on the UI thread). */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
