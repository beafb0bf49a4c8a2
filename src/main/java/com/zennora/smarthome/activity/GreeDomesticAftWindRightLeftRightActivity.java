/*
 * Lets the user choose a left-right swing setting for the air conditioner in
 * GreeApplaction.mControlDevice and sends it as the DnPRLRSwing field. onCreate uses initData to
 * turn the stored code into a mode (point or area), a start and end position and an off flag. The
 * two mode buttons and drags on the wind view change that state, and initView pushes it back to
 * the view and the button images after each change. Confirm encodes the state with getWindData and
 * sends it through the control unit. Only on success does it write the code into the cached device
 * info and leave.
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

/**
 * 左右往复风摆风
 */
public class GreeDomesticAftWindRightLeftRightActivity extends BaseActivity {

	/**
	 * Drag panel that reports the chosen start and end through upSlip and draws whatever state
	 * initView hands it.
	 */
	private GreenWindPanView mWindStateView;
	private Button mPointWindButton;
	private Button mAreaWindButton;

	/**
	 * True for area (range) swing, false for point swing; it still flips while mCloseWind is set
	 * but is then ignored by the encoding.
	 */
	private boolean mMoveDouble = false;
	/**
	 * Swing off: drags are refused with a toast and confirm sends 0.
	 */
	private boolean mCloseWind = false;
	
	private Button mConfimButton;
	private Button mCancelButton;
	
	/**
	 * Set by the last accepted drag or by initData; the encoding only matches pairs that start at
	 * 1 with ends 1 to 5.
	 */
	private int mStartPosition;
	private int mEndPosition;
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_left_right_layout);
		// Device is shared through the application class; the cast assumes it is a ManageDevice.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
	
		// Views must be looked up before setListener attaches listeners to them.
		findView();
		setListener();
		
		//手掌最大移动范围
		mWindStateView.setScope(135, 45);
		//初始化风的范围
		initData();
		
		// Runs after initData so the view opens on the stored code rather than on the field
		// defaults.
		initView();
	}
	
	private void findView() {
		mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
		mPointWindButton = (Button) findViewById(R.id.wind_point);
		mAreaWindButton = (Button) findViewById(R.id.wind_area);
		mConfimButton = (Button) findViewById(R.id.bn_confim);
		mCancelButton = (Button) findViewById(R.id.bn_cancel);
	}
	
	private void setListener() {
		mPointWindButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// While off, this turns swing on in point mode. Otherwise, from area mode it
				// switches to point, and from point mode it turns swing off and leaves mMoveDouble
				// true.
				if(mCloseWind){
					mCloseWind = false;
					//恢复到点摆界面
					mMoveDouble = false;
				}else{
					mCloseWind = !mMoveDouble;
					mMoveDouble = !mMoveDouble ?  true : false;
				}
				initView();
			}
		});
		
		mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Mirror of the point button: while off it turns swing on in area mode, from point
				// mode it switches to area, and from area mode it turns swing off with mMoveDouble
				// false.
				if(mCloseWind){
					mCloseWind = false;
					//恢复到范围摆界面
					mMoveDouble = true;
				}else{
					mCloseWind = mMoveDouble;
					mMoveDouble = !mMoveDouble ?  true : false;
				}
				
				initView();
			}
		});
		
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			
			@Override
			public void upSlip(int start, int end) {
				// A drag while off is rejected and the old positions are kept, so turning swing
				// back on shows them again.
				if(mCloseWind){
					toastShow();
				}else{
					mStartPosition = start;
					mEndPosition = end;
				}
			}
		});
		
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Held in a final so the success callback caches exactly the value that was sent.
				final int swingLfRig = getWindData();
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.DnPRLRSwing);
				param.getP().add(swingLfRig);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						// The cache changes only after the device accepts the value; fail leaves
						// the cache and this screen's state as they were.
						mGreeAcInfo.setDnPRLRSwing(swingLfRig);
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
	
	private void toastShow(){
		CommonUnit.toastShow(this, R.string.swing_select_area_first);
	}
	
	/**
	 * Called after every state change; the button images mark the active mode, and both are
	 * unpressed while off.
	 */
	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);

		//关闭手掌
		if(mCloseWind){
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
			
			//左右范围调整
		}else if(mMoveDouble){
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_press);
		}else{
			//左右点摆调整
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_area_normal);
		}
	}
	
	/**
	 * Turns the chosen mode and range into the DnPRLRSwing code that initData reads back. In point
	 * mode with start 1, the code is end + 1, so end 3 sends 4. Area mode accepts only the full
	 * range 1–5, which sends 1. Any other pair sends 0, including 1–1 in area mode. While mCloseWind
	 * is set, it always sends 0.
	 */
	private int getWindData() {
		//无匹配位置时为 0
		int windDataAlign = 0;
		if(mCloseWind){
			windDataAlign = 0;
		}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 1){
			windDataAlign =  2;
		}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 2){
			windDataAlign =  3;
		}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
			windDataAlign =  4;
		}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
			windDataAlign =  5;
		}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
			windDataAlign =  6;
		}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
			windDataAlign =  1;
		}
		return windDataAlign;
		
	}
	
	/**
	 * Inverse of getWindData: point codes 2 to 6 give range 1 to code − 1, so 4 gives point 1–3,
	 * and code 1 gives area 1–5. Any other code, including 0, opens with swing off at 1–1.
	 */
	private void initData() {
		switch (mGreeAcInfo.getDnPRLRSwing()) {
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
		case 1:
			mStartPosition = 1;
			mEndPosition = 5;
			mMoveDouble = true;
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
