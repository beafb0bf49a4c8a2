/*
 * Runs a password login off the UI thread. loginGree starts a LoginTask. Its onPreExecute shows a
 * progress dialog. Its doInBackground fetches the server time and, only when that reply has r =
 * 200, posts the hashed login. Its onPostExecute dismisses the dialog and handles the reply. The
 * server time salts both the password hash and the datVc check value, so no login is sent without
 * it.
 */
package com.zennora.smarthome.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginParam;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.view.MyProgressDialog;

/**
 * Login with the account's own user name and password (/App/UserLogin). On success the user, the
 * token and its lifetime are stored in {@link UserInfoUnit}, the relay server is looked up and the
 * devices are synced for the account (as after every login), and the listener is told, on the UI
 * thread; a failure is shown as a toast.
 */
public class UserLoginUnit {

	public interface LoginListener {
		void success(LoginResult loginResult);
	}

	private Activity mActivity;

	public UserLoginUnit(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param userInfo {user name, password as typed}
	 */
	public void loginGree(String[] userInfo, LoginListener listener) {
		// Each call starts a new task with its own dialog. userInfo needs at least two entries, or
		// doInBackground throws on params[0][1]. The listener must be non-null for a successful
		// login.
		new LoginTask(listener).execute(userInfo);
	}

	private class LoginTask extends AsyncTask<String[], Void, LoginResult> {

		private LoginListener mLoginListener;
		private MyProgressDialog myProgressDialog;

		public LoginTask(LoginListener listener) {
			mLoginListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mActivity);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(String[]... params) {
			String userName = params[0][0];
			String password = params[0][1];
			LoginResult result = null;
			// A missing time reply, or any r other than 200, leaves result null, which
			// onPostExecute reports as a network error.
			GreeGetSeverTime getSeverTime = new GreeGetSeverTime(mActivity);
			GreeServerTimeResult greeServerTimeResult = getSeverTime.get();
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				LoginParam loginParam = new LoginParam();
				// psw = MD5(MD5(MD5(password) + password) + time)
				String psw = DecryptUnit.MD5(DecryptUnit.MD5(password) + password);
				// The time sent as t is the same one that salted psw; both come from the single
				// server-time reply.
				loginParam.setPsw(DecryptUnit.MD5(psw + greeServerTimeResult.getTime()));
				loginParam.setUser(userName);
				loginParam.setT(greeServerTimeResult.getTime());
				loginParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				// datVc hashes the user and the salted psw, so it must be computed after setUser
				// and setPsw.
				loginParam.setDatVc(DecryptUnit.MD5("LOGIN_KEY_PLACEHOLDER" + "_" + loginParam.getUser() + "_" + loginParam.getPsw() + "_" + greeServerTimeResult.getTime()));
				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(mActivity);
				result = postAccessor.execute(ApiUrls.getUrl("/App/UserLogin"), JSON.toJSONString(loginParam), LoginResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// The dialog was always created in onPreExecute, so it is dismissed on every outcome.
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(mActivity, R.string.err_network);
			} else if (result.getR() == 200) {
				GreeApplaction.mUserInfoUnit.loginUserInfo(UserInfoUnit.TYPE_GREE, result.getUid(), result.getUname(), result.getToken(), result.getAlive());
				// The dispatch host is the chosen server's, or the default server's when none was
				// saved.
				GreeApplaction.mGreeNetWorkUint.getServerList(GreeApplaction.mSettingUnit.getServerHost());
				GreeDeviceSyncUnit.syncDevice(mActivity);
				mLoginListener.success(result);
			} else {
				// Any other r is turned into a message by APIErrParse, and the listener is not
				// called.
				CommonUnit.toastShow(mActivity, APIErrParse.parse(mActivity, result.getR()));
			}
		}
	}
}
