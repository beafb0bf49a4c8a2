package com.zennora.smarthome.activity;

import com.zennora.smarthome.R;

/**
 * Home screen of the mid 10003 AC: the household AC home (power, mode, temperature, fan speed) with
 * this family's sub-screens, the sweep settings and the PM2.5 screen.
 */
public class GreeDomesticAftHomeActivity extends GreeDomesticAcHomeActivity {

	@Override
	protected void initSubScreens() {
		addSubScreen(R.string.aft_sweep, GreeDomesticAftSweepActivity.class);
		addSubScreen(R.string.label_pm25, GreeDomesticAftPMActivity.class);
	}
}
