/*
 * Draws a dial that sweeps 252° clockwise from 144° to 36° in 36° steps, with a gradient sector
 * and a rotated pointer bitmap marking the angle held in degree. While dragging, the pointer
 * follows the finger, but angles in the bottom gap snap to an end. On release ensureWhich snaps to
 * the nearest step, stores tapPosition and calls upSlip. setTapPosition moves the pointer to a
 * stored position.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennora.smarthome.R;

public class PersonalView extends View {
	/**
	 * Step index along the arc: 0 is the 144° start, 5 is 324°, 6 is 0°/360° and 7 is the 36° end.
	 */
	private int tapPosition = 0;

	/**
	 * init converts these with pxToDp (value × density, rounded), so the dial's square does not
	 * depend on the view's size.
	 */
	private float left = 10, top = 10, bottom = 290, right = 290;

	private float paintWidth = 8;

	public interface OnSlipListenter {
		public abstract void upSlip(int position);
	}

	private float degree = 144;

	private float lastDegree;

	private Paint myPaint;
	private Paint otherPaint;
	private Paint paint3;

	private float centerX;
	private float centerY;

	boolean useCenter;
	boolean useCenter1;

	private OnSlipListenter mOnSlipListenter;

	RectF rectF;

	public PersonalView(Context context) {
		super(context);
		init(context);
	}

	public PersonalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The sweep gradient spreads these four stops evenly around the full circle; the last repeats
	 * the first, so the colours meet smoothly at 0°.
	 */
	int[] colors = new int[] {
			getResources().getColor(R.color.aft_power_translucent_energysaving),
			getResources().getColor(R.color.aft_power_translucent_performance),
			getResources().getColor(R.color.aft_power_translucent_performance),
			getResources().getColor(R.color.aft_power_translucent_energysaving) };
	private SweepGradient gradient;

	public void init(Context context) {

		left = pxToDp(context, left);
		top = pxToDp(context, top);
		bottom = pxToDp(context, bottom);
		right = pxToDp(context, right);

		paintWidth = pxToDp(context, paintWidth);

		myPaint = new Paint();
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAntiAlias(true);
		PathEffect effects = new DashPathEffect(new float[] { 5, 8, 5, 8, }, 1);
		myPaint.setPathEffect(effects);

		useCenter = true;

		// onDraw has not set centerX and centerY yet, so both are 0 and the gradient's centre is
		// at x = -bottom/2, y = 0.
		RadialGradient rg = new RadialGradient(centerX - bottom / 2, centerY,
				3 * bottom / 4, getResources().getColor(
						R.color.aft_power_energysaving), getResources()
						.getColor(R.color.aft_power_performance),
				Shader.TileMode.MIRROR);
		otherPaint = new Paint();
		otherPaint.setStyle(Paint.Style.STROKE);
		otherPaint.setShader(rg);
		otherPaint.setAntiAlias(true);
		otherPaint.setStrokeWidth(paintWidth);
		useCenter1 = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		rectF = new RectF(left, top, right, bottom);

		canvas.drawArc(rectF, 144, 252, useCenter, myPaint);
		// i takes the values 0, 2, 4 and 6, adding dashed sectors that start at 144°, 216°, 288°
		// and 360°.
		for (int i = 0; i < 7; i = i + 2) {
			canvas.drawArc(rectF, i * 36 + 144, 36, useCenter, myPaint);
		}
		canvas.drawArc(rectF, 144, 252, useCenter1, otherPaint);

		paintPointer(canvas, degree);

	}

	public void paintPointer(Canvas canvas, float degree) {
		Bitmap bmp2 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.c_pointer)).getBitmap();
		Matrix mMatrix2 = new Matrix();
		mMatrix2.postScale((float) getWidth() / bmp2.getWidth(),
				(float) getHeight() / bmp2.getHeight());
		mMatrix2.postRotate(degree, centerX, centerY);

		gradient = new SweepGradient(centerX, centerY, colors, null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(gradient);
		// The sector sweeps from 144° to degree, so 252 gives a sweep of 108. An angle from 0 to
		// 36 lies past 360°, so 216 is added: 36 gives the full 252.
		if (degree >= 0 && degree <= 36) {
			canvas.drawArc(rectF, 144, degree + 216, true, paint);
		} else {
			canvas.drawArc(rectF, 144, degree - 144, true, paint);
		}

		canvas.drawBitmap(bmp2, mMatrix2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float event_x = event.getX();
		float event_y = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float moveDegree = computeMigrationAngle(event_x, event_y);
			// Angles in the gap under the dial are never shown: up to 90 snaps to the 36° end, and
			// above 90 snaps to the 144° start.
			if (moveDegree > 30 && moveDegree <= 90) {
				// move -> energy saving
				degree = 36;
			} else if (moveDegree > 90 && moveDegree < 150) {
				// move -> performance
				degree = 144;
			} else
				degree = moveDegree;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moveDegree = computeMigrationAngle(event_x, event_y);
			degree = ensureWhich(moveDegree);
			if (mOnSlipListenter != null) {
				mOnSlipListenter.upSlip(tapPosition);
			}
			invalidate();
			break;
		}
		// Consumes every event so that MOVE and UP keep arriving.
		return true;
	}

	public float pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px * scale + 0.5f);
	}

	/**
	 * Rounds degree/36 to the nearest step, with an exact half rounding down: 200 gives 5.56, so
	 * index 6, 216° and position 2. In the gap, index 2 (72°) snaps to 36° and index 3 (108°)
	 * snaps to 144°. Index 10 gives 360°, the direction ensureDegree reports as 0.
	 */
	public float ensureWhich(float degree) {
		float tempDegree = 0;
		float sweepDegree = degree / 36;
		int index = (int) (Math.abs(sweepDegree));
		float temp = degree / 36;
		if (temp > (index + 0.5))
			index = index + 1;
		switch (index) {
		case 0:
			tapPosition = 6;
			tempDegree = 0;
			break;
		case 1:
			tapPosition = 7;
			tempDegree = 36;
			break;
		case 2:
			tapPosition = 7;
			tempDegree = 36;
			break;
		case 3:
			tapPosition = 0;
			tempDegree = 144;
			break;
		case 4:
			tapPosition = 0;
			tempDegree = 144;
			break;
		case 5:
			tapPosition = 1;
			tempDegree = 180;
			break;
		case 6:
			tapPosition = 2;
			tempDegree = 216;
			break;
		case 7:
			tapPosition = 3;
			tempDegree = 252;
			break;
		case 8:
			tapPosition = 4;
			tempDegree = 288;
			break;
		case 9:
			tapPosition = 5;
			tempDegree = 324;
			break;
		case 10:
			tapPosition = 6;
			tempDegree = 360;
			break;
		default:
			tapPosition = 0;
			tempDegree = 144;
			break;
		}
		return tempDegree;
	}

	/**
	 * Reverses ensureWhich's position mapping; an unknown position stays at 144°.
	 */
	public float ensureDegree(int position) {
		float temp = 144;
		switch (position) {
		case 0:
			break;
		case 1:
			temp = 180;
			break;
		case 2:
			temp = 216;
			break;
		case 3:
			temp = 252;
			break;
		case 4:
			temp = 288;
			break;
		case 5:
			temp = 324;
			break;
		case 6:
			temp = 0;
			break;
		case 7:
			temp = 36;
			break;
		}
		return temp;
	}

	/**
	 * Returns the screen angle, clockwise from the right, in 0–360°. acos of |dx| over the
	 * distance gives 0–90°, then the quadrant adjusts it: straight left gives 180, straight up
	 * gives 270. A touch exactly at the centre computes 0/0, which gives NaN.
	 */
	private float computeMigrationAngle(float event_x, float event_y) {
		float tempdegree = (float) Math.sqrt((event_x - centerX)
				* (event_x - centerX) + (event_y - centerY)
				* (event_y - centerY));

		if (event_x - centerX > 0) {
			lastDegree = (float) (Math.acos((event_x - centerX) / tempdegree)
					* 180 / Math.PI);
		} else
			lastDegree = (float) (Math.acos((centerX - event_x) / tempdegree)
					* 180 / Math.PI);

		if (event_y < centerY) {
			if (event_x > centerX)
				lastDegree = 360 - lastDegree;
			else
				lastDegree = 180 + lastDegree;
		} else {
			if (event_x > centerX)
				lastDegree = lastDegree;
			else
				lastDegree = 180 - lastDegree;
		}
		return lastDegree;
	}

	public int getTapPosition() {
		return tapPosition;
	}

	/**
	 * Moves the pointer without calling upSlip.
	 */
	public void setTapPosition(int tapPosition) {
		this.tapPosition = tapPosition;
		degree = ensureDegree(tapPosition);
		invalidate();
	}

	public void setOnSlipListner(OnSlipListenter l) {
		mOnSlipListenter = l;
	}
}
