package com.zennora.smarthome.net.data;

import java.util.List;

/**
 * Device reply to {@link GreeQueryTimerParm}: the total number of timers and the requested page.
 * Read with fastjson (setters).
 */
public class GreeQueryTimerResult {

	private int total;
	private List<GreeDomestiTimerInfo> list;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<GreeDomestiTimerInfo> getList() {
		return list;
	}

	public void setList(List<GreeDomestiTimerInfo> list) {
		this.list = list;
	}
}
