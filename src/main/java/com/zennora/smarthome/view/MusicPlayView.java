/*
 * startPlayView posts a runnable that reposts itself every FRAME_DELAY ms, advancing mFrame and
 * redrawing. stopPlayView and detaching both remove it, and onDraw reads mPlaying and mFrame to
 * pick each bar's height.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" mark: three bars that rise and fall while playing and stand still, low, when
 * stopped.
 */
public class MusicPlayView extends View {

	private static final int BAR_COUNT = 3;
	private static final long FRAME_DELAY = 150;

	private boolean mPlaying;
	private int mFrame;
	private Paint mPaint;

	private Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			mFrame++;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFFFF8A00);
	}

	public void startPlayView() {
		// Without this guard a second call would post a second repeating runnable and double the
		// frame rate.
		if (!mPlaying) {
			mPlaying = true;
			post(mNextFrame);
		}
	}

	public void stopPlayView() {
		mPlaying = false;
		removeCallbacks(mNextFrame);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing mPlaying as well lets a later startPlayView post again after the view is
		// reattached.
		mPlaying = false;
		removeCallbacks(mNextFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width has five slots: bars in slots 0, 2 and 4 and gaps in 1 and 3; a width of 100
		// gives slots of 20.
		float slot = getWidth() / (float) (BAR_COUNT * 2 - 1);
		for (int i = 0; i < BAR_COUNT; i++) {
			// Each bar cycles through the heights 1/4, 2/4, 3/4 and 4/4, one step apart from its neighbour.
			float level = mPlaying ? ((mFrame + i) % 4 + 1) / 4f : 0.25f;
			float left = i * 2 * slot;
			canvas.drawRect(left, getHeight() * (1 - level), left + slot, getHeight(), mPaint);
		}
	}

}
