/*
 * Lets the user set the fan speed and the turbo flag of the air conditioner in
 * GreeApplaction.mControlDevice with a circular picker. CMDToAngel turns the cached speed code (1,
 * 3 or 5) into a step from 1 to 3, and each step is drawn as a multiple of 120 degrees; initView
 * sets the angle and the turbo button, and initMidView sets the label. Touch events round the
 * angle to a step, the turbo button only switches turbo on, and confirm converts the step back
 * with angelToCMD and sends WdSpd and Tur together. startRefresh and stopRefresh poll the cached
 * info every 300 ms and redraw on the UI thread.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.ac.parse.CommonUnit;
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

import java.util.Timer;
import java.util.TimerTask;

public class GreeRecreationalVehicleWindSetActivity extends BaseActivity {
	private CirclePickerView mWindTouchView;
	private Button mCancelButton;
	private Button mConfimButton;
	private Button mWindBestButton;
	private TextView mCurrentStateView;
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	/**
	 * Degrees per speed step: step 1 is drawn at 120, step 2 at 240 and step 3 at 360.
	 */
	private final float UNIT = 120;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	/**
	 * Holds a step, not the device code; a 0 from conversion or touch is raised to 1 by
	 * initMidView.
	 */
	private int mWind;

	/**
	 * Turbo flag sent as Tur, where 1 lights the turbo button and 0 does not.
	 */
	private int mTur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_recreational_vehicle_wind_set_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mWind = mGreeAcInfo.getWind();
		Log.i("rv", "onCreate wind:" + mWind);

		mTur = mGreeAcInfo.getTurWind();
		Log.i("rv", "onCreate wind:" + mTur);
		// Converted to a step so that initView can multiply it by UNIT.
		mWind = CMDToAngel(mWind);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
		mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
		mCancelButton = (Button) findViewById(R.id.bn_cancel);
		mConfimButton = (Button) findViewById(R.id.bn_confim);
		mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
	}

	private void setListener() {
		mWindBestButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// turbo wind cannot be set in modes 3 and 0
				if (mGreeAcInfo.getMode() == 3
						|| mGreeAcInfo.getMode() == 0) {
					CommonUnit
							.toastShow(GreeRecreationalVehicleWindSetActivity.this,
									R.string.mode_auto_bleast_can_set_super);
				} else {
					// Only switches turbo on; pressing again keeps it on, and only releasing the
					// picker clears it.
					if (mTur == 0) {
						mTur = 1;
					}
				}
				// Runs in both branches, so the button background always matches mTur.
				initView();
			}
		});
		mWindTouchView
				.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {

					@Override
					public void onTouch(int angle) {
						// Rounds to the nearest step: angle 190 gives 1 with remainder 70, which
						// is above 60, so the step becomes 2; angle 250 gives 2 with remainder 10
						// and stays 2.
						int wind = (int) (angle / UNIT);
						if ((angle % UNIT) > (UNIT / 2)) {
							wind++;
						}
						// During a drag only the label is redrawn, and only when the step changes;
						// the picker angle is left where the finger put it.
						if (wind != mWind) {
							mWind = wind;
							initMidView();
						}

					}

					@Override
					public void onTouchUp(int angle) {
						int wind = (int) (angle / UNIT);
						if ((angle % UNIT) > (UNIT / 2)) {
							wind++;
						}
						mWind = wind;
						// Choosing a speed by hand turns turbo off.
						mTur = 0;
						initView();
					}
				});
		mConfimButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// When checkDomesticAcSetWind returns false, nothing is sent and the screen stays
				// as it is.
				if (!GreeAcEmutualExclusionUnit.checkDomesticAcSetWind(
						GreeRecreationalVehicleWindSetActivity.this,
						mGreeAcInfo, mWind, mTur)) {
					return;
				}
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.WdSpd);
				param.getOpt().add(GreeAcFieldInfo.Tur);
				// Step 2 becomes code 3, for example; the value is final so the success callback
				// caches the same code that was sent.
				final int cmdWind = angelToCMD(mWind);
				param.getP().add(cmdWind);
				param.getP().add(mTur);
				Log.i("rv", "cmd wind:" + cmdWind);
				Log.i("rv", "超强:" + mTur);
				mGreeControlUnit.accesserDialog(mSubDevice, param, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T t) {
								mGreeAcInfo.setWind(cmdWind);
								mGreeAcInfo.setTurWind(mTur);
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

	private Timer timer;

	private void startRefresh() {
		// The timer is created once and reused; stopRefresh cancels it and clears the field, so a
		// later start builds a new one, since a cancelled Timer accepts no new tasks.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
				mGreeAcInfo = mSubDevice.getGreeAcInfo();
				mWind = mGreeAcInfo.getWind();
				mTur = mGreeAcInfo.getTurWind();
				mWind = CMDToAngel(mWind);
				// The fields are set on the timer thread, but the views are touched only on the UI
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initView();
					}
				});
			}
		}, 0, 300);
	}

	private void stopRefresh() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Step to device code: steps 1, 2 and 3 give codes 1, 3 and 5, and any other step gives 0.
	 */
	private int angelToCMD(int wind) {
		int mmWind = 0;
		switch (wind) {
		case 1:// 低档
			mmWind = 1;
			break;
		case 2:// 中档
			mmWind = 3;
			break;
		case 3:// 高档
			mmWind = 5;
			break;

		default:
			break;
		}

		return mmWind;
	}

	/**
	 * Reverse of angelToCMD: codes 1, 3 and 5 give steps 1, 2 and 3, and any other code gives 0.
	 */
	private int CMDToAngel(int wind) {
		int mmWind = 0;
		switch (wind) {
		case 1:// 低档
			mmWind = 1;
			break;
		case 3:// 中档
			mmWind = 2;
			break;
		case 5:// 高档
			mmWind = 3;
			break;
		default:
			break;
		}

		return mmWind;
	}

	private void initView() {
		Log.i("rv", "initView wind:" + mWind);
		mWindTouchView.setAngle((int) (mWind * UNIT));

		if (mTur == 1) {// 超强风
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
		} else {
			mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
		}
		initMidView();

	}

	private void initMidView() {
		Log.i("rv", "initMidView wind:" + mWind);
		switch (mWind) {
		case 0:
			mCurrentStateView.setText(R.string.low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wind_mid_low1, 0, 0);
			// Step 0 is shown as low and stored as 1, so the step sent on confirm is 1 rather than
			// 0.
			mWind = 1;
			break;
		case 1:
			mCurrentStateView.setText(R.string.low_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wind_mid_low1, 0, 0);
			break;
		case 2:
			mCurrentStateView.setText(R.string.mid_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wind_mid_low1, 0, 0);
			break;
		case 3:
			mCurrentStateView.setText(R.string.high_wind);
			mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wind_mid_high, 0, 0);
			break;

		default:
			break;
		}
	}
}
