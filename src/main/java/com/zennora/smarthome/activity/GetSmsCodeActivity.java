/*
 * Lets a user ask for a password-reset verification code by phone SMS or by email, then checks
 * that code before opening the password reset screen. A click on the get-again view checks the
 * field and starts SendSmsTask or SendEmailTask. Each task first fetches the server time, then
 * posts a request, and on result code 200 keeps the send result in mSmsSendResult or
 * mEmailSendResult. The confirm button needs that kept result before it runs the matching
 * authentication task, which sends the kept id with the typed code. mRegisterPhone is set to false
 * in init and never changed here, so both buttons and the field hint follow the email path.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EmailCodeParam;
import com.zennora.smarthome.net.data.EmailSendResult;
import com.zennora.smarthome.net.data.EmailSmsSendParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.PhoneSmsSendParam;
import com.zennora.smarthome.net.data.SmsSendResult;
import com.zennora.smarthome.net.data.SmsVerifyParam;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetSmsCodeActivity extends TitleActivity {

	private EditText mVerCodeView;
	private EditText mPhoneView;
	private Button mConfimButton;
	private TextView mGetAgainButton;

	private Timer mTimer;
	/**
	 * Both code-request paths run only while this is true; it starts true.
	 */
	private boolean mCanSendSms = true;
	//是否是注册手机
	private boolean mRegisterPhone;
	/**
	 * Set only when an SMS send returns code 200. The phone-path confirm refuses to run while it
	 * is null, because CodeAuthenticationTask reads its sms id.
	 */
	private SmsSendResult mSmsSendResult;
	private TextView hintText;
	
	/**
	 * Built on the main thread, so a toast from here is safe to show. SendEmailTask posts message
	 * 123 with a 10 second delay and removes it once the server time comes back with code 200. The
	 * network error toast therefore appears when that step has not succeeded within 10 seconds.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==123){
				Toast.makeText(GetSmsCodeActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
			}
		};
	} ;

	/**
	 * findView must run before setListener and initView, since both use the views it looks up.
	 * init must run before initView, because the hint depends on mRegisterPhone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_sms_code_layout);
		setTitle(R.string.forget_password);
		setBackVisible();
		findView();
		init();
		setListener();
		initView();
	}


	private void findView() {
		mVerCodeView = (EditText) findViewById(R.id.ver_code);
		mPhoneView = (EditText) findViewById(R.id.phone_num);
		mConfimButton = (Button) findViewById(R.id.btn_register);
		mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
		hintText = (TextView) findViewById(R.id.hint);

	}

	private void init() {
		mRegisterPhone = false;
	}


	private void setListener() {

		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCanSendSms) {
					// A phone number passes only if it is non-empty, exactly 11 characters long
					// and starts with "1". For example "12345678901" passes, while "22345678901"
					// or a 10-digit entry gets the format error.
					if (mRegisterPhone) {
						if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
							CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone);
						} else if (mPhoneView.getText().toString().length() != 11
								|| !mPhoneView.getText().toString().startsWith("1")) {
							CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.phone_formart_err);
						} else {
							new SendSmsTask().execute();
						}
					} else {
						//检验邮箱
						Pattern pattern = Pattern.compile("^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(mPhoneView.getText().toString());
						// An empty string would also fail the pattern, so the empty test is
						// checked first to give the "input email" message rather than the format
						// one.
						if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
							CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_email);
						} else if (!matcher.matches()) {
							CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.email_formart_err);
						} else {
							new SendEmailTask().execute();
						}
					}
				}
			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The phone path checks only that the field is non-empty and does not repeat the
				// 11-digit format check. Like the email path, it needs a prior successful send and
				// a code of exactly 6 characters.
				if (mRegisterPhone) {
				if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
					CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone);
				} else if (mSmsSendResult == null) {
					CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.please_get_phone_verifition_code);
				} else if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
					CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone_verifition_code);
				} else if (mVerCodeView.getText().toString().length() != 6) {
					CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.hint_vercode_should_be_6);
				} else {

					new CodeAuthenticationTask().execute(mVerCodeView.getText().toString());
				}
			} else {
				//验证邮箱验证码
					Pattern pattern = Pattern.compile("^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);

					Matcher matcher = pattern.matcher(mPhoneView.getText().toString());
					if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
						CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_email);
					} else if (!matcher.matches()) {
						CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.email_formart_err);
					} else if (mEmailSendResult == null) {
						CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.please_get_phone_verifition_code);
					} else if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
						CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.input_phone_verifition_code);
					} else if (mVerCodeView.getText().toString().length() != 6) {
						CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.hint_vercode_should_be_6);
					} else {
						new EmailCodeAuthenticationTask().execute(mVerCodeView.getText().toString());
					}
				}
			}
		});
	}
 /**
  * Set only by SendEmailTask on a 200 result. It is read by the email-path confirm check, by the
  * verify request and by the intent to the reset screen.
  */
 private EmailSendResult mEmailSendResult;


	private void initView() {
		if (mRegisterPhone) {
			mPhoneView.setHint(R.string.phone);
		} else {
			mPhoneView.setHint(R.string.email);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here. On ACTION_DOWN the keyboard is
		// hidden, and the event is still passed to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// If no view has focus or the focused view has no window token, there is nothing to hide,
		// so the call is skipped.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}



	/**
	 * Checks the typed email code, given as params[0], against the id from the earlier email send,
	 * and shows a progress dialog while it runs.
	 */
	class EmailCodeAuthenticationTask extends AsyncTask<String, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(String... params) {
			// The request's APIInfo is built from the server time. If that fetch returns null or a
			// code other than 200, retInfo stays null, and onPostExecute reports it as a network
			// error.
			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			GreeRetInfo retInfo = null;
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				HttpPostStringParamAccessor mHttpPostAccessor = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
				EmailCodeParam restParam = new EmailCodeParam();
				restParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				restParam.setEmailId(mEmailSendResult.getEmailId());
				restParam.setEmailVc(params[0]);
				if (GreeApplaction.DEBUG) {
					Log.i("pm", "verify code param:" + JSON.toJSONString(restParam));
				}
				retInfo = mHttpPostAccessor.execute(ApiUrls.getUrl("/App/EmailVerify"), JSON.toJSONString(restParam), GreeRetInfo.class);

			}
			return retInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (GreeApplaction.DEBUG) {
				Log.i("pm", "verify code param result:" + JSON.toJSONString(result));
			}
			// There are three outcomes: null means a network error, 200 opens the reset screen,
			// and any other code is turned into a message by APIErrParse.
			if (result == null) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				Intent intent = new Intent();
				// The reset screen receives the email id under INTENT_ACTION and the typed address
				// under INTENT_NAME.
				intent.putExtra("INTENT_ACTION", mEmailSendResult.getEmailId());
				intent.putExtra("INTENT_NAME", mPhoneView.getText().toString());
				intent.setClass(GetSmsCodeActivity.this, ForGetPasswordActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
			}
		}

	}


	/**
	 * Works the same way as EmailCodeAuthenticationTask, but posts the sms id and the typed code
	 * to /App/SmsVerify.
	 */
	class CodeAuthenticationTask extends AsyncTask<String, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(String... params) {
			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(GetSmsCodeActivity.this);
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			GreeRetInfo retInfo = null;
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				HttpPostStringParamAccessor mHttpPostAccessor = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
				SmsVerifyParam restParam = new SmsVerifyParam();
				restParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				restParam.setSmsId(mSmsSendResult.getSmsId());
				restParam.setSmsVc(params[0]);

				retInfo = mHttpPostAccessor.execute(ApiUrls.getUrl("/App/SmsVerify"), JSON.toJSONString(restParam), GreeRetInfo.class);

			}
			return retInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				Intent intent = new Intent();
				// Uses the same extra keys as the email path, so ForGetPasswordActivity gets the
				// sms id and phone number in the same slots.
				intent.putExtra("INTENT_ACTION", mSmsSendResult.getSmsId());
				intent.putExtra("INTENT_NAME", mPhoneView.getText().toString());
				intent.setClass(GetSmsCodeActivity.this, ForGetPasswordActivity.class);
				startActivity(intent);
			} else {
				CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
			}
		}

	}
