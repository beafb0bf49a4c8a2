/*
 * Base activity that supplies a shared title bar. onCreate inflates ir_title_layout and looks up
 * its views, and the overridden setContentView inflates a subclass's layout into the body frame
 * instead of replacing the screen. Subclasses must call super.onCreate before setContentView,
 * setTitle or setBackVisible, because those methods use the views found there.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.smarthome.R;

public class IrTitleActivity extends BaseActivity {
	private FrameLayout mLayoutBody;
	private TextView mTvTitle;
	private Button mBtnBack;
	private ImageView mIvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ir_title_layout);
		findView();
		init();
		setListener();
	}

	// Subclass layouts are inflated into the body below the title bar
	@Override
	public void setContentView(int layoutResID) {
		// Attaches the inflated layout to mLayoutBody, which findView must already have set.
		getLayoutInflater().inflate(layoutResID, mLayoutBody, true);
	}

	private void findView() {
		mLayoutBody = (FrameLayout) this.findViewById(R.id.body);
		mTvTitle = (TextView) this.findViewById(R.id.title);
		mBtnBack = (Button) this.findViewById(R.id.btn_return);
		mIvRight = (ImageView) this.findViewById(R.id.iv_right);
	}

	private void init() {

	}

	private void setListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Overrides the activity title so that only the text in the custom bar changes.
	 */
	@Override
	public void setTitle(int resid) {

		mTvTitle.setText(resid);
	}

	public void setBackVisible() {
		mBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * The right icon becomes visible only once a listener is supplied.
	 */
	public void setRightClick(View.OnClickListener onClickListener) {
		mIvRight.setOnClickListener(onClickListener);
		mIvRight.setVisibility(View.VISIBLE);
	}

}
