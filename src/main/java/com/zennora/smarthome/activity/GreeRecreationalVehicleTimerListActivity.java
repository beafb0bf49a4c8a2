/*
 * Lists the timers of the current device and lets the user add, edit, delete and switch them on or
 * off, exchanging encrypted JSON packets with the device. Each resume reloads the list through
 * QueryTimerListTask, which clears the shared mAllTimerList, fetches entries one request at a time
 * in the background and copies them into the list on the UI thread, where TimerAdapter renders
 * that same list object. Delete and enable toggles run as separate background tasks and change the
 * list only when the device replies with code 200. Add and edit open
 * GreeDomesticAcTimerSetActivity with the current list, and the next resume reloads it.
 */
package com.zennora.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.GreeDeleteTimerParam;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeQueryTimerParm;
import com.zennora.smarthome.net.data.GreeQueryTimerResult;
import com.zennora.smarthome.net.data.GreeSetTimerInfoParam;
import com.zennora.smarthome.net.data.GreeTimerCommadInfo;
import com.zennora.smarthome.net.data.GreeTimerResult;
import com.zennora.smarthome.util.TimerListTool;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 类说明：空调定时
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeRecreationalVehicleTimerListActivity extends TitleActivity {

	private ListView mTimerListView;

	/**
	 * Shared by the adapter, the three tasks and the add/edit intents; it is only changed in
	 * UI-thread callbacks (onPreExecute, onProgressUpdate, onPostExecute), so the adapter never
	 * sees a change from the background thread.
	 */
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	/**
	 * Taken from the application's mControlDevice; supplies the public key, cid, mac, device type
	 * and name used by every request and by the row titles.
	 */
	private ManageDevice mSubDevice;

	private TimerAdapter mTimerAdapter;
	private TextView mNoTaskView;
	private boolean mFinished;
	/**
	 * True from QueryTimerListTask.onPreExecute until its onPostExecute, so onResume does not
	 * start a second query while one is running.
	 */
	private boolean mInQuerTimerList = false;
	/** 异步任务查询定时列表 */
	private AsyncTask<Void, Void, GreeQueryTimerResult> queryTimerListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();
		// Must be assigned before setTitle and the adapter, which both read the device name.
		mSubDevice = (ManageDevice) (GreeApplaction.mControlDevice);
		findView();
		setTitle(mSubDevice.getDeviceName());
		mFinished = false;
		setListener();

		// The adapter wraps mAllTimerList itself rather than a copy, so every change to the list
		// is followed by notifyDataSetChanged.
		mTimerAdapter = new TimerAdapter(this, mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFinished = true;
	}

	private void findView() {
		mNoTaskView = (TextView) findViewById(R.id.timer_notask);
		mTimerListView = (ListView) findViewById(R.id.timer_listview);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// New timers are refused once 10 exist, the same cap of 10 the query loop uses
				// when paging.
				if (mAllTimerList.size() < 10) {
					Intent addIntent = new Intent();
					addIntent.setClass(GreeRecreationalVehicleTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
					// The whole ArrayList is passed as a Serializable extra so the set screen can
					// see the existing timers.
					addIntent.putExtra("INTENT_LIST", mAllTimerList);
					startActivity(addIntent);
				} else {
					CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.max_ten_timer);
				}

			}
		});

		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent editIntent = new Intent();
				editIntent.setClass(GreeRecreationalVehicleTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
				// Editing passes both the selected entry and the full list; the entry is cast to
				// Serializable for putExtra.
				editIntent.putExtra("INTENT_ACTION", (Serializable) mAllTimerList.get(position));
				editIntent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(editIntent);

			}
		});
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				BLAlert.showAlert(GreeRecreationalVehicleTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only button 0 confirms the delete; any other choice closes the alert
						// without a request.
						if (whichButton == 0) {
							DeleteTimerTask deleteTask = new DeleteTimerTask();
							deleteTask.execute(mAllTimerList.get(position));
						}
					}
				});
				// Returning true consumes the long press so the item click listener does not also
				// open the edit screen.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mInQuerTimerList) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, the thread-pool executor runs the query beside other
				// AsyncTasks instead of queuing behind them on the default serial executor.
				new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new QueryTimerListTask(true).execute();
			}
		}
	}

	/**
	 * Deletes one timer on the device, shows a progress dialog meanwhile, and removes the entry
	 * from the list only on reply code 200.
	 */
	class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeRecreationalVehicleTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			// Kept in a field so onPostExecute can remove this exact entry.
			greeDomestiTimerInfo = params[0];

			GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(deleteTimerParam), mSubDevice.getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();

			// A missing reply or pack shows a network error and leaves the list and empty-view
			// state untouched.
			if (result == null || result.getPack() == null) {
				CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_network);
			} else {
				String resultJson = "";
				if (0 == result.getI()) {
					resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
				} else {
					resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
				}
				Log.i("Json", resultJson + "");
				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_system);
					} else {
						if (greeTimerResult.getR() == 200) {
							// Removed by object, so the entry goes even if the list positions
							// shifted since the long press.
							mAllTimerList.remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCode.showErrMessage(GreeRecreationalVehicleTimerListActivity.this, greeTimerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_system);
				}
				// Refreshes the empty-list hint after any reply that had a pack, whether or not
				// the delete succeeded.
				if (mAllTimerList.size() == 0) {
					mNoTaskView.setVisibility(View.VISIBLE);
				} else {
					mNoTaskView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Flips one timer's enable flag on the device by resending all its fields with the flag
	 * inverted, then flips the local entry on success.
	 */
	private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private GreeDomestiTimerInfo greeTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeRecreationalVehicleTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			greeTimerInfo = params[0];
			GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// Any nonzero value becomes 0 and 0 becomes 1; a timer shown as on (enable 0) is sent
			// as 1.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// Sends the zone offset in whole hours, taken now, so daylight saving is included.
			// Integer division truncates: UTC+5:30 gives 19800000 / 3600000 = 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
			mGreeTimerInfo.setT("updateT");

			String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getPublicKey());
			Log.i("set time json", JSON.toJSONString(mGreeTimerInfo) + "");
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			return GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();

			// An empty pack is treated the same as no reply, so the network error toast covers
			// both.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_network);
			} else {
				if (result.getPack() != null) {
					String resultJson = "";
					if (0 == result.getI()) {
						resultJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
					} else {
						resultJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
					}
					Log.i("Json", resultJson + "");
					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
						if (greeTimerResult == null) {
							CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_system);
						} else {
							if (greeTimerResult.getR() == 200) {
								// Applies the same inversion as the request; the entry is the
								// list's own object, so redrawing shows the new switch state.
								greeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								GreeErrCode.showErrMessage(GreeRecreationalVehicleTimerListActivity.this, greeTimerResult.getR());
							}
						}
					} else {
						CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_system);
					}
				}
			}

		}

	}

	/**
	 * Reloads the timer list from the device, optionally behind a progress dialog, and reports a
	 * network error when the first reply cannot be read.
	 */
	class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResult> {

		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		/**
		 * Each request asks for one timer, so paging advances one entry per request.
		 */
		private final int QUERY_UNIT = 1;
		/**
		 * Filled on the background thread and only copied into mAllTimerList on the UI thread in
		 * onProgressUpdate.
		 */
		private final ArrayList<GreeDomestiTimerInfo> mFetchedList = new ArrayList<GreeDomestiTimerInfo>();

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog.createDialog(GreeRecreationalVehicleTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			// Cleared before fetching so entries deleted elsewhere do not linger while the query
			// runs.
			mAllTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}

		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {

			try {
				// Waits 500 ms before the first request; an interrupt is only logged and the query
				// goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			GreeQueryTimerResult timeResult = queryTimer(packInfoParam);
			if (timeResult != null) {
				List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
				// The first reply's entries are added without validation; with a total of 0 its
				// list is ignored.
				if (timeResult.getTotal() != 0) {
					mFetchedList.addAll(listInfo);
				}
				// Index starts at the count already fetched and stops when the count reaches the
				// total or the index reaches 10; e.g. total 3 with one entry from the first reply
				// requests indexes 1 and 2, and if those replies fail the index still advances, so
				// the loop still ends.
				for (int index = mFetchedList.size(); mFetchedList.size() < timeResult.getTotal() && index < 10; index++) {
					greeQueryTimerParm.setIndex(index);
					packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
					GreeQueryTimerResult otherTimerResult = queryTimer(packInfoParam);
					if (otherTimerResult != null && otherTimerResult.getList().size() != 0) {
						for (GreeDomestiTimerInfo info : otherTimerResult.getList()) {
							// Entries from later requests are kept only if
							// TimerListTool.validateTimer accepts them.
							if (TimerListTool.validateTimer(info)) {
								mFetchedList.add(info);
							}
						}
					}
				}
				// Called once, and only when the first reply parsed, so a failed query leaves the
				// cleared list empty.
				publishProgress();
			}

			// Returns the first reply only; null tells onPostExecute the query failed.
			return timeResult;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam) {
			PackInfoResult result = null;
			// Sends at most twice, stopping at the first non-null reply.
			for (int i = 0; i < 2; i++) {
				result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
				if (result != null) {
					break;
				}
			}
			GreeQueryTimerResult parsedResult = null;
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				String timerJson = "";
				if (0 == result.getI()) {
					timerJson = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
				} else {
					timerJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
				}
				// Yields null when there was no reply or its pack was empty, and otherwise
				// whatever the JSON parse returns.
				parsedResult = JSON.parseObject(timerJson, GreeQueryTimerResult.class);
			}
			return parsedResult;
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResult result) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}

			// The empty-list hint is updated only on success; on failure the toast is shown and
			// the hint keeps its earlier state.
			if (result != null) {
				if (mAllTimerList.size() == 0) {
					mNoTaskView.setVisibility(View.VISIBLE);
				} else {
					mNoTaskView.setVisibility(View.GONE);
				}
			} else {
				CommonUnit.toastShow(GreeRecreationalVehicleTimerListActivity.this, R.string.err_network);
			}
			mTimerAdapter.notifyDataSetChanged();
			// Cleared last so a resume during the query cannot start an overlapping one.
			mInQuerTimerList = false;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Appends everything fetched in one step; because publishProgress runs once per task,
			// the list ends up holding exactly the fetched entries.
			mAllTimerList.addAll(mFetchedList);
			mTimerAdapter.notifyDataSetChanged();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Renders each timer as a row with its time, weekdays, name and an enable switch that starts
	 * EditTimerEnableTask.
	 */
	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

		private String mWeeksDay[];

		public TimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
			// Resource ids of 0 are passed because getView inflates its own row layout and never
			// uses the default one.
			super(context, 0, 0, objects);
			// Day names indexed in the same order as a timer's week array.
			mWeeksDay = getResources().getStringArray(R.array.week_array);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it to skip
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView.findViewById(R.id.task_enable);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
			// An enable value of 0 is drawn as switched on with a white background; any other
			// value as off with a gray one.
			if (getItem(position).getEnable() == 0) {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			// The first parameter of the first command picks the label: 1 uses the switch-on time
			// text, anything else the switch-off text, both filled with hour and minute.
			int vp = Integer.parseInt(String.valueOf(((GreeTimerCommadInfo) getItem(position).getCmd().get(0)).getP().get(0)));
			if (vp == 1) {
				viewHolder.taskTimer.setText(getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
			}
			try {
				// The stored name is converted to bytes by CommonUnit.parseStringToByte and
				// decoded as UTF-8, then shown with the device name after a colon.
				viewHolder.taskName.setText(new String(CommonUnit.parseStringToByte(getItem(position).getName()), "utf-8") + ":"
						+ mSubDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Set on every bind with the current position captured, so a recycled row toggles the
			// timer it now shows.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					EditTimerEnableTask task = new EditTimerEnableTask();
					task.execute(getItem(position));
				}
			});

			return convertView;
		}

		/**
		 * Joins the names of days whose flag is 1 with dots; e.g. flags 1,0,1,0,0,0,0 give the
		 * first and third names joined by one dot, all ones give the every-day text and no ones
		 * give the run-once text.
		 */
		private String getweeks(int weeks[]) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}

			String string;
			// An empty result, including an empty week array, means a one-time timer.
			if (TextUtils.isEmpty(weekDay))
				string = getString(R.string.run_one_time);
			else if (all) {
				string = getString(R.string.every_day);
			} else {
				// Drops the trailing dot left by the last appended day.
				weekDay.deleteCharAt(weekDay.length() - 1);
				string = weekDay.toString();
			}
			return string;

		}

		class ViewHolder {
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
	}

}
