package com.zennora.smarthome.activity;

import android.view.View;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Timer set screen of the all-device timer list. An edited timer names its device by INTENT_MAC;
 * for a new timer the user picks the device from GreeApplaction.allDeviceList. No INTENT_LIST is
 * passed, so a new timer's id is found by querying the chosen device.
 */
public class GreeAllDeviceTimerSetActivity extends GreeDomesticAcTimerSetActivity {

	@Override
	protected void initDevice() {
		String mac = getIntent().getStringExtra("INTENT_MAC");
		if (mac != null) {
			for (ManageDevice device : GreeApplaction.allDeviceList) {
				if (device.getMac().equals(mac)) {
					setDevice(device, device.getMac(), device.getDeviceName());
					break;
				}
			}
			return;
		}
		mDeviceLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				String[] names = new String[GreeApplaction.allDeviceList.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = GreeApplaction.allDeviceList.get(i).getDeviceName();
				}
				BLListAlert.showAlert(GreeAllDeviceTimerSetActivity.this, getString(R.string.select_device), names,
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								ManageDevice device = GreeApplaction.allDeviceList.get(whichButton);
								setDevice(device, device.getMac(), device.getDeviceName());
							}
						});
			}
		});
	}
}
