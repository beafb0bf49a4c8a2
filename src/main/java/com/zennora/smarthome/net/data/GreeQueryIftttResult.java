package com.zennora.smarthome.net.data;

import java.util.List;

/**
 * Device reply to {@link GreeQueryIftttParam}: the rules it holds. Read with fastjson (setters).
 */
public class GreeQueryIftttResult {

	private List<GreeIftttInfo> list;

	public List<GreeIftttInfo> getList() {
		return list;
	}

	public void setList(List<GreeIftttInfo> list) {
		this.list = list;
	}
}
