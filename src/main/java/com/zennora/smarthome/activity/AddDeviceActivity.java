/*
 * Hosts the automatic and manual device configuration fragments under a two-button tab in the
 * title bar and starts on the automatic one. Each button switches the page, and switchPage swaps
 * the matching fragment into the container and restyles the buttons.
 */
package com.zennora.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zennora.smarthome.R;
import com.zennora.smarthome.fragment.AutoConfigFragment;
import com.zennora.smarthome.fragment.ManualConfigFragment;
import com.zennora.smarthome.view.OnSingleClickListener;

public class AddDeviceActivity extends TitleActivity{

	private AutoConfigFragment autoFragment;
	private ManualConfigFragment manuFragment;
	
	/**
	 * AUTO and MANUAL are the page codes passed to switchPage and switchButtonBg.
	 */
	public final int AUTO = 0;
	public final int MANUAL = 1;
	
	/**
	 * Starting at -1 makes the first switchPage(AUTO) in onCreate pass the same-page check.
	 */
	public int mSwithPage = -1;//当前页，-1表示尚未选择
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		setTitle("");
		setBackVisible();
		initTab();
		setListener();
		switchPage(AUTO);
	}
	
	private void initTab(){
		setTabVisible(0);
		mTopGreeLeftButton.setText(R.string.auto);
		mTopGreeRightButton.setText(R.string.manual);
	}
	
	private void setListener(){
		// OnSingleClickListener calls doOnClick for each click it passes on.
		mTopGreeLeftButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				switchPage(AUTO);
			}
		});
		
		mTopGreeRightButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				switchPage(MANUAL);
			}
		});
	}
	
	/**
	 * A request for the page already shown is ignored, so repeated taps do not rebuild it; each
	 * fragment is created on first use and reused after that, and replace swaps it into the
	 * container.
	 */
	private void switchPage(int page){
		if(page != mSwithPage){
			switchButtonBg(page);
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			switch (page) {
			case AUTO:
				if(autoFragment == null)
					autoFragment = new AutoConfigFragment();
				mFragmentTransaction.replace(R.id.container, autoFragment);
				break;
			case MANUAL:
				if(manuFragment == null)
					manuFragment = new ManualConfigFragment();
				mFragmentTransaction.replace(R.id.container, manuFragment);
				break;

			default:
				break;
			}
			mFragmentTransaction.commit();
			// Recorded after commit so the next call can tell whether the page changed.
			mSwithPage = page;
		}
		
	}
	
	/**
	 * The selected button gets its boxed background and blue text; the other loses its background
	 * and turns white.
	 */
	private void switchButtonBg(int page){
		if(page == AUTO){
						
			mTopGreeLeftButton.setBackgroundResource(R.drawable.top_box_left);
			mTopGreeLeftButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
		}else{
			mTopGreeLeftButton.setBackground(null);
			mTopGreeLeftButton.setTextColor(Color.WHITE);
		}
		
		if(page == MANUAL){
			mTopGreeRightButton.setBackgroundResource(R.drawable.top_box_right);
			mTopGreeRightButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
		}else{
			mTopGreeRightButton.setBackground(null);
			mTopGreeRightButton.setTextColor(Color.WHITE);
		}
	}

}
