package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Home screen of a household AC (mid 10001 and the other AC mids). GreeApplaction.mControlDevice
 * holds a ManageDevice, or from the gateway and router lists a SubDevice, whose commands go through
 * its main device. The screen shows power, mode, temperature and fan speed from getGreeAcInfo(),
 * switches power and opens the family's sub-screens. Those sub-screens cast ManageDevice, so a
 * SubDevice gets none; its mode, temperature and fan speed rows offer a choice of the values instead.
 * GreeDomesticAftHomeActivity and GreeAcHomeActivity are this screen with their own sub-screens
 * (initSubScreens).
 */
public class GreeDomesticAcHomeActivity extends TitleActivity {

	/** Names of the modes 0 auto, 1 cool, 2 dry, 3 fan, 4 heat. */
	private static final int[] MODE_NAMES = { R.string.mode_auto, R.string.mode_cool, R.string.mode_dry,
			R.string.mode_blast, R.string.mode_heat };
	/** Names of the fan speeds 0 auto, 1-5 low to high, 6 turbo, 7 quiet. */
	private static final int[] WIND_NAMES = { R.string.auto, R.string.low_wind, R.string.mid_low_wind,
			R.string.mid_wind, R.string.mid_high_wind, R.string.high_wind, R.string.wind_best, R.string.mute };
	/** Set temperatures a sub device can be given, in °C. */
	private static final int MIN_TEM = 16;
	private static final int MAX_TEM = 30;

	private TextView mPowerText, mModeText, mTemText, mWindText;
	private View mModeLayout, mTemLayout, mWindLayout;
	private LinearLayout mSubScreenLayout;

