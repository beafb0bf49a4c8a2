package com.zennora.smarthome.net.data;

/**
 * Device request for a page of the timer list: count timers from index on (written with fastjson:
 * the getter names are the JSON keys).
 */
public class GreeQueryTimerParm {

	private int count;
	private int index;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
