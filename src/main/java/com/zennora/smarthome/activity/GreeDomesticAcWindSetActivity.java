/*
 * Lets the user pick the air conditioner's fan level on a circular dial, or through auto, best and
 * mute buttons, and sends the result. Three fields hold the pending choice: level mWind, quiet
 * flag mMute and turbo flag mTur. They are loaded from the device info in onCreate, changed by the
 * buttons and dial, and shown by initView and initMidView. Confirm sends the three values as
 * WdSpd, Quiet and Tur together. Only after the device accepts them are they written back to the
 * info object and the screen closed.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.CirclePickerView;
import com.zennora.smarthome.view.OnSingleClickListener;

public class GreeDomesticAcWindSetActivity extends BaseActivity {
 
	/**
	 * Degrees per fan level: the dial angle is UNIT times the level, so level 3 is drawn at 180.
	 */
	private final float UNIT=60;
	private Button mWindBestButton;
	private Button mWindAutoButton;
	private Button mWindMuteButton;
	private Button mCancelButton;
	private Button mConfimButton;
	private CirclePickerView mWindTouchView;
	private TextView mCurrentStateView;
	
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	/**
	 * Level 0 is shown as auto, 6 goes together with mTur 1, and 7 is shown as mute with the dial
	 * drawn at 60, the same as level 1.
	 */
	private int mWind;
	private int mMute;
	private int mTur;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_wind_set_layout);
		mSubDevice=(ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo=mSubDevice.getGreeAcInfo();
		mGreeControlUnit=new GreeNewProtocolPackControlUnit(this);
		mWind=mGreeAcInfo.getWind();
		// A stored level 1 with quiet 1 or 2 becomes 7, so that the dial and label show mute
		// rather than level 1.
		if (mWind==1 &&(mGreeAcInfo.getMute()==2||mGreeAcInfo.getMute()==1)) {
			mWind=7;
		}
		mMute=mGreeAcInfo.getMute();
		mTur=mGreeAcInfo.getTurWind();
		findView();
		setListener();
		initView();
	}
	
	private void findView() {
		mWindTouchView=(CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton=(Button) findViewById(R.id.btn_wind_best);
		mWindAutoButton=(Button) findViewById(R.id.btn_wind_auto);
		mWindMuteButton=(Button) findViewById(R.id.btn_wind_mute);
		mCancelButton=(Button) findViewById(R.id.bn_cancel);
		mConfimButton=(Button) findViewById(R.id.bn_confim);
		mCurrentStateView=(TextView) findViewById(R.id.current_wind_state);
	}
	
	private void setListener() {
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Best is refused in mode 0 or 3, which the confirm check repeats. It only takes
				// effect when turbo is off, so pressing it again changes nothing.
				if (mGreeAcInfo.getMode()!=3 && mGreeAcInfo.getMode()!=0) {
					if (mTur==0) {
						mTur=1;
						mMute=0;
						mWind=6;
					}
				}else{
					CommonUnit.toastShow(GreeDomesticAcWindSetActivity.this, R.string.mode_bleast_can_set_super);
				}
				initView();
			}
		});
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Auto clears quiet and turbo as well as the level, so it is the one button that
				// leaves mute or best.
				mTur=0;
				mMute=0;
				mWind=0;
				initView();
			}
		});
		mWindMuteButton. setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Mute sets quiet 2, which is the value sent on confirm. It is ignored when quiet
				// is already non-zero.
				if (mMute==0) {
					mTur=0;
					mMute=2;
					mWind=7;
				}
				initView();
			}
		});
		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {
			
			@Override
			public void onTouchUp(int lastAngle) {
				// The angle is rounded to the nearest level, with a remainder of exactly 30
				// rounding down. For example, 150 gives 2 and 155 gives 3.
				int wind=(int) (lastAngle/UNIT);
				if (lastAngle%UNIT>UNIT*0.5f) {
					wind++;
				}
				mWind=wind;
				// Turbo follows level 6 on release, but mMute is not touched here.
				if (mWind==6) {
					mTur=1;
				}else{
					mTur=0;
				}
				initView();
			}
			
			@Override
			public void onTouch(int lastAngle) {
				// During a drag only the level and label change; turbo is decided on release.
				int wind=(int) (lastAngle/UNIT);
				if (lastAngle%UNIT>UNIT*0.5f) {
					wind++;
				}
				if (wind!=mWind) {
					mWind=wind;
					initMidView();
				}
			}
		});
		
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// A level of 6 in mode 0 or 3 is rejected before anything is sent.
				if (mGreeAcInfo.getMode()==3 || mGreeAcInfo.getMode()==0) {
					if (mWind==6) {
						CommonUnit.toastShow(GreeDomesticAcWindSetActivity.this, R.string.mode_bleast_can_set_super);
						return;
					}
				}
				
				// Fields and values are added in the same order, so WdSpd pairs with mWind, Quiet
				// with mMute and Tur with mTur.
				DeviceControlParam<Integer> param=new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.WdSpd);
				param.getOpt().add(GreeAcFieldInfo.Quiet);
				param.getOpt().add(GreeAcFieldInfo.Tur);
				param.getP().add(mWind);
				param.getP().add(mMute);
				param.getP().add(mTur);
				
				mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						// The info object is only updated after the device accepts the change; on
						// failure the screen stays open with the pending values.
						mGreeAcInfo.setTurWind(mTur);
						mGreeAcInfo.setMute(mMute);
						mGreeAcInfo.setWind(mWind);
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
	
	private void initView(){
		// Later blocks override earlier ones. The mute and turbo block decides both the final
		// button highlight and the dial angle: 60 for quiet, 360 for turbo.
		if (mWind==7) {
			mWindTouchView.setAngle(60);
		}else{
			mWindTouchView.setAngle((int) (UNIT*mWind));
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}
		
		if (mWind==6) {
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
		}else{
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
		}
		
		
		if (mWind==7) {
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
		}else{
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
		}
		
		if (mMute!=0) {
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			mWindTouchView.setAngle(60);
		}else if(mTur==1){
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			mWindTouchView.setAngle(360);
		}else{
			mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
			if (mWind==0) {
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
			}else{
				mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
			}
		}
		initMidView();
	}
	
	private void initMidView() {
		// The label precedence is quiet, then turbo, then the plain level. Levels outside 0 to 7
		// leave the previous text in place.
		if (mMute!=0) {
			mCurrentStateView.setText(R.string.mute);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
		}else{
			
			if (mTur==1) {
				mCurrentStateView.setText(R.string.wind_best);
				mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_high, 0, 0);
			}else{
				switch (mWind) {
				case 0:
					mCurrentStateView.setText(R.string.auto);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
					break;
				case 1:
					mCurrentStateView.setText(R.string.low_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				case 2:
					mCurrentStateView.setText(R.string.mid_low_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				case 3:
					mCurrentStateView.setText(R.string.mid_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				case 4:
					mCurrentStateView.setText(R.string.mid_high_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				case 5:
					mCurrentStateView.setText(R.string.high_wind);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				case 6:
					mCurrentStateView.setText(R.string.wind_best);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_high, 0, 0);
					break;
				case 7:
					mCurrentStateView.setText(R.string.mute);
					mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
					break;
				default:
					break;
				}
			}
		}
	}
}
