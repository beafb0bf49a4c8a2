/*
 * Shows a screen where the user picks a fan setting for an air conditioner and sends it to the
 * device. On create, the wind, quiet and turbo values are copied from the device info held in
 * GreeApplaction.mControlDevice into three fields. The buttons and the circular picker edit only
 * those fields, initView redraws buttons, dial and label from them, and initMidView redraws only
 * the label. Confirm checks the choice with GreeAcEmutualExclusionUnit and sends it through
 * GreeNewProtocolPackControlUnit; only on success are the values written back to the device info
 * before calling back().
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.CirclePickerView;
import com.zennora.smarthome.view.OnSingleClickListener;

public class GreeUzunWindSetActivity extends BaseActivity {
    private CirclePickerView mWindTouchView;
    private Button mWindBestButton;
    private Button mWindAutoButton;
    private Button mWindMuteButton;
    private Button mConfimButton;
    private Button mCancelButton;
    private TextView mCurrentStateView;
    private ManageDevice mSubDevice;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    /**
     * Speed step being edited. The label treats 0 as auto, 1 to 5 as dial steps, 6 as the value
     * the best button sets and 7 as the value the quiet button sets.
     */
    private int mWind;
    /**
     * Quiet value sent as Quiet. The quiet button sets 2, and any nonzero value makes initView and
     * initMidView show the quiet state.
     */
    private int mMute;
    /**
     * Turbo value sent as Tur. When mMute is 0, a value of 1 makes the display show the best-wind
     * state.
     */
    private int mTur;
    /**
     * Degrees of dial per speed step, so step n is drawn at n * 60 degrees.
     */
    private final float UNIT = 60;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_set_layout);
        // The cast requires the global control device to be a ManageDevice; any other type throws
        // ClassCastException here.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        // Working copies let the user change the setting without touching the device info until a
        // send succeeds.
        mWind = mGreeAcInfo.getWind();
        mMute = mGreeAcInfo.getMute();
        mTur = mGreeAcInfo.getTurWind();
        // Views must be found before listeners are attached and before initView draws them;
        // otherwise these calls hit null fields.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
        mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
        mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
        mWindMuteButton = (Button) findViewById(R.id.btn_wind_mute);
        mConfimButton = (Button) findViewById(R.id.bn_confim);
        mCancelButton = (Button) findViewById(R.id.bn_cancel);
        mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
    }

    private void setListener() {
        mWindBestButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // A second press while turbo is already on changes nothing and only redraws;
                // turning turbo on also clears quiet.
                if (mTur == 0) {
                    mTur = 1;
                    mMute = 0;
                    mWind = 6;
                }
                initView();
            }
        });

        mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Auto clears both flags and sets step 0, whatever the current state.
                mTur = 0;
                mMute = 0;
                mWind = 0;
                initView();
            }
        });

        mWindMuteButton.setOnClickListener(new OnSingleClickListener() {

            public void doOnClick(View v) {
                // As with the best button, a repeated press has no effect; choosing quiet clears
                // turbo.
                if (mMute == 0) {
                    mTur = 0;
                    mMute = 2;
                    mWind = 7;
                }
                initView();
            }
        });

        mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {

            public void onTouchUp(int lastAngle) {
                // Rounds the angle to the nearest step: the quotient is truncated, and one is
                // added when the remainder is over 30. For 150 degrees, 2.5 becomes 2 and the
                // remainder is exactly 30, so it stays 2; 151 gives 3.
                int newAngle = (int) (lastAngle / UNIT);
                if (lastAngle % 60 > 30) {
                    newAngle = newAngle + 1;
                }
                mWind = newAngle;
                // Releasing the dial clears quiet and turbo, so a dial choice always replaces
                // them, and then the whole screen is redrawn.
                mTur = 0;
                mMute = 0;
                initView();
            }

            public void onTouch(int lastAngle) {
                int newAngle = (int) (lastAngle / UNIT);
                if (lastAngle % 60 > 30) {
                    newAngle = newAngle + 1;
                }
                // While dragging, only the label is refreshed, and only when the step changes. The
                // flags are left alone, so the label keeps showing quiet or turbo until the finger
                // is lifted.
                if (newAngle != mWind) {
                    mWind = newAngle;
                    initMidView();
                }
            }
        });

        mConfimButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Nothing is sent when this check returns false.
                if (GreeAcEmutualExclusionUnit.checkDomesticAcSetWind(GreeUzunWindSetActivity.this, mGreeAcInfo,
                        mWind, mTur)) {
                    DeviceControlParam<Integer> adp = new DeviceControlParam<Integer>();
                    // If the noise setting is on, a NoiseSet entry of 0 is added first so the same
                    // command switches it off.
                    if (mGreeAcInfo.getNoiseSet() == 1) {
                        adp.getOpt().add(GreeAcFieldInfo.NoiseSet);
                        adp.getP().add(0);
                    }
                    // Each field added to getOpt is followed by its value in getP, in the same
                    // order; keep the two lists in step when adding fields.
                    adp.getOpt().add(GreeAcFieldInfo.WdSpd);
                    adp.getP().add(mWind);
                    adp.getOpt().add(GreeAcFieldInfo.Quiet);
                    adp.getP().add(mMute);
                    adp.getOpt().add(GreeAcFieldInfo.Tur);
                    adp.getP().add(mTur);
                    mGreeControlUnit.accesserDialog(mSubDevice, adp, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                        public <T> void success(T data) {
                            // The device info changes only after the control call reports success,
                            // then the screen closes.
                            mGreeAcInfo.setTurWind(mTur);
                            mGreeAcInfo.setMute(mMute);
                            mGreeAcInfo.setWind(mWind);
                            // The toast tells the user that this change switched the noise setting
                            // off.
                            if (mGreeAcInfo.getNoiseSet() == 1) {
                                mGreeAcInfo.setNoiseSet(0);
                                CommonUnit.toastShow(GreeUzunWindSetActivity.this, R.string.uzun_noise_set_closed);
                            }
                            back();
                        }

                        // On failure nothing is stored, and the screen stays open with the edited
                        // values.
                        public void fail() {
                        }
                    });
                }

            }
        });

        mCancelButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                back();
            }
        });
    }

    private void initView() {
        // Places the dial from the step, for example step 3 at 180 degrees, and resets all three
        // buttons. Step 7 is drawn at 60 rather than 420.
        if (mWind != 7) {
            mWindTouchView.setAngle((int) (mWind * UNIT));
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
            mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
        } else {
            mWindTouchView.setAngle(60);
        }

        // These checks run in sequence, and later writes replace earlier ones, so the flag checks
        // below decide the final look.
        if (mWind == 6) {
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
        } else {
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
        }

        if (mWind == 7) {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
        } else {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
        }

        // Quiet wins over turbo. Quiet puts the dial at 60 degrees and turbo puts it at 360, the
        // position of step 6.
        if (mMute != 0) {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
            mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
            mWindTouchView.setAngle(60);
        } else if (mTur == 1) {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
            mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
            mWindTouchView.setAngle(360);
        } else {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
            // Auto is highlighted only when neither flag is set and the step is 0.
            if (mWind == 0) {
                mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
            } else {
                mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
            }
        }
        // The label is refreshed last so it matches the state just drawn.
        initMidView();
    }

    private void initMidView() {
        // The label uses the same order: quiet, then turbo, then step. A step outside 0 to 7
        // leaves the previous text and icon in place.
        if (mMute != 0) {
            mCurrentStateView.setText(R.string.mute);
            mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
        } else if (mTur == 1) {
            mCurrentStateView.setText(R.string.wind_best);
            mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_high, 0, 0);
        } else {
            switch (mWind) {
            case 0:
                mCurrentStateView.setText(R.string.auto);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
                break;
            case 1:
                mCurrentStateView.setText(R.string.low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 2:
                mCurrentStateView.setText(R.string.mid_low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 3:
                mCurrentStateView.setText(R.string.mid_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 4:
                mCurrentStateView.setText(R.string.mid_high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 5:
                mCurrentStateView.setText(R.string.high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 6:
                mCurrentStateView.setText(R.string.wind_best);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_high, 0, 0);
                break;
            case 7:
                mCurrentStateView.setText(R.string.mute);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            }
        }
    }
}
