package com.zennora.smarthome.net.data;

import java.io.Serializable;

/**
 * The "api" part of every signed cloud request: the server time (from /App/Time) the request was
 * made at, sent as {"t": time}. Serializable: the register beans that hold it travel in Intents.
 */
public class APIInfo implements Serializable {

	private static final long serialVersionUID = 4112790617021475311L;

	/** server time, as /App/Time gave it */
	private String t;

	public APIInfo(String t) {
		this.t = t;
	}

	public String getT() {
		return t;
	}
}
