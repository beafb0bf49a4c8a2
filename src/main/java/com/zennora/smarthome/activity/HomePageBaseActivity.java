package com.zennora.smarthome.activity;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennora.smarthome.fragment.MenuLeftFragment;

/**
 * Home frame: the title bar of HomeTitleFragmentActivity with MenuLeftFragment as its sliding
 * menu.
 */
public class HomePageBaseActivity extends HomeTitleFragmentActivity {

	private MenuLeftFragment mMenuLeftFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMenuLeftFragment = new MenuLeftFragment();
		getSupportFragmentManager().beginTransaction().replace(SlidingMenu.MENU_FRAME_ID, mMenuLeftFragment).commit();
	}

	/**
	 * Shows the menu for the current login state (user name, account and logout rows).
	 */
	public void updateMenuView() {
		mMenuLeftFragment.initView();
	}

}
