package com.zennora.smarthome.activity;

import com.zennora.smarthome.data.GreeEairFieldInfo;

/**
 * Timer set screen of GreeAirTimerListActivity: same extras and the same ManageDevice in
 * GreeApplaction.mControlDevice as GreeDomesticAcTimerSetActivity; the purifier is switched by
 * its mode field.
 */
public class GreeAirTimerSetActivity extends GreeDomesticAcTimerSetActivity {

	@Override
	protected String getPowerField() {
		return GreeEairFieldInfo.mode;
	}
}
