/*
 * Runs a two-stage account deletion screen: the user first ticks at least one reason, then enters
 * the password and confirms, after which a background task fetches the server time and posts a
 * signed deletion request. The submit button drives both stages through commitAction, which reads
 * the reason panel's visibility to tell which stage is showing, and hideTip moves from the reason
 * stage to the password stage. The user name comes from the launching intent, while the reasons,
 * suggestion text and password are read from the views when deletion starts. On success the user
 * is logged out and the home page is opened.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.DeleteAccountBean;
import com.zennora.smarthome.net.data.DeleteResultBean;
import com.zennora.smarthome.net.data.GetUserInfoResult;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;

import java.io.Serializable;

/**
 * The fields hold views looked up once in findView; every listener and stage check reads them.
 */
public class DeleteAccountActivity extends TitleActivity {
    private EditText etPaw, etReason;
    private Button btnSubmit;
    private View vTipLayout;
    private View rlInputPwd;
    private CheckBox cbSecurity,cbExtra,cbTroubles, cbOthers;
    private TextView tvSecurity,tvExtra,tvTroubles, tvOthers;
    private CheckBox pwdLook;//密码显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        setTitle(R.string.GR_Delete_Account);
        setBackVisible();
        // findView must run before setListener, because the listeners are attached to the fields
        // it fills.
        findView();
        setListener();
    }

    private void findView() {
        etPaw = findViewById(R.id.et_pwd);
        etReason = findViewById(R.id.et_reason);
        btnSubmit = findViewById(R.id.btn_commit);
        vTipLayout = findViewById(R.id.ll_tip_layout);
        rlInputPwd = findViewById(R.id.rl_input_pwd);
        cbSecurity = findViewById(R.id.cb_security);
        tvSecurity =  findViewById(R.id.tv_security);
        cbExtra =  findViewById(R.id.cb_extra);
        tvExtra = findViewById(R.id.tv_extra);
        cbTroubles =  findViewById(R.id.cb_troubles);
        tvTroubles = findViewById(R.id.tv_troubles);
        cbOthers = findViewById(R.id.cb_others);
        tvOthers = findViewById(R.id.tv_others);
        pwdLook = findViewById(R.id.cb_pwd_look);
    }

    private void setListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitAction();
            }
        });
        pwdLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                if(isChecked){
                    etPaw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    etPaw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so after switching between visible
                // and masked password the cursor is put back at the end of any typed text.
                String pswstr = etPaw.getText().toString();
                if(!TextUtils.isEmpty(pswstr)){
                    etPaw.setSelection(pswstr.length());
                }
            }
        });
        // Tapping a reason's label toggles its checkbox, so the label and the box act as one tap
        // target.
        tvExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbExtra.setChecked(!cbExtra.isChecked());
            }
        });
        tvOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbOthers.setChecked(!cbOthers.isChecked());
            }
        });
        tvSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSecurity.setChecked(!cbSecurity.isChecked());
            }
        });
        tvTroubles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbTroubles.setChecked(!cbTroubles.isChecked());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * The stage is inferred from the reason panel. When it is GONE, the password stage is showing,
     * and a password that is empty after trimming blocks the confirm dialog. Otherwise the click
     * acts as the reason stage's Next.
     */
    private void commitAction() {
        if (isHideTip()) {
            if (TextUtils.isEmpty(etPaw.getText().toString().trim())) {
                showT(R.string.hint_please_enter_password);
            } else {
                showConfirm();
            }
        } else {
            nextAction();
        }
    }

    private void nextAction() {
        // At least one of the four reason boxes must be ticked before the screen moves on; text in
        // the suggestion field alone does not count.
        if (!isCheckReason()) {
            showT(R.string.GR_Warning_Delete_Account_Cause);
        } else {
            hideTip();
        }
    }

    private void showConfirm() {
        BLAlert.showAlert(this, R.string.GR_Delete_Account_text0, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Only button index 0 starts deletion; any other index just closes the alert.
                switch (whichButton) {
                    case 0: {// 确定
                        deleteAction();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * If the intent has no INTENT_ACTION extra, the user name stays an empty string and is still
     * sent to the server.
     */
    public void deleteAction() {
        Intent intent = getIntent();
        String userName = "";
        if (intent != null) {
            Serializable serializableExtra = intent.getSerializableExtra("INTENT_ACTION");
            if (null != serializableExtra) {
                // The cast assumes the extra is a GetUserInfoResult; any other serializable type
                // under this key throws ClassCastException.
                GetUserInfoResult getUserInfo = (GetUserInfoResult) serializableExtra;
                userName = getUserInfo.getUname();
            }
        }
        String pwd = etPaw.getText().toString().trim();
        // The argument order (user name, password, combined reason) matches strings[0], strings[1]
        // and strings[2] in doInBackground.
        new DeleteAccoutTask().execute(userName, pwd, getReason() + getSuggestions());
    }

    private void showT(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void showTip() {
        vTipLayout.setVisibility(View.VISIBLE);
        btnSubmit.setText(R.string.next);
        rlInputPwd.setVisibility(View.GONE);
    }

    public void hideTip() {
        vTipLayout.setVisibility(View.GONE);
        btnSubmit.setText(R.string.submit);
        rlInputPwd.setVisibility(View.VISIBLE);
    }

    /**
     * Ticked reasons are appended in a fixed order (troubles, extra, others, security), each
     * followed by a newline, whatever order they were ticked in. With troubles and security ticked
     * and the suggestion "slow", deleteAction sends "<troubles label>\n<security label>\nslow".
     */
    public String getReason() {
        StringBuilder sb = new StringBuilder();
        if (cbTroubles.isChecked()) {
            sb.append(tvTroubles.getText().toString().trim() + "\n");
        }
        if (cbExtra.isChecked()) {
            sb.append(tvExtra.getText().toString().trim() + "\n");
        }
        if (cbOthers.isChecked()) {
            sb.append(tvOthers.getText().toString().trim() + "\n");
        }
        if (cbSecurity.isChecked()) {
            sb.append(tvSecurity.getText().toString().trim() + "\n");
        }

        return sb.toString();
    }

    public String getSuggestions() {
        return etReason.getText().toString().trim();
    }

    public boolean isCheckReason() {
        return cbTroubles.isChecked() || cbExtra.isChecked() || cbOthers.isChecked() || cbSecurity.isChecked();
    }

    /**
     * True means the password stage is showing; this visibility is the only stage state the screen
     * keeps.
     */
    public boolean isHideTip() {
        return vTipLayout.getVisibility() == View.GONE;
    }

    /**
     * The task takes the user name, password and reason text, and returns the server's result, or
     * null if either network call yields nothing.
     */
    private class DeleteAccoutTask extends AsyncTask<String, Void, DeleteResultBean> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on each run and dismissed in onPostExecute, which runs after
            // doInBackground returns, including when it returns null.
            myProgressDialog = MyProgressDialog.createDialog(DeleteAccountActivity.this);
            myProgressDialog.setMessage(R.string.submitting);
            myProgressDialog.show();
        }

        @Override
        protected DeleteResultBean doInBackground(String... strings) {
            DeleteResultBean deleteResultBean = null;
            JSONAccessor jsonAccessor = new JSONAccessor(DeleteAccountActivity.this, 2);
            // The server time is fetched first because it salts the password hash and signs the
            // request. If the call returns nothing or r is not 200, no deletion request is sent
            // and null is returned.
            GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
            if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
                HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(DeleteAccountActivity.this);
                String time = greeServerTimeResult.getTime();
                String psw = strings[1];
                DeleteAccountBean deleteAccountBean = new DeleteAccountBean();
                deleteAccountBean.setUser(strings[0]);
                deleteAccountBean.setReason(strings[2]);
                deleteAccountBean.setApi(new APIInfo(time));
                // password hash salted with the server time
                String pss = DecryptUnit.MD5(DecryptUnit.MD5(DecryptUnit.MD5(psw) + psw) + time);
                deleteAccountBean.setPsw(pss);
                deleteAccountBean.setT(time);
                // The check value is an MD5 over a fixed prefix joined by underscores with the
                // user name, the salted hash and the time, binding the three into one digest.
                deleteAccountBean.setDatVc(DecryptUnit.MD5("YOUR_CANCEL_ACCOUNT_KEY_" + deleteAccountBean.getUser() + "_" + pss + "_" + time));
                // The bean is serialized with fastjson and posted as a string body, and the
                // response is parsed into DeleteResultBean.
                deleteResultBean = httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/CancelAccount"), JSON.toJSONString(deleteAccountBean), DeleteResultBean.class);
            }
            return deleteResultBean;
        }

        @Override
        protected void onPostExecute(DeleteResultBean deleteResultBean) {
            super.onPostExecute(deleteResultBean);
            myProgressDialog.dismiss();
            // A null result covers both a failed time fetch and a failed post, so both show the
            // same network error.
            if (deleteResultBean == null) {
                CommonUnit.toastShow(DeleteAccountActivity.this, R.string.err_network);
            } else {
                // Deletion counts as done only when both r and suc are 200; any other pair of
                // codes shows the failure toast.
                if (deleteResultBean != null && deleteResultBean.getR() == 200 && deleteResultBean.getSuc() == 200) {
                    CommonUnit.toastShow(DeleteAccountActivity.this, R.string.GR_Delete_Account_Success);
                    // The local session is cleared before the home page is started.
                    GreeApplaction.mUserInfoUnit.loginOut();
                    Intent intent = new Intent(DeleteAccountActivity.this, HomePageActivity.class);
                    startActivity(intent);
                } else {
                    CommonUnit.toastShow(DeleteAccountActivity.this, R.string.GR_Delete_Account_Failed);
                }
            }
        }
    }
}
