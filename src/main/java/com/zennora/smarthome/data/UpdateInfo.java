package com.zennora.smarthome.data;

/**
 * Reply of the app update check: the latest version code, the download address and the change
 * notes in Chinese (updates) and English (enUpdates).
 */
public class UpdateInfo {

	private int version;
	private String url;
	private String updates;
	private String enUpdates;

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getUpdates() {
		return updates;
	}

	public String getEnUpdates() {
		return enUpdates;
	}
}
