/*
 * Builds a 3×3 grid of circle images as a vertical LinearLayout holding three horizontal rows, and
 * highlights cells named by a string of digits. setNineValue switches each named cell to the
 * highlighted drawable and leaves the others as they are, so highlights add up across calls.
 * clearView returns every cell to the plain drawable, which is how a caller starts a new pattern.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennora.smarthome.R;

public class NinePointView extends LinearLayout {
	private ImageView mView1;
	private ImageView mView2;
	private ImageView mView3;

	private ImageView mView4;
	private ImageView mView5;
	private ImageView mView6;

	private ImageView mView7;
	private ImageView mView8;
	private ImageView mView9;

	public NinePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NinePointView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams Linear_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only the middle column (cells 2, 5 and 8) uses these margins, giving a 10 px gap on each
		// side between columns; the three cells share this one params object.
		params.leftMargin = 10;
		params.rightMargin = 10;
		// Only rows 2 and 3 use this, so the rows are 10 px apart with no gap above the first row.
		Linear_params.topMargin = 10;
		setOrientation(LinearLayout.VERTICAL);

		mView1 = new ImageView(context);
		mView2 = new ImageView(context);
		mView3 = new ImageView(context);
		mView4 = new ImageView(context);
		mView5 = new ImageView(context);
		mView6 = new ImageView(context);
		mView7 = new ImageView(context);
		mView8 = new ImageView(context);
		mView9 = new ImageView(context);

		mView2.setLayoutParams(params);
		mView5.setLayoutParams(params);
		mView8.setLayoutParams(params);

		mView1.setBackgroundResource(R.drawable.gestures_circle_2);
		mView2.setBackgroundResource(R.drawable.gestures_circle_2);
		mView3.setBackgroundResource(R.drawable.gestures_circle_2);
		mView4.setBackgroundResource(R.drawable.gestures_circle_2);
		mView5.setBackgroundResource(R.drawable.gestures_circle_2);
		mView6.setBackgroundResource(R.drawable.gestures_circle_2);
		mView7.setBackgroundResource(R.drawable.gestures_circle_2);
		mView8.setBackgroundResource(R.drawable.gestures_circle_2);
		mView9.setBackgroundResource(R.drawable.gestures_circle_2);

		LinearLayout Linear1 = new LinearLayout(context);
		LinearLayout Linear2 = new LinearLayout(context);
		LinearLayout Linear3 = new LinearLayout(context);
		Linear1.setOrientation(LinearLayout.HORIZONTAL);
		Linear2.setOrientation(LinearLayout.HORIZONTAL);
		Linear3.setOrientation(LinearLayout.HORIZONTAL);

		Linear1.addView(mView1);
		Linear1.addView(mView2);
		Linear1.addView(mView3);

		Linear2.addView(mView4);
		Linear2.addView(mView5);
		Linear2.addView(mView6);

		Linear3.addView(mView7);
		Linear3.addView(mView8);
		Linear3.addView(mView9);

		Linear2.setLayoutParams(Linear_params);
		Linear3.setLayoutParams(Linear_params);

		addView(Linear1);
		addView(Linear2);
		addView(Linear3);
	}

	public void clearView() {
		mView1.setBackgroundResource(R.drawable.gestures_circle_2);
		mView2.setBackgroundResource(R.drawable.gestures_circle_2);
		mView3.setBackgroundResource(R.drawable.gestures_circle_2);
		mView4.setBackgroundResource(R.drawable.gestures_circle_2);
		mView5.setBackgroundResource(R.drawable.gestures_circle_2);
		mView6.setBackgroundResource(R.drawable.gestures_circle_2);
		mView7.setBackgroundResource(R.drawable.gestures_circle_2);
		mView8.setBackgroundResource(R.drawable.gestures_circle_2);
		mView9.setBackgroundResource(R.drawable.gestures_circle_2);
		invalidate();
	}

	/**
	 * Each character is a cell index in row-major order, from 0 at top left to 8 at bottom right,
	 * so "048" lights the diagonal from top left to bottom right. A 9 falls to the default case
	 * and changes nothing, a repeated digit sets the same cell again, and a non-digit character
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void setNineValue(String value) {
		for (int i = 0; i < value.length(); i++) {
			char item = value.charAt(i);
			switch (Integer.parseInt(String.valueOf(item))) {
			case 0:
				mView1.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 1:
				mView2.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 2:
				mView3.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 3:
				mView4.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 4:
				mView5.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 5:
				mView6.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 6:
				mView7.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 7:
				mView8.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 8:
				mView9.setBackgroundResource(R.drawable.gestures_circle);
				break;
			default:
				break;
			}
		}
		invalidate();
	}

}
