package com.zennora.smarthome.activity;

/**
 * "Automatic AP setup" (btn_ap_auto_config in DeviceConfigActivity and AutoConfigFragment): the
 * guided AP flow, which starts at AddDevGuide1Activity (put the device into AP mode, then Next to
 * AddDevGuide2Activity, which finds and joins the device's network, then AddDevGuide3Activity).
 */
public class ApConfigActivity extends AddDevGuide1Activity {

}
