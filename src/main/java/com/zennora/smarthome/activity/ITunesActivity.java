/*
 * Shows the signed-in user's account settings from a GetUserInfoResult passed in under the
 * "INTENT_ACTION" extra, and routes to the screens that edit it. initView fills in the user name,
 * phone or email, QQ binding state and current server region, and it runs again after each
 * returning result. Tapping the phone field opens the phone screen for a result, and a successful
 * result replaces the held user info. Unbinding QQ runs UpdateUserInfoTask, which fetches the
 * server time, signs and posts the change, and on success updates the local copy and refreshes the
 * views.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.UserLoginUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EditUserInfoParam;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * 设置中心
 */
public class ITunesActivity extends TitleActivity {

	private TextView mPhoneView, mQQView;
	private TextView mUserNameView, serverTv;
	private Button mChangePswButton, mDeleteAccountButton;
	private boolean mRegisterPhone;
	private GetUserInfoResult mGetUserInfoResult;
	private LinearLayout mQQBoundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itunes_layout);
		setTitle(R.string.itunes);
		setBackVisible();
		// The views and every launched screen read from this object, so the starting intent is
		// expected to carry it.
		mGetUserInfoResult = (GetUserInfoResult) this.getIntent()
				.getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}

	private void findView() {

		mUserNameView = (TextView) findViewById(R.id.username);
		mPhoneView = (TextView) findViewById(R.id.phone_num);
		mQQView = (TextView) findViewById(R.id.qq_user);

		mQQBoundLayout = (LinearLayout) findViewById(R.id.btn_qq_bound_layout);

		mChangePswButton = (Button) findViewById(R.id.bnt_change_psw);
		mDeleteAccountButton = (Button) findViewById(R.id.bnt_delete_account);
	}

	private void setListener() {

		mPhoneView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ITunesActivity.this, ITunesPhoneActivity.class);
				intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
				// Tells the phone screen whether the shown value is a phone number (true) or an
				// email address (false), as decided in initView; request code 5 is matched in
				// onActivityResult.
				intent.putExtra("INTENT_TYPE", mRegisterPhone);
				startActivityForResult(intent, 5);
			}
		});

		mChangePswButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ITunesActivity.this,
						ITunesPasswordActivity.class);
				intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
				startActivity(intent);
			}
		});

		mDeleteAccountButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				Intent intent = new Intent();
				intent.setClass(ITunesActivity.this,
						DeleteAccountActivity.class);
				intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
				startActivity(intent);
			}
		});

		mQQBoundLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// An empty open id means no QQ account is bound, so the tap starts binding;
				// otherwise it asks for confirmation before unbinding.
				if (TextUtils.isEmpty(mGetUserInfoResult.getQqOpenId())) {
					qqAuth();
				} else {
					BLAlert.showAlert(ITunesActivity.this,
							R.string.unbound_qq_hint,
							new BLAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {

									// Only button 0 unbinds; the two empty strings clear both the
									// nickname and the open id on the server.
									if (whichButton == 0) {
										UpdateUserInfoTask updateUserInfoTask = new UpdateUserInfoTask();
										updateUserInfoTask.execute("", "");
									}
								}

							});

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only an OK result for request 5 replaces the user info, but initView still runs for any
		// result, including a cancelled one.
		if (arg0 == 5 && arg1 == RESULT_OK) {
			mGetUserInfoResult = (GetUserInfoResult) arg2
					.getSerializableExtra("INTENT_ACTION");
		}
		initView();
	}

	private void qqAuth() {

		// The instance is not kept; this method only hands the activity to the UserLoginUnit
		// constructor.
		new UserLoginUnit(ITunesActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {

		// The server label is looked up here rather than in findView, so it is found again on
		// every refresh.
		serverTv = (TextView) findViewById(R.id.tv_server_info);
		initServerView();
		mUserNameView.setText(mGetUserInfoResult.getUname());
		// A non-empty phone number wins over the email; for a user with both, only the phone is
		// shown and mRegisterPhone becomes true.
		if (!TextUtils.isEmpty(mGetUserInfoResult.getTel())) {
			mPhoneView.setText(mGetUserInfoResult.getTel());
			mRegisterPhone = true;
		} else {
			mPhoneView.setText(mGetUserInfoResult.getEmail());
			mRegisterPhone = false;
		}

		// After a successful unbind the open id is empty, so this falls back to the unbound label.
		if (!TextUtils.isEmpty(mGetUserInfoResult.getQqOpenId())) {

			mQQView.setText(mGetUserInfoResult.getNickName());
		} else {
			mQQView.setText(R.string.qq_bound);
		}

	}

	private void initServerView() {
		String server = getResources().getString(R.string.uzun_server) + " : ";
		server += mApplication.getCurrentServer().getRegion();

		serverTv.setText(server);
	}

	class UpdateUserInfoTask extends
			AsyncTask<String, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;
		private String nickName,openId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(ITunesActivity.this);
			myProgressDialog.setMessage(R.string.submitting);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(String... params) {
			// Kept so that onPostExecute can copy the same values into the local user info once
			// the server accepts them.
			nickName=params[0];
			openId=params[1];
			JSONAccessor jsonAccessor = new JSONAccessor(ITunesActivity.this,
					2);
			// A fresh server time is fetched first and fed into APIInfo; if the request fails or
			// its code is not 200, no update is sent and null is returned.
			GreeServerTimeResult greeServerTimeResult = jsonAccessor
					.execute(ApiUrls.getUrl("/App/Time"), null,
							GreeServerTimeResult.class);
			GreeRetInfo greeRetInfo = null;
			if (greeServerTimeResult != null
					&& greeServerTimeResult.getR() == 200) {
				EditUserInfoParam greeAPIParam = new EditUserInfoParam();
				greeAPIParam
						.setApi(new APIInfo(greeServerTimeResult.getTime()));
				greeAPIParam.setNickName(params[0]);
				greeAPIParam.setQqOpenId(params[1]);
				greeAPIParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
				greeAPIParam.setTel(mGetUserInfoResult.getTel());
				greeAPIParam.setUid(mGetUserInfoResult.getUid());
				// The check value is the MD5 of these fields joined with underscores in this fixed
				// order: the prefix, token, uid, tel, email and open id, so changing a field or
				// the order changes the hash.
				String data = "YOUR_APP_KEY" + "_"
						+ GreeApplaction.mUserInfoUnit.getUserToken() + "_"
						+ greeAPIParam.getUid() + "_" + greeAPIParam.getTel() + "_"
						+ greeAPIParam.getEmail() + "_"
						+ greeAPIParam.getQqOpenId();
				greeAPIParam.setDatVc(DecryptUnit.MD5(data));

				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
						ITunesActivity.this);
				greeRetInfo = postAccessor.execute(
						ApiUrls.getUrl("/App/ModUser"),
						JSON.toJSONString(greeAPIParam), GreeRetInfo.class);

			}
			return greeRetInfo;

		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Null covers both a failed time request and a failed post, so both show the network
			// error.
			if (result == null) {
				CommonUnit
						.toastShow(
								ITunesActivity.this,
								R.string.err_network);
			} else if (result != null && result.getR() == 200) {

				mGetUserInfoResult.setNickName(nickName);
				mGetUserInfoResult.setQqOpenId(openId);
				initView();

			} else {
				// Any other result code is turned into a message by APIErrParse, and the local
				// user info is left unchanged.
				CommonUnit.toastShow(ITunesActivity.this,
						APIErrParse.parse(ITunesActivity.this, result.getR()));
			}
		}
	}


}
