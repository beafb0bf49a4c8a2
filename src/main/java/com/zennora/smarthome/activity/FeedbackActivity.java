/*
 * Sends the user's feedback text to the server in a background task. The task first fetches the
 * server time from /App/Time, then builds a FeedbackParam from that time and the stored user's
 * token, id and name, adds an MD5 check value, and posts it as JSON to /App/Feedback. A progress
 * dialog covers the whole request. The post-execute step shows a network error, a success message
 * followed by closing the screen, or a message that APIErrParse picks from the result code.
 */
package com.zennora.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.zennora.smarthome.net.data.APIErrParse;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.FeedbackParam;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends TitleActivity {

	private EditText mContentView;
	private Button mSubmitButton;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		setTitle(R.string.feedback);
		setBackVisible();
		findView();
		setListener();
	}
	
	private void findView() {
		mContentView = (EditText) findViewById(R.id.feedback_content);
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				String content = mContentView.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// Empty text never starts a task; non-empty text is passed as the task's only
					// parameter, read back as params[0].
					new UpdateFeebBackTask().execute(content);
				} else {
					CommonUnit.toastShow(FeedbackActivity.this, R.string.input_feedback_content);
				}
			}
		});
	}

	private class UpdateFeebBackTask extends AsyncTask<String, Void, GreeRetInfo> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(FeedbackActivity.this);
			myProgressDialog.setMessage(R.string.submitting);
			myProgressDialog.show();
		}

		@Override
		protected GreeRetInfo doInBackground(String... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(
					FeedbackActivity.this,
					2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(
					ApiUrls.getUrl("/App/Time"), null,
					GreeServerTimeResult.class);
			// If the time request fails, returns null or gives a code other than 200, the task
			// returns null, which onPostExecute reports as a network error.
			if (greeServerTimeResult != null && greeServerTimeResult.getR() == 200) {
				HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(FeedbackActivity.this);
				FeedbackParam param = new FeedbackParam();
				// The request is stamped with the server's time rather than the device clock.
				param.setApi(new APIInfo(greeServerTimeResult.getTime()));
				param.setNote(params[0]);
				param.setToken(GreeApplaction.mUserInfoUnit.getUserToken());				
				param.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				param.setUserName(GreeApplaction.mUserInfoUnit.getUserName());
				// The check string joins a fixed prefix, token, uid, email and tel with
				// underscores; email and tel are not set in this method, so they contribute
				// whatever FeedbackParam already holds.
				String infoString = "API_SECRET_PLACEHOLDER" + "_" + param.getToken() +  
				"_" + param.getUid() + "_" + param.getEmail() + "_" + param.getTel();
				// The MD5 of that string is sent as datVc alongside the fields it was built from.
				param.setDatVc(DecryptUnit.MD5(infoString));
				return httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/Feedback"), JSON.toJSONString(param), GreeRetInfo.class);
			} else 
				return null;
		}

		@Override
		protected void onPostExecute(GreeRetInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed first so that it closes on every outcome.
			myProgressDialog.dismiss();
			if (result == null) {
				CommonUnit.toastShow(FeedbackActivity.this, R.string.err_network);
			} else {
				// Only code 200 counts as success, and only success closes the screen through
				// back().
				if (result != null && result.getR() == 200) {
					CommonUnit.toastShow(FeedbackActivity.this, R.string.submit_success);
					back();
				} else {
					// For any other code the screen stays open so the user can retry.
					CommonUnit.toastShow(FeedbackActivity.this,
							APIErrParse.parse(FeedbackActivity.this, result.getR()));
				}
			}
		}
	}

}
