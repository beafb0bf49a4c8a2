package com.zennora.smarthome.net.data;

import java.io.Serializable;
import java.util.List;

/**
 * One timer of a device, as listed by the device (read with fastjson: setters). mac and
 * deviceName are set by the app for the all-device list. Serializable: it is passed to the timer
 * edit screens in Intents.
 */
public class GreeDomestiTimerInfo implements Serializable {

	private static final long serialVersionUID = -4365870775035370575L;

	private int id;
	private int hr;
	private int min;
	private int sec;
	/** 0 = on */
	private int enable;
	/** one entry per weekday, 1 = runs that day */
	private int[] week;
	/** hex text of the UTF-8 name */
	private String name;
	/** commands run when the timer fires */
	private List<GreeTimerCommadInfo<?>> cmd;
	/** main device of the timer (set by the app) */
	private String mac;
	/** name of that device (set by the app) */
	private String deviceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int[] getWeek() {
		return week;
	}

	public void setWeek(int[] week) {
		this.week = week;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GreeTimerCommadInfo<?>> getCmd() {
		return cmd;
	}

	public void setCmd(List<GreeTimerCommadInfo<?>> cmd) {
		this.cmd = cmd;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getdeviceName() {
		return deviceName;
	}

	public void setdeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
