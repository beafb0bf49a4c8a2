/*
 * Sets the device's noise option: an on/off switch plus a cyclic wheel of values. Whether the mode
 * is cooling decides the wheel's range and whether the cool or heat noise field is read and
 * written. init reads the controlled device, chooses the range and builds the wheel adapter.
 * initView moves the wheel to the stored value and draws the switch. Confirm sends the switch
 * state and, when it is on, the wheel value; on success it updates the cached info and closes the
 * screen.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WheelView;

/**
 * @Title: GreeUzunNoiseSetActivity.java
 * @Package com.zennora.smarthome.activity
 * @Description: 静音模式
 */
public class GreeUzunNoiseSetActivity extends GreeAcBottomActivity {

    private WheelView mTempWheelView;
    private View mVClose;
    private ImageView mIvSwitch;
    private Button mConfimButton;
    private Button mCancelButton;

    private ManageDevice mSubDevice;
    /**
     * Computed once in init, so a mode change made elsewhere while this screen is open does not
     * move the range or the field that is written.
     */
    private boolean mIsModeCool;
    private int mMinValue, mMaxValue;
    private int mSwitch;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_noise_set_layout);
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
        mVClose = findViewById(R.id.v_close);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mConfimButton = (Button) findViewById(R.id.bn_confim);
        mCancelButton = (Button) findViewById(R.id.bn_cancel);
    }

    private void init() {
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // mode 1 is cooling
        mIsModeCool = mGreeAcInfo.getMode() == 1;
        // mSwitch is expected to be 0 or 1 and changes only locally until a successful send.
        mSwitch = mGreeAcInfo.getNoiseSet();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);

        // The wheel wraps around, so scrolling past the maximum returns to the minimum.
        mTempWheelView.setCyclic(true);
        mTempWheelView.setVisibleItems(5);

        // Cooling offers 17 values from 22 to 38; any other mode offers 11 values from 29 to 39.
        if (mIsModeCool) {
            mMinValue = 22;
            mMaxValue = 38;
        } else {
            mMinValue = 29;
            mMaxValue = 39;
        }

        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(mMinValue, mMaxValue, "%02d");
        mTempWheelView.setAdapter(numericWheelAdapter);
    }

    private void setListener() {
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });
        mVClose.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                CommonUnit.toastShow(GreeUzunNoiseSetActivity.this, R.string.please_turn_on_switch);
            }
        });

        mIvSwitch.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Flips 0 to 1 and 1 to 0, then shows or hides the overlay to match.
                mSwitch = 1 - mSwitch;

                if (mSwitch == 1) {
                    mIvSwitch.setImageResource(R.drawable.switch_on);
                    mVClose.setVisibility(View.GONE);
                } else {
                    mIvSwitch.setImageResource(R.drawable.switch_off);
                    mVClose.setVisibility(View.VISIBLE);
                }
            }
        });

        mConfimButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveNoise();
            }
        });

        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    private void initView() {
        if (mIsModeCool) {
            // Wheel items are indexed from the minimum, so in cooling a stored cool noise of 30
            // selects item 8, and in heating a stored 35 selects item 6.
            mTempWheelView.setCurrentItem(mGreeAcInfo.getCoolNoise() - mMinValue);
        } else {
            mTempWheelView.setCurrentItem(mGreeAcInfo.getHeatNoise() - mMinValue);
        }

        if (mSwitch == 1) {
            mVClose.setVisibility(View.GONE);
            mIvSwitch.setImageResource(R.drawable.switch_on);
        } else {
            mVClose.setVisibility(View.VISIBLE);
            mIvSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    private void saveNoise() {
        DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
        // Index 0 of opt and p always carries NoiseSet and the switch state; a second pair is
        // added only when the switch is on.
        param.getOpt().add(GreeAcFieldInfo.NoiseSet);
        param.getP().add(mSwitch);

        if (mSwitch == 1) {
            if (mIsModeCool) {
                param.getOpt().add(GreeAcFieldInfo.CoolNoise);
            } else {
                param.getOpt().add(GreeAcFieldInfo.HeatNoise);
            }
            // Converts the wheel index back to a value, for example item 8 plus the cooling
            // minimum 22 gives 30.
            param.getP().add(mTempWheelView.getCurrentItem() + mMinValue);
        }

        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T data) {
                // Mirrors exactly what was sent: turning the option off keeps the old cool or heat
                // value in the cache.
                mGreeAcInfo.setNoiseSet(mSwitch);

                if (mSwitch == 1 && mIsModeCool) {
                    mGreeAcInfo.setCoolNoise(mTempWheelView.getCurrentItem() + mMinValue);
                } else if (mSwitch == 1) {
                    mGreeAcInfo.setHeatNoise(mTempWheelView.getCurrentItem() + mMinValue);
                }

                back();
            }

            @Override
            public void fail() {
                // On failure nothing is cached and the screen stays open, so the user can retry.
                CommonUnit.toastShow(GreeUzunNoiseSetActivity.this, R.string.err_network);
            }
        });
    }

}
