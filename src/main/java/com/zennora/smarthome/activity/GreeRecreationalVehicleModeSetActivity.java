package com.zennora.smarthome.activity;

/**
 * Mode screen of the RV home. Its caller contract is GreeDomesticAcModeSetActivity's: the
 * ManageDevice in GreeApplaction.mControlDevice and the modes 0-4 that the RV home shows.
 */
public class GreeRecreationalVehicleModeSetActivity extends GreeDomesticAcModeSetActivity {
}
