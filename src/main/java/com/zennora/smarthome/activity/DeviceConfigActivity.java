/*
 * Walks the user through sending home Wi-Fi credentials to a new device. It fills in the network
 * name and a remembered password from the current connection. On submit it stores the password,
 * hands the credentials to a DomesticLinkConfig and runs a wave and scan animation. The mInConfig
 * state and the isReceive flag are shared by the submit paths, the link-config callbacks and the
 * lifecycle methods, so only the first success or error is acted on and stopping or pausing
 * cancels the run. A failure offers a guided fallback screen, and a result code of 121 from that
 * screen closes this one too.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talveren.net.lib.data.ServerBean;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.ServerListAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.util.DomesticLinkConfig;
import com.zennora.smarthome.util.DomesticLinkConfig.LinkConfigListener;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.BLAlert.OnAlertSelectId;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WavesView;

public class DeviceConfigActivity extends TitleActivity {
    /**
     * Maps each Wi-Fi name to the last password submitted for it; written in newDeviceConfigWiFi
     * and read back in checkWifi.
     */
    private SharedPreferences mWifiSharedPreferences;
    private TextView mServerValue;
    private ImageView mIconTriangleServer;
    private EditText mSsidValue, mPassWord;
    private Button mSubmitButton;
    private WavesView mWavesView;
    private ImageView mConfigAnimView;
    private Animation mScanAnim;
    private TextView mApConfigView, mApAutoConfigView;

    private TextView mErrText;
    private View vPwdCanLook;
    

    private int mServerType = GreeApplaction.mSettingUnit.getServerType();
    /**
     * True while a configuration run is in progress; it decides whether the submit button and the
     * keyboard Done action start a run or stop one.
     */
    private boolean mInConfig = false;
    /**
     * Gates the link-config callbacks. It is set true when a run starts and cleared by the first
     * callback, by a manual stop or by onPause, so late or repeated results are ignored.
     */
    private boolean isReceive = true;
    

    /**
     * Passed to the wave view when a run starts.
     */
    private final int TIME_OUT = 120;
    /**
     * Network name of the current run, and also the key under which its password is saved.
     */
    private String mSSID;
    private DomesticLinkConfig mDomesticLinkConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_config_layout);
        setTitle(R.string.config);
        setBackVisible();
        mDomesticLinkConfig = new DomesticLinkConfig();
        // The link config object lives for the whole activity and is torn down in onPause and
        // onDestroy.
        mDomesticLinkConfig.startGuide(this);
        mWifiSharedPreferences = getSharedPreferences("shared_wifi",
                MODE_PRIVATE);
        // The animation listener only touches mConfigAnimView while the animation runs, so loading
        // it before findView works.
        loadAnim();
        findView();
        initView();
    }

    private void findView() {
    	vPwdCanLook = findViewById(R.id.v_pwd_look);
        mServerValue = (TextView) findViewById(R.id.server_value);
        mIconTriangleServer = (ImageView) findViewById(R.id.icon_triangle_server);
        mSsidValue = (EditText) findViewById(R.id.ssid_value);
        mPassWord = (EditText) findViewById(R.id.pass);
        mSubmitButton = (Button) findViewById(R.id.btn_config);
        mWavesView = (WavesView) findViewById(R.id.wave_view);
        mConfigAnimView = (ImageView) findViewById(R.id.config_anim);
        mApConfigView = (TextView) findViewById(R.id.btn_ap_config);
        mApAutoConfigView = (TextView) findViewById(R.id.btn_ap_auto_config);
        mErrText = (TextView) findViewById(R.id.err_text);
        mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线  
    }

    private void loadAnim() {
        mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
        // Keeps the scan image visible while the animation plays or repeats, and hides it once it
        // ends.
        mScanAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mConfigAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mConfigAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mConfigAnimView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Starts the visual feedback and locks the inputs and the alternative config entries so the
     * credentials cannot change mid-run. existConfigMode undoes each step and is also called when
     * no run is active, from onPause and onDestroy.
     */
    private void intoConfigMode() {
        mWavesView.start(TIME_OUT);
        mConfigAnimView.startAnimation(mScanAnim);
        mInConfig = true;
        mSsidValue.setEnabled(false);
        mPassWord.setEnabled(false);
        mApConfigView.setEnabled(false);
        mApAutoConfigView.setEnabled(false);
    }

    private void existConfigMode() {
        mWavesView.stop();
        mConfigAnimView.clearAnimation();
        mInConfig = false;
        mSsidValue.setEnabled(true);
        mPassWord.setEnabled(true);
        mApConfigView.setEnabled(true);
        mApAutoConfigView.setEnabled(true);
    }

    

    private void initView() {

        // Manual setup replaces this screen instead of stacking on top of it.
        setRightButtonOnClick(R.string.manual, new OnSingleClickListener() {
			public void doOnClick(View v) {
				startActivity(new Intent(DeviceConfigActivity.this,AddDevGuide2Activity.class));
				finish();
			}

		});
        mSubmitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pressing the button during a run cancels it; isReceive is cleared first so any
                // callback that still arrives is ignored.
                if (mInConfig) {
                    isReceive = false;
                    if (mDomesticLinkConfig != null) {
                        mDomesticLinkConfig.destroyLinkConfig();
                    }
                    existConfigMode();
                    
                } else {
                    // A run needs Wi-Fi and a non-empty password; if either is missing, a toast is
                    // shown and the screen stays idle.
                    if (!CommonUnit.isWifiConnect(DeviceConfigActivity.this)) {
                        CommonUnit.toastShow(DeviceConfigActivity.this,
                                R.string.err_network_ont_wifi);
                        return;
                    }
                    String pwd = mPassWord.getText().toString();
                    if (pwd == null || "".equals(pwd)) {
                        CommonUnit.toastShow(DeviceConfigActivity.this,
                                R.string.input_password);
                        return;
                    }
                    closeInputMethod();
                    mSSID = mSsidValue.getText().toString();
                    // Credentials are handed over before the animation starts.
                    newDeviceConfigWiFi();

                    intoConfigMode();
                }

            }
        });

        mErrText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				 Intent intent = new Intent();
	        	    intent.setClass(DeviceConfigActivity.this, HelpActivity.class);
	        	    startActivity(intent);
				
			}
		});
        
        mPassWord.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int arg1,
                    KeyEvent arg2) {

                // Done on the password keyboard repeats the submit checks. During a run, Done only
                // resets the UI through existConfigMode and leaves the link config and isReceive
                // as they are.
                if (arg1 == EditorInfo.IME_ACTION_DONE) {
                    closeInputMethod();
                    if (mInConfig) {
                        existConfigMode();
                    } else {
                        if (!CommonUnit.isWifiConnect(DeviceConfigActivity.this)) {
                            CommonUnit.toastShow(DeviceConfigActivity.this,
                                    R.string.err_network_ont_wifi);
                            return true;
                        }
                        String pwd = mPassWord.getText().toString();
                        if (pwd == null || "".equals(pwd)) {
                            CommonUnit.toastShow(DeviceConfigActivity.this,
                                    R.string.input_password);
                            return true;
                        }
                        closeInputMethod();
                        mSSID = mSsidValue.getText().toString();
                        newDeviceConfigWiFi();

                        intoConfigMode();
                    }
                    // Returning true consumes the Done action; any other action falls through to
                    // the default handling.
                    return true;

                }
                return false;
            }
        });
        
        // The tag records whether the password is shown. It must already be a Boolean before the
        // first click, because the listener unboxes it.
        mPassWord.setTag(false);
        vPwdCanLook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// First click: the tag is false, so the field switches to visible-password and the
				// tag becomes true; the next click hides the password again.
				boolean isCanLook = (Boolean) mPassWord.getTag();
				if(isCanLook){
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					vPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
					mPassWord.setTag(false);
				}else{
					mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					vPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
					mPassWord.setTag(true);
				}
				
				// Moves the cursor back to the end of the text after the input type changes.
				String text = mPassWord.getText().toString();
				if(text != null){
					mPassWord.setSelection(text.length());
				}
				
			}
		});

        mApConfigView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceConfigActivity.this, AddDevGuide2Activity.class);
				// Request code 121 is matched in onActivityResult, where a result code of 121 from
				// this guide closes this screen as well.
				startActivityForResult(intent, 121);
			}
		});
        
        mApAutoConfigView.setOnClickListener(new OnSingleClickListener() {
        	
        	@Override
        	public void doOnClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(DeviceConfigActivity.this, ApConfigActivity.class);
        		startActivity(intent);
        	}
        });

        mServerValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
    }

    private void newDeviceConfigWiFi() {
        // Saves the password under the network name and re-arms isReceive so the new run's first
        // callback is handled.
        Editor editor = mWifiSharedPreferences.edit();
        editor.putString(mSSID, mPassWord.getText().toString());
        editor.commit();
        isReceive = true;
        String wifiSSid = mSSID;
        byte[] SSidByte = mSSID.getBytes();
        byte[] wifiPwdByte = mPassWord.getText().toString().getBytes();
        String mWifiPwd = mPassWord.getText().toString();

        // The network name that is sent is read again from the input field.
        wifiSSid = mSsidValue.getText().toString();

        // Two strings are built from the password and the server host. Example: password "abc123"
        // with host "ab-cd" gives shortPwd "abc123+ab" and a full string "abc123+ab-cd".
        String shortPwd = mWifiPwd + "+"
                + GreeApplaction.mSettingUnit.getServerHost().substring(0, 2);
      	mWifiPwd = mWifiPwd + "+" + GreeApplaction.mSettingUnit.getServerHost();
    
        mDomesticLinkConfig.setConfigData(wifiSSid, mWifiPwd, shortPwd);
        // A new listener is registered on each run; both callbacks check isReceive, so only the
        // first outcome is handled.
        mDomesticLinkConfig.addConfigListener(this,
                new LinkConfigListener() {

                    @Override
                    public void onSuccess(int type) {

                        if(isReceive){
                            isReceive = false;
                            CommonUnit.toastShow(DeviceConfigActivity.this, R.string.config_success_configuration);
                            // On success, the screen waits 4000 ms after the toast, then resets
                            // the UI and goes back.
                            Handler mHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 123) {
                                       existConfigMode();
                                       back();
                                    }
                                };
                            };
                            
                            mHandler.sendEmptyMessageDelayed(123, 4000);
                        }
                        
                    }

                    @Override
                    public void onError(int type, String shouldShow) {
                    	// On error, the UI is reset at once and the user is offered the guided
                    	// fallback.
                    	if(isReceive){
                    		isReceive = false;
                    		existConfigMode();
                    		errorDialog();
                    	}
                    }
                });
    }    
    
    private void errorDialog(){
    	String title = getResources().getString(R.string.confirm_pls);
    	String message = getResources().getString(R.string.config_fail_content);
    	String positiveButton = getResources().getString(R.string.yes);
    	String negativeButton = getResources().getString(R.string.cancel);
    	
    	BLAlert.showAlert(this, title, message, positiveButton, negativeButton, new OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				// Button index 0 is the positive choice; it opens the same guide with request code
				// 121 as the AP config entry does.
				if(whichButton == 0){
					Intent intent = new Intent();
	        		intent.setClass(DeviceConfigActivity.this, AddDevGuide2Activity.class);
	        		startActivityForResult(intent, 121);
				}
			}
		});
    }
    

    /**
     * Shows the server list as a drop-down under the server label. Picking an entry switches the
     * server. The triangle icon is hidden while the list is open and restored on dismiss.
     */
    private void showServerWindow() {

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_server_choose_layout, null);
        final PopupWindow window = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView = (ListView) contentView.findViewById(R.id.lv_server);
        ServerListAdapter adapter = new ServerListAdapter(this,
                mApplication.mServerList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                changeServer(mApplication.mServerList.get(arg2));
                window.dismiss();
            }
        });

        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mIconTriangleServer.setVisibility(View.VISIBLE);
            }
        });

        mIconTriangleServer.setVisibility(View.GONE);
        window.showAsDropDown(mServerValue);

    }

    private void initServerView() {
        // Shows the region of the current server; called on each resume.
        mServerValue.setText(mApplication.getCurrentServer().getRegion());
    }

    private void changeServer(ServerBean server) {

        // Choosing the server already in use does nothing; choosing a different one switches the
        // server, logs the user out and updates the label.
        if (server.getId() != mApplication.currentServer.getId()) {
            mApplication.changeServer(server);
            // 退出登陆
            GreeApplaction.mUserInfoUnit.loginOut();
            mServerValue.setText(server.getRegion());
        }
    }

    /**
     * 检查网络是否为wifi,并得到连接的wifi网络名称
     */
    public void checkWifi() {
        WifiManager wifi = (WifiManager) this
                .getSystemService(Context.WIFI_SERVICE);

        // Cleared first, so a failed lookup leaves it empty and the input fields are not filled.
        mSSID = "";
        try {
            WifiInfo info = wifi.getConnectionInfo();
            String CurSsidStr = info.getSSID().toString();

            // The SSID as returned is kept when it is not in double quotes (older systems give it
            // bare). Otherwise the surrounding double quotes are stripped.
            if (!CurSsidStr.startsWith("\"")) {
                mSSID = CurSsidStr;
            } else {
                // Example: a quoted name "Home" comes back as Home without the quotes.
                CurSsidStr = CurSsidStr.substring(1, CurSsidStr.length() - 1);
                mSSID = CurSsidStr;
            }
        } catch (Exception e) {
        }

        // Fields are only filled when Wi-Fi is connected and a name was found; the password saved
        // for that network, if any, goes into the password field.
        if (CommonUnit.isWifiConnect(this) && !TextUtils.isEmpty(mSSID)) {
            mSsidValue.setText(mSSID);
            mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));
        }
    }

    public String getGateWay() {
        // Returns the DHCP gateway as a dotted IPv4 string, formatted from the int address by
        // Formatter.formatIpAddress.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the keyboard; the event is still passed on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is only hidden when a focused view has a window token.
        if (this.getCurrentFocus() != null
                && this.getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the run and makes any later callback a no-op, so a result is
        // not acted on while the screen is hidden.
        if (mDomesticLinkConfig != null) {
            mDomesticLinkConfig.destroyLinkConfig();
            isReceive = false;
        }
        existConfigMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDomesticLinkConfig != null) {
        	mDomesticLinkConfig.destroyLinkConfig();
        }
        existConfigMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the network name and remembered password on each resume, so a Wi-Fi change
        // made while away is picked up.
        checkWifi();
        initServerView();

    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Only the guide started with request code 121 that returns result code 121 closes this
    	// screen; any other result leaves it open.
    	if(requestCode == 121 && resultCode == 121){
    		back();
    	}
    }
    

}
