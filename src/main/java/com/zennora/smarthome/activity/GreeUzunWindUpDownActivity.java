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
	
	private boolean mMoveDouble = false;
	
	private GreenWindPanView mWindStateView;
	
	private int mStartPosition;
	
	private int mEndPosition;
	
	private boolean mCloseWind = false;
	
	private ManageDevice mSubDevice;
	
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	private boolean mCloseArea;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_up_down_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		mWindStateView.setScope(225, 135);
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
					mCloseWind = mMoveDouble;
					mMoveDouble = !mMoveDouble ? true : false;
				}
				initView();
			}
		});
		mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {
			
			@Override
			public void upSlip(int start, int end) {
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
				final int swingLfRig = getWindData();
				if(swingLfRig == -1){
					CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.UD_error);
				}else{
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					int mPersonPosition = -1;
					mCloseArea = false;
					if(swingLfRig != 0){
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
						if(mGreeAcInfo.getFbidBloPer() == 1){
							param.getOpt().add(GreeAcFieldInfo.FbidBloPer);
							param.getP().add(0);
							
						}
						// any active area forces all areas off
						if(mPersonPosition != -1){
							mCloseArea = true;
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
					param.getOpt().add(GreeAcFieldInfo.SwUpDn);
					param.getP().add(swingLfRig);
					mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T t) {
							mGreeAcInfo.setUpdownWind(swingLfRig);
							if(mCloseArea){
								CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.uzun_area_fan_closed);
							}
							back();
						}
						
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
	
	private boolean isValidSelection(){
		final int swingLfRig = getWindData();
		return mCloseWind || 
				swingLfRig == 2
				|| swingLfRig == 3
				|| swingLfRig == 4
				|| swingLfRig == 5
				|| swingLfRig == 6
				|| swingLfRig == 1
				|| swingLfRig == 7
				|| swingLfRig == 8
				|| swingLfRig == 9
				|| swingLfRig == 10
				|| swingLfRig == 11;
	}
	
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
		int swingLfRig = -1;
		if(mCloseWind){
			swingLfRig = 0;
		}else {
			if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 1){
				swingLfRig = 2;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 2){
				swingLfRig = 3;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
				swingLfRig = 4;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
				swingLfRig = 5;
			}else if(!mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
				swingLfRig = 6;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 5){
				swingLfRig = 1;
			}else if(mMoveDouble && mStartPosition == 3 && mEndPosition == 5){
				swingLfRig = 7;
			}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 5){
				swingLfRig = 8;
			}else if(mMoveDouble && mStartPosition == 2 && mEndPosition == 4){
				swingLfRig = 9;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 4){
				swingLfRig = 10;
			}else if(mMoveDouble && mStartPosition == 1 && mEndPosition == 3){
				swingLfRig = 11;
			}
		}
		return swingLfRig;
	}
	
	private void initData(){
		final int swingLfRig = mGreeAcInfo.getUpdownWind();
		Log.i("up down wind value", swingLfRig+"");
		switch (swingLfRig) {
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
		default:
			mStartPosition = 1;
			mEndPosition = 1;
			mMoveDouble = true;
			mCloseWind = true;
			break;
		}
	}
	
}
