package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swing pan: five stops, positions 1 to 5, evenly spread on an arc from the scope's start angle
 * (position 1) to its end angle (position 5). Angles are canvas angles: degrees clockwise from 3
 * o'clock, so setScope(225, 135) is the left side from top to bottom and setScope(135, 45) the
 * bottom from left to right.
 * <p>
 * In single mode one handle (the end position) is dragged; in double mode the handle nearer the
 * touch is dragged, and start never passes end. While closeMove is set the handles stay put. Every
 * release reports upSlip(start, end); single mode reports start as 1.
 */
public class GreenWindPanView extends View {

	public interface OnSlipListenter {
		void upSlip(int start, int end);
	}

	private static final int POINT_COUNT = 5;
	private static final int DRAG_NONE = 0;
	private static final int DRAG_START = 1;
	private static final int DRAG_END = 2;

	private int mStartAngle = 225;
	private int mEndAngle = 135;
	private boolean mCloseMove;
	private boolean mCanMoveDouble;
	private int mStartPosition = 1;
	private int mEndPosition = 1;
	private int mDragPoint = DRAG_NONE;

	private float mDotRadius;
	private Paint mTrackPaint;
	private Paint mActivePaint;
	private Paint mDotPaint;
	private Paint mHandlePaint;
	private RectF mOval = new RectF();
	private OnSlipListenter mOnSlipListenter;

	public GreenWindPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mDotRadius = 6 * density;
		mTrackPaint = createStrokePaint(4 * density, Color.LTGRAY);
		mActivePaint = createStrokePaint(4 * density, 0xFF1E88E5);
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(Color.LTGRAY);
		mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHandlePaint.setColor(0xFF1E88E5);
	}

	private static Paint createStrokePaint(float width, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		return paint;
	}

	/** Angles of position 1 and of position 5. */
	public void setScope(int startAngle, int endAngle) {
		mStartAngle = startAngle;
		mEndAngle = endAngle;
		invalidate();
	}

	public void setCloseMove(boolean closeMove) {
		mCloseMove = closeMove;
		invalidate();
	}

	public void setCanMoveDouble(boolean canMoveDouble) {
		mCanMoveDouble = canMoveDouble;
		invalidate();
	}

	public void putPointPosition(int start, int end) {
		mStartPosition = start;
		mEndPosition = end;
		invalidate();
	}

	public void setOnSlipLister(OnSlipListenter listener) {
		mOnSlipListenter = listener;
	}

	private float pointAngle(int position) {
		return mStartAngle + (mEndAngle - mStartAngle) * (position - 1) / (float) (POINT_COUNT - 1);
	}

	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - mDotRadius * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = getRadius();
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, Math.min(mStartAngle, mEndAngle), Math.abs(mEndAngle - mStartAngle), false, mTrackPaint);

		if (!mCloseMove) {
			if (mCanMoveDouble) {
				float from = pointAngle(mStartPosition);
				float to = pointAngle(mEndPosition);
				canvas.drawArc(mOval, Math.min(from, to), Math.abs(to - from), false, mActivePaint);
			} else {
				double rad = Math.toRadians(pointAngle(mEndPosition));
				canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)),
						mActivePaint);
			}
		}

		for (int position = 1; position <= POINT_COUNT; position++) {
			double rad = Math.toRadians(pointAngle(position));
			float x = cx + (float) (radius * Math.cos(rad));
			float y = cy + (float) (radius * Math.sin(rad));
			boolean isHandle = position == mEndPosition || (mCanMoveDouble && position == mStartPosition);
			if (isHandle && !mCloseMove) {
				canvas.drawCircle(x, y, mDotRadius * 1.5f, mHandlePaint);
			} else {
				canvas.drawCircle(x, y, mDotRadius, mDotPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mCloseMove) {
				int position = positionAt(event.getX(), event.getY());
				// The handle nearer the touch is taken; on a tie, the end handle.
				if (mCanMoveDouble && position - mStartPosition < mEndPosition - position) {
					mDragPoint = DRAG_START;
				} else {
					mDragPoint = DRAG_END;
				}
				movePoint(position);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mCloseMove && mDragPoint != DRAG_NONE) {
				movePoint(positionAt(event.getX(), event.getY()));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPoint = DRAG_NONE;
			if (mOnSlipListenter != null) {
				mOnSlipListenter.upSlip(mCanMoveDouble ? mStartPosition : 1, mEndPosition);
			}
			break;
		}
		return true;
	}

	/** Moves the dragged handle; in double mode a handle pulled past the other one swaps with it. */
	private void movePoint(int position) {
		if (!mCanMoveDouble) {
			mEndPosition = position;
		} else if (mDragPoint == DRAG_START) {
			if (position > mEndPosition) {
				mStartPosition = mEndPosition;
				mEndPosition = position;
				mDragPoint = DRAG_END;
			} else {
				mStartPosition = position;
			}
		} else {
			if (position < mStartPosition) {
				mEndPosition = mStartPosition;
				mStartPosition = position;
				mDragPoint = DRAG_START;
			} else {
				mEndPosition = position;
			}
		}
		invalidate();
	}

	/** The position whose stop is nearest, by angle around the centre, to the point (x, y). */
	private int positionAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		int nearest = 1;
		double nearestDistance = Double.MAX_VALUE;
		for (int position = 1; position <= POINT_COUNT; position++) {
			double distance = Math.abs(angle - pointAngle(position)) % 360;
			distance = Math.min(distance, 360 - distance);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = position;
			}
		}
		return nearest;
	}

}
