/*
 * Shows nine buttons for the nine area fan states in the device's info object, and each tap flips
 * one area. The three arrays AREA_COLS, AREA_IDS and getAreaStates() share one index order, which
 * ties a button to its column and its state. switchArea sends the opposite state for a single
 * column through the control unit, which shows a dialog. On success, that column and value are
 * written into mGreeAcInfo and all buttons are redrawn from it. On failure nothing changes.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Area fan of the Uzun AC (the ManageDevice in GreeApplaction.mControlDevice, whose EnvArea1St to
 * EnvArea9St the Uzun home has just queried). The room is a 3x3 grid, area 1 top left to area 9
 * bottom right; a tap switches the fan for that area on or off.
 */
public class GreeUzunAreaFanActivity extends TitleActivity {

	/**
	 * Index i is area i+1 here, in AREA_IDS and in getAreaStates, so the three must keep the same
	 * order and length.
	 */
	private static final String[] AREA_COLS = { GreeAcFieldInfo.EnvArea1St, GreeAcFieldInfo.EnvArea2St,
			GreeAcFieldInfo.EnvArea3St, GreeAcFieldInfo.EnvArea4St, GreeAcFieldInfo.EnvArea5St,
			GreeAcFieldInfo.EnvArea6St, GreeAcFieldInfo.EnvArea7St, GreeAcFieldInfo.EnvArea8St,
			GreeAcFieldInfo.EnvArea9St };
	private static final int[] AREA_IDS = { R.id.area_1, R.id.area_2, R.id.area_3, R.id.area_4, R.id.area_5,
			R.id.area_6, R.id.area_7, R.id.area_8, R.id.area_9 };

	private Button[] mAreaButtons = new Button[AREA_IDS.length];

	private ManageDevice mDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_uzun_area_fan_layout);
		setBackVisible();
		setTitle(R.string.label_area_fan);
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// The caller must set mControlDevice to a ManageDevice before starting this screen, or the
		// cast fails.
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		// initView reads this object at once, so it must be non-null here.
		mGreeAcInfo = mDevice.getGreeAcInfo();
		for (int i = 0; i < AREA_IDS.length; i++) {
			// Each listener captures its own copy of the index, because the loop variable itself
			// cannot be captured.
			final int area = i;
			mAreaButtons[i] = (Button) findViewById(AREA_IDS[i]);
			mAreaButtons[i].setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					switchArea(area);
				}
			});
		}
		initView();
	}

	private void switchArea(int area) {
		// Only 1 counts as on: a state of 1 sends 0, while 0 or any other value sends 1.
		int state = getAreaStates()[area] == 1 ? 0 : 1;
		// Declared final so that the success callback writes back exactly the column and value
		// that were sent.
		final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
		param.getOpt().add(AREA_COLS[area]);
		param.getP().add(state);
		mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
			@Override
			public <T> void success(T t) {
				// The sent column and value, stored as a status reply would store them.
				GreeAcFieldInfo.parseDataToAcInfo(param.getOpt(), param.getP(), mGreeAcInfo);
				initView();
			}

			@Override
			public void fail() {
			}
		});
	}

	private int[] getAreaStates() {
		// The order must match AREA_COLS and AREA_IDS.
		return new int[] { mGreeAcInfo.getEnvArea1St(), mGreeAcInfo.getEnvArea2St(), mGreeAcInfo.getEnvArea3St(),
				mGreeAcInfo.getEnvArea4St(), mGreeAcInfo.getEnvArea5St(), mGreeAcInfo.getEnvArea6St(),
				mGreeAcInfo.getEnvArea7St(), mGreeAcInfo.getEnvArea8St(), mGreeAcInfo.getEnvArea9St() };
	}

	private void initView() {
		int[] states = getAreaStates();
		for (int i = 0; i < mAreaButtons.length; i++) {
			// State 1 draws the pressed background with "open"; any other value draws the normal
			// background with "close".
			mAreaButtons[i].setBackgroundResource(states[i] == 1 ? R.drawable.btn_press : R.drawable.btn_normal);
			mAreaButtons[i].setText(states[i] == 1 ? R.string.open : R.string.close);
		}
	}
}
