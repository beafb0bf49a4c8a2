package com.zennora.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical LinearLayout whose content may be taller than itself and is moved with scrollTo or,
 * animated, with smoothScrollBy. It handles no touches: the screen that holds it scrolls it.
 */
public class GreeAcLayout extends LinearLayout {

	private Scroller mScroller;

	public GreeAcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
	}

	/** Scrolls the content by dy px (up for a positive dy), animated. */
	public void smoothScrollBy(int dy) {
		mScroller.startScroll(getScrollX(), getScrollY(), 0, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
