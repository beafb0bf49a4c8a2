/*
 * Runs the screen that sends the home Wi-Fi name and password to a new device through
 * DomesticLinkConfig, with links to help and two AP-based setup flows. Submitting saves the
 * password for that SSID, builds the link data with the server host added to the password, starts
 * the link and switches the screen into a locked, animated config mode. The shared isReceive flag
 * lets only the first success or error callback of a run act; cancelling or pausing clears it.
 * onResume fills the SSID from the current Wi-Fi and the password from the saved entry for it.
 */
package com.zennora.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.AddDevGuide2Activity;
import com.zennora.smarthome.activity.AddDeviceActivity;
import com.zennora.smarthome.activity.ApConfigActivity;
import com.zennora.smarthome.activity.HelpActivity;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.util.DomesticLinkConfig;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WavesView;

/**
 * setContentView reads act, which onCreate assigns, so act must be set before the view is built.
 */
public class AutoConfigFragment extends BaseFragment {

    private AddDeviceActivity   act;

    private View                rootView;

    private View                vPwdCanLook;

    private TextView            mServerValue;

    private ImageView           mIconTriangleServer;

    private EditText            mSsidValue;

    private EditText            mPassWord;

    private Button              mSubmitButton;

    /**
     * Created once, on first inflation, and reused by every configuration run of this fragment
     * instance.
     */
    private DomesticLinkConfig  mDomesticLinkConfig;

    /**
     * Password store keyed by SSID; newDeviceConfigWiFi writes it and checkWifi reads it back.
     */
    private SharedPreferences   mWifiSharedPreferences;

    /**
     * Set by checkWifi from the live connection, then overwritten from the SSID field on each
     * submit.
     */
    private String              mSSID;

    private WavesView           mWavesView;

    private ImageView           mConfigAnimView;

    private Animation           mScanAnim;

    private TextView            mApConfigView;

    private TextView            mApAutoConfigView;

    private TextView            mErrText;

    /**
     * The value passed to mWavesView.start when config mode begins.
     */
    private final int TIME_OUT      = 120;

    /**
     * True between intoConfigMode and existConfigMode; the submit button and the keyboard Done
     * action read it to decide between starting and cancelling.
     */
    private boolean             mInConfig           = false;

    /**
     * Cleared by the first callback, by a user cancel and by onPause, so any later callback from
     * the same run is ignored.
     */
    private boolean             isReceive           = true;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view is reused, but a View can have only one parent, so it must leave its
        // old container before it is returned again.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            // Everything in this branch runs only once per fragment instance, when no root view
            // exists yet.
            this.rootView = inflater.inflate(R.layout.device_config_layout, container, false);
            findView(rootView);
            initView();
            loadAnim();

            // Activate LinkConfig
            mDomesticLinkConfig = new DomesticLinkConfig();
            mDomesticLinkConfig.startGuide(getActivity());

