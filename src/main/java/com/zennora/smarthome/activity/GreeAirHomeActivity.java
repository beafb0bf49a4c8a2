package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.data.GreeEairFieldInfo;
import com.zennora.smarthome.data.GreeEairInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Home screen of an air purifier. From the air list GreeApplaction.mControlDevice is a ManageDevice
 * with its state in getGreeEairInfo(): mode (0 is off, as the scene commands send it, so it is the
 * power switch), fan speed, light, filter, PM2.5 inside and outside, state; the fan speed can be
 * stepped, the light switched and the timer list opened. From the gateway and router lists it is a
 * SubDevice with getGreeAcInfo() (Pow, Mod, WdSpd), switched through its main device; the timer list
 * casts ManageDevice, so it is not offered then.
 */
public class GreeAirHomeActivity extends TitleActivity {

	/** The purifier's fan speeds are not known from the code; the fan row steps through 1 to 3. */
	private static final int MAX_WSPD = 3;

	private TextView mPowerText, mModeText, mWindText, mLightText, mFilterText, mInPm25Text, mOutPm25Text,
			mStateText;
	private View mWindLayout, mLightLayout, mEairLayout, mTimerLayout;

	/** The device the commands go through: the shown ManageDevice, or the main device of mSubDevice. */
	private ManageDevice mDevice;
	/** The shown sub device with mGreeAcInfo, or null when a ManageDevice with mEairInfo is shown. */
	private SubDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeEairInfo mEairInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_air_home_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		if (GreeApplaction.mControlDevice instanceof SubDevice) {
			mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
			mSubDevice.lockInfo = false;
			mDevice = mSubDevice.getMainDevice();
			mGreeAcInfo = mSubDevice.getGreeAcInfo();
			mEairLayout.setVisibility(View.GONE);
			mTimerLayout.setVisibility(View.GONE);
		} else {
			mDevice = (ManageDevice) GreeApplaction.mControlDevice;
			mDevice.lockInfo = false;
			mEairInfo = mDevice.getGreeEairInfo();
			setEairListener();
		}
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mSubDevice != null) {
					final int power = mGreeAcInfo.getPower() == 1 ? 0 : 1;
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.setSub(mSubDevice.getSubMac());
					param.getOpt().add(GreeAcFieldInfo.Pow);
					param.getP().add(power);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
						@Override
						public <T> void success(T t) {
							mGreeAcInfo.setPower(power);
							initView();
						}

						@Override
						public void fail() {
						}
					});
				} else {
					final int mode = mEairInfo.getMode() == 0 ? 1 : 0;
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeEairFieldInfo.mode);
					param.getP().add(mode);
					mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
						@Override
						public <T> void success(T t) {
							mEairInfo.setMode(mode);
							initView();
						}

						@Override
						public void fail() {
						}
					});
				}
			}
		});
	}

	private void findView() {
		mPowerText = (TextView) findViewById(R.id.tv_power);
		mModeText = (TextView) findViewById(R.id.tv_mode);
		mWindText = (TextView) findViewById(R.id.tv_wind);
		mLightText = (TextView) findViewById(R.id.tv_light);
		mFilterText = (TextView) findViewById(R.id.tv_filter);
		mInPm25Text = (TextView) findViewById(R.id.tv_indoor_pm25);
		mOutPm25Text = (TextView) findViewById(R.id.tv_outdoor_pm25);
		mStateText = (TextView) findViewById(R.id.tv_air_state);
		mWindLayout = findViewById(R.id.wind_layout);
		mLightLayout = findViewById(R.id.light_layout);
		mEairLayout = findViewById(R.id.eair_layout);
		mTimerLayout = findViewById(R.id.timer_layout);
	}

	private void setEairListener() {
		mWindLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final int wspd = mEairInfo.getWspd() % MAX_WSPD + 1;
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeEairFieldInfo.wspd);
				param.getP().add(wspd);
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						mEairInfo.setWspd(wspd);
						initView();
					}

					@Override
					public void fail() {
					}
				});
			}
		});
		mLightLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final int light = mEairInfo.getLight() == 1 ? 0 : 1;
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeEairFieldInfo.light);
				param.getP().add(light);
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						mEairInfo.setLight(light);
						initView();
					}

					@Override
					public void fail() {
					}
				});
			}
		});
		mTimerLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAirTimerListActivity.class);
			}
		});
	}

	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}

	private void initView() {
		boolean on;
		if (mSubDevice != null) {
			setTitle(mSubDevice.getSubDeviceName());
			on = mGreeAcInfo.getPower() == 1;
			mModeText.setText(String.valueOf(mGreeAcInfo.getMode()));
			mWindText.setText(String.valueOf(mGreeAcInfo.getWind()));
		} else {
			setTitle(mDevice.getDeviceName());
			on = mEairInfo.getMode() != 0;
			// Only 0 (off) and 1 (on, as the scene commands send it) have a meaning in the code.
			mModeText.setText(mEairInfo.getMode() == 0 ? getString(R.string.close)
					: mEairInfo.getMode() == 1 ? getString(R.string.open) : String.valueOf(mEairInfo.getMode()));
			mWindText.setText(String.valueOf(mEairInfo.getWspd()));
			mLightText.setText(mEairInfo.getLight() == 1 ? R.string.open : R.string.close);
			mFilterText.setText(String.valueOf(mEairInfo.getFltrst()));
			mInPm25Text.setText(String.valueOf(mEairInfo.getWipm25()));
			mOutPm25Text.setText(String.valueOf(mEairInfo.getWopm25()));
			mStateText.setText(String.valueOf(mEairInfo.getEstate()));
		}
		mImageRightButton.setImageResource(on ? R.drawable.btn_open : R.drawable.btn_close_white);
		mPowerText.setText(on ? R.string.open : R.string.close);
	}
}