/**
 * Requests a verification email for the address in the field. On success it keeps the result for
 * the confirm step.
 */
class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
			// This is the 10 second network timeout message that doInBackground cancels once the
			// server time arrives.
			handler.sendEmptyMessageDelayed(123, 10000);
		}

		@Override
		protected EmailSendResult doInBackground(Void... params) {
			// Despite its name, tel holds the email address typed into the field.
			String tel = mPhoneView.getText().toString();
			EmailSendResult emailSendResult = null;
			GreeGetSeverTime gis = new GreeGetSeverTime(GetSmsCodeActivity.this);

			GreeServerTimeResult result = gis.get();

			if (result != null && result.getR() == 200) {
				handler.removeMessages(123);
				EmailSmsSendParam smsSendParam = new EmailSmsSendParam();
				APIInfo info = new APIInfo(result.getTime());
				smsSendParam.setApi(info);
				smsSendParam.setEmail(tel);
				smsSendParam.setVender(" ");
				smsSendParam.setDatVc(DecryptUnit.MD5("YOUR_TEL_KEY" + "_" + tel));
				HttpPostStringParamAccessor access1 = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);
				if (GreeApplaction.DEBUG) {
					Log.i("pm", "get code param rest:" + JSON.toJSONString(smsSendParam));
				}
				emailSendResult = access1.execute(ApiUrls.getUrl("/App/SendVerifyEmail"), JSON.toJSONString(smsSendParam), EmailSendResult.class);
			}
			return emailSendResult;
		}

		@Override
		protected void onPostExecute(EmailSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (GreeApplaction.DEBUG) {
				Log.i("pm", "get code  result:" + JSON.toJSONString(result));
			}
			if (result == null) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.get_success);
				mEmailSendResult = result;
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(getString(R.string.receiver_sms_space_time));
				// Nothing in this class sets it back to clickable, so after one successful email
				// send no more requests can be made from this screen.
				mGetAgainButton.setClickable(false);
			} else {
				CommonUnit.toastShow(GetSmsCodeActivity.this, APIErrParse.parse(GetSmsCodeActivity.this, result.getR()));
			}
		}

	}
	/**
	 * Works the same way as SendEmailTask, but posts the phone number and its digest to
	 * /App/SendSms. It has no 10-second handler message and leaves the send view clickable.
	 */
	class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GetSmsCodeActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected SmsSendResult doInBackground(Void... params) {
			String tel = mPhoneView.getText().toString();
			SmsSendResult smsSendResult = null;
			GreeGetSeverTime gis = new GreeGetSeverTime(GetSmsCodeActivity.this);

			GreeServerTimeResult result = gis.get();

			if (result != null && result.getR() == 200) {
				PhoneSmsSendParam smsSendParam = new PhoneSmsSendParam();
				APIInfo info = new APIInfo(result.getTime());
				smsSendParam.setApi(info);
				smsSendParam.setTel(tel);
				smsSendParam.setDatVc(DecryptUnit.MD5("YOUR_TEL_KEY" + "_" + tel));
				HttpPostStringParamAccessor access1 = new HttpPostStringParamAccessor(GetSmsCodeActivity.this);

				smsSendResult = access1.execute(ApiUrls.getUrl("/App/SendSms"), JSON.toJSONString(smsSendParam), SmsSendResult.class);
			}
			return smsSendResult;
		}

		@Override
		protected void onPostExecute(SmsSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.err_network);
			} else if (result != null && result.getR() == 200) {
				CommonUnit.toastShow(GetSmsCodeActivity.this, R.string.get_success);
				// Kept so the confirm check passes and CodeAuthenticationTask can send its sms id.
				mSmsSendResult = result;
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(getString(R.string.receiver_sms_space_time));
			} else {
				CommonUnit.toastShow(GetSmsCodeActivity.this,APIErrParse.parse(GetSmsCodeActivity.this, result.getR()) );
			}
		}

	}


}
