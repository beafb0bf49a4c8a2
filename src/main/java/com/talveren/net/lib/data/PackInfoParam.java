package com.talveren.net.lib.data;

/**
 * Envelope of every request sent to a device or to the relay server (written with fastjson, so
 * the getter names are the JSON keys: {@code cid}, {@code i}, {@code pack}, {@code tcid},
 * {@code uid}; null properties are left out). Also read back with fastjson (setters), e.g. from a
 * stored IFTTT command.
 */
public class PackInfoParam {

	/** Sender id; the app sends {@code "app"}. */
	private String cid;

	/** 0 = {@link #pack} is encrypted with the device key. */
	private int i;

	/** Encrypted inner request ({@code DecryptUnit.Encrypt}). */
	private String pack;

	/** Target id: the (main) device's cid. */
	private String tcid;

	/** Logged-in user id, 0 when logged out. */
	private long uid;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
