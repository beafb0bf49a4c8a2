package com.zennora.smarthome.activity;

import com.zennora.smarthome.R;

/**
 * Home screen of an AC sub device (a SubDevice in GreeApplaction.mControlDevice): the household AC
 * home (power, mode, temperature, fan speed) with this family's sub-screen, the sub device's timer
 * list.
 */
public class GreeAcHomeActivity extends GreeDomesticAcHomeActivity {

	@Override
	protected void initSubScreens() {
		addSubScreen(R.string.room_reservation, GreeAcTimerListActivity.class);
	}
}
