/*
 * Shows the air conditioner's PM2.5 level, air quality, humidity and temperature from the stored
 * device model, and toggles its PM field with one button. The readings are drawn once in onCreate.
 * mClear holds the pending PM value: the button flips it and sends it through the control unit. On
 * success the value is committed to the model and the button redrawn; on failure mClear is reset
 * from the model.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;

public class GreeDomesticAftPMActivity extends GreeAcBottomActivity {
    private LinearLayout mPM;
    private TextView mPM2P5;
    private TextView mAirQ;
    private TextView mHumSen;
    private TextView mTemSen;
    private Button mPMClear;
    private TextView mPMView;

    private GreeDomesticDoAcInfo mGreeAcInfo;
    private ManageDevice mSubDevice;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    /**
     * Working copy of the model's PM field; it differs from the model only between a click and the
     * request's result.
     */
    private int mClear = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_aft_pm25);
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);

        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();

        findView();
        initview();
        onListner();
    }

    private void findView() {
        mPM = (LinearLayout) this.findViewById(R.id.ll_pm_backgroud);
        mPM2P5 = (TextView) this.findViewById(R.id.tv_pm_level);
        mAirQ = (TextView) this.findViewById(R.id.tv_pm_airq);
        mHumSen = (TextView) this.findViewById(R.id.tv_pm_humsen);
        mTemSen = (TextView) this.findViewById(R.id.tv_pm_tem);
        mPMClear = (Button) this.findViewById(R.id.iv_pm_clear);
        mPMView = (TextView) this.findViewById(R.id.tv_pm_25);

    }

    private void initview() {
        // Levels 1 and 2 share the best text and background, and 0 hides both the level and unit
        // views. A value outside 0 to 5 leaves these views as the layout defines them.
        switch (mGreeAcInfo.getPM2P5()) {
            case 0:
                mPM.setBackgroundResource(R.drawable.pm25_00);
                mPM2P5.setVisibility(View.GONE);
                mPMView.setVisibility(View.GONE);
                break;
            case 1:
                mPM.setBackgroundResource(R.drawable.pm25_01);
                mPM2P5.setText(R.string.pm_level_best);
                mPMView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mPM.setBackgroundResource(R.drawable.pm25_01);
                mPM2P5.setText(R.string.pm_level_best);
                mPMView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mPM.setBackgroundResource(R.drawable.pm25_02);
                mPM2P5.setText(R.string.pm_level_good);
                mPMView.setVisibility(View.VISIBLE);
                break;
            case 4:
                mPM.setBackgroundResource(R.drawable.pm25_03);
                mPM2P5.setText(R.string.pm_level_normal);
                mPMView.setVisibility(View.VISIBLE);
                break;
            case 5:
                mPM.setBackgroundResource(R.drawable.pm25_04);
                mPM2P5.setText(R.string.pm_level_bad);
                mPMView.setVisibility(View.VISIBLE);
                break;
        }

        // Uses the same scale as the level above, with 0 hiding the text; a value outside 0 to 5
        // leaves the text unchanged.
        switch (mGreeAcInfo.getAirQ()) {
            case 0:
                mAirQ.setVisibility(View.GONE);
                break;
            case 1:
                mAirQ.setText(R.string.pm_airq_best);
                break;
            case 2:
                mAirQ.setText(R.string.pm_airq_best);
                break;
            case 3:
                mAirQ.setText(R.string.pm_airq_good);
                break;
            case 4:
                mAirQ.setText(R.string.pm_airq_normal);
                break;
            case 5:
                mAirQ.setText(R.string.pm_airq_bad);
                break;
        }

        // Humidity is shown exactly as reported, while the temperature below is shifted, so a
        // reported 65 is shown as 25℃.
        mHumSen.setText(getString(R.string.pm_humsum, mGreeAcInfo.getHumSen()) + " %");
        // The reported temperature is offset by 40
        mTemSen.setText(getString(R.string.pm_temsum, (mGreeAcInfo.getTemSen() - 40)) + "℃");

        // Seeded from the model so the first click toggles from the device's current state.
        mClear = mGreeAcInfo.getPM();
        initPMClearView();

    }

    private void onListner() {
        mPMClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The value is flipped before sending. The button image is redrawn only on
                // success, so it keeps the old state while the request is pending and after a
                // failure.
                setmClear();
                DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                param.getOpt().add(GreeAcFieldInfo.PM);
                param.getP().add(mClear);

                mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                    @Override
                    public <T> void success(T t) {
                        mGreeAcInfo.setPM(mClear);
                        initPMClearView();
                    }

                    @Override
                    public void fail() {
                        // Resetting from the model undoes the flip, so the next click again
                        // toggles from the device's known state.
                        mClear = mGreeAcInfo.getPM();
                    }
                });

            }
        });
    }

    private void initPMClearView() {
        // Any nonzero value shows the on image.
        if (mClear == 0) {
            mPMClear.setBackgroundResource(R.drawable.btn_clearpm25_off);
        } else {
            mPMClear.setBackgroundResource(R.drawable.btn_clearpm25_on);
        }
    }

    /**
     * Returns the working value, which may not yet match the model.
     */
    public int getmClear() {
        return mClear;
    }

    public void setmClear() {
        // Flips between 0 and 1; any other nonzero value, for example 2, becomes 0.
        if (mClear == 0) {
            mClear = 1;
        } else {
            mClear = 0;
        }
    }
}
