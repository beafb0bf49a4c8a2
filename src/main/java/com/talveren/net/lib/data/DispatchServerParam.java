package com.talveren.net.lib.data;

/**
 * Request to the dispatch server for the relay that forwards this user's packs (written with
 * fastjson: {@code {"uname": ...}}).
 */
public class DispatchServerParam {

	/** Name of the logged-in user. */
	private String uname;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
