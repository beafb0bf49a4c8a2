/*
 * Lets the user choose an up-down swing setting for the air conditioner in
 * GreeApplaction.mControlDevice and sends it as the DnPUDSwing field. initData turns the stored
 * code into point or area mode, a start and end position and an off flag. The mode buttons and
 * drags on the wind view change that state, and initView redraws after each change. Confirm
 * encodes the state with getWindData, sends it, and writes the code to the cached device info only
 * on success. In area mode, several sub-ranges have their own codes as well as the full span.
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

/**
 * 上下风摆风界面
 */
public class GreeDomesticAftWindUpDownActivity extends BaseActivity {

	/**
	 * Drag panel that reports start and end through upSlip and draws the state initView gives it.
	 */
	private GreenWindPanView mWindStateView;
	private Button mPointWindButton;
	private Button mAreaWindButton;
	
	private Button mConfimButton;
	private Button mCancelButton;

	/**
	 * True for area (range) swing, false for point swing; ignored while mCloseWind is set.
	 */
	private boolean mMoveDouble = false;
	/**
	 * Swing off: drags are refused with a toast and confirm sends 0.
	 */
	private boolean mCloseWind = false;
	
	/**
	 * Set by the last accepted drag or by initData; only the pairs listed in getWindData produce a
	 * nonzero code.
	 */
	private int mStartPosition;
	private int mEndPosition;
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		// Device is shared through the application class; the cast assumes it is a ManageDevice.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		
		findView();
		// Listeners need the views that findView looks up, so the order matters.
		setListener();

		//手掌基点范围值
		mWindStateView.setScope(225, 135);
		//初始化风的范围
		initData();
		
		// Runs after initData so the view opens on the stored code.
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
				// While off, this turns swing on in point mode. From area it switches to point;
				// from point it turns swing off and leaves mMoveDouble true.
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
				// While off, this turns swing on in area mode. From point it switches to area;
				// from area it turns swing off and leaves mMoveDouble false.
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
				// A drag while off is rejected and the old positions remain, ready for when swing
				// is turned back on.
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
				// getWindData has no off check of its own, so the off case is settled here; the
				// final keeps the sent value for the success callback.
				final int swingUpDown = mCloseWind ? 0 : getWindData();
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.DnPUDSwing);
				param.getP().add(swingUpDown);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						// The cache changes only after the device accepts the value; fail leaves
						// it and the screen state as they were.
						mGreeAcInfo.setDnPUDSwing(swingUpDown);
						back();
					}
					
					@Override
					public void fail() {
						
					}
				});
			}
		});
		
		mCancelButton .setOnClickListener(new OnSingleClickListener() {
			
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
	 * Run after each state change; the button images mark the active mode, and both are unpressed
	 * while off.
	 */
	private void initView() {
		mWindStateView.setCloseMove(mCloseWind);
		mWindStateView.setCanMoveDouble(mMoveDouble);
		mWindStateView.putPointPosition(mStartPosition, mEndPosition);

		//关闭手掌
		if(mCloseWind){
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
			
			//上下范围调整
		}else if(mMoveDouble){
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
		}else{
			//上下点摆调整
			mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
			mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
		}
	}
	
	/**
	 * Encodes mode and range as the DnPUDSwing code that initData reads back. Point mode with
	 * start 1 gives end + 1, so point 1–3 gives 4. Area mode gives 1 for 1–5 and 7 to 11 for the
	 * sub-ranges 3–5, 2–5, 2–4, 1–4 and 1–3 in that order, so area 2–4 gives 9. Any other pair,
	 * such as area 1–1 or point 2–3, gives 0.
	 */
	private int getWindData(){
		//无匹配位置时为 0
		int windDataAlign = 0;
		if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 1){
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
		}else if(mMoveDouble && mStartPosition == 3 && mEndPosition == 5){
			windDataAlign =  7;
		}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 5){
			windDataAlign =  8;
		}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 4){
			windDataAlign =  9;
		}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
			windDataAlign =  10;
		}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
			windDataAlign =  11;
		}
		return windDataAlign;
	}
	
	/**
	 * Inverse of getWindData: each known code restores its mode and range, for example 8 gives
	 * area 2–5 and 3 gives point 1–2. Any other code, including 0, opens with swing off at 1–1.
	 */
	private void initData() {
		Log.i("up down wind value", mGreeAcInfo.getDnPUDSwing() + "");
		switch (mGreeAcInfo.getDnPUDSwing()) {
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
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}

}
