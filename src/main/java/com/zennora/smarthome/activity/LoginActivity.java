/*
 * Login screen that checks a user name and password, sends them through UserLoginUnit, and on
 * success saves a hashed password and opens the next screen. onCreate reads two intent flags, then
 * runs findView, setListener and initView in that order, because the listeners and the initial
 * text need the views found first. The flags choose the route after login: launched from the lock
 * page, it returns a result and opens HomePageActivity; with INTENT_JUMP set, it opens
 * DeviceConfigActivity; otherwise it opens HomePageActivity. A drop-down popup switches the
 * current server held by the application object, which also logs out the stored user and updates
 * the region label.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.ServerListAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.UserLoginUnit;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.util.EuropeTipPopup;
import com.zennora.smarthome.view.OnSingleClickListener;

public class LoginActivity extends TitleActivity{

	private TextView mRegisterView;
	private TextView mForgetPasswordView;
	private EditText mUserNameView;
	private EditText mPasswordView;
	private Button mLoginButton;
	private TextView mServerValue;
	private ImageView mIconTriangleServer;
	/**
	 * Read from the INTENT_ACTION extra. When true, a successful login also hands the user name
	 * and the LoginResult back to the caller.
	 */
	private boolean mFromLockPage;
	private UserLoginUnit mUserLoginUnit;
	private LinearLayout ll_input;
	private View vPwdCanLook;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle(R.string.login_username);
		setBackVisible();
		// Built before the listeners are attached, since the login click calls it.
		mUserLoginUnit=new UserLoginUnit(LoginActivity.this);
		mFromLockPage = getIntent().getBooleanExtra(
				"INTENT_ACTION", false);
		mFromHomePageActivity=getIntent().getBooleanExtra("INTENT_JUMP", false);
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		ll_input=(LinearLayout)findViewById(R.id.ll_input);
		vPwdCanLook=findViewById(R.id.v_pwd_look);
		mRegisterView=(TextView) findViewById(R.id.btn_register);
		mForgetPasswordView=(TextView) findViewById(R.id.btn_forget_password);
		
		mUserNameView = (EditText) findViewById(R.id.login_text);
		mPasswordView = (EditText) findViewById(R.id.password_text);
		mLoginButton = (Button) findViewById(R.id.btn_login);
		mServerValue=(TextView) findViewById(R.id.server_value);
		mIconTriangleServer=(ImageView) findViewById(R.id.icon_triangle_server);
		
	}
	private void setListener() {
		mServerValue.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				showServerWindow();
			}
		});

		mRegisterView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent=new Intent(LoginActivity.this, RegisterActivity.class);
				// Passes the home-page flag on, so the registration screen knows which path it was
				// opened from.
				if(mFromHomePageActivity){
					intent.putExtra("INTENT_HOME_LOGIN_JUMP", true);
				}
				LoginActivity.this.startActivity(intent);
				// Finishing here takes the login screen off the back stack once registration
				// opens.
				LoginActivity.this.finish();
			}
		});
		mForgetPasswordView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GetSmsCodeActivity.class);
			};
		});
		// The tag holds the show-password state as a Boolean. It must be set before the toggle
		// listener runs, because unboxing a null tag there would throw NullPointerException.
		mPasswordView.setTag(false);
		vPwdCanLook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isCanLook=(Boolean)mPasswordView.getTag();
				if(isCanLook){
					mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					vPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
					mPasswordView.setTag(false);
				}else{
					mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					vPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
					mPasswordView.setTag(true);
				}
				// Moves the cursor back to the end of the text after the input type has changed.
				String psw=mPasswordView.getText().toString();
		        if(psw!=null){
		        	mPasswordView.setSelection(psw.length());
		        }
			}
		});
		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// When the current server's distribution host equals this value, the click only
				// shows EuropeTipPopup and sends no login request.
				if (mApplication.getCurrentServer().getDisHost().equals("eu.dis.server.example")) {
					EuropeTipPopup europeTipPopup=new EuropeTipPopup(LoginActivity.this, ll_input.getRootView());
					europeTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							
						}
					});
				}else{
					final String name=mUserNameView.getText().toString();
					final String password=mPasswordView.getText().toString();
					// Checks run in order and only the first failure shows a toast. Name "ab"
					// gives the at-least-3 hint. Name "abc" with password "12345" gives the
					// at-least-6 hint. An empty password skips the length check and gives the
					// input-password hint.
					if(TextUtils.isEmpty(name))
						CommonUnit.toastShow(LoginActivity.this, R.string.input_name);
					else if(name.length()<3)
						CommonUnit.toastShow(LoginActivity.this, R.string.hint_username_at_least_3);
					else if(!TextUtils.isEmpty(password) && password.length()<6)
						CommonUnit.toastShow(LoginActivity.this, R.string.hint_password_at_least_6);
					else if(TextUtils.isEmpty(password))
						CommonUnit.toastShow(LoginActivity.this, R.string.input_password);
					else {
						// Credentials go in as a two-element array, name first, then password.
						mUserLoginUnit.loginGree(new String[]{name,password},new UserLoginUnit.LoginListener() {
							
							@Override
							public void success(LoginResult loginResult) {
								// Stores MD5(MD5(password) + password), not the typed text. The
								// plain password comes from the final local captured at click
								// time.
								String pwd=DecryptUnit.MD5(DecryptUnit.MD5(password)+password);
								GreeApplaction.mUserInfoUnit.saveLoginPsw(pwd);
								if(mFromLockPage){
									Intent intent=new Intent();
									intent.putExtra("INTENT_NAME",loginResult.getUname());
									intent.putExtra("INTENT_INDEX",loginResult);
									// The result is set before finish(), so the caller that
									// started this screen for a result receives it.
									setResult(RESULT_OK, intent);
									LoginActivity.this.startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
									LoginActivity.this.finish();
								}else {
									GreeApplaction.mSettingUnit.isAcceptPusgMessage();
									if(mFromHomePageActivity){
										LoginActivity.this.startActivity(new Intent(LoginActivity.this, DeviceConfigActivity.class));
									}else{
										Intent intent=new Intent(LoginActivity.this, HomePageActivity.class);
										LoginActivity.this.startActivity(intent);
									}
									LoginActivity.this.finish();
								}
							}
						});
					}
				}
			} 
		});
	}
	/**
	 * Set in onCreate from the INTENT_JUMP extra. When true, a successful login opens
	 * DeviceConfigActivity and registration gets INTENT_HOME_LOGIN_JUMP.
	 */
	boolean mFromHomePageActivity=false;
	private void showServerWindow() {
		View layoutMore = LayoutInflater.from(this).inflate(R.layout.pop_server_choose_layout, null);
		final PopupWindow window=new PopupWindow(layoutMore, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touching outside the focusable popup can dismiss
		// it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		
		ListView listView=(ListView)layoutMore.findViewById(R.id.lv_server);
		ServerListAdapter mServerListAdapter=new ServerListAdapter(LoginActivity.this, mApplication.mServerList);
		listView.setAdapter(mServerListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Choosing the server whose name matches the current one only closes the list.
				if(mApplication.mServerList.get(arg2).getName().equals(mApplication.getCurrentServer().getName())){
					window.dismiss();
				}else{
					if (mApplication.mServerList.get(arg2).getDisHost().equals("eu.dis.server.example")) {
						final int serverId=arg2;
						EuropeTipPopup europeTipPopup=new EuropeTipPopup(LoginActivity.this, ll_input.getRootView());
						europeTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								changeServer(mApplication.mServerList.get(serverId));
							}
						});
					}else {
						changeServer(mApplication.mServerList.get(arg2));
					}
					window.dismiss();
				}
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The triangle icon is hidden while the list is open and shown again however the
				// popup is dismissed.
				mIconTriangleServer.setVisibility(View.VISIBLE);
			}
		});
		
		mIconTriangleServer.setVisibility(View.GONE);
		window.showAsDropDown(mServerValue);
	}
	private void initServerView(){
		mServerValue.setText(mApplication.getCurrentServer().getRegion());
	}
	private void changeServer(ServerBean serverBean) {
		// Compares ids, so picking a server with the current id changes nothing. Otherwise it
		// switches the application server, clears the stored login with loginOut, and shows the
		// new region.
		if(serverBean.getId()!=mApplication.currentServer.getId()){
			mApplication.changeServer(serverBean);
			GreeApplaction.mUserInfoUnit.loginOut();
			mServerValue.setText(serverBean.getRegion());
		}
	}
	private void initView() {
		// Prefills the last used user name. An empty value leaves the field as laid out.
		String username=GreeApplaction.mUserInfoUnit.getUsedUserName();
		if(!TextUtils.isEmpty(username))
			mUserNameView.setText(username);
		initServerView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets this only for touches no child view consumed, so tapping empty space
		// hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 关闭软键盘
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view or window token there is no keyboard to hide, and the call is
		// skipped.
		if ((getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
