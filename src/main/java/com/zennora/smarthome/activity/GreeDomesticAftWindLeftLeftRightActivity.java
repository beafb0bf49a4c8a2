/*
 * Lets the user choose a louver's left-right swing (off, a fixed point, or an area sweep) on a pan
 * view, then sends the choice as the DnPLLRSwing field. initData turns the cached DnPLLRSwing code
 * into a start and end position plus two mode flags, and initView pushes those into the pan view
 * and the two mode buttons. The mode buttons and slips on the view change this state. Confirm
 * encodes the state with getWindData, sends it, and on success stores it in the cache and goes
 * back; cancel goes back without sending.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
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

public class GreeDomesticAftWindLeftLeftRightActivity extends BaseActivity {
    private GreenWindPanView mWindStateView;
    private Button mPointWindButton;
    private Button mAreaWindButton;
    private Button mCancelButton;
    private Button mConfimButton;
    /**
     * Positions picked on the pan view. Codes 2 to 6 all use start 1 with end 1 to 5, and code 1
     * uses start 1 and end 5.
     */
    private int mStartPosition;
    private int mEndPosition;
    /**
     * True for area mode, where the view may move both ends; false for point mode.
     */
    private boolean mMoveDouble = false;
    /**
     * True when swing is off; slips are then answered with a toast, and getWindData returns 0.
     */
    private boolean mCloseWind = false;


    private ManageDevice mSubDevice;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_left_right_layout);
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        findView();
        setListener();
        // The view is set up and the listeners attached before initView pushes the loaded state
        // into it.
        mWindStateView.setScope(135, 45);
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
                // From off, point turns on point mode. Otherwise it toggles: in point mode it
                // turns swing off (closeWind true, moveDouble true), and in area mode it switches
                // to point mode.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = false;
                } else {
                    mCloseWind = !mMoveDouble;
                    mMoveDouble = !mMoveDouble ? true : false;
                }
                initView();

            }
        });

        mAreaWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // From off, area turns on area mode. In area mode it turns swing off and leaves
                // moveDouble false; in point mode it switches to area mode.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = true;
                } else {
                    mCloseWind = mMoveDouble;
                    mMoveDouble = !mMoveDouble ? true : false;
                }
                initView();
            }
        });

        mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

            @Override
            public void upSlip(int startPosition, int endPosition) {
                // Positions are taken only while swing is on; initView is not called here.
                if (mCloseWind) {
                    toastShow();
                } else {
                    mStartPosition = startPosition;
                    mEndPosition = endPosition;
                }
            }

        });

        mConfimButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Final so that the success callback stores exactly the code that was sent.
                final int swingLfRig = getWindData();
                DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                param.getOpt().add(GreeAcFieldInfo.DnPLLRSwing);
                param.getP().add(swingLfRig);
                // On failure nothing changes and the screen stays open, so the user can retry or
                // cancel.
                mGreeControlUnit
                    .accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            mGreeAcInfo.setDnPLLRSwing(swingLfRig);
                            back();
                        }

                        @Override
                        public void fail() {
                        }
                    });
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
     * Pushes the flags and positions into the view and highlights the active mode button; when
     * swing is off, neither button is highlighted.
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
        } else if (mMoveDouble) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_press);
        } else {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
        }
    }

    // Maps the pan state to DnPLLRSwing; 0 when no known position matches
    private int getWindData() {
        // Closed gives 0; otherwise only mMoveDouble and the positions count. Example: point
        // mode with start 1 and end 3 gives 4. Any start other than 1 gives 0, as does the closed
        // default set by initData.
        int result = 0;
        if (mCloseWind) {
            result = 0;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
            result = 2;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
            result = 3;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
            result = 4;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
            result = 5;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            result = 6;
        } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            result = 1;
        }
        return result;
    }

    private void initData() {
        // The reverse of getWindData for codes 1 to 6. Any other code, including 0, opens in the
        // off state with both positions at 1, which getWindData maps back to 0.
        switch (mGreeAcInfo.getDnPLLRSwing()) {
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
        default:
            mStartPosition = 1;
            mEndPosition = 1;
            mMoveDouble = true;
            mCloseWind = true;
            break;
        }
    }
}
