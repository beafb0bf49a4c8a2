/*
 * Lists the timers of all devices in GreeApplaction.allDeviceList on one screen, with an All tab
 * and a week tab that swap fragments into body_layout. Each time the activity resumes,
 * QueryTimerListTask clears mAllTimerList and asks each device for its timers page by page over
 * the network. It decrypts and parses each reply, checks each timer, and hands the kept ones to
 * the UI thread through publishProgress. The list is shared with GreeAllTimerFragment, which is
 * refreshed after each addition and again after the final sort by hour and minute.
 */
package com.zennora.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.fragment.GreeAllTimerFragment;
import com.zennora.smarthome.fragment.GreeWeekTimerFragment;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeQueryTimerParm;
import com.zennora.smarthome.net.data.GreeQueryTimerResult;
import com.zennora.smarthome.util.TimerListTool;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeAllDeviceTimerListActivity extends TitleActivity {
	/**
	 * Set true in onDestroy. queryTimer checks it before each request, so a running task sends no
	 * more requests once the activity is gone, though it still walks the remaining devices and
	 * indexes.
	 */
	private boolean mFinished;
	/**
	 * Changed only in the task's UI-thread callbacks (clear, add, sort), and the fragment reads it
	 * for display.
	 */
	public volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	/**
	 * Reassigned only when the All page is built. Progress and post-execute callbacks notify
	 * whichever instance it holds.
	 */
	public GreeAllTimerFragment mGreeAllTimerFragment;
	QueryTimerListTask mQueryTimerListTask;
	public ManageDeviceDao mManageDeviceDao;
	public SubDeviceDao mSubDeviceDao;
	public final int ALL = 0;
	public final int WEEK = 1;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so onResume starts no second query while
	 * one is running.
	 */
	private boolean mInQuerTimerList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_all_time_list_layout);
	    // the All / By day tabs take the title's place, as on AddDeviceActivity
	    setTitle("");
	    setBackVisible();
	    setTabVisible(0);
		mFinished = false;

		try {
			// If SQLException is thrown, the trace is printed and a DAO not yet built stays null.
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubDeviceDao = new SubDeviceDao(getHelper());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setListener();
		switchPage(ALL);
	}

	private void setListener() {
		mTopGreeLeftButton.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				switchPage(ALL);
			}
		});
		mTopGreeRightButton.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				switchPage(WEEK);
			}
		});
	    setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GreeAllDeviceTimerListActivity.this,GreeAllDeviceTimerSetActivity.class);
				startActivity(intent);
			}
	    });
	}
	
	/**
	 * Starts at -1, so the first switchPage(ALL) from onCreate always runs.
	 */
	public int mSwithPage = -1;
	private void switchPage(int page){
		// Tapping the tab already shown does nothing, so no new fragment is built.
		if(page!=mSwithPage){
			switchButtonBg(page);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
			switch (page) {
			case ALL:
				// A fresh fragment each time, kept in the field so the query task can notify it.
				mGreeAllTimerFragment = new GreeAllTimerFragment();
				mFragmentTransaction.replace(R.id.body_layout,mGreeAllTimerFragment);
				break;
			case WEEK:
				GreeWeekTimerFragment mGreeWeekTimerFragment = new GreeWeekTimerFragment();
				mFragmentTransaction.replace(R.id.body_layout, mGreeWeekTimerFragment);
				break;
			default:
				break;
			}
			mFragmentTransaction.commit();
			mSwithPage = page;
		}
	}
	
	private void switchButtonBg(int index){
		if(index == ALL){
			mTopGreeLeftButton.setBackgroundResource(R.drawable.top_box_left);
			mTopGreeLeftButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
		}else{
			// An unselected tab loses its background and shows white text, while the selected one
			// gets its box drawable and blue text.
			mTopGreeLeftButton.setBackgroundDrawable(null);
			mTopGreeLeftButton.setTextColor(Color.WHITE);
		}
		
		if(index == WEEK){
			mTopGreeRightButton.setBackgroundResource(R.drawable.top_box_right);
			mTopGreeRightButton.setTextColor(getResources().getColor(R.color.eair_title_blue_press));
		}else{
			mTopGreeRightButton.setBackgroundDrawable(null);
			mTopGreeRightButton.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!mInQuerTimerList){
			 // On API 11 and above, the task runs on the thread pool rather than the default
			 // serial executor, so other AsyncTasks don't queue it.
			 if (Build.VERSION.SDK_INT >= 11) {
				 new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		      } else {
		    	  new QueryTimerListTask(true).execute();
		      }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFinished = true;
	}

	class QueryTimerListTask extends AsyncTask<Void, GreeDomestiTimerInfo, Void> {
		private boolean showProgress;
		private MyProgressDialog myProgressDialog;
		/**
		 * Sent as the count of every request, each of which also carries an index.
		 */
		private final int QUERY_UNIT = 1;

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog.createDialog(GreeAllDeviceTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			mAllTimerList.clear();
			// This runs on the UI thread with no values, so the update it posts adds nothing but
			// refreshes the fragment after the clear.
			publishProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			PackInfoParam packInfoParam = new PackInfoParam();
			// The same packInfoParam is reused for every device and index. i, uid and cid are set
			// once here, while pack and tcid are replaced before each request.
			packInfoParam.setI(0);
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			for (ManageDevice manageDevice : GreeApplaction.allDeviceList) {
				// Index 0 is always asked first, and its total decides whether and how many more
				// indexes follow.
				greeQueryTimerParm.setIndex(0);
				String pack = DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), manageDevice.getPublicKey());
				packInfoParam.setPack(pack);
				packInfoParam.setTcid(manageDevice.getCid());
				GreeQueryTimerResult timeResult = queryTimer(packInfoParam, manageDevice);
				if (timeResult != null) {
					if (timeResult.getTotal() != 0) {
						List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
						for (GreeDomestiTimerInfo timeInfo : listInfo) {
							if (!TimerListTool.validateTimer(timeInfo)) {
								continue;
							}
							// Mac and name are copied from the owning ManageDevice, so each row
							// can show which device the timer belongs to.
							timeInfo.setMac(manageDevice.getMac());
							timeInfo.setdeviceName(manageDevice.getDeviceName());
							publishProgress(timeInfo);
						}

						// Example: a device that reports total 3 is then asked for indexes 1 and
						// 2. A GREE_CUSTOM_AC device is always asked for indexes 1 to 9 whatever
						// its total, and a total of 0 skips the device.
						int max = 1;
						if(manageDevice.getDeviceType()==DeviceType.GREE_CUSTOM_AC){
							max = 10;
						}else{
							max = timeResult.getTotal();
						}

						Gson gson = new Gson();
						for (int i = 1; i < max; i++) {
							greeQueryTimerParm.setIndex(i);
							packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm),
									manageDevice.getPublicKey()));

							GreeQueryTimerResult result = queryTimer(packInfoParam, manageDevice);
							// A later index with no result is skipped, and the loop goes on to the
							// next index.
							if (result == null) {
								continue;
							}
							List<GreeDomestiTimerInfo> list = result.getList();
							for (GreeDomestiTimerInfo timeInfo : list) {
								if(!TimerListTool.validateTimer(timeInfo)){
									continue;
								}
								timeInfo.setMac(manageDevice.getMac());
								timeInfo.setdeviceName(manageDevice.getDeviceName());
								publishProgress(timeInfo);
							}
						}
					}
				}
			}
			return null;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam, ManageDevice manageDevice) {
			GreeQueryTimerResult result = null;
			if (mFinished) {
				return result;
			}
			PackInfoResult packInfoResult = null;
			// Up to two attempts are made, and the first non-null reply is used.
			for (int i = 0; i < 2; i++) {
				packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(manageDevice.getMac(),
						manageDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
				if (packInfoResult != null) {
					break;
				}
			}
			if (packInfoResult == null) {
				return result;
			}
			// An empty pack leaves result null, the same outcome as no reply.
			if (!TextUtils.isEmpty(packInfoResult.getPack())) {
			    String timerJson;
                // The reply's i field picks the key: 0 decrypts with the device's public key, any
                // other value with the fixed key literal.
                if(packInfoResult.getI()==0){
				    timerJson = DecryptUnit.Decrypt(packInfoResult.getPack(), manageDevice.getPublicKey());
                }else{
                    timerJson = DecryptUnit.Decrypt(packInfoResult.getPack(), "<generic-pack-key>");
                }
				result = JSON.parseObject(timerJson, GreeQueryTimerResult.class);
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(GreeDomestiTimerInfo... values) {
			super.onProgressUpdate(values);
			// Each timer found is added here on the UI thread, where the adapter reads the list.
			mAllTimerList.addAll(Arrays.asList(values));
			mGreeAllTimerFragment.notifyDataSetChanged();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mInQuerTimerList = false;
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// Only an empty list gets the no-timers toast. Otherwise the list is sorted in place
			// before the last refresh.
			if (mAllTimerList.size() == 0) {
				CommonUnit.toastShow(GreeAllDeviceTimerListActivity.this,R.string.gree_no_timerlist);
			}else{
				// order by hour, then by minute
				Collections.sort(mAllTimerList, new Comparator<GreeDomestiTimerInfo>(){
					@Override
					public int compare(GreeDomestiTimerInfo lhs, GreeDomestiTimerInfo rhs) {
						// Equal hours fall through to minutes: 7:10 sorts before 7:30, and 8:05
						// after both. Equal hour and minute return 0, and Collections.sort is
						// stable, so those timers keep their arrival order.
						if (lhs.getHr() != rhs.getHr()) {
							return lhs.getHr() > rhs.getHr() ? 1 : -1;
						}
						if (lhs.getMin() != rhs.getMin()) {
							return lhs.getMin() > rhs.getMin() ? 1 : -1;
						}
						return 0;
					}
				});
			}
			// The refresh runs whether or not the list is empty, so the fragment shows the sorted
			// order.
			mGreeAllTimerFragment.notifyDataSetChanged();
		}
	}

}
