package com.zennora.smarthome.activity;

/**
 * Sleep curve screen of the Uzun home. Its contract is GreeAcSleepLineEditActivity's: the
 * ManageDevice in GreeApplaction.mControlDevice, no extras, nothing handed back. The Uzun home
 * queries SlpMod and the curve first, but the info object keeps only SlpMod, so the editor reads
 * the curve itself in either case.
 */
public class GreeUzunSleepLineActivity extends GreeAcSleepLineEditActivity {
}
