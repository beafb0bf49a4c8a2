package com.zennora.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Four-way pad drawn as a background image. A press picks a quadrant by the angle of the touch
 * around the centre and shows that quadrant's image; releasing inside the view reports it to
 * OnItemClickListener (0 up, 1 right, 2 down, 3 left). setBgList takes five drawable ids: idle,
 * then up, right, down and left.
 */
public class MiCyclView extends View {

	public interface OnItemClickListener {
		void onItemClick(int postion);
	}

	public final static int POSITION_UP = 0;
	public final static int POSITION_RIGHT = 1;
	public final static int POSITION_DOWN = 2;
	public final static int POSITION_LEFT = 3;

	private int[] mBgResId;
	private int mClickPostion = -1;
	private OnItemClickListener mOnItemClickListener;

	public MiCyclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgList(int[] resIds) {
		mBgResId = resIds;
		setBackgroundResource(mBgResId[0]);
	}

	public void setOnItemListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mClickPostion = positionAt(event.getX(), event.getY());
			if (mBgResId != null) {
				setBackgroundResource(mBgResId[mClickPostion + 1]);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mBgResId != null) {
				setBackgroundResource(mBgResId[0]);
			}
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0
					&& event.getY() <= getHeight();
			if (inside && mClickPostion != -1 && mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(mClickPostion);
			}
			mClickPostion = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mBgResId != null) {
				setBackgroundResource(mBgResId[0]);
			}
			mClickPostion = -1;
			break;
		}
		return true;
	}

	private int positionAt(float x, float y) {
		// Screen y grows downward, so the upper half has negative angles.
		double degree = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		if (degree >= -135 && degree < -45) {
			return POSITION_UP;
		} else if (degree >= -45 && degree < 45) {
			return POSITION_RIGHT;
		} else if (degree >= 45 && degree < 135) {
			return POSITION_DOWN;
		}
		return POSITION_LEFT;
	}

}
