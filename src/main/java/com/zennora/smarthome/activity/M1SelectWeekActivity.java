/*
 * Repeat-day picker. It receives an int array of day flags (1 selected, 0 not) under
 * INTENT_ADD_TIMER, lets the user toggle days in a list or select every day, and on Save returns
 * the same array under the same key. mWeeks is shared by the adapter, the every-day row and the
 * Save button; each change writes to it, then notifies the adapter. The every-day tick shows only
 * when checkAllSelect finds no 0 entry.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.view.OnSingleClickListener;

public class M1SelectWeekActivity extends TitleActivity{
	private RelativeLayout mEveryDayLayout;
	private ListView mWeekListView;
	private WeekAdapter mWeekAdapter;
	private String[] mWeeksName;
	private ImageView mEveryDaySelect;
	/**
	 * List positions index both this array and mWeeksName, so it needs at least as many entries as
	 * m1_week_array.
	 */
	private int[] mWeeks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_select_week_layout);
		setTitle(R.string.repeat);
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		titleSytleWhite();
		mWeeks=getIntent().getIntArrayExtra("INTENT_ADD_TIMER");
		mWeeksName=getResources().getStringArray(R.array.m1_week_array);
		findView();
		setListener();
		// The adapter is attached after findView has set mWeekListView and before initView
		// evaluates the tick.
		mWeekAdapter=new WeekAdapter();
		mWeekListView.setAdapter(mWeekAdapter);
		initView();
	}
	
	private void findView(){
		mEveryDayLayout=(RelativeLayout) findViewById(R.id.every_day_layout);
		mEveryDaySelect=(ImageView) findViewById(R.id.every_day_select);
		mWeekListView=(ListView) findViewById(R.id.week_lsit);
	}
	private void initView(){
		if(checkAllSelect()){
			mEveryDaySelect.setVisibility(View.VISIBLE);
		}else{
			mEveryDaySelect.setVisibility(View.GONE);
		}
	}
	private void setListener(){
		setRightButtonOnClick(R.string.save,R.color.m1_orange,new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent=new Intent();
				// Returns the array edited in place, not a copy.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				setResult(RESULT_OK, intent);
				back();
			}
		});
		mEveryDayLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Sets every flag to 1. Tapping this row again leaves all days selected, so days
				// can only be cleared one by one in the list.
				for (int i = 0; i < mWeeks.length; i++) {
					mWeeks[i]=1;
				}
				mWeekAdapter.notifyDataSetChanged();
				mEveryDaySelect.setVisibility(View.VISIBLE);
			}
		});
		mWeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped day: 1 becomes 0, and any other value becomes 1.
				if(mWeeks[position]==1){
					mWeeks[position]=0;
				}else{
					mWeeks[position]=1;
				}
				mWeekAdapter.notifyDataSetChanged();
				// Re-checks the every-day tick after the toggle. With all days set except index 2,
				// tapping index 2 makes all 1 and the tick appears.
				initView();
			}
		});
	}
	/**
	 * Returns true for an empty array, since no entry is 0.
	 */
	private boolean checkAllSelect(){
		for (int i = 0; i < mWeeks.length; i++) {
			if(mWeeks[i]==0){
				return false;
			}
		}
		return true;
	}
	class WeekAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mWeeksName.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; the day name and flag are read from the outer
			// arrays in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// Rows are inflated once and reused through the ViewHolder tag, so each call must
			// reset both the text and the tick visibility.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.m1_weeks_item_layout, null);
				viewHolder.textView=(TextView) convertView.findViewById(R.id.week);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mWeeksName[position]);
			if(mWeeks[position]==1){
				viewHolder.selected.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selected.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder{
			TextView textView;
			ImageView selected;
		}
	}
}
