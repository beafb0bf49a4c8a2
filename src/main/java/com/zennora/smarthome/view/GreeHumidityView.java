package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider with four stops, positions 0 to 3 for 40, 50, 60 and 70 %. Position -1 shows
 * no knob. The listener gets onChange for setPosition and whenever a touch moves the knob to
 * another stop.
 */
public class GreeHumidityView extends View {

	public interface OnPositionChangeListener {
		void onChange(int position);
	}

	private static final int STOP_COUNT = 4;
	private static final String[] LABELS = { "40%", "50%", "60%", "70%" };

	private int mPosition = -1;
	private float mDotRadius;
	private Paint mLinePaint;
	private Paint mDotPaint;
	private Paint mKnobPaint;
	private Paint mTextPaint;
	private OnPositionChangeListener mOnPositionChangeListener;

	public GreeHumidityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mDotRadius = 6 * density;
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(3 * density);
		mLinePaint.setColor(Color.LTGRAY);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(Color.LTGRAY);
		mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mKnobPaint.setColor(0xFF1E88E5);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setPosition(int position) {
		mPosition = position;
		invalidate();
		if (mOnPositionChangeListener != null) {
			mOnPositionChangeListener.onChange(position);
		}
	}

	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mOnPositionChangeListener = listener;
	}

	private float stopX(int position) {
		float left = getPaddingLeft() + mDotRadius * 3;
		float right = getWidth() - getPaddingRight() - mDotRadius * 3;
		return left + (right - left) * position / (STOP_COUNT - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (mDotRadius * 4 + (mTextPaint.descent() - mTextPaint.ascent()) * 2)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		canvas.drawLine(stopX(0), cy, stopX(STOP_COUNT - 1), cy, mLinePaint);
		for (int i = 0; i < STOP_COUNT; i++) {
			canvas.drawCircle(stopX(i), cy, mDotRadius, mDotPaint);
			canvas.drawText(LABELS[i], stopX(i), cy + mDotRadius * 2 - mTextPaint.ascent(), mTextPaint);
		}
		if (mPosition >= 0 && mPosition < STOP_COUNT) {
			canvas.drawCircle(stopX(mPosition), cy, mDotRadius * 1.8f, mKnobPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int position = stopAt(event.getX());
			if (position != mPosition) {
				setPosition(position);
			}
			break;
		}
		return true;
	}

	private int stopAt(float x) {
		int nearest = 0;
		for (int i = 1; i < STOP_COUNT; i++) {
			if (Math.abs(x - stopX(i)) < Math.abs(x - stopX(nearest))) {
				nearest = i;
			}
		}
		return nearest;
	}

}
