package com.zennora.smarthome.data;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the error code ("r") of a device reply that is not 200.
 */
public class GreeErrCode {

	/**
	 * Shows a short toast naming the code. The meaning of the single codes is not known here, so
	 * the message gives the number itself. Call it on the UI thread.
	 */
	public static void showErrMessage(Context context, int r) {
		Toast.makeText(context, "Device error, code " + r, Toast.LENGTH_SHORT).show();
	}
}
