/*
 * Callback that receives a WheelView with its old and new values.
 */
package com.zennora.smarthome.view;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
