/*
 * Drives a NinePointLineView with synthetic touches and checks the password strings its
 * end-of-draw listener hands back. setUp gives the pad a fixed size and collects every reported
 * string in one list. The test compares that whole list, so both the order and the number of
 * reports matter.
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
import java.util.Arrays;
import java.util.List;

/**
 * SetAppLockActivity stores drawEnd's string and previews it with NinePointView, which reads
 * digits 0-8 row by row. The pad is 300 × 300 px, so point i sits at the centre of a 100 px cell.
 */
@RunWith(RobolectricTestRunner.class)
public class NinePointLineViewTest {

	private NinePointLineView pad;
	private final List<String> drawn = new ArrayList<String>();

	@Before
	public void setUp() {
		pad = new NinePointLineView(RuntimeEnvironment.getApplication(), null);
		pad.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {
			@Override
			public void drawEnd(String passWord) {
				drawn.add(passWord);
			}
		});
		// Measuring and laying out the pad before any touch gives it its 300 px size, so each test
		// coordinate falls in a known cell.
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
	}

	@Test
	public void pointsAreNumberedRowByRowReportedOnLiftAndTheNextDrawingStartsAfresh() {
		// (250,250) is column 2, row 2, so point 2*3+2 = 8; (150,150) is 1*3+1 = 4 and (50,150) is
		// 1*3+0 = 3.
		touch(MotionEvent.ACTION_DOWN, 250, 250);
		touch(MotionEvent.ACTION_MOVE, 150, 150);
		touch(MotionEvent.ACTION_MOVE, 50, 150);
		assertTrue(drawn.isEmpty());
		touch(MotionEvent.ACTION_UP, 50, 150);
		// (150,250) is row 2, column 1, so point 7; getting "7" alone shows the first drawing's
		// points did not carry over.
		touch(MotionEvent.ACTION_DOWN, 150, 250);
		touch(MotionEvent.ACTION_UP, 150, 250);

		assertEquals(Arrays.asList("843", "7"), drawn);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
	}

}
