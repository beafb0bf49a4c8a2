/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, the menu view of a sliding-menu
 * library that is not on the build's class path. This one does not slide: it is a FrameLayout that
 * holds the activity's content and, above it, a menu frame that showMenu() shows over the left part
 * of the screen and showContent() hides again. A tap on the strip of content left uncovered also
 * shows the content. There are no swipe gestures, so setTouchModeAbove has nothing to set.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/**
	 * Id of the frame that holds the menu's view (e.g. a fragment added to it). One id for the
	 * process, so fragments restored into it find it again in a recreated activity.
	 */
	public static final int MENU_FRAME_ID = View.generateViewId();

	/** Width of the content strip that stays visible beside the open menu. */
	private static final int CONTENT_OFFSET_DP = 60;

	private final FrameLayout mMenuFrame;
	private final View mContentShade;
	private View mContent;

	public SlidingMenu(Context context) {
		super(context);
		mContentShade = new View(context);
		mContentShade.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
		mContentShade.setVisibility(View.GONE);
		mContentShade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mContentShade, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setId(MENU_FRAME_ID);
		mMenuFrame.setClickable(true);
		mMenuFrame.setVisibility(View.GONE);
		LayoutParams menuParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		menuParams.rightMargin = (int) (CONTENT_OFFSET_DP * context.getResources().getDisplayMetrics().density);
		addView(mMenuFrame, menuParams);
	}

	/** Puts the activity's content under the menu, replacing any earlier content. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Where a swipe may open the menu (0 = from the screen edge); no swipe exists here. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void showMenu() {
		mContentShade.setVisibility(View.VISIBLE);
		mMenuFrame.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mMenuFrame.setVisibility(View.GONE);
		mContentShade.setVisibility(View.GONE);
	}
}