	/** The device the commands go through: the shown ManageDevice, or the main device of mSubDevice. */
	private ManageDevice mDevice;
	/** The shown sub device, or null when a ManageDevice is shown. */
	private SubDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_domestic_ac_home_layout);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		if (GreeApplaction.mControlDevice instanceof SubDevice) {
			mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
			mSubDevice.lockInfo = false;
			mDevice = mSubDevice.getMainDevice();
			mGreeAcInfo = mSubDevice.getGreeAcInfo();
		} else {
			mDevice = (ManageDevice) GreeApplaction.mControlDevice;
			mDevice.lockInfo = false;
			mGreeAcInfo = mDevice.getGreeAcInfo();
		}
		findView();
		setListener();
		setStateRows();
		initSubScreens();
	}

	private void findView() {
		mPowerText = (TextView) findViewById(R.id.tv_power);
		mModeText = (TextView) findViewById(R.id.tv_mode);
		mTemText = (TextView) findViewById(R.id.tv_tem);
		mWindText = (TextView) findViewById(R.id.tv_wind);
		mModeLayout = findViewById(R.id.mode_layout);
		mTemLayout = findViewById(R.id.tem_layout);
		mWindLayout = findViewById(R.id.wind_layout);
		mSubScreenLayout = (LinearLayout) findViewById(R.id.sub_screen_layout);
	}

	private void setListener() {
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final int power = mGreeAcInfo.getPower() == 1 ? 0 : 1;
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.Pow);
				param.getP().add(power);
				if (mSubDevice != null) {
					// A sub device is addressed by its sub mac and gets Pow alone, as in the device
					// list.
					param.setSub(mSubDevice.getSubMac());
				} else {
					// As on the other home screens, switching either way also ends sleep.
					param.getOpt().add(GreeAcFieldInfo.SwhSlp);
					param.getP().add(0);
					param.getOpt().add(GreeAcFieldInfo.SlpMod);
					param.getP().add(0);
				}
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						mGreeAcInfo.setPower(power);
						if (mSubDevice == null) {
							mGreeAcInfo.setSleep(0);
							mGreeAcInfo.setSlpMod(0);
						}
						initView();
					}

					@Override
					public void fail() {
					}
				});
			}
		});
	}

	/** The mode, temperature and fan speed rows open the household AC screens (see toStateScreen). */
	private void setStateRows() {
		mModeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toStateScreen(GreeDomesticAcModeSetActivity.class, R.string.label_mode, GreeAcFieldInfo.Mod);
			}
		});
		mTemLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticAcHomeActivity.this, mGreeAcInfo)) {
					toStateScreen(GreeDomesticAcTempSetActivity.class, R.string.label_temperature, GreeAcFieldInfo.SetTem);
				}
			}
		});
		mWindLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The same blocks, in the same order, as on the other home screens.
				if (mGreeAcInfo.getEnergySaving() == 1) {
					CommonUnit.toastShow(GreeDomesticAcHomeActivity.this, R.string.energy_saving_can_not_set_wind);
				} else if (mGreeAcInfo.getSetEightTempHeat() == 1) {
					CommonUnit.toastShow(GreeDomesticAcHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
				} else if (mGreeAcInfo.getMode() == 2) {
					CommonUnit.toastShow(GreeDomesticAcHomeActivity.this, R.string.mode_dry_can_not_set_wind);
				} else {
					toStateScreen(GreeDomesticAcWindSetActivity.class, R.string.label_fan_speed, GreeAcFieldInfo.WdSpd);
				}
			}
		});
	}

	/**
	 * Opens the screen cls. Those screens cast ManageDevice, so a sub device gets a list of the values
	 * of col (the names shown for mode and fan speed, MIN_TEM to MAX_TEM °C) instead; the one chosen
	 * goes through the main device with the sub mac, as power does.
	 */
	private void toStateScreen(Class<?> cls, int titleRes, final String col) {
		if (mSubDevice == null) {
			toActivity(cls);
			return;
		}
		final boolean tem = GreeAcFieldInfo.SetTem.equals(col);
		int[] names = GreeAcFieldInfo.Mod.equals(col) ? MODE_NAMES : WIND_NAMES;
		String[] items = new String[tem ? MAX_TEM - MIN_TEM + 1 : names.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = tem ? (MIN_TEM + i) + getString(R.string.celsius) : getString(names[i]);
		}
		BLListAlert.showAlert(this, getString(titleRes), items, new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int which) {
				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.setSub(mSubDevice.getSubMac());
				param.getOpt().add(col);
				param.getP().add(tem ? MIN_TEM + which : which);
				mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
					@Override
					public <T> void success(T t) {
						GreeAcFieldInfo.parseDataToAcInfo(param.getOpt(), param.getP(), mGreeAcInfo);
						initView();
					}

					@Override
					public void fail() {
					}
				});
			}
		});
	}

	/** The household AC sub-screens. They cast ManageDevice, so a SubDevice opens none of them. */
	protected void initSubScreens() {
		if (mSubDevice != null) {
			return;
		}
		addSubScreen(R.string.label_swing_up_down, GreeDomesticAcWindUpDownActivity.class);
		addSubScreen(R.string.label_swing_left_right, GreeDomesticAcWindLeftRightActivity.class);
		addSubScreen(R.string.room_reservation, GreeDomesticAcTimerListActivity.class);
	}

	/** Adds a row below the state that opens the screen cls. */
	protected void addSubScreen(int textRes, final Class<?> cls) {
		TextView item = (TextView) getLayoutInflater().inflate(R.layout.gree_home_sub_screen_item_layout,
				mSubScreenLayout, false);
		item.setText(textRes);
		item.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(cls);
			}
		});
		mSubScreenLayout.addView(item);
	}

	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sub-screens change the shared info object, so coming back redraws from it.
		initView();
	}

	private void initView() {
		setTitle(mSubDevice != null ? mSubDevice.getSubDeviceName() : mDevice.getDeviceName());
		mImageRightButton.setImageResource(mGreeAcInfo.getPower() == 1 ? R.drawable.btn_open : R.drawable.btn_close_white);
		mPowerText.setText(mGreeAcInfo.getPower() == 1 ? R.string.open : R.string.close);
		mModeText.setText(nameOf(MODE_NAMES, mGreeAcInfo.getMode()));
		if (mGreeAcInfo.getTemUn() == 1) {
			mTemText.setText(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec())
					+ getString(R.string.fahrenheit));
		} else {
			mTemText.setText(mGreeAcInfo.getTem() + getString(R.string.celsius));
		}
		mWindText.setText(nameOf(WIND_NAMES, mGreeAcInfo.getWind()));
	}

	/** The name of value in names, or the number itself when names has none for it. */
	private String nameOf(int[] names, int value) {
		return value >= 0 && value < names.length ? getString(names[value]) : String.valueOf(value);
	}
}
