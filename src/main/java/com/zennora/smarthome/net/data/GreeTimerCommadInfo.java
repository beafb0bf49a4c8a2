package com.zennora.smarthome.net.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One command of a timer: the opt names with their values p, sent to the devices in mac.
 * Serializable because the Serializable timer holds it.
 *
 * @param <T> type of the values in p
 */
public class GreeTimerCommadInfo<T> implements Serializable {

	private static final long serialVersionUID = -2239276284984524347L;

	private List<String> mac = new ArrayList<String>();
	private List<String> opt = new ArrayList<String>();
	private List<T> p = new ArrayList<T>();

	public List<String> getMac() {
		return mac;
	}

	public void setMac(List<String> mac) {
		this.mac = mac;
	}

	public List<String> getOpt() {
		return opt;
	}

	public void setOpt(List<String> opt) {
		this.opt = opt;
	}

	public List<T> getP() {
		return p;
	}

	public void setP(List<T> p) {
		this.p = p;
	}
}
