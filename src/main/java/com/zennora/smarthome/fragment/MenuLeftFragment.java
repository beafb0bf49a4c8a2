/*
 * Left-hand menu fragment that inflates its layout, wires the menu buttons and, on each resume,
 * switches between a logged-out and a logged-in look based on the shared mUserInfoUnit. The login
 * button (when logged in) and the iTunes button run GetUserInfoTask. It fetches the server time,
 * sends a signed user-info request and opens ITunesActivity with the result. A 402 reply starts
 * LoginTask, which logs in again with the stored name and password, syncs devices and then runs
 * GetUserInfoTask again. Any other login failure clears the session and offers the login screen.
 */
package com.zennora.smarthome.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.AppDataBackUpActivity;
import com.zennora.smarthome.activity.AppDataShareActivity;
import com.zennora.smarthome.activity.FeedbackActivity;
import com.zennora.smarthome.activity.HelpActivity;
import com.zennora.smarthome.activity.ITunesActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.activity.SettingActivity;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.GetUserInfoParam;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginParam;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

public class MenuLeftFragment extends BaseFragment {
	
	private TextView mUserNameView;
	/**
	 * These fields are assigned only in findView, so initView and the listeners depend on
	 * setContentView having run first.
	 */
	private Button mLoginButton,mQQLoginButton,mBackupButton,mShareButton,mSettingButton,mLoginOutButton,mITunesButton,mHelpButton,mFeedBackButton;
	private TextView mWeatherPlaceView,mWeatherTemView,mWeatherView;
	private LinearLayout mItunesLayout,mLoginOutLayout;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached by the fragment machinery,
		// not here.
		View view = inflater.inflate(R.layout.menu_left_layout, container, false);
		findView(view);
		// Must follow findView, because setListener dereferences the button fields it fills.
		setListener();
		return view;
	}
	
	private void findView(View view){
		mUserNameView = (TextView)view.findViewById(R.id.username_view);
		mLoginButton = (Button)view.findViewById(R.id.btn_login);
		mQQLoginButton = (Button)view.findViewById(R.id.btn_qq_login);
		mBackupButton = (Button)view.findViewById(R.id.btn_backup);
		mShareButton = (Button)view.findViewById(R.id.btn_share);
		mSettingButton = (Button)view.findViewById(R.id.btn_set);
		mLoginOutButton = (Button)view.findViewById(R.id.btn_login_out);
		mITunesButton = (Button)view.findViewById(R.id.btn_itunes);
		mHelpButton = (Button)view.findViewById(R.id.btn_help);
		mFeedBackButton = (Button)view.findViewById(R.id.btn_feedback);
		mWeatherPlaceView = (TextView)view.findViewById(R.id.weather_location);
		mWeatherTemView = (TextView)view.findViewById(R.id.weather_tem);
		mWeatherView = (TextView)view.findViewById(R.id.weather);
		mItunesLayout = (LinearLayout)view.findViewById(R.id.itunes_layout);
		mLoginOutLayout = (LinearLayout)view.findViewById(R.id.login_out_layout);
	}
	
	private void setListener(){
		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Counts as logged in only when the user name is non-empty and the id is positive;
				// otherwise the login screen opens instead of the user-info request.
				if(TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserName()) || GreeApplaction.mUserInfoUnit.getUserId() <= 0){
					toActivity(LoginActivity.class);
				}else{
					new GetUserInfoTask().execute();
				}
			}
		});
		mBackupButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Backup and feedback check only for a positive id, not for a user name.
				if(GreeApplaction.mUserInfoUnit.getUserId() <= 0){
					CommonUnit.toastShow(getActivity(), R.string.no_login_hint);
				}else{
					toActivity(AppDataBackUpActivity.class);
				}
			}
		});
		
		mShareButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(AppDataShareActivity.class);
			}
		});
		
		mSettingButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(SettingActivity.class);
			}
		});
		mLoginOutButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BLAlert.showAlert(getActivity(), R.string.login_out_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 logs out; any other choice leaves the session
						// untouched.
						switch (whichButton) {
						case 0:
							GreeApplaction.mUserInfoUnit.loginOut();
							// Refreshes the menu at once rather than waiting for the next
							// onResume.
							initView();
							break;
						}
					}
				});
			}
		});
		mITunesButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Same request as the login button's logged-in branch; initView shows this
				// button's layout only when logged in.
				new GetUserInfoTask().execute();
			}
		});
		
		mHelpButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(HelpActivity.class);
			}
		});
		
		mFeedBackButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(GreeApplaction.mUserInfoUnit.getUserId() <= 0){
					CommonUnit.toastShow(getActivity(), R.string.no_login_hint);
				}else{
					toActivity(FeedbackActivity.class);
				}
			}
		});
	}
	
	/**
	 * T only types the Class argument, so any activity class can be passed.
	 */
	private <T>void toActivity(Class<T> clazz){
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reading user state on each resume makes a login done in another activity show up on
		// return.
		initView();
	}

	public void initView(){
		if(TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserName()) || GreeApplaction.mUserInfoUnit.getUserId() <= 0){
			mUserNameView.setText("");
			mLoginOutLayout.setVisibility(View.GONE);
			mItunesLayout.setVisibility(View.GONE);
			// Resource id 0 clears the background, so logged out shows the "login" text without an
			// icon, and logged in shows the icon without text.
			mLoginButton.setBackgroundResource(0);
			mLoginButton.setText(R.string.login);
		}else{
			mUserNameView.setText(GreeApplaction.mUserInfoUnit.getUserName());
			mLoginOutLayout.setVisibility(View.VISIBLE);
			mItunesLayout.setVisibility(View.VISIBLE);
			mLoginButton.setBackgroundResource(R.drawable.default_icon);
			mLoginButton.setText(null);
		}
	}
	
	/**
	 * Shows a progress dialog from onPreExecute until onPostExecute closes it.
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void,GetUserInfoResult>{
		private MyProgressDialog myProgressDialog;
		
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog  =  MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.get_user_info);
			myProgressDialog.show();
		};
		
		@Override
		protected GetUserInfoResult doInBackground(Void... params) {
			GetUserInfoResult result = null;
			JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), 2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			// The user-info call is made only when the time call returns r 200; otherwise result
			// stays null and onPostExecute shows the network error toast.
			if(greeServerTimeResult != null && greeServerTimeResult.getR() == 200){
				GetUserInfoParam sendParam = new GetUserInfoParam();
				sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				sendParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				sendParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				// datVc is the MD5 of a fixed prefix, the token and the uid joined by underscores;
				// for token "abc" and uid 7 it hashes the prefix followed by "_abc_7".
				sendParam.setDatVc(DecryptUnit.MD5("API_SIGN_KEY_PLACEHOLDER" + "_" + sendParam.getToken() + "_" + sendParam.getUid()));

 				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(getActivity());

				// The parameter object goes as a JSON string built by fastjson.
				result = postAccessor.execute(ApiUrls.getUrl("/App/UserInfo"), JSON.toJSONString(sendParam), GetUserInfoResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(GetUserInfoResult result) {
			super.onPostExecute(result);
			// Dismissing before branching closes the dialog on every outcome, including null.
			myProgressDialog.dismiss();

			if (result == null) {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				Intent intent = new Intent();
				// The whole result reaches ITunesActivity as the "INTENT_ACTION" extra.
				intent.putExtra("INTENT_ACTION", result);
				intent.setClass(getActivity(), ITunesActivity.class);
				startActivity(intent);
			} else if(result.getR() == 402){//token失效跟新token
				String name = GreeApplaction.mUserInfoUnit.getUsedUserName();
				String pwd = GreeApplaction.mUserInfoUnit.getLoginPsw();
				// Re-login needs a stored name and a non-empty stored password; if either is
				// missing, nothing further happens and no message appears.
				if(name != null && !pwd.equals("")){
					String[] info = {name, pwd};
					new LoginTask().execute(info);
				}
			} else {
				// Any other code is turned into a user-facing message by APIErrParse.
				CommonUnit.toastShow(getActivity(), APIErrParse.parse(getActivity(), result.getR()));
			}
		}
	}
	/**
	 * Runs without a progress dialog; its onPreExecute only calls super.
	 */
	public class LoginTask extends AsyncTask<String[], Void, LoginResult> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected LoginResult doInBackground(String[]... params) {
			// Expects one array of exactly two entries: user name, then password.
			String userName = params[0][0];
			String password = params[0][1];
			LoginResult result = null;
			GreeGetSeverTime getSeverTime = new GreeGetSeverTime(getActivity());
			// The server time comes from GreeGetSeverTime here, not from a JSONAccessor as in
			// GetUserInfoTask.
			GreeServerTimeResult greeServerTimeResult = getSeverTime.get();
			if(greeServerTimeResult != null && greeServerTimeResult.getR() == 200){
				LoginParam loginParam = new LoginParam();
				// The password is never sent as typed. The MD5 covers the password followed
				// directly by the server time, so password "pw" with time 1000 hashes "pw1000",
				// and the value changes with each time fetched.
				loginParam.setPsw(DecryptUnit.MD5(String.valueOf(password) + greeServerTimeResult.getTime()));
				loginParam.setUser(userName);
				loginParam.setT(greeServerTimeResult.getTime());
				loginParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				// This signature covers the user, the already hashed password and the time, joined
				// after the fixed prefix with underscores.
				loginParam.setDatVc(DecryptUnit.MD5("API_SIGN_KEY_PLACEHOLDER" + "_" + loginParam.getUser() + "_" + loginParam.getPsw() + "_" + greeServerTimeResult.getTime()));
				HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(getActivity());

				result = httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/UserLogin"), JSON.toJSONString(loginParam), LoginResult.class);	
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// A failed request ends silently here, unlike GetUserInfoTask, which shows a toast.
			if (result == null) {
				// request failed: nothing to do
			} else if (result != null && result.getR() == 200) {
				// Stores the new uid, name, token and alive value, syncs devices, then retries the
				// user-info request, which shows its dialog again.
				GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(), result.getUname(), result.getToken(), result.getAlive());
				GreeDeviceSyncUnit.syncDevice(getActivity());
				new GetUserInfoTask().execute();
			} else {
				// Any non-200 login code clears the session and refreshes the menu before the
				// alert. Choosing button 0 there opens LoginActivity.
				GreeApplaction.mUserInfoUnit.loginOut();
				initView();
				BLAlert.showAlert(getActivity(), R.string.password_change, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivity(intent);
							break;
						}
					}
				});
			}
		}
	}
}
