package com.zennora.smarthome.activity;

/**
 * Temperature screen of the RV home. Its caller contract is GreeDomesticAcTempSetActivity's: the
 * ManageDevice in GreeApplaction.mControlDevice, 16-30 °C / 61-86 °F, TemUn + SetTem (+ TemRec).
 */
public class GreeRecreationalVehicleTempSetActivity extends GreeDomesticAcTempSetActivity {
}
