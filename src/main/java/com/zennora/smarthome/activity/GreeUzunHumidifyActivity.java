/*
 * Edits the device's humidification setting as one integer code: it reads the current code from
 * the controlled device, lets the user change it on screen, and sends it to the device only when
 * confirm is pressed. initView redraws the switch, the close overlay, the tag text, the mode
 * selections and the humidity view from mHumidify. The switch and mode click handlers set
 * mHumidify and then call initView, while the humidity view's position listener updates the code
 * and the display itself. A successful send stores the code in the device info and closes the
 * screen; a failure only shows a network error toast.
 */
package com.zennora.smarthome.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.GreeHumidityView;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * @Title: GreeUzunHumidifyActivity.java
 * @Package com.zennora.smarthome.activity
 * @Description: 湿度
 */
public class GreeUzunHumidifyActivity extends GreeAcBottomActivity {

    private LinearLayout mLayoutHumidify;
    private TextView mTvHumidify;
    private TextView mTvHumidifyUnit;
    private TextView mTvHumidifyTag;
    private ImageView mIvSwitch;
    private View mVClose;
    private TextView mTvIntelligent;
    private TextView mTvContinuous;
    private GreeHumidityView mHumidifyView;
    private Button mConfimButton;
    private Button mCancelButton;

    private ManageDevice mSubDevice;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mControlUnit;
    // 0 off, 1 continuous, 2 intelligent, 3-6 target humidity 40%-70%
    private int mHumidify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_humidify_layout);
        // findView must run before init, because init sets typefaces on views that findView looks
        // up; initView runs last because it draws from the mHumidify value that init reads.
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mLayoutHumidify = (LinearLayout) findViewById(R.id.layout_humidify);
        mTvHumidify = (TextView) findViewById(R.id.tv_humidify);
        mTvHumidifyUnit = (TextView) findViewById(R.id.tv_humidify_unit);
        mTvHumidifyTag = (TextView) findViewById(R.id.tv_humidify_tag);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mVClose = findViewById(R.id.v_close);
        mTvIntelligent = (TextView) findViewById(R.id.tv_intelligent_humidification);
        mTvContinuous = (TextView) findViewById(R.id.tv_continuous_humidification);
        mHumidifyView = (GreeHumidityView) findViewById(R.id.humidify_view);
        mConfimButton = (Button) findViewById(R.id.bn_confim);
        mCancelButton = (Button) findViewById(R.id.bn_cancel);
    }

    private void init() {
        // The device comes from a static field on the application, cast to ManageDevice; the info
        // object kept here is the one that setWet updates after a successful send.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // The code changes only locally until confirm succeeds, so cancelling leaves the device
        // info untouched.
        mHumidify = mGreeAcInfo.getWet();
        mControlUnit = new GreeNewProtocolPackControlUnit(this);
        // The thin font is applied only to the number and its unit, not to the tag or the buttons.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Thin.ttf");
        mTvHumidify.setTypeface(typeFace);
        mTvHumidifyUnit.setTypeface(typeFace);
    }

    private void setListener() {
        // The listener registered with the base class does nothing on this screen.
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });
        mVClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mVClose is visible only while mHumidify is 0, so this toast appears only when
                // the switch is off.
                CommonUnit.toastShow(GreeUzunHumidifyActivity.this, R.string.please_turn_on_switch);
            }
        });

        mConfimButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commit();
            }
        });

        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });

        mIvSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch turns any nonzero code off and turns off into intelligent mode, for
                // example 5 becomes 0 and 0 becomes 2.
                mHumidify = mHumidify == 0 ? 2 : 0;
                initView();
            }
        });

        mTvContinuous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // initView then clears the intelligent selection and moves the humidity view to
                // position -1.
                mHumidify = 1;
                initView();
            }
        });

        mTvIntelligent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHumidify = 2;
                initView();
            }
        });

        mHumidifyView.setOnPositionChangeListener(new GreeHumidityView.OnPositionChangeListener() {

            @Override
            public void onChange(int position) {
                // Position -1, which initView uses for codes 0 to 2, hides the numeric layout.
                // Positions 0 to 3 map to codes 3 to 6 and to 40 to 70 in steps of ten, so
                // position 2 gives code 5 and the text "60".
                if (position < 0 || position > 3) {
                    mLayoutHumidify.setVisibility(View.GONE);
                } else {
                    mLayoutHumidify.setVisibility(View.VISIBLE);

                    // Picking a numeric level replaces any mode, so the mode tag and both mode
                    // selections are cleared.
                    mTvHumidifyTag.setVisibility(View.GONE);

                    mTvContinuous.setSelected(false);
                    mTvIntelligent.setSelected(false);

                    if (position == 0) {
                        mHumidify = 3;
                        mTvHumidify.setText("40");
                    } else if (position == 1) {
                        mHumidify = 4;
                        mTvHumidify.setText("50");
                    } else if (position == 2) {
                        mHumidify = 5;
                        mTvHumidify.setText("60");
                    } else if (position == 3) {
                        mHumidify = 6;
                        mTvHumidify.setText("70");
                    }
                }
            }
        });
    }

    private void initView() {
        // Code 0 shows the off switch and the overlay and leaves the mode labels' selection as it
        // was; any other code shows the on switch and hides the overlay.
        if (mHumidify == 0) {
            mIvSwitch.setImageResource(R.drawable.switch_off);
            mVClose.setVisibility(View.VISIBLE);
            mTvHumidifyTag.setVisibility(View.GONE);
            mHumidifyView.setPosition(-1);
        } else {
            mIvSwitch.setImageResource(R.drawable.switch_on);
            mVClose.setVisibility(View.GONE);

            if (mHumidify == 1) {
                mTvHumidifyTag.setVisibility(View.VISIBLE);
                mTvHumidifyTag.setText(getString(R.string.uzun_open) + " " + getString(R.string.uzun_humidify_continuous));

                mTvContinuous.setSelected(true);
                mTvIntelligent.setSelected(false);

                // Continuous and intelligent modes have no humidity level, so the view is set to
                // position -1.
                mHumidifyView.setPosition(-1);
            } else if (mHumidify == 2) {
                mTvHumidifyTag.setVisibility(View.VISIBLE);
                mTvHumidifyTag.setText(getString(R.string.uzun_open) + " " + getString(R.string.uzun_humidify_intelligent));

                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(true);

                mHumidifyView.setPosition(-1);
            } else if (mHumidify == 3) {
                mTvHumidifyTag.setVisibility(View.GONE);

                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);

                mHumidifyView.setPosition(0);
            } else if (mHumidify == 4) {
                mTvHumidifyTag.setVisibility(View.GONE);

                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);

                mHumidifyView.setPosition(1);
            } else if (mHumidify == 5) {
                mTvHumidifyTag.setVisibility(View.GONE);

                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);

                mHumidifyView.setPosition(2);
            } else if (mHumidify == 6) {
                mTvHumidifyTag.setVisibility(View.GONE);

                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);

                mHumidifyView.setPosition(3);
            }
        }
    }

    private void commit() {
        DeviceControlParam<Integer> deviceParam = new DeviceControlParam<Integer>();
        // opt and p are parallel lists, so the Wet field at index 0 is paired with the code at
        // index 0 of p.
        deviceParam.getOpt().add(GreeAcFieldInfo.Wet);
        deviceParam.getP().add(mHumidify);
        mControlUnit.accesserDialog(mSubDevice, deviceParam, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T data) {
                // The cached code is updated only after the device accepts it, so after a failure
                // the info still holds the old value and the screen stays open.
                mGreeAcInfo.setWet(mHumidify);
                back();
            }

            @Override
            public void fail() {
                CommonUnit.toastShow(GreeUzunHumidifyActivity.this, R.string.err_network);
            }
        });
    }
}
