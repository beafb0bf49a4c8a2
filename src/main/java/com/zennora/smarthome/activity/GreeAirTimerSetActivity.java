package com.zennora.smarthome.activity;

/**
 * Timer set screen of GreeAirTimerListActivity: same extras and the same ManageDevice in
 * GreeApplaction.mControlDevice as GreeDomesticAcTimerSetActivity.
 */
public class GreeAirTimerSetActivity extends GreeDomesticAcTimerSetActivity {
}
