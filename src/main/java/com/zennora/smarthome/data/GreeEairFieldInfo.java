package com.zennora.smarthome.data;

import java.util.List;

/**
 * Names of the air purifier columns of a status query, also used as control opt names. Each
 * constant holds its own name, which is the name sent to the device.
 */
public class GreeEairFieldInfo {

	public static final String mode = "mode";
	public static final String wspd = "wspd";
	public static final String light = "light";
	public static final String fltrst = "fltrst";
	public static final String wipm25 = "wipm25";
	public static final String wopm25 = "wopm25";
	public static final String estate = "estate";

	/**
	 * Copies the values of a status reply into an info object. cols and dat are parallel; columns
	 * other than the ones above are skipped.
	 * 
	 * @param into
	 *            the object to update; null gives a new one
	 * @return into, or the new object
	 */
	public static GreeEairInfo parseDataToInfo(List<String> cols, List<?> dat, GreeEairInfo into) {
		GreeEairInfo info = into == null ? new GreeEairInfo() : into;
		int count = Math.min(cols.size(), dat.size());
		for (int i = 0; i < count; i++) {
			String col = cols.get(i);
			Object value = dat.get(i);
			if (col == null || value == null) {
				continue;
			}
			switch (col) {
			case mode:
				info.mode = GreeAcFieldInfo.toInt(value);
				break;
			case wspd:
				info.wspd = GreeAcFieldInfo.toInt(value);
				break;
			case light:
				info.light = GreeAcFieldInfo.toInt(value);
				break;
			case fltrst:
				info.fltrst = GreeAcFieldInfo.toInt(value);
				break;
			case wipm25:
				info.wipm25 = GreeAcFieldInfo.toInt(value);
				break;
			case wopm25:
				info.wopm25 = GreeAcFieldInfo.toInt(value);
				break;
			case estate:
				info.estate = GreeAcFieldInfo.toInt(value);
				break;
			default:
				break;
			}
		}
		return info;
	}
}
