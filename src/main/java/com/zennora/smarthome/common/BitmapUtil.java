package com.zennora.smarthome.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class BitmapUtil {

	/**
	 * Decodes an image file; null when the file is missing or not an image.
	 */
	public static Bitmap getBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Scales the bitmap to exactly width x height pixels.
	 */
	public static Bitmap changBitmapSize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Returns a copy with rounded corners; the corner radius is an eighth of the shorter side and
	 * the cut-off corners are transparent.
	 */
	public static Bitmap toImageFillet(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius = Math.min(width, height) / 8f;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