            mWifiSharedPreferences = act.getSharedPreferences("shared_wifi", Context.MODE_PRIVATE);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = ((AddDeviceActivity) this.getActivity());
    }

    private void findView(View view) {
        vPwdCanLook = view.findViewById(R.id.v_pwd_look);
        mServerValue = (TextView) view.findViewById(R.id.server_value);
        mIconTriangleServer = (ImageView) view.findViewById(R.id.icon_triangle_server);
        mSsidValue = (EditText) view.findViewById(R.id.ssid_value);
        mPassWord = (EditText) view.findViewById(R.id.pass);
        mSubmitButton = (Button) view.findViewById(R.id.btn_config);
        mWavesView = (WavesView) view.findViewById(R.id.wave_view);
        mConfigAnimView = (ImageView) view.findViewById(R.id.config_anim);
        mApConfigView = (TextView) view.findViewById(R.id.btn_ap_config);
        mApAutoConfigView = (TextView) view.findViewById(R.id.btn_ap_auto_config);
        mErrText = (TextView) view.findViewById(R.id.err_text);
        // Underlines the help link text.
        mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void loadAnim() {
        mScanAnim = AnimationUtils.loadAnimation(act, R.anim.confing_anim);
        // Keeps the scan image visible while the animation runs and hides it once the animation
        // ends.
        mScanAnim.setAnimationListener(new Animation.AnimationListener() {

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
     * Locks the SSID, password and both AP setup links while a run is active, so the data being
     * sent cannot be changed mid-run.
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

    /**
     * Safe to call when no run is active; onPause and onDestroy call it unconditionally to reset
     * the screen.
     */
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
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button both starts and cancels: when a run is active, isReceive is
                // cleared before teardown so no callback from it can still close the screen or
                // show the error dialog.
                if (mInConfig) {
                    isReceive = false;
                    if (mDomesticLinkConfig != null) {
                        mDomesticLinkConfig.destroyLinkConfig();
                    }
                    existConfigMode();
                } else {
                    // A run needs an active Wi-Fi connection and a non-empty password; the SSID
                    // field may be empty.
                    if (CommonUnit.isWifiConnect(act)) {
                        String pwd = mPassWord.getText().toString();
                        if (pwd == null || "".equals(pwd)) {
                            CommonUnit.toastShow(act, R.string.input_password);
                        } else {
                            // newDeviceConfigWiFi reads mSSID, so it must be taken from the field
                            // first, and the link is set up before the UI is locked.
                            mSSID = mSsidValue.getText().toString();
                            newDeviceConfigWiFi();
                            intoConfigMode();
                        }
                    } else {
                        CommonUnit.toastShow(act, R.string.err_network_ont_wifi);
                    }
                }
            }


        });

        mErrText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(act, HelpActivity.class);
                startActivity(intent);
            }
        });

        mPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Mirrors the submit button, so pressing Done on the keyboard starts or
                    // cancels a run the same way, and the action is reported as handled.
                    if (mInConfig) {
                        isReceive = false;
                        if (mDomesticLinkConfig != null) {
                            mDomesticLinkConfig.destroyLinkConfig();
                        }
                        existConfigMode();
                    } else if (!CommonUnit.isWifiConnect(act)) {
                        CommonUnit.toastShow(act, R.string.err_network_ont_wifi);
                    } else if (TextUtils.isEmpty(mPassWord.getText().toString())) {
                        CommonUnit.toastShow(act, R.string.input_password);
                    } else {
                        mSSID = mSsidValue.getText().toString();
                        newDeviceConfigWiFi();
                        intoConfigMode();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The tag holds whether the password is shown as plain text; it starts false, matching a
        // hidden password.
        mPassWord.setTag(false);
        vPwdCanLook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between hidden and visible password input and swaps the eye icon to match.
                boolean isCanLook = (Boolean) mPassWord.getTag();
                if (isCanLook) {
                    mPassWord.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    vPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
                    mPassWord.setTag(false);
                } else {
                    mPassWord.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    vPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
                    mPassWord.setTag(true);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                String text = mPassWord.getText().toString();
                if (text != null) {
                    mPassWord.setSelection(text.length());
                }
            }
        });

        mApConfigView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(act, AddDevGuide2Activity.class);
                // Request code 121 is also used by the error dialog, which opens the same guide.
                startActivityForResult(intent, 121);
            }
        });

        mApAutoConfigView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(act, ApConfigActivity.class);
                startActivity(intent);
            }

        });

        mServerValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Shows the region of the server the application currently uses.
        mServerValue.setText(((GreeApplaction) act.getApplication()).getCurrentServer().getRegion());

    }



    // Smart service WiFi configuration

    private void newDeviceConfigWiFi() {

        // Remember the password for this SSID
        SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
        // Saved before the link starts, so checkWifi can refill this password the next time the
        // same SSID is connected.
        editor.putString(mSSID, mPassWord.getText().toString());
        editor.commit();

        // Re-arms the callback guard for the new run.
        isReceive = true;

        byte[] ssid = mSSID.getBytes();
        byte[] password = mPassWord.getText().toString().getBytes();

        String wifiPwd = mPassWord.getText().toString();
        String wifiSsid = mSsidValue.getText().toString();

        // Two password variants carry the server: for password abc and host ab.cd, wifiPwdServer1
        // is abc+ab (first two characters of the host) and wifiPwdServer2 is abc+ab.cd.
        String wifiPwdServer1 = wifiPwd + "+"
                + GreeApplaction.mSettingUnit.getServerHost().substring(0, 2);
        String wifiPwdServer2 = wifiPwd + "+" + GreeApplaction.mSettingUnit.getServerHost();

        // The SSID comes from the field text and is passed together with both password variants.
        mDomesticLinkConfig.setConfigData(wifiSsid, wifiPwdServer2, wifiPwdServer1);

        // Connection Configuration
        mDomesticLinkConfig.addConfigListener(getActivity(), new DomesticLinkConfig.LinkConfigListener() {

            // On the first success, shows a toast and then, after 4000 ms, leaves config mode and
            // calls act.back().
            public void onSuccess(int state) {

                if (isReceive) {
                    isReceive = false;
                    CommonUnit.toastShow(act, R.string.config_success_configuration);
                    // The message code 123 only ties the delayed send to this handler's own check.
                    new Handler() {
                        public void handleMessage(Message msg) {
                            if (msg.what == 123) {
                                existConfigMode();
                                act.back();
                            }
                        };
                    }.sendEmptyMessageDelayed(123, 4000);

                }
            }
            
            @Override
            public void onError(int type, String desc) {
                // On the first error, unlocks the screen and offers the AP guide through the
                // dialog.
                if (isReceive) {
                    isReceive = false;

                    existConfigMode();
                    errorDialog();
                }
            }
        });

    }

    private void errorDialog() {

        String title = getResources().getString(R.string.confirm_pls);
        String content = getResources().getString(R.string.config_fail_content);
        String ok = getResources().getString(R.string.yes);
        String cancel =  getResources().getString(R.string.cancel);

        BLAlert.showAlert(act, title, content, ok, cancel, new BLAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // Button index 0 opens the AP guide with request code 121; any other index just
                // closes the dialog.
                if (whichButton == 0) {
                    Intent intent = new Intent();
                    intent.setClass(act, AddDevGuide2Activity.class);
                    startActivityForResult(intent, 121);
                }
            }
        });

    }

    public void checkWifi() {

        WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);

        mSSID = "";

        try {
            WifiInfo info = wifi.getConnectionInfo();
            String CurSsidStr = "" + info.getSSID().toString();
            // The SSID as returned is kept when it is not in double quotes (older systems give it
            // bare). Otherwise the surrounding double quotes are stripped. Any failure leaves mSSID empty.
            if (!CurSsidStr.startsWith("\"")) {
                mSSID = CurSsidStr;
            } else {
                mSSID = "" + CurSsidStr.substring(1, CurSsidStr.length() - 1);
            }
        } catch (Exception e) {
        }

        // Without Wi-Fi or a readable SSID the fields keep whatever they showed before.
        if (!CommonUnit.isWifiConnect(act) || TextUtils.isEmpty(mSSID)) {
            return;
        }

        mSsidValue.setText(mSSID);
        // A null result (no saved password for this SSID) is passed straight to setText.
        mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));

    }

    public String getGateWay() {
        WifiManager wifiManager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // Formats the DHCP gateway, an int holding an IPv4 address with its first octet in the low
        // byte, as dotted text: 0x0101A8C0 becomes 192.168.1.1.
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any run; isReceive is cleared only when a link object exists.
        if (mDomesticLinkConfig != null) {
            mDomesticLinkConfig.destroyLinkConfig();
            isReceive = false;
        }
        existConfigMode();
    }

    @Override
    public void onDestroy() {
        // Tears the link down again on destroy, then resets the screen state.
        super.onDestroy();
        if (mDomesticLinkConfig != null) {
            mDomesticLinkConfig.destroyLinkConfig();
        }
        existConfigMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the SSID and saved password each time the screen is shown, since the Wi-Fi may
        // have changed while it was in the background.
        checkWifi();
    }
}
