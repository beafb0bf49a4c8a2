package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture pad: a 3×3 grid of points in the centred square of the view, numbered row by row, 0
 * top-left to 8 bottom-right (row * 3 + column). The finger links points as it passes over them,
 * each point once; a point jumped over between two linked points is linked too. When the finger
 * lifts, OnEndDrawListener.drawEnd gets the linked points as a string of digits in the order they
 * were linked, e.g. "0125", and the pad clears. Lifting without linking a point reports nothing.
 */
public class NinePointLineView extends View {

	public interface OnEndDrawListener {
		void drawEnd(String passWord);
	}

	private List<Integer> mSelected = new ArrayList<Integer>();
	private boolean mDrawing;
	private float mTouchX;
	private float mTouchY;

	private Paint mPointPaint;
	private Paint mSelectedPaint;
	private Paint mLinePaint;
	private OnEndDrawListener mOnEndDrawListener;

	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointPaint.setStyle(Paint.Style.STROKE);
		mPointPaint.setStrokeWidth(2 * density);
		mPointPaint.setColor(Color.LTGRAY);
		mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPaint.setColor(0xFF1E88E5);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setColor(0xFF1E88E5);
	}

	public void setOnEndDrawListener(OnEndDrawListener listener) {
		mOnEndDrawListener = listener;
	}

	private float getCellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return (getWidth() - getCellSize() * 3) / 2 + (index % 3 + 0.5f) * getCellSize();
	}

	private float centerY(int index) {
		return (getHeight() - getCellSize() * 3) / 2 + (index / 3 + 0.5f) * getCellSize();
	}

	private float getPointRadius() {
		return getCellSize() / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getPointRadius();
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX(i), centerY(i), radius, mPointPaint);
		}
		for (int i = 0; i < mSelected.size(); i++) {
			int index = mSelected.get(i);
			canvas.drawCircle(centerX(index), centerY(index), radius / 3, mSelectedPaint);
			if (i > 0) {
				int last = mSelected.get(i - 1);
				canvas.drawLine(centerX(last), centerY(last), centerX(index), centerY(index), mLinePaint);
			}
		}
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSelected.clear();
			mDrawing = true;
			selectPointAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			mDrawing = false;
			StringBuilder passWord = new StringBuilder();
			for (int index : mSelected) {
				passWord.append(index);
			}
			mSelected.clear();
			invalidate();
			if (passWord.length() > 0 && mOnEndDrawListener != null) {
				mOnEndDrawListener.drawEnd(passWord.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDrawing = false;
			mSelected.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void selectPointAt(float x, float y) {
		float radius = getPointRadius();
		for (int i = 0; i < 9; i++) {
			if (mSelected.contains(i) || Math.hypot(x - centerX(i), y - centerY(i)) > radius) {
				continue;
			}
			if (!mSelected.isEmpty()) {
				// A point lying exactly halfway between the last point and this one (e.g. 1 between
				// 0 and 2, or 4 between 0 and 8) is linked first.
				int last = mSelected.get(mSelected.size() - 1);
				int rowSum = last / 3 + i / 3;
				int colSum = last % 3 + i % 3;
				if (rowSum % 2 == 0 && colSum % 2 == 0) {
					int middle = rowSum / 2 * 3 + colSum / 2;
					if (!mSelected.contains(middle)) {
						mSelected.add(middle);
					}
				}
			}
			mSelected.add(i);
			return;
		}
	}

}
