package com.zennora.smarthome.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to doOnClick only when at least MIN_CLICK_INTERVAL ms have
 * gone by since the last click it passed on, so a quick double tap runs the action once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	public static final long MIN_CLICK_INTERVAL = 500;

	// Starts one interval in the past so that the very first click always passes.
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);

}
