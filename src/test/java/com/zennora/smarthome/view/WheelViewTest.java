/*
 * Drives a cyclic WheelView through setCurrentItem and through synthetic vertical drags. Both
 * listeners only record what they receive, so each test can check the wheel's position and how
 * often each listener fired. Every test starts from the state setUp builds.
 */
package com.zennora.smarthome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature screens send a command on SelectEvent, so only a user's scroll may report; the
 * wheel is 500 px high with 5 visible items, i.e. 100 px per item.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	private final List<Integer> changedTo = new ArrayList<Integer>();
	/**
	 * Counts SelectEvent calls; the tests expect exactly one per finished drag and none otherwise.
	 */
	private int selectEvents;

	@Before
	public void setUp() {
		wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		// Values 16 to 30 give 15 items, indices 0 to 14.
		wheel.setAdapter(new NumericWheelAdapter(16, 30, "%02d"));
		wheel.setCyclic(true);
		wheel.setVisibleItems(5);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changedTo.add(newValue);
			}
		});
		wheel.setOnWheelEventListener(new WheelEventListener() {
			@Override
			public void SelectEvent() {
				selectEvents++;
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 300, 500);
	}

	@Test
	public void setCurrentItemReportsNothing() {
		// With cyclic on and 15 items, -1 wraps to 15 - 1 = 14; a direct call fires neither
		// listener.
		wheel.setCurrentItem(-1);

		assertEquals(14, wheel.getCurrentItem());
		assertTrue(changedTo.isEmpty());
		assertEquals(0, selectEvents);
	}

	@Test
	public void dragReportsNewItemWhenFingerLifts() {
		wheel.setCurrentItem(5);

		touch(MotionEvent.ACTION_DOWN, 250);
		touch(MotionEvent.ACTION_MOVE, 150);
		// The finger has gone from 250 to 50, 200 px up, which is two 100 px items, so 5 + 2 = 7.
		touch(MotionEvent.ACTION_MOVE, 50);
		assertEquals(0, selectEvents);
		touch(MotionEvent.ACTION_UP, 50);

		// Dragging up by two items brings the items after 5 into the middle.
		assertEquals(7, wheel.getCurrentItem());
		assertEquals(Integer.valueOf(7), changedTo.get(changedTo.size() - 1));
		assertEquals(1, selectEvents);
	}

	@Test
	public void cyclicDragWrapsPastTheFirstItem() {
		wheel.setCurrentItem(0);

		touch(MotionEvent.ACTION_DOWN, 250);
		// Moving down 100 px steps one item back from 0, and the cyclic wheel wraps to 14 instead
		// of stopping at 0.
		touch(MotionEvent.ACTION_MOVE, 350);
		touch(MotionEvent.ACTION_UP, 350);

		assertEquals(14, wheel.getCurrentItem());
		assertEquals(1, selectEvents);
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 150, the wheel's horizontal middle, so only y changes between events.
		MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

}
