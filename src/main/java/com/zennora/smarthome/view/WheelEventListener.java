package com.zennora.smarthome.view;

/**
 * Told when the user lets go of a WheelView after scrolling it; getCurrentItem() then holds the
 * chosen item. Not called for setCurrentItem.
 */
public interface WheelEventListener {

	void SelectEvent();

}
