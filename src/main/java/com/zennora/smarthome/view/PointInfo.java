package com.zennora.smarthome.view;

/**
 * One point of the IrDIYLineGraph: a temperature and the label of its hour.
 */
public class PointInfo {

	private int tem;
	private String timer;

	public int getTem() {
		return tem;
	}

	public void setTem(int tem) {
		this.tem = tem;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

}
