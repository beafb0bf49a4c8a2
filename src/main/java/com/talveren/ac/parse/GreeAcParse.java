/*
 * Loads a native library once per class load and hands out one lazily created instance whose
 * native methods do the byte-level work. They turn raw byte arrays into GreeAcInfo or
 * GreeTimerResult objects, and build command byte arrays from key codes, timer info, MAC bytes and
 * IFTTT-style fields. Only getInstance and getGreeAcPower run Java logic.
 */
package com.talveren.ac.parse;

public class GreeAcParse {
	private static GreeAcParse mGreeAcParse;

	static {
		try {
			// Runs before any native method can be called, so every instance method depends on
			// this library being present.
			System.loadLibrary("GreeAcParse");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private GreeAcParse() {
	}

	public static GreeAcParse getInstance() {
		if (mGreeAcParse == null) {
			mGreeAcParse = new GreeAcParse();
		}
		return mGreeAcParse;
	}

	public native GreeAcInfo parseGreeAcInfo(byte[] greeAcInfoByteArray);

	public native byte[] setGreeAcInfo(byte[] info, int keyCode, int secondKeyCode, int firstIntValue, int secondIntValue, int thirdIntValue);

	public native byte[] setGreeAcInfoTwoAddress(byte[] info, int keyCode, int secondKeyBuff, int acKeyValue, int targetSeKey, int tempValue, int ld, int cd, int rd);

	public native byte[] queryGreeAcInfo(byte[] info, int optType);

	public native int parseControlResult(byte[] info);

	public native GreeTimerResult parseTimerList(byte[] result);

	public native byte[] queryTimerList(int start, int end);

	public native byte[] setGreeTimer(GreeTimerInfo timerInfo);

	public native byte[] parseXfAirQuality(byte[] byteArray);

	public native byte[] setGreeDeviceInfo(byte[] mac, byte[] info, int opt, int len);

	public native byte[] setGreeAcIfttt(byte[] mac, int eoslen, int len, int cmd);

	public native byte[] packIftttCmdData(int opt, String uid, int eoslen, int len, byte[] mac, byte[] data);

	public native String parserIftttCmdDeviceMac(byte[] data);

	public byte[] getGreeAcPower(byte[] mac, int value) {
		// Builds the power command by delegating to setGreeAcIfttt with eoslen 0x0010 (16) and len
		// 0x0001 (1), passing value through as cmd.
		return setGreeAcIfttt(mac, 0x0010, 0x0001, value);
	}
}
