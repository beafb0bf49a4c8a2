/*
 * Second step of account registration: the user types the 6-digit code sent to their email or
 * phone, and the code is verified on the server before the account is created. The register
 * parameters arrive as a Serializable intent extra, and mRegisterPhone decides whether the phone
 * (SMS) or email tasks run. Each network task first fetches the server time and stamps the
 * request's APIInfo with it. If that fetch fails, the task returns null and onPostExecute reports
 * a network error. A successful registration stores the login, requests the server list, syncs
 * devices, opens HomePageActivity and finishes this screen.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.EmailRegisterParam;
import com.zennora.smarthome.net.data.EmailSendResult;
import com.zennora.smarthome.net.data.EmailSmsSendParam;
import com.zennora.smarthome.net.data.EmailVerifyParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.net.data.PhoneRegisterParam;
import com.zennora.smarthome.net.data.PhoneSmsSendParam;
import com.zennora.smarthome.net.data.SmsSendResult;
import com.zennora.smarthome.net.data.SmsVerifyParam;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.Timer;

public class SmsVerificationActivity extends TitleActivity
{

    // Key used to sign requests with MD5
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private EditText mVerCodeView;
    private Button mConfimButton;
    private TextView mGetAgainButton;

    private PhoneRegisterParam mPhoneRegisterParam;
    private EmailRegisterParam mEmailRegisterParam;
    /**
     * Decides which of the two params above is read from the intent and which send and register
     * tasks the buttons start; the other param stays null, so tasks of the other kind must not
     * run.
     */
    private boolean mRegisterPhone;

    private Timer mTimer;

    /**
     * Gate for the resend link; while it is false, taps on the link are ignored.
     */
    private boolean mCanSendSms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verification_layout);
        setTitle(R.string.register_username);
        setBackVisible();
        findView();
        init();
        setListener();
        startDelayTimer();
    }

    private void findView()
    {
        mVerCodeView = (EditText) findViewById(R.id.ver_code);
        mConfimButton = (Button) findViewById(R.id.btn_register);
        mGetAgainButton = (TextView) findViewById(R.id.btn_get_agin);
    }

    private void init()
    {
        mRegisterPhone = false;
        // Both branches read the same extra key and cast it to the matching param type; an extra
        // of the other type would throw ClassCastException here.
        if (mRegisterPhone)
        { 
            mPhoneRegisterParam = (PhoneRegisterParam) getIntent().getSerializableExtra("INTENT_ACTION");
        }
        else
        {
            mEmailRegisterParam = (EmailRegisterParam) getIntent().getSerializableExtra("INTENT_ACTION");
        }
    }

    private void setListener()
    {
        mGetAgainButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mCanSendSms)
                {
                    if(mRegisterPhone)
                    {  
                        new SendSmsTask().execute();
                    }
                    else
                    {
                        new SendEmailTask().execute();
                    }
                }
            }
        });

        mConfimButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // Empty input and input not exactly 6 characters get separate hints. Only a
                // 6-character code reaches a register task; for example "12345" stops at the
                // length check.
                if(TextUtils.isEmpty(mVerCodeView.getText().toString()))
                {
                    CommonUnit.toastShow(SmsVerificationActivity.this, R.string.input_phone_verifition_code);
                }
                else if (mVerCodeView.getText().toString().length()!=6)
                {
                    CommonUnit.toastShow(SmsVerificationActivity.this, R.string.hint_vercode_should_be_6);
                }
                else
                {  
                    if(mRegisterPhone)
                    {  
                        // The typed code becomes params[0] of the register task.
                        new PhoneRegisterTask().execute(mVerCodeView.getText().toString());
                    }
                    else
                    {
                        new EmailRegisterTask().execute(mVerCodeView.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Only sets the resend label text. It is called at start and again after each successful
     * resend.
     */
    private void startDelayTimer()
    {
        mGetAgainButton.setText(R.string.receiver_sms_space_time);

    }

    /**
     * Asks the server to send the verification code again to the email address in
     * mEmailRegisterParam, showing a progress dialog meanwhile.
     */
    class SendEmailTask extends AsyncTask<Void, Void, EmailSendResult>
    {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SmsVerificationActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected EmailSendResult doInBackground(Void... params)
        {
            EmailSendResult result = null;
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(
                    SmsVerificationActivity.this);
            // The server time is fetched synchronously on this background thread; r == 200 marks
            // success, and anything else skips the send so null is returned.
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            if (greeServerTimeResult != null
                    && greeServerTimeResult.getR() == 200)
            {
                EmailSmsSendParam sendParam = new EmailSmsSendParam();
                sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                sendParam.setEmail(mEmailRegisterParam.getEmail());
                // check() runs only after the API info and email are set, so it sees the complete
                // parameter.
                sendParam.check();
                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
                        SmsVerificationActivity.this);
                // ApiUrls.getUrl builds the full URL from the path; the param is serialized with
                // fastjson and the reply is parsed into EmailSendResult.
                result = postAccessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"),
                        JSON.toJSONString(sendParam), EmailSendResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EmailSendResult result)
        {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Null means either the time fetch or the send failed. A non-200 code is turned into a
            // readable message by APIErrParse.
            if (result == null)
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        R.string.err_network);
            }
            else if (result != null && result.getR() == 200)
            {
                startDelayTimer();
            }
            else
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
            }
        }
    }

    /**
     * Verifies the emailed code and, only if that succeeds, registers the account by email,
     * returning the login result.
     */
    class EmailRegisterTask extends AsyncTask<String, Void, LoginResult>
    {

        private MyProgressDialog myProgressDialog;
        /**
         * Kept in a field so onPostExecute can tell which stage failed: null here means the time
         * fetch or verify request failed, and a non-200 value means the code was rejected.
         */
        private GreeRetInfo mVerifyResult;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(SmsVerificationActivity.this);
            myProgressDialog.show();
        }

        @Override
        protected LoginResult doInBackground(String... params)
        {
            LoginResult result = null;
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(
                    SmsVerificationActivity.this);
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            if (greeServerTimeResult != null
                    && greeServerTimeResult.getR() == 200)
            {
                HttpPostStringParamAccessor httpPostAccessor = new HttpPostStringParamAccessor(
                        SmsVerificationActivity.this);
                EmailVerifyParam emailVerifyParam = new EmailVerifyParam();
                emailVerifyParam
                        .setApi(new APIInfo(greeServerTimeResult.getTime()));
                emailVerifyParam.setEmailId(mEmailRegisterParam.getEmailId());
                emailVerifyParam.setEmailVc(params[0]);
                // First stage: post the email id and the typed code; registration is attempted
                // only when this returns r == 200.
                mVerifyResult = httpPostAccessor.execute(
                        ApiUrls.getUrl("/App/EmailVerify"),
                        JSON.toJSONString(emailVerifyParam), GreeRetInfo.class);
                if (mVerifyResult != null
                        && mVerifyResult.getR() == 200)
                {
                    // The register param is checked and then stamped with the same server time
                    // before it is posted to RegUserByEmail.
                    mEmailRegisterParam.check();
                    mEmailRegisterParam.setApi(new APIInfo(greeServerTimeResult
                            .getTime()));
                    result = httpPostAccessor
                            .execute(ApiUrls.getUrl("/App/RegUserByEmail"),
                                    JSON.toJSONString(mEmailRegisterParam),
                                    LoginResult.class);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result)
        {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null)
            {
                // With no login result, the verify stage decides the message: a network error if
                // it never answered, else its error code.
                if (mVerifyResult == null)
                {
                    CommonUnit.toastShow(SmsVerificationActivity.this,
                            R.string.err_network);
                }
                else
                {
                    CommonUnit.toastShow(SmsVerificationActivity.this,
                            APIErrParse.parse(SmsVerificationActivity.this,
                                    mVerifyResult.getR()));
                }
            }
            else if (result != null && result.getR() == 200)
            {
                // The uid, token and alive value come from the server; the user name comes from
                // the register param the user filled in.
                GreeApplaction.mUserInfoUnit.loginUserInfo(
                        0,
                        result.getUid(),
                        mEmailRegisterParam.getUname(),
                        result.getToken(),
                        result.getAlive());
                GreeApplaction.mUserInfoUnit.saveLoginPsw(mEmailRegisterParam.getPsw());
                // Fetches the server list for the configured host and then starts a device sync,
                // both before the home page opens.
                GreeApplaction.mGreeNetWorkUint.getServerList(GreeApplaction.mSettingUnit.getServerHost());
                GreeDeviceSyncUnit.syncDevice(SmsVerificationActivity.this);
                Intent intent = new Intent();
                intent.setClass(SmsVerificationActivity.this,
                        HomePageActivity.class);
                startActivity(intent);
                // Finishes so the back button from the home page does not return to code entry.
                SmsVerificationActivity.this.finish();
            }
            else
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
            }
        }
    }

    /**
     * Asks the server to send the SMS code again to the phone number in mPhoneRegisterParam.
     */
    class SendSmsTask extends AsyncTask<Void, Void, SmsSendResult>
    {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(SmsVerificationActivity.this);
            myProgressDialog.setMessage(R.string.get_phone_verifition_code);
            myProgressDialog.show();
        }

        @Override
        protected SmsSendResult doInBackground(Void... params)
        {
            SmsSendResult result = null;
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(
                    SmsVerificationActivity.this);
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            if (greeServerTimeResult != null
                    && greeServerTimeResult.getR() == 200)
            {
                PhoneSmsSendParam sendParam = new PhoneSmsSendParam();
                sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
                sendParam.setTel(mPhoneRegisterParam.getTel());
                // datVc is the MD5 of APP_SECRET, an underscore and the phone number. For tel T,
                // the hashed string is APP_SECRET followed by "_" and then T.
                sendParam.setDatVc(DecryptUnit.MD5(
                        APP_SECRET + "_" + mPhoneRegisterParam.getTel()));

                HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(
                        SmsVerificationActivity.this);
                result = postAccessor.execute(ApiUrls.getUrl("/App/SendSms"),
                        JSON.toJSONString(sendParam), SmsSendResult.class);
            }
            return result;
        }

        @Override
        protected void onPostExecute(SmsSendResult result)
        {
            super.onPostExecute(result);
            myProgressDialog.dismiss();

            if (result == null)
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        R.string.err_network);
            }
            else if (result != null && result.getR() == 200)
            {
                startDelayTimer();
            }
            else
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
            }
        }
    }

    /**
     * Phone counterpart of EmailRegisterTask: verifies the SMS code, then registers by phone and
     * returns the login result.
     */
    class PhoneRegisterTask extends AsyncTask<String, Void, LoginResult>
    {

        private MyProgressDialog myProgressDialog;
        /**
         * Same two-stage failure tracking as in EmailRegisterTask.
         */
        private GreeRetInfo mVerifyResult;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog
                    .createDialog(SmsVerificationActivity.this);
            myProgressDialog.show();
        }

        @Override
        protected LoginResult doInBackground(String... params)
        {
            LoginResult result = null;
            GreeGetSeverTime greeGetSeverTime = new GreeGetSeverTime(
                    SmsVerificationActivity.this);
            GreeServerTimeResult greeServerTimeResult = greeGetSeverTime.get();
            if (greeServerTimeResult != null
                    && greeServerTimeResult.getR() == 200)
            {
                HttpPostStringParamAccessor httpPostAccessor = new HttpPostStringParamAccessor(
                        SmsVerificationActivity.this);
                SmsVerifyParam smsVerifyParam = new SmsVerifyParam();
                smsVerifyParam
                        .setApi(new APIInfo(greeServerTimeResult.getTime()));
                smsVerifyParam.setSmsId(mPhoneRegisterParam.getSmsId());
                smsVerifyParam.setSmsVc(params[0]);

                // First stage: post the SMS id and the typed code to SmsVerify; RegUser is called
                // only when this returns r == 200.
                mVerifyResult = httpPostAccessor.execute(
                        ApiUrls.getUrl("/App/SmsVerify"),
                        JSON.toJSONString(smsVerifyParam), GreeRetInfo.class);
                if (mVerifyResult != null
                        && mVerifyResult.getR() == 200)
                {
                    // The signature joins the secret, smsId, uname, tel and psw with underscores
                    // in exactly that order. Changing the order or any field changes the MD5.
                    mPhoneRegisterParam.setDatVc(DecryptUnit.MD5(APP_SECRET + "_"
                            + mPhoneRegisterParam.getSmsId() + "_"
                            + mPhoneRegisterParam.getUname() + "_"
                            + mPhoneRegisterParam.getTel() + "_"
                            + mPhoneRegisterParam.getPsw()));
                    mPhoneRegisterParam.setApi(new APIInfo(greeServerTimeResult
                            .getTime()));
                    result = httpPostAccessor.execute(
                            ApiUrls.getUrl("/App/RegUser"),
                            JSON.toJSONString(mPhoneRegisterParam),
                            LoginResult.class);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoginResult result)
        {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            if (result == null)
            {
                // No login result: a null verify result means a network failure, otherwise the
                // verify error code is shown.
                if (mVerifyResult == null)
                {
                    CommonUnit.toastShow(SmsVerificationActivity.this,
                            R.string.err_network);
                }
                else
                {
                	CommonUnit.toastShow(SmsVerificationActivity.this,
                                    APIErrParse.parse(SmsVerificationActivity.this, mVerifyResult.getR()));

                }
            }
            else if (result != null && result.getR() == 200)
            {
                GreeApplaction.mUserInfoUnit.loginUserInfo(
                        0,
                        result.getUid(),
                        mPhoneRegisterParam.getUname(),
                        result.getToken(),
                        result.getAlive());
                GreeApplaction.mUserInfoUnit.saveLoginPsw(mPhoneRegisterParam.getPsw());
                GreeApplaction.mGreeNetWorkUint.getServerList(GreeApplaction.mSettingUnit.getServerHost());
                GreeDeviceSyncUnit.syncDevice(SmsVerificationActivity.this);
                Intent intent = new Intent();
                intent.setClass(SmsVerificationActivity.this,
                        HomePageActivity.class);
                startActivity(intent);
                SmsVerificationActivity.this.finish();
            }
            else
            {
                CommonUnit.toastShow(SmsVerificationActivity.this,
                        APIErrParse.parse(SmsVerificationActivity.this, result.getR()));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Acts only on ACTION_DOWN, so a touch on an empty area hides the keyboard once per
        // gesture; the event is still passed to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // There may be no focused view or no window token yet, and hideSoftInputFromWindow needs
        // the token. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        if (getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
