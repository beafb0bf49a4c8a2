package com.talveren.net.lib.data;

import java.util.List;

/**
 * Decrypted reply to a {@link QueryDeviceStateParam}: {@code {"r":200, "cols":[...], "dat":[...]}},
 * {@code dat[i]} being the value of {@code cols[i]}. Read with fastjson (setters) and Gson
 * (fields).
 *
 * @param <T> type of the values in {@code dat} (used raw or as {@code <?>}; values are Integer or
 *            String)
 */
public class QueryDeviceStateResult<T> {

	/** 200 = success. */
	private int r;

	/** Column names, in the order of the request. */
	private List<String> cols;

	/** Column values, parallel to {@link #cols}. */
	private List<T> dat;

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public List<String> getCols() {
		return cols;
	}

	public void setCols(List<String> cols) {
		this.cols = cols;
	}

	public List<T> getDat() {
		return dat;
	}

	public void setDat(List<T> dat) {
		this.dat = dat;
	}
}
