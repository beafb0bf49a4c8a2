package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Waiting animation: rings spread out from the centre and fade, while an arc round the edge fills
 * up over the time given to start. When that time is up the animation stops by itself. stop() may
 * be called at any time, also when it is not running. Nothing is drawn while stopped.
 */
public class WavesView extends View {

	private static final int WAVE_COUNT = 3;
	private static final long WAVE_PERIOD = 2000;
	private static final long FRAME_DELAY = 40;

	private boolean mRunning;
	private long mStartTime;
	private long mDuration;
	private float mStrokeWidth;
	private Paint mWavePaint;
	private Paint mProgressPaint;
	private RectF mOval = new RectF();

	private Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (SystemClock.uptimeMillis() - mStartTime >= mDuration) {
				stop();
			} else {
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public WavesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mStrokeWidth = 3 * context.getResources().getDisplayMetrics().density;
		mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWavePaint.setStyle(Paint.Style.STROKE);
		mWavePaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(0xFF1E88E5);
	}

	/** Runs the animation for time seconds. */
	public void start(int time) {
		mDuration = time * 1000L;
		mStartTime = SystemClock.uptimeMillis();
		mRunning = true;
		removeCallbacks(mFrame);
		post(mFrame);
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mFrame);
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRunning) {
			removeCallbacks(mFrame);
			post(mFrame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mRunning) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f - mStrokeWidth;
		for (int i = 0; i < WAVE_COUNT; i++) {
			float phase = ((elapsed + i * WAVE_PERIOD / WAVE_COUNT) % WAVE_PERIOD) / (float) WAVE_PERIOD;
			mWavePaint.setColor(0x1E88E5 | ((int) (255 * (1 - phase)) << 24));
			canvas.drawCircle(cx, cy, maxRadius * phase, mWavePaint);
		}
		mOval.set(cx - maxRadius, cy - maxRadius, cx + maxRadius, cy + maxRadius);
		canvas.drawArc(mOval, -90, 360f * Math.min(elapsed, mDuration) / mDuration, false, mProgressPaint);
	}

}
