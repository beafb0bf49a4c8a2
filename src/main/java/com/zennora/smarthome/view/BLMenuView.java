/*
 * A four-way direction pad drawn as a single background. On touch-down, the touch point becomes an
 * angle around the view's centre, which maps to up, right, down or left, and the background
 * switches to that direction's image until the finger lifts or the touch is cancelled. The chosen
 * direction is kept in mClickPostion and later reported to the registered listeners by the view's
 * own click and long-click handlers. setBgList needs at least five resource ids before any touch
 * arrives: index 0 is the resting image and 1 to 4 are up, right, down and left. The centre is
 * recomputed in onDraw.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class BLMenuView extends ViewGroup implements View.OnTouchListener,View.OnClickListener,View.OnLongClickListener {

	private int[] mBgResId;
	// 对象的坐标，宽高
	private int mPointX = 0;
	private int mPointY = 0;
	/**
	 * Stays -1 until the first touch-down lands in a sector. After that it holds the last
	 * direction and is not reset on release.
	 */
	private int mClickPostion=-1;

	private int mLastDegree;
	private OnItemLongClickListener mOnItemLongClick;

	public final static int POSITION_UP = 0;
	public final static int POSITION_RIGHT = 1;
	public final static int POSITION_DOWN = 2;
	public final static int POSITION_LEFT = 3;

	public BLMenuView(Context context) {
		super(context);
		setListeners();
	}

	public BLMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListeners();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setBgList(int[] resIds) {
		mBgResId = resIds;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until the first draw the centre stays at 0,0, so angles are measured from the top-left
		// corner.
		mPointX = getWidth() / 2;
		mPointY = getHeight() / 2;
	}

	// 计算触摸点相对于view中心的角度（度数，上半部分为负）
	private int computeMigrationAngle(float xTouchInParent, float yTouchInParent) {
		// dy is the distance from the centre. acos(dx/dy) gives 0 to 180 degrees, which is negated
		// when the touch is above the centre. For a touch straight above, dx is 0, acos gives 90,
		// and the result is -90, which is UP. A touch exactly on the centre makes dy 0, the result
		// is NaN, and the int cast turns it into 0 (RIGHT).
		float dy = (float) Math.sqrt((xTouchInParent - mPointX)
				* (xTouchInParent - mPointX) + (yTouchInParent - mPointY)
				* (yTouchInParent - mPointY));
		mLastDegree = (int) (Math.acos((xTouchInParent - mPointX) / dy) * 180 / Math.PI);
		if (yTouchInParent < mPointY) {
			mLastDegree = -mLastDegree;
		}
		return mLastDegree;
	}

	protected void setListeners() {
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		if (mOnItemLongClick != null&&mClickPostion!=-1) {
			mOnItemLongClick.onItemLongClick(mClickPostion);
		}
		// Returning false means the normal click also fires when the finger lifts after a long
		// press.
		return false;
	}

	@Override
	public void onClick(View v) {
		if(mClickPostion!=-1&&onItemClickListener!=null){
			// The direction index is passed as both position and id, and the parent and view
			// arguments are null.
			onItemClickListener.onItemClick(null, null, mClickPostion, mClickPostion);
		}
	}

	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener l) {
		onItemClickListener=l;
	}
	
	private android.widget.AdapterView.OnItemClickListener onItemClickListener;
	
	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClick) {
		mOnItemLongClick=onItemLongClick;
	}

	public interface OnRoundListener {
		public void onRoundListener(boolean isRound);
	}

	public interface OnItemLongClickListener{
		public void onItemLongClick(int position);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取触摸角度
			int mLastDegree = computeMigrationAngle(event.getX(), event.getY());
			// Exact boundary angles (-135, -45, 45, 135) match no branch, so the previous
			// direction and background stay. A touch straight to the left gives 180, which is
			// LEFT.
			if (mLastDegree > -135 && mLastDegree < -45) {
				mClickPostion=POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			} else if (-45 < mLastDegree && mLastDegree < 45) {
				mClickPostion=POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);
			} else if (45 < mLastDegree && mLastDegree < 135) {
				mClickPostion=POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			} else if (135 < mLastDegree || mLastDegree < -135) {
				mClickPostion=POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			    setBackgroundResource(mBgResId[0]);
		}	
		
		// The event is not consumed, so the view's own click and long-click detection still run
		// after this.
		return false;
	}

}
