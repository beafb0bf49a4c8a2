/*
 * Builds a shared screen frame for sliding-menu activities: onCreate installs a fixed layout with
 * a title bar, a back button and a body area, and the overridden setContentView then inflates each
 * subclass's layout into that body. Subclasses must call super.onCreate before their own
 * setContentView, because the body container is looked up there. Touch dispatch is intercepted so
 * that a tap outside either visible drop-down menu only hides that menu. Helper methods let
 * subclasses restyle the title, show the back button and fill the drop-down list.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.view.OnSingleClickListener;

public class HomeTitleFragmentActivity extends SlidingFragmentActivity{

	protected ImageButton mSildeLeftMenuButton;
	protected ImageButton mSildeRightMenuButton;
	protected TextView mTitle;
	protected Button mBackButton;
	private FrameLayout mBody;
	protected RelativeLayout mS1HomeUpLayout;
	
	public LinearLayout mMoreLayout;
	protected LinearLayout mS1MoreLayout;
	public ListView mMoreListView;
	protected GreeApplaction mApplaction;
	public RelativeLayout mTitleLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version directly, because the override below would inflate into
		// mBody, which is not yet found at this point.
		super.setContentView(R.layout.slide_menu_layout);
		
		mApplaction=(GreeApplaction) getApplication();
		findView();
		setListener();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Adds the subclass layout as a child of the body frame instead of replacing the window
		// content, so the title bar stays; this relies on mBody having been found in onCreate.
		getLayoutInflater().inflate(layoutResID, mBody,true);
	}
	
	private void findView(){
		mBody=(FrameLayout) findViewById(R.id.body);
		mTitleLayout=(RelativeLayout) findViewById(R.id.title_layout);
		mMoreLayout=(LinearLayout) findViewById(R.id.more_layout);
		mSildeLeftMenuButton=(ImageButton) findViewById(R.id.slide_left_menu);
		mSildeRightMenuButton=(ImageButton) findViewById(R.id.slide_right_menu);
		mMoreListView=(ListView) findViewById(R.id.more_listview);
		
		mTitle=(TextView) findViewById(R.id.title);
		mBackButton=(Button) findViewById(R.id.btn_back);
		mS1HomeUpLayout=(RelativeLayout) findViewById(R.id.s1_home_up_layout);
		mS1MoreLayout=(LinearLayout) findViewById(R.id.s1_more_layout);
	}
	private void setListener()
	{
		
		mBackButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
	}
	
	public void titleSytleWhite()
	{
		mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
		mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
	}

	protected void setBackVisible(){
		mBackButton.setVisibility(View.VISIBLE);
	}
	
	protected void setBodyByColor(int color){
		mBody.setBackgroundColor(color);
	}
	
	@Override
	public void setTitle(int resId){
		mTitle.setText(resId);
	}
	
	/**
	 * The second argument goes to setTextColor, so it must be a resolved color value, not a color
	 * resource id.
	 */
	public void setTitle(int resId,int id){
		
		mTitle.setText(resId);
		mTitle.setTextColor(id);
	}
	
	public void setMoreList(BaseAdapter adapter,AdapterView.OnItemClickListener listener){
		mMoreListView.setAdapter(adapter);
		mMoreListView.setOnItemClickListener(listener);
	}
	
	 @Override
	 public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		 // a touch outside an open more-menu only closes that menu
		 boolean handle=true;
		 	// Only one menu is closed per event, and that event returns true without reaching any
		 	// child view, so the tap that closes a menu does not also trigger what lies under it.
		 	if(mMoreLayout.getVisibility()==View.VISIBLE&&!(inRangeOfView(mMoreLayout, ev)))
	    	{
	    		mMoreLayout.setVisibility(View.GONE);
	    	}else if(mS1MoreLayout.getVisibility()==View.VISIBLE&&!(inRangeOfView(mS1MoreLayout, ev)))
	    	{
	    		mS1MoreLayout.setVisibility(View.GONE);
	    	}else 
	    	{
				handle=super.dispatchTouchEvent(ev);
	    	}
	    	
	    	return handle;
	    };
	    
	    /**
	     * Compares the raw screen coordinates against the view's on-screen rectangle with
	     * inclusive edges; for a view at (100, 200) that is 50 wide, a raw x of 150 counts as
	     * inside and 151 as outside.
	     */
	    private boolean inRangeOfView(View view, MotionEvent ev){
	    	int[] location = new int[2] ;
	    	view.getLocationOnScreen(location);
	    	int x = location[0];
	    	int y = location[1];
	    	if(ev.getRawX() < x 
	    	      ||ev.getRawX() > (x + view.getWidth()) 
	    	      ||ev.getRawY() < y 
	    	      ||ev.getRawY() > (y + view.getHeight())){
	    		return false;
	    	}
	    	return true;
	    }
	    
	    
	    public void setS1HomeUpLayutVisible(){
	    	mS1HomeUpLayout.setVisibility(View.VISIBLE);
	    }
	    
}
