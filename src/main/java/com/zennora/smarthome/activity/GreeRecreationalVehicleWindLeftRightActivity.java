/*
 * Lets the user pick the left-right swing range of the air conditioner held in
 * GreeApplaction.mControlDevice on a GreenWindPanView, then sends it as the SwhSw field. onCreate
 * reads the cached code from getLeftRightWind, initData turns it into start and end positions plus
 * the double-movement flag, and initView pushes those into the pan view. Dragging the pan
 * overwrites the positions through upSlip, and the bottom confirm click turns them back into a
 * code with getWindData and sends it. Only a successful reply writes the code into the cached info
 * and closes the screen.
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

public class GreeRecreationalVehicleWindLeftRightActivity extends
		GreeAcBottomActivity {

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreenWindPanView mWindStateView;

	private int mStartPosition;
	private int mEndPosition;

	/**
	 * True when the pan shows a back-and-forth range; initData sets it and getWindData reads it to
	 * tell code 1 or 12 apart from code 6, since all three use positions 1 to 5.
	 */
	private boolean mMoveDouble = false;
	/**
	 * Set only in initData's default branch, for codes it does not know; initView then passes it
	 * to the pan view through setCloseMove.
	 */
	private boolean mCloseWind = false;

	/**
	 * Remembers that the screen opened on code 12, so confirming the unchanged back-and-forth
	 * range sends 12 rather than 1.
	 */
	private boolean aftSwingPostion15 = false;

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
		// initData has to run before initView, because initView only copies the fields that
		// initData fills into the view.
		mWindStateView.setScope(135, 45);
		initData();
		initView();
	}

	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
	}

	private void setListener() {
		// The hint toast is shown each time the screen opens, since setListener runs once from
		// onCreate.
		CommonUnit.toastShow(this, R.string.swing_select_area_first);
		mWindStateView
				.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

					@Override
					public void upSlip(int startPosition, int endPosition) {
						// A slide changes only the positions; mMoveDouble stays as initData left
						// it, so the code that is sent depends on both.
						mStartPosition = startPosition;
						mEndPosition = endPosition;
					}
				});
		setOnBaseClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The code is computed at click time and kept final, so the success callback
				// stores exactly the value that was sent.
				final int swhsw = getWindData();
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				// The opt and p lists are paired by index, so the field name and its value are
				// added in the same order.
				param.getOpt().add(GreeAcFieldInfo.SwhSw);
				param.getP().add(swhsw);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T t) {
								// The cache is written only after the device accepts the value; on
								// fail nothing changes and the screen stays open.
								mGreeAcInfo
										.setSwhSw(swhsw);
								back();
							}

							@Override
							public void fail() {
							}
						});
			}
		});
	}

	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
	}

	/**
	 * Maps slider positions back to a left-right wind code, as the reverse of initData. The start
	 * position is always 1. With single movement, end positions 1 to 5 give codes 2 to 6 (end 3
	 * gives 4). Double movement from 1 to 5 gives 1, or 12 when the screen opened on code 12. Any
	 * other combination returns 0.
	 */
	private int getWindData() {
		int wind = 0;
		if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
			wind = 2;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
			wind = 3;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
			wind = 4;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
			wind = 5;
		} else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			wind = 6;
		} else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
			wind = aftSwingPostion15 ? 12 : 1;
		}
		return wind;
	}

	/**
	 * Maps the current left-right wind code to slider positions. Code 12 gets the same positions
	 * as code 1 and sets aftSwingPostion15, so confirming it unchanged sends 12. Unknown codes
	 * show a closed pan at 1 to 1.
	 */
	private void initData() {
		// Cleared first, so only code 12 leaves it set.
		aftSwingPostion15 = false;
		switch (mGreeAcInfo.getLeftRightWind()) {
		case 1:// 来回
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
			break;
		case 2:// 固定
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = false;
			break;
		case 3:// 扫风1
			mStartPosition = 1;
			mEndPosition = 2;
			mMoveDouble = false;
			break;
		case 4:// 扫风2
			mStartPosition = 1;
			mEndPosition = 3;
			mMoveDouble = false;
			break;
		case 5:// 扫风3
			mStartPosition = 1;
			mEndPosition = 4;
			mMoveDouble = false;
			break;
		case 6:// 扫风4
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = false;
			break;
		case 12:// 后扫风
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
