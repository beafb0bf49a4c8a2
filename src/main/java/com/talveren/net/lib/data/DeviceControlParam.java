package com.talveren.net.lib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Control command, the plaintext of a {@link PackInfoParam#getPack() pack} (written with fastjson:
 * {@code {"opt": [names], "p": [values], "sub": mac}}, {@code sub} left out when null). Also read
 * back with fastjson (stored scene commands). Callers only {@code add} to {@link #getOpt()} and
 * {@link #getP()}, so both lists are never null on a fresh object.
 *
 * @param <T> type of the values (Integer, or Object for mixed names and numbers)
 */
public class DeviceControlParam<T> {

	/** Names of the properties to set. */
	private List<String> opt = new ArrayList<String>();

	/** Values, parallel to {@link #opt}. */
	private List<T> p = new ArrayList<T>();

	/** Mac of the sub device addressed (or of the main device). */
	private String sub;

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

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}
}
