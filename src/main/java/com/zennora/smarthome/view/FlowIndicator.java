package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots, centred; the dot of the selected page is drawn darker.
 */
public class FlowIndicator extends View {

	private int mCount;
	private int mSelection;
	private float mRadius;
	private float mSpace;
	private Paint mNormalPaint;
	private Paint mSelectedPaint;

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mSpace = 8 * density;
		mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNormalPaint.setColor(0xFFCCCCCC);
		mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPaint.setColor(0xFF666666);
	}

	public void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		mSelection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * mRadius * 2 + Math.max(mCount - 1, 0) * mSpace) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowWidth = mCount * mRadius * 2 + Math.max(mCount - 1, 0) * mSpace;
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(x, y, mRadius, i == mSelection ? mSelectedPaint : mNormalPaint);
			x += mRadius * 2 + mSpace;
		}
	}

}
