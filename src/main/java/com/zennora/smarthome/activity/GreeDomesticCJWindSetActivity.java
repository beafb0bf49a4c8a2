/*
 * Picks the fan speed on a circular picker with three 120-degree steps. An automatic button and a
 * text-and-icon label go with the picker. mWind holds a screen level from 0 to 3, not the device
 * code: CMDToAngel converts the stored code on entry and angelToCMD converts back on confirm.
 * Touches round the angle to the nearest level. Confirm runs the mutual-exclusion check, sends
 * WdSpd, and stores the device code only after the request succeeds.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.CirclePickerView;
import com.zennora.smarthome.view.OnSingleClickListener;

public class GreeDomesticCJWindSetActivity extends BaseActivity {
	
	private CirclePickerView mWindTouchView;
	/**
	 * 120 degrees per level, so level n sits at n × 120 degrees.
	 */
	private final float UNIT = 360.0f / 3f;
	private Button mWindAutoButton;
	private Button mCancelButton;
	private Button mConfimButton;
	private TextView mCurrentStateView;

	
	/**
	 * After onCreate this holds the screen level, not the value returned by getWind.
	 */
	private int mWind; // 风速 0 自动  1—3 低中高风
	
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_window_wind_set_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(GreeDomesticCJWindSetActivity.this);
		
		mWind = mGreeAcInfo.getWind();
		Log.i("cj","onCreate wind:"+mWind);
		// Device codes 0, 1, 3 and 5 become levels 0 to 3. Any other code falls through to 0 and
		// opens as automatic.
		mWind = CMDToAngel(mWind);
		findView();
		setListener();
		initView();
	}

	private void findView(){
		mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
		mCancelButton = (Button) findViewById(R.id.bn_cancel);
		mConfimButton = (Button) findViewById(R.id.bn_confim);
		mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
	}

	private void setListener(){
		mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mWind = 0;
				initView();
			}
		});
		mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {

			@Override
			public void onTouch(int startAngle) {
				// Rounds to the nearest level. For example, angle 190 gives 190 / 120 = 1.58,
				// truncated to 1; the remainder 70 is above 60, so the level is 2. Angle 350 gives
				// 2 with remainder 110, which rounds to 3.
				int wind = (int) (startAngle / UNIT);
				if (startAngle % UNIT > 60) {
					wind++;
				}
				// While dragging, only the label is refreshed, and only when the level changes.
				// The picker angle is snapped on release.
				if (wind != mWind) {
					mWind = wind;
					initMidView();
				}
			}

			@Override
			public void onTouchUp(int startAngle) {
				int wind = (int) (startAngle / UNIT);
				if (startAngle % UNIT > 60) {
					wind++;
				}
				mWind = wind;
				// On release initView snaps the picker to the level's exact angle and refreshes
				// the auto button.
				initView();
			}
		});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// If the check fails, nothing is sent and the screen stays open.
				if (!GreeAcEmutualExclusionUnit.checkDomesticCJAcSetWind(
						GreeDomesticCJWindSetActivity.this, mGreeAcInfo, mWind)) {
					return;
				}
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.WdSpd);
				// From here on cmdWind holds the device code, and success stores that code in the
				// info.
				final int cmdWind = angelToCMD(mWind);
				param.getP().add(cmdWind);
				Log.i("pm", "cmd wind:"+cmdWind);
				mGreeControlUnit.accesserDialog(mSubDevice,
						param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T object) {
								mGreeAcInfo.setWind(cmdWind);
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
	
	/**
	 * Inverse of CMDToAngel: levels 0 to 3 become codes 0, 1, 3 and 5. Any other level yields 0.
	 */
	private int angelToCMD(int wind)
	  {
	    int mmWind = 0;
	    switch (wind)
	    {
	    case 0: 
	      mmWind = 0;
	  
	      break;
	    case 1: 
	      mmWind = 1;
	  
	      break;
	    case 2: 
	      mmWind = 3;
	      break;
	    case 3: 
	      mmWind = 5;
	      break;
	    }
	    return mmWind;
	  }
	private int CMDToAngel(int wind)
	  {
	    int mmWind = 0;
	    switch (wind)
	    {
	    case 0: 
	      mmWind = 0;
	     
	      break;
	    case 1: 
	      mmWind = 1;
	      break;
	    case 3: 
	      mmWind = 2;
	      break;
	    case 5: 
	      mmWind = 3;
	      break;
	    }
	    return mmWind;
	  }

	private void initView(){
		Log.i("cj","initView wind:"+mWind);
		// For example, level 2 sets the angle to 240.
		mWindTouchView.setAngle((int) (mWind * UNIT));
		// The pressed background marks automatic, which is level 0 only.
		if (mWind == 0) {
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
		} else {
			mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
		}
		initMidView();
	}
	
	private void initMidView(){
		Log.i("cj","initMidView wind:"+mWind);
		switch (mWind) {
		case 0:
			mCurrentStateView.setText(R.string.auto);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
			break;
		case 1:
			mCurrentStateView.setText(R.string.low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low1, 0, 0);
			break;
		case 2:
			mCurrentStateView.setText(R.string.mid_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low1, 0, 0);
			break;
		case 3:
			mCurrentStateView.setText(R.string.high_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_high, 0, 0);
			break;

		// Levels outside 0 to 3 leave the label unchanged.
		default:
			break;
		}
	}
}
