/*
 * Works out a plot box inset from the padding, places the points evenly across it and maps each
 * temperature onto its height. One pass draws the joining lines and a second draws dots and
 * labels, so the dots cover the line ends. mPoints and mSelection are read only in onDraw.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Sleep curve: the points from left to right, each at the height of its temperature on a 16 to 30
 * scale, joined by a line. Each point shows its temperature above it and its timer label below the
 * graph; the selected point is drawn larger. setPoints and setSelection redraw.
 */
public class IrDIYLineGraph extends View {

	private static final int MIN_TEM = 16;
	private static final int MAX_TEM = 30;

	private List<PointInfo> mPoints;
	private int mSelection = -1;

	private float mDotRadius;
	private Paint mLinePaint;
	private Paint mDotPaint;
	private Paint mSelectedPaint;
	private Paint mTextPaint;

	public IrDIYLineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mDotRadius = 4 * density;
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(2 * density);
		mLinePaint.setColor(0xFF1E88E5);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(0xFF1E88E5);
		mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPaint.setColor(0xFFFF8A00);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPoints(List<PointInfo> points) {
		mPoints = points;
		invalidate();
	}

	public void setSelection(int selection) {
		mSelection = selection;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPoints == null || mPoints.isEmpty()) {
			return;
		}
		int count = mPoints.size();
		float[] xs = new float[count];
		float[] ys = new float[count];
		// One line of text high; it is used as the left and right inset so centred labels at the
		// first and last points stay inside the view.
		float textHeight = mTextPaint.descent() - mTextPaint.ascent();
		float left = getPaddingLeft() + textHeight;
		float right = getWidth() - getPaddingRight() - textHeight;
		// The top keeps room for a temperature label above a selected dot of radius mDotRadius *
		// 2; the bottom keeps 1.5 lines for the timer labels.
		float top = getPaddingTop() + textHeight + mDotRadius * 2;
		float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;
		for (int i = 0; i < count; i++) {
			// With 3 points, left 10 and right 110, x is 10, 60 and 110; a single point is
			// centred, which also avoids dividing by count - 1 = 0.
			xs[i] = count == 1 ? (left + right) / 2 : left + (right - left) * i / (count - 1);
			// Temperature 23 gives (23 - 16) / 14 = 0.5, halfway between bottom and top; values
			// outside 16 to 30 are not clamped and land beyond those edges.
			ys[i] = bottom - (bottom - top) * (mPoints.get(i).getTem() - MIN_TEM) / (MAX_TEM - MIN_TEM);
			if (i > 0) {
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mLinePaint);
			}
		}
		for (int i = 0; i < count; i++) {
			PointInfo point = mPoints.get(i);
			// The default -1, or any index outside the list, matches no point, so then no dot is
			// enlarged.
			if (i == mSelection) {
				canvas.drawCircle(xs[i], ys[i], mDotRadius * 2, mSelectedPaint);
			} else {
				canvas.drawCircle(xs[i], ys[i], mDotRadius, mDotPaint);
			}
			// Sets the baseline so the text's descent sits just clear of a selected-size dot.
			canvas.drawText(String.valueOf(point.getTem()), xs[i], ys[i] - mDotRadius * 2 - mTextPaint.descent(), mTextPaint);
			if (point.getTimer() != null) {
				// Timer labels sit on the bottom edge whatever the point's height; a null timer
				// draws nothing there.
				canvas.drawText(point.getTimer(), xs[i], getHeight() - getPaddingBottom() - mTextPaint.descent(), mTextPaint);
			}
		}
	}

}
