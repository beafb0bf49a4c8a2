package com.talveren.net.lib.http;

/**
 * Where {@link DownLoadAccessser} writes a download: first to {@link #getTempFilePath()}, then,
 * once complete, moved to {@link #getSaveFilePath()}.
 */
public class DownloadParameter {

	private String tempFilePath;

	private String saveFilePath;

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
}
