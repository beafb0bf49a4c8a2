package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel showing getVisibleItems rows of the adapter with the current item in the
 * middle row. Dragging moves the items; each time another item reaches the middle the changing
 * listeners get onChanged, and when the finger lifts the wheel settles on the middle item and the
 * WheelEventListener gets SelectEvent. setCurrentItem moves the wheel without telling anyone.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int ITEM_TEXT_SIZE = 20;
	private static final int LABEL_TEXT_SIZE = 14;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mCyclic;
	private String mLabel;

	// How far the rows are drawn below their rest place, in px, while the finger drags.
	private float mScrollOffset;
	private float mDownY;
	private float mLastY;
	private boolean mIsScrolling;
	private int mTouchSlop;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private Paint mLabelPaint;
	private Paint mCenterPaint;

	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelEventListener mWheelEventListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mItemPaint = createTextPaint(ITEM_TEXT_SIZE * scaledDensity, Color.GRAY, Paint.Align.CENTER);
		mValuePaint = createTextPaint(ITEM_TEXT_SIZE * scaledDensity, Color.BLACK, Paint.Align.CENTER);
		mLabelPaint = createTextPaint(LABEL_TEXT_SIZE * scaledDensity, Color.BLACK, Paint.Align.LEFT);

		mCenterPaint = new Paint();
		mCenterPaint.setColor(0x22000000);
	}

	private static Paint createTextPaint(float textSize, int color, Paint.Align align) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(align);
		return paint;
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mScrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	/** Text drawn to the right of the middle item, e.g. a unit. */
	public void setLabel(String newLabel) {
		mLabel = newLabel;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Shows item index in the middle without calling any listener. A cyclic wheel wraps an index
	 * outside the items (-1 is the last item); a non-cyclic one takes the nearest end.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		mCurrentItem = index;
		mScrollOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void setOnWheelEventListener(WheelEventListener listener) {
		mWheelEventListener = listener;
	}

	private int getItemHeight() {
		return mVisibleItems > 0 ? getHeight() / mVisibleItems : 0;
	}

	/** Adapter index shown at position, or -1 where a non-cyclic wheel has no item. */
	private int getIndex(int position) {
		int count = mAdapter.getItemsCount();
		if (mCyclic) {
			return ((position % count) + count) % count;
		}
		return position >= 0 && position < count ? position : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		int width = (int) (maxLength * mValuePaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
		if (mLabel != null) {
			width += 2 * (int) (mLabelPaint.measureText(mLabel) + mLabelPaint.getTextSize() / 2);
		}
		width += (int) mValuePaint.getTextSize();
		int height = (int) (mVisibleItems * 2 * mValuePaint.getTextSize()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (mAdapter == null || mAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mCenterPaint);

		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = getIndex(mCurrentItem + i);
			if (index < 0) {
				continue;
			}
			Paint paint = i == 0 ? mValuePaint : mItemPaint;
			float y = centerY + i * itemHeight + mScrollOffset;
			canvas.drawText(mAdapter.getItem(index), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}

		if (mLabel != null) {
			float valueWidth = mValuePaint.measureText(mAdapter.getItem(mCurrentItem));
			float labelX = centerX + valueWidth / 2 + mLabelPaint.getTextSize() / 2;
			canvas.drawText(mLabel, labelX, centerY - (mLabelPaint.descent() + mLabelPaint.ascent()) / 2, mLabelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0 || getItemHeight() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastY = mDownY;
			mIsScrolling = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsScrolling && Math.abs(event.getY() - mDownY) < mTouchSlop) {
				break;
			}
			mIsScrolling = true;
			doScroll(event.getY() - mLastY);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean scrolled = mIsScrolling;
			mIsScrolling = false;
			mScrollOffset = 0;
			invalidate();
			if (scrolled && event.getAction() == MotionEvent.ACTION_UP && mWheelEventListener != null) {
				mWheelEventListener.SelectEvent();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy px (down for a positive dy). Once the offset passes half a row, the
	 * neighbouring item becomes current. A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(float dy) {
		int itemHeight = getItemHeight();
		int count = mAdapter.getItemsCount();
		mScrollOffset += dy;
		while (mScrollOffset > itemHeight / 2f) {
			if (!mCyclic && mCurrentItem == 0) {
				mScrollOffset = itemHeight / 2f;
				break;
			}
			mScrollOffset -= itemHeight;
			changeItem(mCurrentItem - 1);
		}
		while (mScrollOffset < -itemHeight / 2f) {
			if (!mCyclic && mCurrentItem == count - 1) {
				mScrollOffset = -itemHeight / 2f;
				break;
			}
			mScrollOffset += itemHeight;
			changeItem(mCurrentItem + 1);
		}
		invalidate();
	}

	private void changeItem(int position) {
		int oldValue = mCurrentItem;
		mCurrentItem = getIndex(position);
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, mCurrentItem);
		}
	}

}
