/*
 * Sets up an app gesture lock that must be drawn twice. The first pattern is kept in mLastPassword
 * and previewed on the small nine-point view. A matching second pattern is saved for the current
 * user with the lock enabled, and the screen is left. A different second pattern clears
 * everything, so the user starts over.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.view.NinePointLineView;
import com.zennora.smarthome.view.NinePointView;

public class SetAppLockActivity extends BaseActivity {
  
  private NinePointLineView mPasswordLock;
  private TextView mDrawPasswordHint;
  private NinePointView mNinePointView;
  
  private String mLastPassword;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_app_lock_layout);
    
    findView();
    setListener();
  }
  
  private void findView() {
    mDrawPasswordHint = (TextView) findViewById(R.id.draw_password_hint);
    mPasswordLock = (NinePointLineView) findViewById(R.id.password_lock);
    mNinePointView = (NinePointView) findViewById(R.id.small_nine_view);
  }
  
  private void setListener() {
    mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {
      
      @Override
      public void drawEnd(String passWord) {
        // An empty stored pattern means this draw is the first of the two.
        if(TextUtils.isEmpty(mLastPassword)) {
          mLastPassword = passWord;
          mNinePointView.setNineValue(passWord);
        } else {
          if(!mLastPassword.equals(passWord)) {
            // Resetting to null makes the next draw count as a first entry again.
            mLastPassword = null;
            mNinePointView.clearView();
            CommonUnit.toastShow(SetAppLockActivity.this, R.string.password_not_equal);
          } else {
            setLockPassword();
          }
        }
        // Runs after every draw, so the hint always reflects whether a first pattern is stored.
        initView();
      }
    });
  }
  
  private void setLockPassword() {
    // Saves the confirmed pattern together with the enabled flag under the current user id.
    GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(true, GreeApplaction.mUserInfoUnit.getUserId(), mLastPassword);
    
    back();
  }
  
  private void initView() {
    if(TextUtils.isEmpty(mLastPassword)) {
      mDrawPasswordHint.setText(R.string.draw_gestures_password);
    } else {
      mDrawPasswordHint.setText(R.string.draw_gestures_password_agin);
    }
  }

}
