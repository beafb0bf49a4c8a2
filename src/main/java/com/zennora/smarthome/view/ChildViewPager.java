package com.zennora.smarthome.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * ViewPager that also reports taps and long presses on the page to OnSingleTouchListener: a touch
 * that lifts without having moved is onSingClink, one held still for the long-press time is
 * onLongClink (and then no onSingClink follows). A mainly sideways drag keeps the scrolling parent
 * from taking the touch, so it turns the page.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingClink();

		void onLongClink();
	}

	private float mDownX;
	private float mDownY;
	private boolean mIsTap;
	private int mTouchSlop;
	private OnSingleTouchListener mOnSingleTouchListener;

	private Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mIsTap = false;
			if (mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onLongClink();
			}
		}
	};

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsTap = true;
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				mIsTap = false;
				removeCallbacks(mLongPress);
			}
			ViewParent parent = getParent();
			if (dx > dy && parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mIsTap && mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingClink();
			}
			mIsTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mIsTap = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
