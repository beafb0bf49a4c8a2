/*
 * Edits the air conditioner's left–right swing as a range on a pan view. initData turns the stored
 * SwingLfRig code into start and end points and a double-move flag, and initView shows them.
 * Sliding changes only the two points. On the base click, getWindData turns the current state back
 * into a code and sends it in one control request. The local info is updated and the screen closed
 * only once that request succeeds.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;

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

public class GreeDomesticCJWindLeftRightActivity extends GreeAcBottomActivity {

	/**
	 * Both shows the range and reports user slides through the slip listener.
	 */
	private GreenWindPanView mWindStateView;
	
	/**
	 * mStartPosition and mEndPosition are filled by initData, overwritten on each upSlip, and read
	 * by getWindData when saving.
	 */
	private int mStartPosition;
	private int mEndPosition;
	/**
	 * Set only in initData, never by sliding, so the mode the screen opened in decides which codes
	 * getWindData can return.
	 */
	private boolean mMoveDouble = false;
	/**
	 * True only after initData meets an unrecognised code.
	 */
	private boolean mCloseWind = false;
	/**
	 * Set only for code 12, which shares the 1–5 double-move layout with code 1.
	 */
	private boolean aftSwingPostion15 = false;
	
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	private ManageDevice mSubDevice;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_left_right_layout);
		// Assumes the global control device was set to a ManageDevice before this screen opened;
		// the cast fails otherwise.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(GreeDomesticCJWindLeftRightActivity.this);
		findView();
		setListener();
		mWindStateView.setScope(135, 45);
		// initData must run before initView, because initView reads the fields that initData
		// fills.
		initData();
		initView();
	}

	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
	}

	private void setListener() {
		// Shown on every creation, because setListener runs once in each onCreate.
		CommonUnit.toastShow(this, R.string.swing_select_area_first);
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			@Override
			public void upSlip(int start, int end) {
				mStartPosition = start;
				mEndPosition = end;
			}
		});
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The code is computed at click time from the current fields and kept final so the
				// success callback stores exactly what was sent.
				final int swingLfRig = getWindData();
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.SwingLfRig);
				param.getP().add(swingLfRig);
				mGreeControlUnit.accesserDialog(mSubDevice,
						param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
							@Override
							public <T> void success(T object) {
								// Runs only after the device accepts the command; fail does
								// nothing, so the stored code and the screen stay as they were.
								mGreeAcInfo.setLeftRightWind(swingLfRig);
								back();
							}
							@Override
							public void fail() {
							}
						});
			}
		});
	}
	private void initView(){
		// The flags go to the view before the points, so the points are placed under the opened
		// mode.
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
	}

	/**
	 * Maps the selected range to SwingLfRig, the inverse of initData for codes 1 to 6 and 12. For
	 * example, start 1 and end 5 gives 6 when double move is off and 1 when it is on (12 when the
	 * screen opened on 12). Any other combination returns 0.
	 */
	private int getWindData() {
		int value = 0;
		if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
			value = 2;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
			value = 3;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			value = 4;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			value = 5;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			value = 6;
		}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 5)
		{
			value = aftSwingPostion15 ? 12 : 1;
		}
		
		return value;
	}

	private void initData() {
		aftSwingPostion15 = false;
		// Codes 1 and 12 both load as range 1–5 with double move on; the flag tells 12 apart, so
		// saving either one unchanged sends it back.
		// Unknown codes show a closed 1–1 range with double move on, and saving that untouched
		// sends 0.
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
		case 12:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			aftSwingPostion15 = true;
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
