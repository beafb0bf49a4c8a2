/*
 * Gives a bottom-panel frame to activities that extend it. onCreate inflates gree_ac_bottom_layout
 * through the superclass, and later setContentView calls place a subclass layout inside the body
 * frame. A click on the outer base frame calls back(), as a back press does.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zennora.smarthome.R;
import com.zennora.smarthome.view.OnSingleClickListener;

public class GreeAcBottomActivity extends BaseActivity {
	private FrameLayout mLayoutBase;
	private FrameLayout mBody;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.gree_ac_bottom_layout);
		findView();
		setListener();
	}


	/**
	 * This adds the layout as children of mBody instead of replacing the window content, so
	 * subclasses must call it after super.onCreate has found mBody.
	 */
	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}


	private void findView() {
		mLayoutBase = (FrameLayout) findViewById(R.id.layout_base);
		mBody = (FrameLayout) findViewById(R.id.body);
	}
	private void setListener(){
		mLayoutBase.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				back();
			}
		});
	}

	/**
	 * This replaces the default listener that calls back() on base-frame clicks.
	 */
	public void setOnBaseClickListener(OnSingleClickListener l){
		mLayoutBase.setOnClickListener(l);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
}
