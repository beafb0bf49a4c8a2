package com.talveren.net.lib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Status query, the plaintext of a {@link PackInfoParam#getPack() pack} (written with fastjson:
 * {@code {"mac": ..., "cols": [...]}}). Callers only {@code getCols().add(..)}, so the list is
 * never null on a fresh object.
 */
public class QueryDeviceStateParam {

	/** Mac of the device (or sub device) queried. */
	private String mac;

	/** Names of the columns asked for; the reply echoes them in this order. */
	private List<String> cols = new ArrayList<String>();

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public List<String> getCols() {
		return cols;
	}
}
