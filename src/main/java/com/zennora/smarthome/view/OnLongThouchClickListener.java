package com.zennora.smarthome.view;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns a press into repeated callbacks. ACTION_DOWN calls doOnLongStart and starts a Timer that
 * calls doOnLong at once and then every 200 ms. ACTION_UP or ACTION_CANCEL runs its own callback
 * and cancels the timer.
 */
public abstract class OnLongThouchClickListener implements View.OnTouchListener{
	Timer timer = null;
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doOnLongStart(v);
			// The null check keeps a second ACTION_DOWN from starting another timer.
			if (timer ==null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// 在子线程
						doOnLong(v);
					}
				}, 0, 200);
			}
			break;
		case MotionEvent.ACTION_UP:
			doOnLongEnd(v);
			if (timer != null) {
				timer.cancel();
				timer=null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			doCancel(v);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			break;
		default:
			break;
		}
		
		return false;
	}
	public abstract void doOnLongStart(View v);
	public abstract void doOnLongEnd(View v);
	public abstract void doOnLong(View v);
	public abstract void doCancel(View v);
}
