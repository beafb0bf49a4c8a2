/*
 * Lets the user choose how the air conditioner's louvre sweeps left and right, then sends that
 * choice to the device. onCreate reads the device's stored sweep code into a start/end position
 * pair and two mode flags through initData, and initView draws them. The buttons and pan drags
 * change those fields and call initView again. On confirm, getWindData turns the fields back into
 * one sweep code and sends it as the SwingLfRig field. Only after the device accepts it is the
 * stored value updated and the screen left.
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

public class GreeDomesticAcWindLeftRightActivity extends BaseActivity {
	private Button mPointWindButton;
	private Button mAreaWindButton;
	private Button mCancelButton;
	private Button mConfimButton;
	private GreenWindPanView mWindStateView;

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * Pan positions reported by the pan view; initData and getWindData only use start 1 with end 1
	 * to 5.
	 */
	private int mStartPosition;
	private int mEndPosition;
	/**
	 * mMoveDouble true means area sweep, false means point sweep; mCloseWind true means no sweep
	 * and overrides mMoveDouble in getWindData and initView.
	 */
	private boolean mMoveDouble = false;
	private boolean mCloseWind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_left_right_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		// The scope must be set before initView pushes positions into the view.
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
				// Point button cycle: closed becomes point, point becomes closed, and area becomes
				// point.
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
				// Area button cycle: closed becomes area, area becomes closed (with mMoveDouble
				// left false), and point becomes area.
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

		mWindStateView
				.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

					@Override
					public void upSlip(int start, int end) {
						// While no sweep is selected, drags are rejected and the stored positions
						// stay unchanged.
						if (mCloseWind) {
							toastShow();
						} else {
							mStartPosition = start;
							mEndPosition = end;
							// An invalid pair is still stored; the warning here is repeated when
							// confirm calls getWindData and gets -1.
							if (!isValidSelection()) {
								CommonUnit.toastShow(GreeDomesticAcWindLeftRightActivity.this,
										R.string.LF_error);
							}
						}
					}

				});

		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				final int swingLfRig = getWindData();
				if (swingLfRig == -1) {
					CommonUnit.toastShow(GreeDomesticAcWindLeftRightActivity.this,
							R.string.LF_error);
					return;
				}
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.SwingLfRig);
				param.getP().add(swingLfRig);

				// A failed send leaves the screen open with the local value untouched.
				mGreeControlUnit.accesserDialog(mSubDevice, param, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T t) {
								mGreeAcInfo.setLeftRightWind(swingLfRig);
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
		CommonUnit.toastShow(this,
				R.string.swing_select_area_first);
	}

	/**
	 * Pushes the flags and positions into the pan view, then highlights at most one button: none
	 * when closed, area when area is set, otherwise point.
	 */
	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);

		if (mCloseWind) {// 不摆风
			mPointWindButton
					.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton
					.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
		} else {
			if (mMoveDouble) { // 区域摆风
				mPointWindButton
						.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
				mAreaWindButton
						.setBackgroundResource(R.drawable.icon_wind_left_right_area_press);
			} else {
				mPointWindButton
						.setBackgroundResource(R.drawable.icon_wind_left_right_press);
				mAreaWindButton
						.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
			}
		}
	}

	/**
	 * getWindData returns 0 only when closed, so this is true exactly when the result is not -1.
	 */
	private boolean isValidSelection() {
		final int windData = getWindData();
		if (mCloseWind || windData == 2 || windData == 3 || windData == 4
				|| windData == 5 || windData == 6 || windData == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Area mode accepts only 1..5 and gives 1. Point mode with start 1 and end 1..5 gives 2..6;
	 * for example, end 3 gives 4. Any other pair gives -1.
	 */
	private int getWindData() {
		if (mCloseWind) {
			return 0;
		}
		if (mMoveDouble) {
			if ((mStartPosition == 1) && (mEndPosition == 5)) {
				return 1;
			}
		} else {
			if ((mStartPosition == 1) && (mEndPosition == 1)) {
				return 2;
			}
			if ((mStartPosition == 1) && (mEndPosition == 2)) {
				return 3;
			}
			if ((mStartPosition == 1) && (mEndPosition == 3)) {
				return 4;
			}
			if ((mStartPosition == 1) && (mEndPosition == 4)) {
				return 5;
			}
			if ((mStartPosition == 1) && (mEndPosition == 5)) {
				return 6;
			}
		}
		return -1;
	}

	private void initData() {
		// This is the inverse of getWindData. Code 0, or any unknown code, opens the screen
		// closed, with area mode and both positions at 1.
		switch (mGreeAcInfo.getLeftRightWind()) {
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
		case 0:
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}
}
