/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity, the activity base of
 * a sliding-menu library that is not on the build's class path. It wraps the layout given to
 * setContentView(int) in a SlidingMenu (see there) and hands that menu out through
 * getSlidingMenu(). What goes into the menu is up to the subclass: it adds a view or a fragment
 * to the frame SlidingMenu.MENU_FRAME_ID.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/**
	 * Inflates the layout into the SlidingMenu and shows the menu as the window content. It does
	 * not call setContentView(int) again, so a subclass may override this one and still reach it
	 * with super.setContentView(int).
	 */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
		super.setContentView(mSlidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
