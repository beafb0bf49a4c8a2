/*
 * Changes the signed-in user's password and then signs in again with the new one. A tap on the
 * submit button validates the three fields, hashes the old and new passwords and runs
 * ChangPasswordTask, which fetches the server time, signs the request and posts it. On success the
 * new hash is saved as the stored login password, and LoginTask logs in with it, stores the fresh
 * session, reloads the server list and syncs devices. A touch on bare screen area hides the soft
 * keyboard.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.ChangePasswordParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginParam;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

public class ITunesPasswordActivity extends TitleActivity{

	private Button mRegisterButton;
	private EditText mOldPasswordView, mPasswordView, mPasswordConfimView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itunes_password_layout);
		setTitle(R.string.changge_password);
		setBackVisible();
		findView();
		setListener();
	}
	
	private void findView(){
		mRegisterButton=(Button) findViewById(R.id.btn_register);
		mOldPasswordView=(EditText) findViewById(R.id.old_password);
		mPasswordView=(EditText) findViewById(R.id.password);
		mPasswordConfimView=(EditText) findViewById(R.id.password_confim);
	}
	
	private void setListener(){
		
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				if(inputMessageCompletion()){
					ChangePasswordParam changePasswordParam = new ChangePasswordParam();
					// Each password is sent as MD5 of its own digest followed by the text: for
					// "abc123" that is MD5 applied to the MD5 of "abc123" with "abc123" appended.
					changePasswordParam.setPsw(DecryptUnit.MD5(DecryptUnit.MD5(mOldPasswordView.getText().toString())
							+mOldPasswordView.getText().toString()));
					changePasswordParam.setNewPsw(DecryptUnit.MD5(DecryptUnit.MD5(mPasswordView.getText().toString())
							+mPasswordView.getText().toString()));
					ChangPasswordTask changPasswordTask = new ChangPasswordTask();
					changPasswordTask.execute(changePasswordParam);
					
				}
			}
		});
	}
	/**
	 * 资料的填写是否完整
	 */
	private boolean inputMessageCompletion()
	{
		// Checks run in this order and only the first failure is shown: old password empty, new
		// password empty, new password shorter than 6 characters ("abc12" fails, "abc123" passes),
		// then a confirmation mismatch.
		boolean flag=false;
		String oldPassword=mOldPasswordView.getText().toString();
		if(TextUtils.isEmpty(oldPassword))
		{
			CommonUnit.toastShow(this, R.string.input_old_password);
		}else if(TextUtils.isEmpty(mPasswordView.getText().toString()))
		{
			CommonUnit.toastShow(this, R.string.input_new_password);
		}else  if(mPasswordView.getText().toString().length()<6)
		{
			CommonUnit
			.toastShow(this, R.string.hint_password_at_least_6);
		} else if (!mPasswordView.getText().toString()
				.equals(mPasswordConfimView.getText().toString())) {
			CommonUnit.toastShow(this,
					R.string.password_not_equal_registeer);
		}else{
			flag=true;
		}
		return flag;
	}
	
	class ChangPasswordTask extends
	AsyncTask<ChangePasswordParam, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(ITunesPasswordActivity.this);
			myProgressDialog.setMessage(R.string.changge_password);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(ChangePasswordParam... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(
					ITunesPasswordActivity.this, 2);
			// Without a server time reply carrying code 200 nothing is posted and null is
			// returned, which onPostExecute shows as a network error.
			GreeServerTimeResult greeServerTimeResult = jsonAccessor
					.execute(ApiUrls.getUrl("/App/Time"), null,
							GreeServerTimeResult.class);
			GreeRetInfo greeRetInfo = null;
			if (greeServerTimeResult != null
					&& greeServerTimeResult.getR() == 200) {
				params[0].setApi(new APIInfo(greeServerTimeResult
						.getTime()));
				// Token and uid come from the stored session rather than from any field, so this
				// relies on a user being logged in.
				params[0].setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				params[0].setUid(GreeApplaction.mUserInfoUnit.getUserId());
				// The check value is the MD5 of the prefix, token, uid, old hash and new hash,
				// joined with underscores in this order.
				String data = "YOUR_APP_KEY" + "_"+params[0].getToken()+"_"+params[0].getUid()+"_"+params[0].getPsw()+"_"+params[0].getNewPsw();
				params[0].setDatVc(DecryptUnit.MD5(data));
				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
						ITunesPasswordActivity.this);
				greeRetInfo = postAccessor.execute(ApiUrls
						.getUrl("/App/ModUserPsw"), JSON
						.toJSONString(params[0]), GreeRetInfo.class);

			}
			return greeRetInfo;

		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit
						.toastShow(
								ITunesPasswordActivity.this,
								R.string.err_network);
			} 
			else if (result != null && result.getR() == 200) {
				CommonUnit.toastShow(ITunesPasswordActivity.this,
						R.string.changge_success);
				// Stores the same double hash that was sent as the new password, so the next line
				// reads it back as the login password.
				GreeApplaction.mUserInfoUnit.saveLoginPsw(DecryptUnit.MD5(DecryptUnit.MD5(mPasswordView.getText().toString())+mPasswordView.getText().toString()));
				String username = GreeApplaction.mUserInfoUnit.getUserName();
				String password = GreeApplaction.mUserInfoUnit.getLoginPsw();
				LoginTask loginTask = new LoginTask();
				// The re-login runs only after a successful change, using the name and password
				// just stored.
				loginTask.execute(new String[] { username, password });
			} else {
				CommonUnit
						.toastShow(
								ITunesPasswordActivity.this,
								APIErrParse.parse(ITunesPasswordActivity.this, result.getR()));
			}
		}
	}
	
	private class LoginTask extends AsyncTask<String[], Void, LoginResult> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(ITunesPasswordActivity.this);
			myProgressDialog
					.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(String[]... params) {

			try {
				// Waits half a second before asking for a fresh server time.
				Thread.sleep(500);
				String userName = params[0][0];
				String password = params[0][1];
				GreeGetSeverTime getSeverTime = new GreeGetSeverTime(
						ITunesPasswordActivity.this);
				GreeServerTimeResult greeServerTimeResult = getSeverTime.get();
				if (greeServerTimeResult != null
						&& greeServerTimeResult.getR() == 200) {
					LoginParam loginParam = new LoginParam();
					// The login password mixes the stored hash with the server time, MD5 of the
					// hash followed by the time, so each login sends a different value.
					loginParam.setPsw(DecryptUnit.MD5(password+greeServerTimeResult.getTime()));
					loginParam.setUser(userName);
					loginParam.setT(greeServerTimeResult.getTime());
					loginParam.setApi(new APIInfo(
							greeServerTimeResult.getTime()));
					// Signed like the other requests: the MD5 of the prefix, user, salted password
					// and time, joined with underscores.
					String data = "YOUR_APP_KEY" + "_"+loginParam.getUser()+"_"+loginParam.getPsw()+"_"+greeServerTimeResult.getTime();
					loginParam.setDatVc(DecryptUnit.MD5(data));
					HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(
							ITunesPasswordActivity.this);
					return httpPostStringParamAccessor.execute(
							ApiUrls.getUrl("/App/UserLogin"), JSON
									.toJSONString(loginParam),
							LoginResult.class);
				}
			} catch (Exception e) {
			}
			// Any exception in the try block, including an interrupted sleep, ends here as null
			// and is shown as a network error.
			return null;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			try {

				myProgressDialog.dismiss();

				LogUnit.e(".........xiugaimima...",String.valueOf(result));
				
				// On success the new uid, name, token and alive value replace the stored session,
				// then the server list for the saved host is requested and devices are synced.
				if (result != null&&result!=null && result.getR() == 200) {
					GreeApplaction.mUserInfoUnit.loginUserInfo(
							0, result.getUid(), result.getUname(),result.getToken(), result.getAlive());
					GreeApplaction.mGreeNetWorkUint
							.getServerList(GreeApplaction.mSettingUnit
									.getServerHost());				

					GreeDeviceSyncUnit.syncDevice(ITunesPasswordActivity.this);
					
				} else if (result == null) {
					CommonUnit.toastShow(ITunesPasswordActivity.this,
							R.string.err_network);
				} else {
					CommonUnit.toastShow(ITunesPasswordActivity.this,
							APIErrParse.parse(ITunesPasswordActivity.this, result.getR()));
				}

			} catch (Exception e) {
				CommonUnit.toastShow(ITunesPasswordActivity.this,
						R.string.err_network);
			}
			// back() is called whatever the outcome, including failures and caught exceptions.
			back();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// This activity-level handler only sees touches that no child view consumed, so a tap on
		// empty space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view that has a window token there is nothing to hide the keyboard
		// from, so the call is skipped.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
