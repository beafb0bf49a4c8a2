/*
 * Lets a user bind a phone number or change an email address by first requesting a verification
 * code and then submitting it, handing the updated user info back to the calling screen. Two
 * intent extras supply the user info and a mode flag, and that flag picks the title, hint,
 * validation rules and endpoints. The "get again" control runs SendSmsTask or SendEmailTask, which
 * fetch the server time, post a send request and keep the successful result in an activity field.
 * The confirm button validates input, requires that stored result, and runs UpdateUserInfoTask,
 * which posts the code with the stored id and closes the screen on success. One EditText holds
 * either the phone number or the email, depending on the mode.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EmailSendResult;
import com.zennora.smarthome.net.data.EmailSmsSendParam;
import com.zennora.smarthome.net.data.EmailVerifyParam;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.PhoneSmsSendParam;
import com.zennora.smarthome.net.data.SmsSendResult;
import com.zennora.smarthome.net.data.SmsVerifyParam;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ITunesPhoneActivity extends TitleActivity {
	private EditText mPhoneView, mVerCodeView;
	private Button mConfimButton;
	private TextView mGetAgainButton;
	/**
	 * User info passed in under "INTENT_ACTION"; it is used to reject an unchanged email, then
	 * updated and sent back as the activity result after a successful verification.
	 */
	private GetUserInfoResult mGetUserInfoResult;
	/**
	 * True selects phone mode and false selects email mode; read once from "INTENT_TYPE" and
	 * consulted by every click handler and task.
	 */
	private boolean mRegisterPhone;
	/**
	 * Set only by a successful SMS send; confirm refuses to run without it, and its sms id is sent
	 * with the code.
	 */
	private SmsSendResult mSmsSendResult;
	/**
	 * Email counterpart of mSmsSendResult; set only by a successful send, and its email id is sent
	 * during verification.
	 */
	private EmailSendResult mEmailSendResult;
	private Timer mTimer;
	private boolean mCanSendSms = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itunes_phone_layout);
		// Views must be looked up before setListener and initView, which dereference them.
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
	}

	private void init() {
		setBackVisible();
		mGetUserInfoResult = (GetUserInfoResult) (getIntent().getSerializableExtra("INTENT_ACTION"));
		// Unboxed directly, so the launching intent must supply this extra; a missing value would
		// throw here.
		mRegisterPhone = (Boolean) (getIntent().getSerializableExtra("INTENT_TYPE"));
		if (mRegisterPhone) {
			setTitle(R.string.phone);
		} else {
			setTitle(R.string.change_email);
		}
	}

	private void setListener() {
		mGetAgainButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mCanSendSms){
					if (mRegisterPhone) {
						if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
							CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone);
						} else if (!(mPhoneView.getText().toString().length() == 11 && mPhoneView.getText().toString().startsWith("1"))) {
							CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.phone_formart_err);
						} else {
							new SendSmsTask().execute();
						}
					} else {
						
						String getEmail = mPhoneView.getText().toString().trim();
						Pattern pattern = Pattern.compile("^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(getEmail);
						if (TextUtils.isEmpty(getEmail)) {
							CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_email);
						}else if(getEmail.equals(mGetUserInfoResult.getEmail())){
							CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.same_email);
						} 
						 else if (!matcher.matches()) {
							CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.email_formart_err);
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
				if (mRegisterPhone) {
					if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone);
						return;
					}
					// A code can only be checked against a prior send, because verification needs
					// the stored sms id.
					if (mSmsSendResult == null) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.please_get_phone_verifition_code);
						return;
					}
					if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone_verifition_code);
						return;
					}
					// The code must be exactly six characters; shorter or longer input never
					// reaches the server.
					if(mVerCodeView.getText().toString().length()!=6){
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.hint_vercode_should_be_6);
						return;
					}
				} else {
					// Unlike the send path, this branch does not compare against the current
					// email; it checks format before requiring a sent code.
					Pattern pattern = Pattern.compile("^[\\.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(mPhoneView.getText().toString().trim());
					if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_email);
						return;
					}
					
					if (!matcher.matches()) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.email_formart_err);
						return;
					}
					if (mEmailSendResult == null) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.please_get_phone_verifition_code);
						return;
					}
					if (TextUtils.isEmpty(mVerCodeView.getText().toString())) {
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.input_phone_verifition_code);
						return;
					}
					if(mVerCodeView.getText().toString().length()!=6){
						CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.hint_vercode_should_be_6);
						return;
					}
				}
				// The raw field text is captured at click time; in email mode it is trimmed later,
				// when the result is stored.
				new UpdateUserInfoTask(mPhoneView.getText().toString(), mVerCodeView.getText().toString()).execute();
			}
		});
	}

	private void initView() {
		if (mRegisterPhone) {
			mPhoneView.setHint(R.string.phone);
		} else {
			mPhoneView.setHint(R.string.email);
		}
	}

	class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected SmsSendResult doInBackground(Void... params) {
			String tel = mPhoneView.getText().toString();
			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(ITunesPhoneActivity.this);
			// The server time is fetched first and goes into APIInfo; if that fetch fails or does
			// not return 200, no SMS request is made and null is returned.
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			SmsSendResult result=null;
			if (null != greeServerTimeResult && greeServerTimeResult.getR()==200) {
				PhoneSmsSendParam smsSendParam = new PhoneSmsSendParam();
				smsSendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				smsSendParam.setTel(tel);
				// The check value is an MD5 of a fixed prefix plus the exact tel string sent, so
				// both must use the same untrimmed text.
				smsSendParam.setDatVc(DecryptUnit.MD5("APP_SECRET_PLACEHOLDER_" + tel));
				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
				result = postAccessor.execute(ApiUrls.getUrl("/App/SendSms"), JSON.toJSONString(smsSendParam), SmsSendResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SmsSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Null covers both a failed time fetch and a failed post; any other non-200 code is
			// turned into a message by APIErrParse.
			if (null == result) {
				CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
			} else if (null != result && result.getR() == 200) {
				CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.get_success);
				// Storing the result enables confirm; the resend control then shows the wait text
				// and stops accepting clicks until verification fails.
				mSmsSendResult = result;
				mGetAgainButton.setText(R.string.receiver_sms_space_time);
				mGetAgainButton.setClickable(false);
			} else {
				CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
			}
		}

	}
	class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult> {
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}

		@Override
		protected EmailSendResult doInBackground(Void... params) {
			// Trimmed here to match the validation and the value the check hash covers.
			String email = mPhoneView.getText().toString().trim();
			GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(ITunesPhoneActivity.this);
			GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
			EmailSendResult result=null;
			if (null != greeServerTimeResult && greeServerTimeResult.getR()==200) {
				EmailSmsSendParam smsSendParam = new EmailSmsSendParam();
				smsSendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
				smsSendParam.setEmail(email);
				smsSendParam.setDatVc(DecryptUnit.MD5("APP_SECRET_PLACEHOLDER_" + email));
				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
				result = postAccessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"), JSON.toJSONString(smsSendParam), EmailSendResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(EmailSendResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (null == result) {
				CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
			} else if (null != result && result.getR() == 200) {
				CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.get_success);
				mEmailSendResult = result;
				mGetAgainButton.setText(R.string.receiver_sms_space_time);
				mGetAgainButton.setClickable(false);
			} else {
				CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
			}
		}

	}
	class UpdateUserInfoTask extends AsyncTask<Void, Void, GreeRetInfo> {
		private MyProgressDialog myProgressDialog;
		private GreeRetInfo mVerifyResult;
		private String mTextValue;
		private String mVerCodeValue;
		/**
		 * Captures the field values when confirm is pressed, so later edits to the fields do not
		 * change what is stored on success.
		 */
		public UpdateUserInfoTask(String textValue, String verCodeValue) {
			super();
			this.mTextValue = textValue;
			this.mVerCodeValue = verCodeValue;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(ITunesPhoneActivity.this);
			myProgressDialog.setMessage(R.string.submitting);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(Void... params) {
			GreeRetInfo greeRetInfo = null;
			JSONAccessor jsonAccessor = new JSONAccessor(ITunesPhoneActivity.this, 2);
			// Server time comes from "/App/Time" through JSONAccessor here rather than through
			// GreeGetSeverTime; a failure leaves the result null.
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if (null != greeServerTimeResult && greeServerTimeResult.getR()==200) {
				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(ITunesPhoneActivity.this);
				if (mRegisterPhone) {
					SmsVerifyParam smsVerifyParam = new SmsVerifyParam();
					smsVerifyParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
					// Non-null at this point because the confirm handler returns early when no SMS
					// has been sent.
					smsVerifyParam.setSmsId(mSmsSendResult.getSmsId());
					smsVerifyParam.setSmsVc(mVerCodeValue);
					mVerifyResult = postAccessor.execute(ApiUrls.getUrl("/App/SmsVerify"), JSON.toJSONString(smsVerifyParam), GreeRetInfo.class);
				} else {
					EmailVerifyParam emailVerifyParam = new EmailVerifyParam();
					emailVerifyParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
					emailVerifyParam.setEmailId(mEmailSendResult.getEmailId());
					emailVerifyParam.setEmailVc(mVerCodeValue);
					emailVerifyParam.setEmail(mPhoneView.getText().toString().trim());
					// Email verification also carries the signed-in user's token and uid from
					// GreeApplaction.mUserInfoUnit, which the phone request does not.
					emailVerifyParam.setToken(GreeApplaction.mUserInfoUnit.getUserToken());
					emailVerifyParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					if(GreeApplaction.DEBUG){
						// the request carries the user token, so only the email is logged
						Log.i("pm","bind param:"+mPhoneView.getText().toString());
					}
					mVerifyResult = postAccessor.execute(ApiUrls.getUrl("/App/EmailAccountVerify"), JSON.toJSONString(emailVerifyParam), GreeRetInfo.class);
				}	
				// Stays null if the post fails, which onPostExecute reports as a network error.
				greeRetInfo = mVerifyResult;
			}
			return greeRetInfo;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if(GreeApplaction.DEBUG){
				Log.i("pm","bind param:"+JSON.toJSONString(result));
			}
			// On null or an error code, the resend control gets back its original label and
			// clickability so the user can request a fresh code.
			if (null == result) {
				CommonUnit.toastShow(ITunesPhoneActivity.this, R.string.err_network);
				mGetAgainButton.setText(R.string.get_phone_verifition_code);
				mGetAgainButton.setClickable(true);
			} else if (null != result && result.getR() == 200) {
				Intent intent = new Intent();
				if (mRegisterPhone) {
					// Only the mode's own field on the passed-in object is updated; email mode
					// stores the trimmed value.
					mGetUserInfoResult.setTel(mTextValue);
				} else {
					mGetUserInfoResult.setEmail(mTextValue.trim());
				}
				intent.putExtra("INTENT_ACTION", mGetUserInfoResult);
				// The result is set before back() so that the caller receives the updated info
				// when this screen closes.
				ITunesPhoneActivity.this.setResult(RESULT_OK, intent);
				ITunesPhoneActivity.this.back();
				
			} else {
				CommonUnit.toastShow(ITunesPhoneActivity.this, APIErrParse.parse(ITunesPhoneActivity.this, result.getR()));
				mGetAgainButton.setText(R.string.get_phone_verifition_code);
				mGetAgainButton.setClickable(true);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the screen background, one that no child view consumes, hides the soft
		// keyboard on ACTION_DOWN, and the event is still passed to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can return null when no view has focus, so both it and its window token
		// are checked before hiding the keyboard.
		if (null != getCurrentFocus() && null!=getCurrentFocus().getWindowToken()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
