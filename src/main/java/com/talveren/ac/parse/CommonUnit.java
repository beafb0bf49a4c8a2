package com.talveren.ac.parse;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Small helpers of the AC library: a toast and the phone's current date parts (local time zone).
 * Not to be confused with {@code com.zennora.smarthome.common.CommonUnit}.
 */
public class CommonUnit {

	private CommonUnit() {
	}

	/** Shows the string {@code resId} as a short toast (call on the UI thread). */
	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Hour of the day, 0..23. */
	public static int getPhoneHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** Day of the month, 1..31. */
	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Month of the year, 1..12 (January = 1). */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
}
