/*
 * Registers a new account by email, validating the form first and then posting the request from a
 * background task. onCreate looks up the views, sets the mode and listeners, then fills hints and
 * the region label; the register button runs the checks and starts EmailRegisterTask. The task
 * fetches the server time, builds an EmailRegisterParam with a hashed password and an MD5 check
 * code, and posts it. On success it stores the login, refreshes the server list, syncs devices and
 * opens the next screen. A region popup can switch servers, which logs the current user out.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.ServerListAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EmailRegisterParam;
import com.zennora.smarthome.net.data.EmailVerifyParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleActivity {

	// view
	private EditText mPhoneNumView; // 手机号/邮箱
	private EditText mUserNameView;
	private EditText mPasswordView;
	private EditText mPasswordConfimView;
	private Button mRegisterButton;
	private TextView mLoginTextView;
	private TextView mServerValueView; // 服務地區
	private ImageView mIconTriangleServerView;

	/**
	 * Only init() assigns this, always to false, so the email hint and checkEmail path are the
	 * ones taken.
	 */
	private boolean mRegisterPhone; // true为手机注册 false为邮箱注册
	/**
	 * Read from the settings when the instance is constructed, before onCreate runs.
	 */
	private int mServerType = GreeApplaction.mSettingUnit.getServerType();
	/**
	 * Written by the background task and read again in onPostExecute for the user name and hashed
	 * password.
	 */
	private EmailRegisterParam registerParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setTitle(R.string.register_username);
		setBackVisible();
		// findView must run before setListener and initView, which dereference the view fields.
		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mPhoneNumView = (EditText) findViewById(R.id.phone_num);
		mUserNameView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
		mLoginTextView = (TextView) findViewById(R.id.btn_login_username);
		mServerValueView = (TextView) findViewById(R.id.server_value);
		mIconTriangleServerView = (ImageView) findViewById(R.id.icon_triangle_server);
	}

	private void init() {
		mRegisterPhone = false;
	}

	private void setListener() {
		mLoginTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				back();
			}
		});
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Only one of checkPhone or checkEmail runs; because of &&, checkOther runs only
				// if it passes, so each tap shows at most one error toast.
				boolean _temp;
				if (mRegisterPhone) {
					_temp = checkPhone();
				} else {
					_temp = checkEmail();
				}
				if (_temp && checkOther()) {
					String password = mPasswordView.getText().toString();

					new EmailRegisterTask().execute();
				}
			}
		});
		mServerValueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showServerWindow();
			}
		});
	}

	private void initView() {
		if (mRegisterPhone) {
			mPhoneNumView.setHint(R.string.phone);
		} else {
			mPhoneNumView.setHint(R.string.email);
		}
		initServerView();

	}

	private void initServerView() {
		mServerValueView.setText(mApplication.getCurrentServer().getRegion());
	}

	/**
	 * Only the length and first character are tested: an 11-character entry starting with "1"
	 * passes, while a 10-character one or one starting with "2" shows the format error.
	 */
	private boolean checkPhone() {

		boolean _temp = false;
		String phoneNum = mPhoneNumView.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			CommonUnit.toastShow(this, R.string.input_phone);
		} else if (phoneNum.length() == 11 && phoneNum.startsWith("1")) {
			_temp = true;
		} else {
			CommonUnit.toastShow(this, R.string.phone_formart_err);
		}
		return _temp;
	}

	private boolean checkEmail() {

		boolean _temp = false;
		String email = mPhoneNumView.getText().toString();
		if (TextUtils.isEmpty(email)) {
			CommonUnit.toastShow(this, R.string.input_email);
		} else {
			// The local part may hold letters, digits, dots, underscores and hyphens; after @ the
			// domain needs a label followed by at least one dot-prefixed label, so a domain with
			// no dot fails.
			Pattern pattern = Pattern
					.compile(
							"^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$",
							Pattern.CASE_INSENSITIVE);
			Matcher m = pattern.matcher(email);
			if (!m.matches()) {
				CommonUnit.toastShow(this, R.string.email_formart_err);
			} else {
				_temp = true;
			}
		}
		return _temp;
	}

	/**
	 * Checks run in order and the first failure shows its toast: a name needs at least 3
	 * characters, and a password at least 6, so "abcde" fails; the confirmation must match
	 * exactly.
	 */
	private boolean checkOther() {
		boolean _temp = false;
		if (TextUtils.isEmpty(mUserNameView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_name);
		} else if (mUserNameView.getText().toString().length() < 3) {
			CommonUnit.toastShow(this, R.string.hint_username_at_least_3);
		} else if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_password);
		} else if (mPasswordView.getText().toString().length() < 6) {
			CommonUnit.toastShow(this, R.string.hint_password_at_least_6);
		} else if (!mPasswordView.getText().toString()
				.equals(mPasswordConfimView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.password_not_equal_registeer);
		} else {
			_temp = true;
		}
		return _temp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			closeInputMethod();
			break;
		}

		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus
		// or the focused view has no token.
		if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
			return;
		} else {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showServerWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_server_choose_layout, null);
		// The final true makes the popup focusable, so it can take the back key and outside
		// touches.
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); // 注意宽高设置
		ColorDrawable dw = new ColorDrawable(000000);
		window.setBackgroundDrawable(dw); // 设置背景

		ListView lv_menu = (ListView) view.findViewById(R.id.lv_server);
		ServerListAdapter adapter = new ServerListAdapter(this,
				mApplication.mServerList);

		lv_menu.setAdapter(adapter);

		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mApplication.mServerList, the same list handed to the
				// adapter, so rows and servers line up.
				changeServer(mApplication.mServerList.get(position));
				window.dismiss();
			}
		});

		// Restoring the triangle in the dismiss listener covers every way the popup closes, not
		// just an item click.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mIconTriangleServerView.setVisibility(View.VISIBLE);
			}
		});
		mIconTriangleServerView.setVisibility(View.GONE);
		window.showAsDropDown(mServerValueView);
	}

	private void changeServer(ServerBean serverBean) {
		// Picking the region that is already current changes nothing; any other choice switches
		// the server, logs the user out and updates the label.
		if (serverBean.getId() != mApplication.currentServer.getId()) {
			mApplication.changeServer(serverBean);
			GreeApplaction.mUserInfoUnit.loginOut();
			mServerValueView.setText(serverBean.getRegion());
		}
	}

	/**
	 * Shows a progress dialog on the UI thread, does the network work in doInBackground, and
	 * dismisses the dialog in onPostExecute.
	 */
	class EmailRegisterTask extends AsyncTask<Void, Void, LoginResult> {

		private MyProgressDialog myProgressDialog;
		private GreeRetInfo mVerifyResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RegisterActivity.this);
			myProgressDialog.setMessage(R.string.registering);
			myProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {

			HttpPostStringParamAccessor httpPostAccessor = null;
			LoginResult registerData = null;
			registerParam = new EmailRegisterParam();

			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(RegisterActivity.this);
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			// If the server time cannot be fetched or its code is not 200, no request is sent and
			// null is returned, which onPostExecute reports as a network error.
			if (greeServerTimeResult != null
					&& greeServerTimeResult.getR() == 200) {
				httpPostAccessor = new HttpPostStringParamAccessor(RegisterActivity.this);
				EmailVerifyParam verifyParam = new EmailVerifyParam();

				// The API block is built from the server's time rather than the device clock.
				registerParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				long emailId = 99999;
				registerParam.setEmailId(emailId);
				String email = mPhoneNumView.getText().toString();
				registerParam.setEmail(email);
				String uname = mUserNameView.getText().toString();
				registerParam.setUname(uname);
				String password = mPasswordView.getText().toString();
				// psw = MD5(MD5(password) + password)
				String psw = DecryptUnit.MD5(DecryptUnit.MD5(password)
						+ password);
				registerParam.setPsw(psw);
				// 校验码: MD5(appSecret_emailId_uname_email_psw)
				String datVc = "APP_SECRET_PLACEHOLDER" + "_" + emailId + "_"
						+ uname + "_" + email + "_" + psw;
				datVc = DecryptUnit.MD5(datVc);
				registerParam.setDatVc(datVc);

				if (GreeApplaction.DEBUG) {
					Log.i("pm",
							"register param:" + JSON.toJSONString(registerParam));
				}

				// FastJSON serialises the parameter object into the request body and maps the
				// response onto LoginResult.
				registerData = httpPostAccessor.execute(
						ApiUrls.getUrl("/App/RegUserByEmail"),
						JSON.toJSONString(registerParam), LoginResult.class);
			}

			return registerData;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The extra chooses the next screen: true leads to DeviceConfigActivity, otherwise
			// HomePageActivity.
			boolean isFromHomePage = getIntent().getBooleanExtra(
					"INTENT_HOME_LOGIN_JUMP", false);
			if (GreeApplaction.DEBUG) {
				Log.i("pm",
						"register param result:" + JSON.toJSONString(result));
			}
			if (result == null) {
				CommonUnit.toastShow(RegisterActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				// The uid, token and alive value come from the response, while the user name comes
				// from the parameter the task built.
				GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(),
						registerParam.getUname(), result.getToken(),
						result.getAlive());
				GreeApplaction.mUserInfoUnit.saveLoginPsw(registerParam.getPsw());
				GreeApplaction.mGreeNetWorkUint.getServerList(GreeApplaction.mSettingUnit
						.getServerHost());
				GreeDeviceSyncUnit.syncDevice(RegisterActivity.this);
				Intent intent = new Intent();
				if (isFromHomePage) {
					intent.setClass(RegisterActivity.this, DeviceConfigActivity.class);
				} else {
					intent.setClass(RegisterActivity.this, HomePageActivity.class);
				}
				startActivity(intent);
				// Finishing removes this screen, so back does not return to the registration form.
				RegisterActivity.this.finish();
			} else {
				// Any other response code is turned into a message by APIErrParse.
				CommonUnit.toastShow(RegisterActivity.this, APIErrParse.parse(
						RegisterActivity.this, result.getR()));
			}
		}
	}
}
