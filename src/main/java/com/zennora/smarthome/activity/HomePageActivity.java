/*
 * Hosts the home fragment in a sliding-menu layout, with a left-menu button and a pop-up "more"
 * list that opens other screens. When the start intent carries a true INTENT_ACTION flag, it
 * checks the server for an app update in the background and offers to install it. Back must be
 * pressed twice within two seconds to exit, which also shuts down the shared network unit. While
 * the activity is resumed, a worker thread asks for the sub devices of gateway-like devices every
 * ten seconds. onResume and onPause start and stop that thread through the volatile mOPause flag.
 */
package com.zennora.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.http.JSONAccessor;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.data.UpdateInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.fragment.HomeFragment;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(19)
public class HomePageActivity extends HomePageBaseActivity{
	public static final int ADD_HOME_BG = 3;
	
	private HomeFragment mHomeFragment;
	
	private String[] mMoreArray;
	
	/**
	 * Set by the first back press and cleared by the exit timer after two seconds. A second press
	 * while it is set exits the app.
	 */
	private boolean mCanExit;
	
	private Timer mExitTimer;
	
	private RefreshSubDeviceThread mRefreshSubDeviceThread;
	
	public boolean mOnTouchScreen = false;
	
	/**
	 * Volatile because the refresh thread reads it to decide whether to keep looping, while
	 * onResume and onPause write it on the main thread.
	 */
	public volatile boolean mOPause = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHomeFragment = new HomeFragment();
		getSlidingMenu().setTouchModeAbove(0);
		setContentView(R.layout.home_base_page_layout);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mHomeFragment).commit();
		mMoreArray = getResources().getStringArray(R.array.home_more_array);
		setListener();
		// The update check runs only when the start intent has a true INTENT_ACTION extra.
		if(getIntent().getBooleanExtra("INTENT_ACTION", false)){
			new CheckUpdateTask().execute();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSlidingMenu().showContent();
	}
	
	private void setListener(){
		mSildeLeftMenuButton.setVisibility(View.VISIBLE);
		mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				getSlidingMenu().showMenu();
			}
		});
		// List positions come from the order of the "more" string array, so that order must match
		// the cases in toActivity.
		setMoreList(new MoreAdapter(), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toActivity(position);
				mMoreLayout.setVisibility(View.GONE);
			}
		});
		mSildeRightMenuButton.setVisibility(View.VISIBLE);
		mSildeRightMenuButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mMoreLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void toActivity(int position){
		Intent intent = new Intent();
		switch (position) {
		case 0:
			// The device setup entry needs a logged-in user. An empty user name or a user id that
			// is zero or below sends the user to login instead, with INTENT_JUMP set.
			if(TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserName()) || GreeApplaction.mUserInfoUnit.getUserId() <= 0){
				intent.putExtra("INTENT_JUMP", true);
				intent.setClass(this, LoginActivity.class);
			}else{
				intent.setClass(this, DeviceConfigActivity.class);
			}
			break;
		case 1:
			intent.setClass(this, SceneEditActivity.class);
			break;
		case 2:
			intent.setClass(this, GreeAllDeviceTimerSetActivity.class);
			break;
		case 3:
			intent.setClass(this, GreeAllDeviceTimerListActivity.class);
			break;
		case 4:
			intent.setClass(this, GreeIftttListActivity.class);
			break;

		// Any position beyond 4 also opens device setup.
		default:
			intent.setClass(this, DeviceConfigActivity.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if(mCanExit){
			finish();
			// The network unit is destroyed and then set to null on the shared application state
			// before the application finishes.
			GreeApplaction.mGreeNetWorkUint.onDestory();
			GreeApplaction.mGreeNetWorkUint = null;
			mApplaction.finish();
		}else{
			mCanExit = true;
			Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
			// Cancels any earlier timer, so that each first press starts a new two-second window.
			if(mExitTimer != null){
				mExitTimer.cancel();
			}
			mExitTimer = new Timer();
			mExitTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mCanExit = false;
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag must be cleared before the thread starts, or the thread's loop would end at
		// once.
		mOPause = false;
		startRefreshSubDeviceThread();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Setting the flag first and then interrupting ends the thread whether it is sleeping or
		// just about to check the flag.
		mOPause = true;
		stopRefreshSubDeviceThread();
	}

	class MoreAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return  mMoreArray.length;
		}

		@Override
		public String getItem(int position) {
			return mMoreArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its holder, so that each row is inflated and looked up only
		 * once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.home_more_item_layout, null);
				viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.itemName.setText(getItem(position));
			return convertView;
		}
		
		private class ViewHolder{
			TextView itemName;
		}
	}
	
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo>{

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			// Runs off the main thread. The URL can be overridden by the smarthome.update.url
			// system property.
			JSONAccessor jsonAccessor = new JSONAccessor(HomePageActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			return jsonAccessor.execute(System.getProperty("smarthome.update.url", "https://appserver.example:8010/WiFiSmart/CheckAppUpdate/"), null, UpdateInfo.class);
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			// A null result, meaning the request failed or gave no data, is ignored without
			// showing anything to the user.
			if(result != null && 55 < result.getVersion()){
				result.getEnUpdates();
				BLAlert.showAlert(HomePageActivity.this, R.string.update_content_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						// Only button 0 starts the download from the result's URL. The dialog
						// cannot be cancelled, so the user has to pick a button.
						case 0:
							mApplaction.updateApk(result.getUrl());
							break;
						default:
							break;
						}
					}
				}).setCancelable(false);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracks whether a finger is down on the screen. The event is always passed on to super,
		// so normal touch handling goes on.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("->dispatchTouchEvent", "MotionEvent ACTION_DOWN");
			mOnTouchScreen = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i("->dispatchTouchEvent", "MotionEvent ACTION_UP OR ACTION_CANCEL");
			mOnTouchScreen = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void startRefreshSubDeviceThread(){
		
		// Guards against starting a second thread. Because stopRefreshSubDeviceThread sets the
		// field to null, the next onResume can create a fresh thread.
		if(mRefreshSubDeviceThread == null){
			mRefreshSubDeviceThread = new RefreshSubDeviceThread();
			mRefreshSubDeviceThread.start();
		}
		
	}
	
	public void stopRefreshSubDeviceThread(){
		if(mRefreshSubDeviceThread != null){
			mRefreshSubDeviceThread.interrupt();
			mRefreshSubDeviceThread = null;
		}
	}
	
	private class RefreshSubDeviceThread extends Thread{

		@Override
		public void run() {
			while(!mOPause){
				// The shared device list is read from this worker thread on every pass.
				for (ManageDevice device : GreeApplaction.allDeviceList) {
					// only device types that carry sub devices are queried
					if(device.getDeviceType() == DeviceType.GREE_AC 
							|| device.getDeviceType() == DeviceType.GREE_GATEWAY 
							|| device.getDeviceType() == DeviceType.GREE_ROUTER)
					mApplaction.mSubDeviceQueryUnit.checkSubDevice(device);
				}
				try {
					// Waits ten seconds between full passes over the device list.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag and returns, so that an interrupt from
					// stopRefreshSubDeviceThread ends the thread right away.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		
		
	}
}
