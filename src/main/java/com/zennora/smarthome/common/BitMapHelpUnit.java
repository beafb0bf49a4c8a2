package com.zennora.smarthome.common;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

/**
 * Gives the picture loader shared by the whole app, so that clearing a cached picture in one
 * place (e.g. after a device is deleted) is seen by every screen.
 */
public class BitMapHelpUnit {

	public static FinalBitmap getBitmapUtils(Context context) {
		return FinalBitmap.create(context);
	}
}
