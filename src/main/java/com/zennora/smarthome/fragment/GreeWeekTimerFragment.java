/*
 * Shows the timers for one weekday at a time, sorted by time of day, taken from the hosting
 * activity's mAllTimerList. setContentView inflates the layout, binds the seven day buttons,
 * attaches the adapter over mTimerList and fills it for today's index from
 * CommonUnit.getWeekByDate. Each day button calls spiltTimerList with an index from 0 to 6, and
 * the seventh button uses 0. spiltTimerList highlights the matching button through
 * switchWeekButton and rebuilds mTimerList in place. Each row shows the time as HH:MM, ON or OFF
 * from the first parameter of the first command, and the device name.
 */
package com.zennora.smarthome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.GreeAllDeviceTimerListActivity;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeTimerCommadInfo;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class GreeWeekTimerFragment extends BaseFragment {

	private ListView mTimerListView;
	private Button mWeek1Button;
	private Button mWeek2Button;
	private Button mWeek3Button;
	private Button mWeek4Button;
	private Button mWeek5Button;
	private Button mWeek6Button;
	private Button mWeek7Button;
	
	/**
	 * The adapter wraps this list, so spiltTimerList clears and refills this same instance rather
	 * than replacing it; a new list would leave the adapter showing the old rows.
	 */
	public ArrayList<GreeDomestiTimerInfo> mTimerList = new ArrayList<GreeDomestiTimerInfo>();
	private GreeWeekTimerAdapter mGreeWeekTimerAdapter;
	private GreeAllDeviceTimerListActivity mActivity;
	/**
	 * Used as an index into each timer's getWeek() array, so it has to fall in 0..6 like the
	 * button indexes.
	 */
	private int mTodayWeek;
	 /**
	  * Index 0 belongs to mWeek7Button and indexes 1 to 6 belong to mWeek1Button through
	  * mWeek6Button.
	  */
	 private final int[] WEEKS   = {0,1,2,3,4,5,6};
	 /**
	  * spiltTimerList returns at once when asked for the week held here. The start value -1
	  * matches no week, so the first call in setContentView always fills the list.
	  */
	 private int mCurrentSelectWeek = -1;
	
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gree_week_timer_list_layout, container, false);
		mActivity = (GreeAllDeviceTimerListActivity) getActivity();
		findView(view);
		setListener();
		mGreeWeekTimerAdapter = new GreeWeekTimerAdapter(getActivity(), mTimerList);
		mTimerListView.setAdapter(mGreeWeekTimerAdapter);
		// The first fill happens only after the adapter is set, because spiltTimerList ends with
		// notifyDataSetChanged on it.
		mTodayWeek = CommonUnit.getWeekByDate();
		spiltTimerList(mTodayWeek);
		return view;
	}

	private void findView(View view){
		
		mWeek1Button = (Button)view.findViewById(R.id.week_one);
		mWeek2Button = (Button)view.findViewById(R.id.week_two);
		mWeek3Button = (Button)view.findViewById(R.id.week_three);
		mWeek4Button = (Button)view.findViewById(R.id.week_four);
		mWeek5Button = (Button)view.findViewById(R.id.week_five);
		mWeek6Button = (Button)view.findViewById(R.id.week_six);
		mWeek7Button = (Button)view.findViewById(R.id.week_seven);
		mTimerListView = (ListView)view.findViewById(R.id.week_listview);
		
	}
	
	private void setListener(){
		
		mWeek1Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[1]);
			}
		});
		mWeek2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[2]);
				
			}
		});
		mWeek3Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[3]);
			}
		});
		mWeek4Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[4]);	
			}
		});
		mWeek5Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[5]);
				
			}
		});
		mWeek6Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[6]);
				
			}
		});
		// Unlike the other six buttons, this one maps to index 0 rather than 7.
		mWeek7Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				spiltTimerList(WEEKS[0]);
			}
		});
	}
	 /**
	  * Gets its result as an insertion sort: each matching timer goes in at the slot
	  * checkTimePostion finds, so mTimerList stays ordered by time. For example, with 08:30 (510
	  * minutes) and 18:00 (1080) already listed, a 12:15 timer (735) goes in at index 1.
	  */
	 synchronized  private void spiltTimerList(int week){
		if(week!=mCurrentSelectWeek){
			mCurrentSelectWeek = week;
			switchWeekButton(week);
			int postion = 0;	
			mTimerList.clear();
			for(int i = 0;i<mActivity.mAllTimerList.size();i++){
				// A timer is kept only when its week flag at this index is 1 and getEnable()
				// returns 0.
				if(mActivity.mAllTimerList.get(i).getWeek()[week]==1&&mActivity.mAllTimerList.get(i).getEnable()==0){
					postion = checkTimePostion(mActivity.mAllTimerList.get(i));
					if(postion!=-1){
					mTimerList.add(postion,mActivity.mAllTimerList.get(i));
					}
				}
			}
			mGreeWeekTimerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Compares times as minutes since midnight, hr*60+min, and returns the first index whose time
	 * is strictly later. It returns mTimerList.size() when none is later, so the result is always
	 * in 0..size. Because the test is strict, a timer with the same time as one already listed
	 * goes after it. For example, 12:15 against a list of 12:15 and 13:00 gives index 1.
	 */
	private int checkTimePostion(GreeDomestiTimerInfo timerItem){
		
		for(int i = 0;i<mTimerList.size();i++){
			if((mTimerList.get(i).getHr()*60+mTimerList.get(i).getMin())>(timerItem.getHr()*60+timerItem.getMin())){
			return i;
			}
		}
		return mTimerList.size();
	}
	/**
	 * Each button gets the pressed drawable and white text if its index equals week, and the
	 * normal drawable and black text otherwise, so for any week in 0..6 exactly one button is
	 * highlighted.
	 */
	private void switchWeekButton(int week){
		if(week ==WEEKS[1]){
			mWeek1Button.setBackgroundResource(R.drawable.btn_press);
			mWeek1Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek1Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[2]){
			mWeek2Button.setBackgroundResource(R.drawable.btn_press);
			mWeek2Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek2Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[3]){
			mWeek3Button.setBackgroundResource(R.drawable.btn_press);
			mWeek3Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek3Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[4]){
			mWeek4Button.setBackgroundResource(R.drawable.btn_press);
			mWeek4Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek4Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[5]){
			mWeek5Button.setBackgroundResource(R.drawable.btn_press);
			mWeek5Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek5Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[6]){
			mWeek6Button.setBackgroundResource(R.drawable.btn_press);
			mWeek6Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek6Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
		if(week ==WEEKS[0]){
			mWeek7Button.setBackgroundResource(R.drawable.btn_press);
			mWeek7Button.setTextColor(this.getResources().getColor(R.color.white));
		}else{
			mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
			mWeek7Button.setTextColor(this.getResources().getColor(R.color.eair_text_black));
		}
	}
	/**
	 * The resource ids passed to super are 0 because getView inflates gree_week_item_layout
	 * itself.
	 */
	private class GreeWeekTimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

		private LayoutInflater mInflater;
		
		public GreeWeekTimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
			super(context, 0, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a new
			// row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gree_week_item_layout, null);
				
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.time);
				viewHolder.tasktimerType = (TextView) convertView.findViewById(R.id.timerType);
				viewHolder.taskDeviceName = (TextView) convertView.findViewById(R.id.DeviceMac);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
				// Pads hours and minutes to two digits; for example, hour 7 and minute 5 show as
				// "07:05".
				viewHolder.taskTimer.setText(String.format("%02d:%02d",(getItem(position)).getHr(),(getItem(position)).getMin()));
				// Requires each timer to have at least one command with at least one parameter,
				// and that first parameter must be an Integer. A value of 0 shows OFF and any
				// other value shows ON.
				int enable = (Integer) ((GreeTimerCommadInfo) getItem(position).getCmd().get(0)).getP().get(0);
				
				viewHolder.tasktimerType.setText(enable==0?"OFF":"ON");
				viewHolder.taskDeviceName.setText((getItem(position)).getdeviceName());
			
			return convertView;
		}
			class ViewHolder {
			TextView taskName;
			TextView taskDeviceName;
			TextView taskTimer;
			TextView tasktimerType;
		}
		}
	
}
