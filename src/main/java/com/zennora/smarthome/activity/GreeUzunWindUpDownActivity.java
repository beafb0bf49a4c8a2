/*
 * Lets the user choose the air conditioner's up/down swing on a fan-shaped view, then sends that
 * choice to the device. The current swing value from the shared control device's info is turned
 * into a mode plus a start and end position by initData, and initView draws that state. The two
 * mode buttons and slides on the view change the fields mCloseWind, mMoveDouble, mStartPosition
 * and mEndPosition. On confirm, getWindData turns those fields back into a swing code, and the
 * code is sent together with any area-clearing fields. On success the code is stored locally and
 * the screen closes.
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

public class GreeUzunWindUpDownActivity extends BaseActivity{
	
	private Button mPointWindButton;

	private Button mAreaWindButton;
	
	private Button mConfimButton;
	
	private Button mCancelButton;
	
	/**
	 * False selects point mode, where only the end moves and the start stays at 1. True selects
	 * area mode, where both ends move. Together with mCloseWind it decides which table getWindData
	 * uses.
	 */
	private boolean mMoveDouble = false;
	
	private GreenWindPanView mWindStateView;
	
	/**
	 * The selected start and end slots on the view. The mapping tables only use the values 1 to 5.
	 */
	private int mStartPosition;
	
	private int mEndPosition;
	
	/**
	 * When true, swing is off. getWindData then returns 0 whatever the positions are.
	 */
	private boolean mCloseWind = false;
	
	private ManageDevice mSubDevice;
	
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	/**
	 * Reset on every confirm and read later in the asynchronous success callback, which decides
	 * whether to show the notice that the area fan was closed.
	 */
	private boolean mCloseArea;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		// Assumes the global control device is a ManageDevice and has been set before this screen
		// starts; otherwise the cast or the next call fails.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		mWindStateView.setScope(225, 135);
		// initData must run before initView, because initView pushes the fields it sets into the
		// view and the buttons.
		initData();
		initView();
	}
	
	private void toastShow(){
		CommonUnit.toastShow(this, R.string.swing_select_area_first);
	}
	
	private void findView(){
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
		mConfimButton = (Button) findViewById(R.id.bn_confim);
		mCancelButton = (Button) findViewById(R.id.bn_cancel);
	}
	
	private void setListener(){
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// If swing is off, this turns it on in point mode. From point mode it turns swing
				// off. From area mode it switches to point mode. Each of the two buttons works the
				// same way for its own mode.
				if(mCloseWind){
					mCloseWind = false;
					mMoveDouble = false;
				}else{
					mCloseWind = !mMoveDouble;
					mMoveDouble = !mMoveDouble ? true : false;
				}
				initView();
			}
		});
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mCloseWind){
					mCloseWind = false;
					mMoveDouble = true;
				}else{
					// From area mode (mMoveDouble true) this turns swing off. From point mode it
					// switches to area mode.
					mCloseWind = mMoveDouble;
					mMoveDouble = !mMoveDouble ? true : false;
				}
				initView();
			}
		});
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			
			@Override
			public void upSlip(int start, int end) {
				// While swing is off, a slide only shows a hint and does not store the positions.
				// Otherwise the positions are stored even when they are invalid, and a warning is
				// shown.
				if(mCloseWind){
					toastShow();
				}else{
					mStartPosition = start;
					mEndPosition = end;
					if(!isValidSelection()){
						CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.UD_error);
					}
				}
			}
		});
		
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Returns -1 for a pair of positions outside both tables, for example area mode
				// with start 2 and end 3. Nothing is sent in that case.
				final int swingUpDown = getWindData();
				if(swingUpDown == -1){
					CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.UD_error);
				}else{
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					int mPersonPosition = -1;
					mCloseArea = false;
					// Area fields are only touched when swing is being turned on (non-zero). The
					// chain finds the first area flagged 1, but only whether one exists is used.
					if(swingUpDown != 0){
						if (mGreeAcInfo.getEnvArea1St() == 1) {
							mPersonPosition = 0;
						}else if (mGreeAcInfo.getEnvArea2St() == 1) {
							mPersonPosition = 1;
						}else if (mGreeAcInfo.getEnvArea3St() == 1) {
							mPersonPosition = 2;
						}else if (mGreeAcInfo.getEnvArea4St() == 1) {
							mPersonPosition = 3;
						}else if (mGreeAcInfo.getEnvArea5St() == 1) {
							mPersonPosition = 4;
						}else if (mGreeAcInfo.getEnvArea6St() == 1) {
							mPersonPosition = 5;
						}else if (mGreeAcInfo.getEnvArea7St() == 1) {
							mPersonPosition = 6;
						}else if (mGreeAcInfo.getEnvArea8St() == 1) {
							mPersonPosition = 7;
						}else if (mGreeAcInfo.getEnvArea9St() == 1) {
							mPersonPosition = 8;
						}
						// If FbidBloPer is 1, it is cleared in the same command so that the new
						// swing setting can be sent together with it.
						if(mGreeAcInfo.getFbidBloPer() == 1){
							param.getOpt().add(GreeAcFieldInfo.FbidBloPer);
							param.getP().add(0);
							
						}
						// any active area forces all areas off
						if(mPersonPosition != -1){
							mCloseArea = true;
							// Opt and P are parallel lists: each field name is followed right away
							// by its value, so each add must stay paired and in order.
							param.getOpt().add(GreeAcFieldInfo.EnvArea1St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea2St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea3St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea4St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea5St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea6St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea7St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea8St);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.EnvArea9St);
							param.getP().add(0);
						}
					}
					// The swing field is always added last, including the value 0 when swing is
					// being turned off.
					param.getOpt().add(GreeAcFieldInfo.SwUpDn);
					param.getP().add(swingUpDown);
					mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T t) {
							// Stores the swing value in the local info only after the device
							// accepts it, so that the next time this screen opens it starts from
							// the confirmed value.
							mGreeAcInfo.setUpdownWind(swingUpDown);
							if(mCloseArea){
								CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.uzun_area_fan_closed);
							}
							back();
						}
						
						// On failure the screen stays open and the local info is left as it was,
						// so the user can try again.
						@Override
						public void fail() {}

					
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
	
	/**
	 * True when swing is off or when getWindData produces one of the codes 1 to 11. This is the
	 * same as getWindData not returning -1.
	 */
	private boolean isValidSelection(){
		final int swingUpDown = getWindData();
		return mCloseWind || 
				swingUpDown == 2
				|| swingUpDown == 3
				|| swingUpDown == 4
				|| swingUpDown == 5
				|| swingUpDown == 6
				|| swingUpDown == 1
				|| swingUpDown == 7
				|| swingUpDown == 8
				|| swingUpDown == 9
				|| swingUpDown == 10
				|| swingUpDown == 11;
	}
	
	/**
	 * Pushes the mode and positions into the view, then highlights the active mode button. When
	 * swing is off, both buttons show the normal image.
	 */
	private void initView(){
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);
		if(mCloseWind){
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		}else{
			if(mMoveDouble){
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
			}else{
				mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
				mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
			}
		}
	}
	
	// maps the selected range to the up/down swing value, -1 if not supported
	private int getWindData(){
		// Point mode with start 1 maps end 1 to 5 onto codes 2 to 6. Area mode maps the pairs
		// (1,5), (3,5), (2,5), (2,4), (1,4) and (1,3) onto codes 1 and 7 to 11. Worked case: area
		// mode with start 2 and end 4 gives 9.
		int swingUpDown = -1;
		if(mCloseWind){
			swingUpDown = 0;
		}else {
			if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 1){
				swingUpDown = 2;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 2){
				swingUpDown = 3;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
				swingUpDown = 4;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
				swingUpDown = 5;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
				swingUpDown = 6;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
				swingUpDown = 1;
			}else if(mMoveDouble && mStartPosition == 3 && mEndPosition == 5){
				swingUpDown = 7;
			}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 5){
				swingUpDown = 8;
			}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 4){
				swingUpDown = 9;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
				swingUpDown = 10;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
				swingUpDown = 11;
			}
		}
		return swingUpDown;
	}
	
	/**
	 * Reverses the getWindData tables, so that each code from 1 to 11 restores its mode and
	 * positions.
	 */
	private void initData(){
		final int swingUpDown = mGreeAcInfo.getUpdownWind();
		Log.i("up down wind value", swingUpDown+"");
		switch (swingUpDown) {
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
		// Covers 0 and any other unknown code: swing off, with area mode and slots 1,1 ready for
		// when swing is turned back on.
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}
	
}
