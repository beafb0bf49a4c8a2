/*
 * Lets the user set the air conditioner's up/down swing and sends the choice as the SwUpDn field.
 * There are three choices: a single-range point mode, a two-ended area mode, or swing off. Four
 * fields hold the screen state: mCloseWind, mMoveDouble and the two slider positions. initData
 * derives them from the device's stored swing value, and initView pushes them into the pan view
 * and the button images. The mode buttons and the slide callback change the fields, and
 * getWindData turns them back into a code that the confirm button sends, stores on success and
 * then leaves the screen.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.GreenWindPanView;
import com.zennora.smarthome.view.OnSingleClickListener;

public class GreeDomesticAcWindUpDownActivity extends BaseActivity {
    private GreenWindPanView mWindStateView;
    private Button mPointWindButton;
    private Button mAreaWindButton;
    private Button mCancelButton, mConfimButton;

    private GreeDomesticDoAcInfo mGreeAcInfo;
    private ManageDevice mSubDevice;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    /**
     * Slider positions reported by the pan view; every pair that getWindData maps uses values from
     * 1 to 5.
     */
    private int mStartPosition, mEndPosition;

    /**
     * Picks area-mode codes over point-mode codes in getWindData; it has no effect while
     * mCloseWind is true, because that state always maps to 0.
     */
    private boolean mMoveDouble = false;
    private boolean mCloseWind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_up_down_layout);
        // The device is read from the application-wide field, so it must be set before this screen
        // opens; the cast requires it to be a ManageDevice.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        findView();
        setListener();
        mWindStateView.setScope(225, 135);
        // initData must run before initView, so the first draw shows the stored swing rather than
        // zero positions and open swing.
        initData();
        initView();
    }

    private void findView() {
        mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
        mPointWindButton = (Button) findViewById(R.id.wind_point);
        mAreaWindButton = (Button) findViewById(R.id.wind_area);
        mCancelButton = (Button) findViewById(R.id.bn_cancel);
        mConfimButton = (Button) findViewById(R.id.bn_confim);
    }

    private void setListener() {
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Pressing the point button while point mode is active turns swing off, pressing
                // it in area mode switches to point mode, and pressing it while off reopens point
                // mode. Trace from point mode (close false, double false): close becomes true and
                // double becomes true.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = false;
                } else {
                    mCloseWind = !mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });

        mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // This mirrors the point button: in area mode it turns swing off, in point mode it
                // switches to area mode, and while off it reopens area mode. Trace from area mode
                // (double true): close becomes true and double becomes false.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = true;
                } else {
                    mCloseWind = mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });

        mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

            @Override
            public void upSlip(int start, int end) {
                // While swing is off the drag is not recorded, so the positions keep their last
                // values and the user is asked to pick a mode first.
                if (mCloseWind) {
                    toastShow();
                } else {
                    // Positions are stored even when the pair has no code. The toast is only a
                    // warning, and confirm rejects the same pair later because getWindData returns
                    // -1 for it.
                    mStartPosition = start;
                    mEndPosition = end;
                    if (!isValidSelection()) {
                        CommonUnit.toastShow(GreeDomesticAcWindUpDownActivity.this, R.string.UD_error);
                    }
                }
            }
        });

        mConfimButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Final so the anonymous callback can read it; on success the callback stores this
                // sent value instead of recomputing it from the fields.
                final int swingUpDown = getWindData();

                if (swingUpDown == -1) {
                    CommonUnit.toastShow(GreeDomesticAcWindUpDownActivity.this, R.string.UD_error);
                } else {
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.SwUpDn);
                    param.getP().add(swingUpDown);

                    // The local model is updated and the screen closed only on success; the
                    // failure callback does nothing, so the user stays here and can confirm again.
                    mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                        @Override
                        public <T> void success(T value) {
                            mGreeAcInfo.setUpdownWind(swingUpDown);
                            back();
                        }

                        @Override
                        public void fail() {
                        }
                    });
                }
            }
        });

        mCancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    private void toastShow() {
        CommonUnit.toastShow(this, R.string.swing_select_area_first);
    }

    /**
     * Redraws from the four state fields alone, which is why both mode buttons call it after each
     * change. When swing is off both buttons show their normal image; otherwise only the active
     * mode's button shows the pressed image.
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);

        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
        } else {
            if (mMoveDouble) {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
            } else {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
            }
        }
    }

    private boolean isValidSelection() {
        boolean isRight = true;

        // Equivalent to getWindData() != -1: swing off yields 0 and every mapped pair yields 1 to
        // 11, so only an unmapped pair returns false.
        final int wind = getWindData();

        if (mCloseWind || wind == 2 || wind == 3 || wind == 4 || wind == 5 || wind == 6
                || wind == 1 || wind == 7 || wind == 8 || wind == 9 || wind == 10 || wind == 11) {
            return isRight;
        }
        return false;
    }

    // Maps the current mode and slider positions to the SwUpDn value; -1 if unsupported
    private int getWindData() {
        // For example, area mode with start 2 and end 4 gives 9, while point mode with the same
        // pair matches no branch and stays -1. The span 1 to 5 gives 6 in point mode but 1 in area
        // mode.
        int windData = -1;

        if (mCloseWind) {
            windData = 0;
        } else {
            if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
                windData = 2;
            } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
                windData = 3;
            } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
                windData = 4;
            } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
                windData = 5;
            } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
                windData = 6;
            } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
                windData = 1;
            } else if (mMoveDouble && mStartPosition == 3 && mEndPosition == 5) {
                windData = 7;
            } else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 5) {
                windData = 8;
            } else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 4) {
                windData = 9;
            } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
                windData = 10;
            } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
                windData = 11;
            }
        }

        return windData;
    }

    private void initData() {
        Log.i("up down wind value", mGreeAcInfo.getUpdownWind() + "");
        // The inverse of getWindData: each code from 1 to 11 sets the pair and mode that map back
        // to the same code. For example, 7 gives start 3, end 5 and area mode.
        switch (mGreeAcInfo.getUpdownWind()) {
            case 1:
                mStartPosition = 1;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 2:
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = false;
                break;
            case 3:
                mStartPosition = 1;
                mEndPosition = 2;
                mMoveDouble = false;
                break;
            case 4:
                mStartPosition = 1;
                mEndPosition = 3;
                mMoveDouble = false;
                break;
            case 5:
                mStartPosition = 1;
                mEndPosition = 4;
                mMoveDouble = false;
                break;
            case 6:
                mStartPosition = 1;
                mEndPosition = 5;
                mMoveDouble = false;
                break;
            case 7:
                mStartPosition = 3;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 8:
                mStartPosition = 2;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 9:
                mStartPosition = 2;
                mEndPosition = 4;
                mMoveDouble = true;
                break;
            case 10:
                mStartPosition = 1;
                mEndPosition = 4;
                mMoveDouble = true;
                break;
            case 11:
                mStartPosition = 1;
                mEndPosition = 3;
                mMoveDouble = true;
                break;
            // Any other stored value, including 0, is shown as swing off. Positions 1 and 1 are
            // kept if swing is reopened; they map to 2 in point mode but to no code in area mode
            // until the sliders move.
            default:
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = true;
                mCloseWind = true;
        }
    }

}
