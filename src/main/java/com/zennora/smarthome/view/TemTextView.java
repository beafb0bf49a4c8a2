/*
 * Sizes itself to what it shows, the drawable's intrinsic size or the measured text, plus padding,
 * and draws that centred. Both setters call requestLayout as well as invalidate because the
 * content decides the measured size.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Large temperature readout. setValue draws the number; setRes draws a single image in its place
 * until the next setValue.
 */
public class TemTextView extends View {

	private static final int TEXT_SIZE = 72;

	private String mText;
	private Drawable mDrawable;
	private Paint mPaint;

	public TemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFF222222);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Multiplied by scaledDensity, so the size follows the user's font scale like an sp value.
		mPaint.setTextSize(TEXT_SIZE * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setValue(int value) {
		mText = String.valueOf(value);
		mDrawable = null;
		requestLayout();
		invalidate();
	}

	public void setRes(int resId) {
		// mText is kept, but onMeasure and onDraw check the drawable first, so the image wins
		// until setValue clears it.
		mDrawable = getResources().getDrawable(resId);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		if (mDrawable != null) {
			width = mDrawable.getIntrinsicWidth();
			height = mDrawable.getIntrinsicHeight();
		} else {
			width = mText == null ? 0 : (int) Math.ceil(mPaint.measureText(mText));
			// Height comes from font metrics, not the digits, so it is the same for any value and
			// nonzero before any text is set.
			height = (int) Math.ceil(mPaint.descent() - mPaint.ascent());
		}
		// Clamps a negative intrinsic size, the -1 of a drawable without one, to 0.
		width = Math.max(width, 0) + getPaddingLeft() + getPaddingRight();
		height = Math.max(height, 0) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (mDrawable != null) {
			// Without an intrinsic size the drawable spans the view's width or height.
			int w = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : getWidth();
			int h = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : getHeight();
			mDrawable.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
			mDrawable.draw(canvas);
		} else if (mText != null) {
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the glyphs are centred on cy.
			canvas.drawText(mText, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

}
