package com.zennora.smarthome.net.data;

import java.util.List;

/**
 * Device request that rewrites one timer (written with fastjson: the getter names are the JSON keys).
 */
public class GreeSetTimerInfoParam {

	private int id;
	private int hr;
	private int min;
	private int sec;
	/** 0 = on */
	private int enable;
	private List<GreeTimerCommadInfo<?>> cmd;
	private int[] week;
	private String name;
	/** time zone offset in hours */
	private int tz;
	/** "updateT" when an existing timer is changed */
	private String t;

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

	public List<GreeTimerCommadInfo<?>> getCmd() {
		return cmd;
	}

	public void setCmd(List<GreeTimerCommadInfo<?>> cmd) {
		this.cmd = cmd;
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

	public int getTz() {
		return tz;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
