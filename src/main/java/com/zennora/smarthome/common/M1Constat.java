package com.zennora.smarthome.common;

public class M1Constat {

	/**
	 * Values of M1NetRadioInfo's ChannelType column (the classify id that
	 * M1NetRadioInfoDao.queryRadioByClassifyId matches).
	 */
	public static class NetRadioId {
		/** Radios the user added by hand; no classify id from the radio list uses it. */
		public static final String CUSTOM = "-1";
	}
}
