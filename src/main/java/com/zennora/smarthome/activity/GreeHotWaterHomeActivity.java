/*
 * Shows a water heater's power and lets the user switch it or send a set water temperature.
 * onCreate takes the device and its shared info object, and both commands go through
 * GreeNewProtocolPackControlUnit.accesserDialog with one field each. A command's success callback
 * writes the sent value into that info object, and initView reads the power back from it. The
 * wheel lists MIN_WATER_TEM to MAX_WATER_TEM, so an index plus MIN_WATER_TEM is the degree value.
 */
package com.zennora.smarthome.activity;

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
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WheelView;

/**
 * Home screen of a water heater (the ManageDevice in GreeApplaction.mControlDevice). Of the
 * water-heater columns the login query reads, Pow and WsetTmp have a place in getGreeAcInfo(), so
 * the screen shows the power and sends the power and a set water temperature (WsetTmp) picked on a
 * wheel that opens at the device's. The family has no sub-screens.
 */
public class GreeHotWaterHomeActivity extends TitleActivity {

	/** The code gives no water temperature range; 35-75 °C is assumed. */
	private static final int MIN_WATER_TEM = 35;
	private static final int MAX_WATER_TEM = 75;

	private TextView mPowerText;
	private WheelView mTempWheelView;

	private ManageDevice mDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_hot_water_home_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mDevice.lockInfo = false;
		mGreeAcInfo = mDevice.getGreeAcInfo();
		mPowerText = (TextView) findViewById(R.id.tv_power);
		mTempWheelView = (WheelView) findViewById(R.id.wheel_water_temp);
		mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_WATER_TEM, MAX_WATER_TEM, "%02d"));
		mTempWheelView.setLabel(getString(R.string.celsius));
		// The wheel opens at the stored degree less MIN_WATER_TEM: a stored 50 °C opens at index
		// 15.
		mTempWheelView.setCurrentItem(mGreeAcInfo.getWsetTmp() - MIN_WATER_TEM);
		setListener();
	}

	private void setListener() {
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Power toggles from the stored state: 1 sends 0, and any other value sends 1.
				final int power = mGreeAcInfo.getPower() == 1 ? 0 : 1;
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.Pow);
				param.getP().add(power);
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						// The info object changes only on success, so after a failed send the
						// shown power stays as it was.
						mGreeAcInfo.setPower(power);
						initView();
					}

					@Override
					public void fail() {
					}
				});
			}
		});
		findViewById(R.id.btn_send_temp).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Turns the index back into degrees: index 15 sends 50 °C.
				final int tem = mTempWheelView.getCurrentItem() + MIN_WATER_TEM;
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.WsetTmp);
				param.getP().add(tem);
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						// Only the stored value changes, because initView draws no temperature and
						// the wheel already shows the sent value.
						mGreeAcInfo.setWsetTmp(tem);
					}

					@Override
					public void fail() {
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Draws the title and power on first show and again on each return to the screen.
		initView();
	}

	private void initView() {
		setTitle(mDevice.getDeviceName());
		mImageRightButton.setImageResource(mGreeAcInfo.getPower() == 1 ? R.drawable.btn_open : R.drawable.btn_close_white);
		mPowerText.setText(mGreeAcInfo.getPower() == 1 ? R.string.open : R.string.close);
	}
}
