package com.talveren.net.lib.data;

/**
 * Decrypted reply to a {@link DeviceControlParam}. Callers only pass the class literal as the
 * result type; what the reply holds besides its status {@code r} is not known (no member is read
 * anywhere), so only {@code r} is kept.
 */
public class DeviceControlResult {

	/** 200 = success. */
	private int r;

	public void setR(int r) {
		this.r = r;
	}
}
