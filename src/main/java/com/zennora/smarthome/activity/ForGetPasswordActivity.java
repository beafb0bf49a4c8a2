/*
 * The submit button checks the new password locally (not empty, at least six characters, same as
 * the confirmation), hashes it and runs ResetPasswordTask. The task fetches the server time,
 * builds a ForgetPasswordParam from that time, the account from INTENT_NAME, the verify id from
 * INTENT_ACTION and the hashed password, adds an MD5 check field over those values and posts it as
 * JSON to /App/ResetPsw. The reply leads to a network error toast, a return to the login screen,
 * or the server's error text.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.ForgetPasswordParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Last step of the forgotten-password path: sets a new password for the account whose e-mail or
 * SMS code GetSmsCodeActivity verified. Extras: INTENT_ACTION (long) the emailId / smsId of the
 * verified code, INTENT_NAME the e-mail address or phone number.
 */
public class ForGetPasswordActivity extends TitleActivity {

	private TextView mAccountView;
	private EditText mPasswordView, mPasswordConfimView;
	private Button mSubmitButton;

	/**
	 * Defaults to 0 when the extra is absent; the value is only passed on to the server.
	 */
	private long mVerifyId;
	private String mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		setTitle(R.string.forget_password);
		setBackVisible();
		mVerifyId = getIntent().getLongExtra("INTENT_ACTION", 0);
		mUserName = getIntent().getStringExtra("INTENT_NAME");
		findView();
		setListener();
		mAccountView.setText(getString(R.string.forget_password_account, mUserName));
	}

	private void findView() {
		mAccountView = (TextView) findViewById(R.id.account);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				String password = mPasswordView.getText().toString();
				// The checks run in order, so only the first failed rule is shown, and the hash is
				// taken only after all three pass.
				if (TextUtils.isEmpty(password)) {
					CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.input_new_password);
				} else if (password.length() < 6) {
					CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.hint_password_at_least_6);
				} else if (!password.equals(mPasswordConfimView.getText().toString())) {
					CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.password_not_equal_registeer);
				} else {
					// Hashed the way the login stores the password.
					new ResetPasswordTask().execute(DecryptUnit.MD5(DecryptUnit.MD5(password) + password));
				}
			}
		});
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and the network work in
	 * doInBackground; params[0] is the already hashed password.
	 */
	class ResetPasswordTask extends AsyncTask<String, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ForGetPasswordActivity.this);
			myProgressDialog.setMessage(R.string.submitting);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(String... params) {
			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(ForGetPasswordActivity.this);
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			GreeRetInfo retInfo = null;
			// Without a server time whose r is 200 no request is made and null is returned, which
			// onPostExecute reports as a network error.
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				ForgetPasswordParam restParam = new ForgetPasswordParam();
				restParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				restParam.setUser(mUserName);
				restParam.setVerifyId(mVerifyId);
				restParam.setNewPsw(params[0]);
				// The check string joins a fixed key, the user, the verify id and the hashed
				// password with underscores in that order, and its MD5 goes into datVc; changing
				// the order or the separator changes the digest.
				String data = "YOUR_APP_KEY" + "_" + restParam.getUser() + "_" + restParam.getVerifyId() + "_" + restParam.getNewPsw();
				restParam.setDatVc(DecryptUnit.MD5(data));
				HttpPostStringParamAccessor mHttpPostAccessor = new HttpPostStringParamAccessor(ForGetPasswordActivity.this);
				// The blocking POST is why this runs in doInBackground; its GreeRetInfo goes to
				// onPostExecute, where null counts as a network failure.
				retInfo = mHttpPostAccessor.execute(ApiUrls.getUrl("/App/ResetPsw"), JSON.toJSONString(restParam), GreeRetInfo.class);
			}
			return retInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch, so it closes on failure as well as on
			// success.
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.err_network);
			} else if (result.getR() == 200) {
				CommonUnit.toastShow(ForGetPasswordActivity.this, R.string.changge_success);
				// Back to the login screen the path started from, closing the code screen too.
				Intent intent = new Intent(ForGetPasswordActivity.this, LoginActivity.class);
				// CLEAR_TOP finishes every screen above an existing LoginActivity in the task, and
				// SINGLE_TOP reuses that instance instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				// Any other r is turned into a message by APIErrParse.
				CommonUnit.toastShow(ForGetPasswordActivity.this, APIErrParse.parse(ForGetPasswordActivity.this, result.getR()));
			}
		}
	}

}
