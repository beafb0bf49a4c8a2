package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.view.NinePointLineView;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Lock page opened at start when the app lock is on: lets the user on to the home page only when
 * the drawn pattern matches the one SetAppLockActivity stored for the current user. A forgotten
 * pattern is replaced by a login with the password.
 */
public class AppLockActivity extends BaseActivity {

	private static final int REQUEST_LOGIN = 1;

	private NinePointLineView mPasswordLock;
	private TextView mForgetPatternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock_layout);

		findView();
		setListener();
	}

	private void findView() {
		mPasswordLock = (NinePointLineView) findViewById(R.id.password_lock);
		mForgetPatternView = (TextView) findViewById(R.id.btn_forget_pattern);
	}

	private void setListener() {
		mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {

			@Override
			public void drawEnd(String passWord) {
				String lockPassword = GreeApplaction.mUserInfoUnit.getAppLockPassword(
						String.valueOf(GreeApplaction.mUserInfoUnit.getUserId()));
				if (passWord.equals(lockPassword)) {
					// Same start as LoadingActivity gives the home page when there is no lock.
					Intent intent = new Intent(AppLockActivity.this, HomePageActivity.class);
					intent.putExtra("INTENT_ACTION", true);
					startActivity(intent);
					finish();
				} else {
					// The pad clears itself when the finger lifts.
					CommonUnit.toastShow(AppLockActivity.this, R.string.app_lock_wrong_pattern);
				}
			}
		});

		mForgetPatternView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// From the lock page, LoginActivity returns RESULT_OK and opens the home page itself.
				Intent intent = new Intent(AppLockActivity.this, LoginActivity.class);
				intent.putExtra("INTENT_ACTION", true);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// The forgotten pattern no longer applies: the lock is turned off as SettingActivity does.
			GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(false, GreeApplaction.mUserInfoUnit.getUserId(), null);
			finish();
		}
	}

}
