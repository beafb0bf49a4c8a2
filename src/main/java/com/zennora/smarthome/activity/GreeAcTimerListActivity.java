/*
 * Lists the timers stored on the main device that act on the currently controlled sub device, and
 * lets the user add, open, delete or switch them. Each onResume starts QueryTimerListTask unless
 * one is already running; it fetches the main device's timers one per request over the encrypted
 * channel, keeps every timer in mAllTimerList and only those whose command MAC lists hold this sub
 * device in mTimerList. TimerAdapter is backed directly by mTimerList, so each task changes that
 * list and then calls notifyDataSetChanged. DeleteTimerTask and EditTimerEnableTask act on one
 * shown timer and update the local objects only when the reply code is 200.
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
import com.zennora.smarthome.db.data.SubDevice;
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

@TargetApi(11)
public class GreeAcTimerListActivity extends TitleActivity {

	/**
	 * Shown after a query or delete leaves mTimerList empty, hidden otherwise.
	 */
	private TextView mNoTaskView;
	private ListView mTimerListView;

	private boolean mFinished;

	/**
	 * Every request below takes its encryption key, target cid, MAC and device type from this sub
	 * device and its main device.
	 */
	private SubDevice mSubDevice;
	/**
	 * Wraps mTimerList itself rather than a copy, so changing that list and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private TimerAdapter mTimerAdapter;
	

	// All Timer from server
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();

	// Timer for us
	private volatile ArrayList<GreeDomestiTimerInfo> mTimerList = new ArrayList<GreeDomestiTimerInfo>();

	/**
	 * Set in QueryTimerListTask.onPreExecute and cleared in its onPostExecute, so onResume starts
	 * no second query while one is still running.
	 */
	private boolean mInQuerTimerList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();
		// The application-wide control device must be a SubDevice here, or this cast throws.
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		findView();
		// Replaces the title set above with the sub device's own name.
		setTitle(mSubDevice.getSubDeviceName());
		mFinished = false;
		setListener();
		// The adapter has to exist before onResume, because QueryTimerListTask.onPreExecute calls
		// notifyDataSetChanged on it.
		mTimerAdapter = new TimerAdapter(this, mTimerList);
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
		setRightImageButtonOnClick(R.drawable.btn_add_white,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						// The cap of ten counts every timer on the main device, not only the shown
						// ones; with 10 timers in total and 2 shown here, adding is still refused.
						if (mAllTimerList.size() < 10) {
							Intent intent = new Intent();
							intent.setClass(GreeAcTimerListActivity.this,
									GreeAcTimerSetActivity.class);
							// The set screen gets the full list, shown or not.
							intent.putExtra("INTENT_LIST", mAllTimerList);
							startActivity(intent);
						} else {
							CommonUnit.toastShow(
									GreeAcTimerListActivity.this,
									R.string.max_ten_timer);
						}
					}
				});

		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(GreeAcTimerListActivity.this,
						GreeAcTimerSetActivity.class);
				// The clicked position indexes mTimerList directly, because the adapter is built
				// on that same list.
				intent.putExtra("INTENT_ACTION",
						(Serializable) mTimerList.get(arg2));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);
			}
		});
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				BLAlert.showAlert(GreeAcTimerListActivity.this,
						R.string.delete_hint, new BLAlert.OnAlertSelectId() {
							public void onClick(int whichButton) {
								// Only choice 0 starts the delete; any other choice closes the
								// alert and nothing else happens.
								if (whichButton == 0) {
									new DeleteTimerTask()
											.execute(mTimerList.get(arg2));
								}
							}
						});
				// Returning true consumes the long press, so the item click above does not fire as
				// well.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mInQuerTimerList) {
			// From API 11 the task runs on the thread pool rather than being queued behind other
			// AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= 11) {
				new QueryTimerListTask(true).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new QueryTimerListTask(true).execute();
			}
		}
	}

	/**
	 * Pages through the timers with page size one; results gather in task-local lists on the
	 * worker thread and reach the activity lists only through onProgressUpdate on the UI thread.
	 */
	class QueryTimerListTask extends
			AsyncTask<Void, Void, GreeQueryTimerResult> {

		/**
		 * Each request asks for exactly one timer, starting at the index set on the request.
		 */
		private final int QUERY_UNIT = 1;
		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		private final ArrayList<GreeDomestiTimerInfo> allList = new ArrayList<GreeDomestiTimerInfo>();
		private final ArrayList<GreeDomestiTimerInfo> timerList = new ArrayList<GreeDomestiTimerInfo>();

		public QueryTimerListTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog
						.createDialog(GreeAcTimerListActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			// Both lists are emptied first, so a query that fails leaves an empty screen rather
			// than stale rows; returning from the set screen reloads everything.
			mAllTimerList.clear();
			mTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
			Log.v("xxx", "onPreExecute");
		}

		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			GreeQueryTimerResult timeResult = null;

			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			// The first request reads index 0; its reply also carries the total the loop below
			// pages against.
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);

			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(
					JSON.toJSONString(greeQueryTimerParm), mSubDevice
							.getMainDevice().getPublicKey()));
			// i is 0 here, the same flag value that replies use to mark a pack encrypted with the
			// main device's public key.
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			timeResult = queryTimer(packInfoParam);

			if (timeResult != null) {
				List<GreeDomestiTimerInfo> listInfo = timeResult.getList();
				// A total of 0 skips the first reply's list entirely. Then allList stays
				// empty and the paging loop below does not run.
				if (timeResult.getTotal() != 0) {
					allList.addAll(listInfo);
					for (GreeDomestiTimerInfo greeTimerInfo : listInfo) {
						if (TimerListTool.validateTimer(greeTimerInfo)) {
							// A timer is added once if any of its commands has a MAC list holding
							// this sub device.
							for (GreeTimerCommadInfo<?> subDeviceInfo : greeTimerInfo
									.getCmd()) {
								if (check(subDeviceInfo)) {
									timerList.add(greeTimerInfo);
									break;
								}
							}
						}
					}
				}

				// fetch the remaining timers one by one
				for (int index = allList.size(); index < timeResult
						.getTotal(); index++) {
					greeQueryTimerParm.setIndex(index);
					packInfoParam.setPack(DecryptUnit.Encrypt(
							JSON.toJSONString(greeQueryTimerParm), mSubDevice
									.getMainDevice().getPublicKey()));
					GreeQueryTimerResult otherTimerResult = queryTimer(packInfoParam);
					// A null reply or empty list for an index is skipped and the loop moves on to
					// the next index; retrying is left to queryTimer.
					if (otherTimerResult != null
							&& otherTimerResult.getList().size() != 0) {
						allList.addAll(otherTimerResult.getList());

						for (GreeDomestiTimerInfo greeTimerInfo : otherTimerResult
								.getList()) {
							if (TimerListTool.validateTimer(greeTimerInfo)) {
								for (GreeTimerCommadInfo<?> subDeviceInfo : greeTimerInfo
										.getCmd()) {
									if (check(subDeviceInfo)) {
										timerList.add(greeTimerInfo);
										break;
									}
								}
							}
						}
					}
				}

				// Hands the buffers to onProgressUpdate on the UI thread, which runs before
				// onPostExecute; this happens only when the first reply was not null.
				publishProgress();

				return timeResult;
			}

			return timeResult;
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResult timeResult) {
			super.onPostExecute(timeResult);
			mInQuerTimerList = false;
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}

			// A null first reply leaves both lists empty from onPreExecute and shows the network
			// error instead.
			if (timeResult != null) {
				if (mTimerList.size() == 0) {
					mNoTaskView.setVisibility(View.VISIBLE);
				} else {
					mNoTaskView.setVisibility(View.GONE);
				}
				Log.v("xxx", "onPostExecute");
				mTimerAdapter.notifyDataSetChanged();
			} else {
				CommonUnit.toastShow(GreeAcTimerListActivity.this,
						R.string.err_network);
			}
		}

		/**
		 * Linear scan of one command's MAC list for this sub device's MAC, stopping at the first
		 * match.
		 */
		private boolean check(GreeTimerCommadInfo<?> subDeviceInfo) {
			boolean flag = false;
			for (int i = 0; i < subDeviceInfo.getMac().size(); i++) {
				if (subDeviceInfo.getMac().get(i)
						.equals(mSubDevice.getSubMac())) {
					flag = true;
					break;
				}
			}
			return flag;
		}

		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam) {
			GreeQueryTimerResult timedResult = null;
			PackInfoResult result = null;
			// Sends at most twice and stops at the first non-null reply.
			for (int i = 0; i < 2; i++) {
				result = GreeApplaction.mGreeNetWorkUint.sendData(
						mSubDevice.getMac(), mSubDevice.getMainDevice()
								.getDeviceType(), packInfoParam,
						PackInfoResult.class);
				if (result != null)
					break;
			}
			// A missing or empty pack returns null, which onPostExecute reports as a network
			// error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				return timedResult;
			} else {
				String timerJson = "";
				// A pack flagged 0 is decrypted with the main device's public key, any other flag
				// with the fixed key constant.
				if (result.getI() == 0) {
					timerJson = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getMainDevice().getPublicKey());
				} else {
					timerJson = DecryptUnit.Decrypt(result.getPack(),
							"REPLACE_WITH_KEY");
				}
				timedResult = JSON.parseObject(timerJson,
						GreeQueryTimerResult.class);
				return timedResult;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.v("xxx", "onProgressUpdate" + values);
			// Because both lists were cleared in onPreExecute, appending leaves exactly this
			// query's timers.
			mAllTimerList.addAll(allList);
			mTimerList.addAll(timerList);
			mTimerAdapter.notifyDataSetChanged();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * open or close
	 */
	private class EditTimerEnableTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		/**
		 * Kept so onPostExecute can flip the same object the adapter shows.
		 */
		private GreeDomestiTimerInfo greeTimerInfo;
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(
				GreeDomestiTimerInfo... params) {
			PackInfoResult timerResult = null;
			greeTimerInfo = params[0];

			GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// The request carries the opposite state: 0 becomes 1 and any other value becomes 0.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// The offset is taken now, daylight saving included, and cut to whole hours. UTC+8
			// gives 28800000 / 3600000 = 8, and UTC+5:30 gives 19800000 / 3600000 = 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
			mGreeTimerInfo.setT("updateT"); // 修改时间

			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(mGreeTimerInfo),
					mSubDevice.getMainDevice().getPublicKey());

			Log.i("set time json", JSON.toJSONString(mGreeTimerInfo) + "");
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			// One send only, with no retry, unlike queryTimer.
			timerResult = GreeApplaction.mGreeNetWorkUint.sendData(
					mSubDevice.getMac(), mSubDevice.getMainDevice()
							.getDeviceType(), packInfoParam,
					PackInfoResult.class);

			return timerResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();

			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUnit.toastShow(GreeAcTimerListActivity.this,
						R.string.err_network);
			} else {
				if (result.getPack() != null) {
					String resultJson = "";
					if (result.getI() == 0) {
						resultJson = DecryptUnit.Decrypt(result.getPack(),
								mSubDevice.getMainDevice().getPublicKey());
					} else {
						resultJson = DecryptUnit.Decrypt(result.getPack(),
								"REPLACE_WITH_KEY");
					}

					Log.i("Json", resultJson + "");

					if (!TextUtils.isEmpty(resultJson)) {
						GreeTimerResult greeTimerResult = JSON.parseObject(
								resultJson, GreeTimerResult.class);
						if (greeTimerResult == null) {
							CommonUnit.toastShow(GreeAcTimerListActivity.this,
									R.string.err_system);
						} else {
							// On code 200 the local object gets the same flip that was sent, so
							// the row redraws without a new query.
							if (greeTimerResult.getR() == 200) {
								greeTimerInfo
										.setEnable(greeTimerInfo.getEnable() == 0 ? 1
												: 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								// Other reply codes are passed to GreeErrCode to show their
								// message.
								GreeErrCode.showErrMessage(
										GreeAcTimerListActivity.this,
										greeTimerResult.getR());
							}
						}
					} else {
						CommonUnit.toastShow(GreeAcTimerListActivity.this,
								R.string.err_system);
					}
				}
			}
		}
	}

	/**
	 * delete timer which in list
	 */
	class DeleteTimerTask extends
			AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		MyProgressDialog myProgressDialog;
		/**
		 * Kept so onPostExecute can remove this exact object from both lists.
		 */
		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
					.createDialog(GreeAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			PackInfoResult timerResult = null;
			greeDomestiTimerInfo = params[0];

			GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());

			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(deleteTimerParam),
					mSubDevice.getMainDevice().getPublicKey());

			PackInfoParam packInfoParam = new PackInfoParam();

			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			timerResult = GreeApplaction.mGreeNetWorkUint.sendData(
					mSubDevice.getMac(), mSubDevice.getMainDevice()
							.getDeviceType(), packInfoParam,
					PackInfoResult.class);

			return timerResult;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);

			myProgressDialog.dismiss();

			// Only a null pack counts as a network error here; an empty pack goes on to
			// decryption.
			if (result == null || result.getPack() == null) {
				CommonUnit.toastShow(GreeAcTimerListActivity.this,
						R.string.err_network);
			} else {
				String resultJson = "";
				if (result.getI() == 0) {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getMainDevice().getPublicKey());
				} else {
					resultJson = DecryptUnit.Decrypt(result.getPack(),
							"REPLACE_WITH_KEY");
				}

				Log.i("Json", resultJson + "");

				if (!TextUtils.isEmpty(resultJson)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(
							resultJson, GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(GreeAcTimerListActivity.this,
								R.string.err_system);
					} else {
						if (greeTimerResult.getR() == 200) {

							// The query put the same instances into both lists, so removing from
							// both keeps the ten-timer cap in setListener accurate.
							mTimerList.remove(greeDomestiTimerInfo);
							mAllTimerList.remove(greeDomestiTimerInfo);

							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCode.showErrMessage(
									GreeAcTimerListActivity.this,
									greeTimerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(GreeAcTimerListActivity.this,
							R.string.err_system);
				}
				// The empty view is updated after any non-null reply, whether the delete succeeded
				// or not.
				if (mTimerList.size() == 0) {
					mNoTaskView.setVisibility(View.VISIBLE);
				} else {
					mNoTaskView.setVisibility(View.GONE);
				}
			}
		}
	}

	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

		/**
		 * Loaded once per adapter; index i names the day that position i of a timer's week array
		 * stands for.
		 */
		private String[] mWeeksDay = getResources().getStringArray(
				R.array.week_array);

		public TimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows get a ViewHolder stored in the tag; recycled rows reuse it and skip the
			// findViewById calls.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView
						.findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView
						.findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView
						.findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView
						.findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView
						.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final GreeDomestiTimerInfo timerInfo = getItem(position);

			viewHolder.taskWeek.setText(getweeks(timerInfo.getWeek()));
			// An enable value of 0 is drawn as switch_on on a white background, and any other
			// value as switch_off on gray.
			if (timerInfo.getEnable() == 0) {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable
						.setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base
						.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable
						.setBackgroundResource(R.drawable.switch_off);
			}
			// The first parameter of the first command is read as a string and parsed to int; 1
			// picks the time_on format, anything else time_off, both filled with hour and minute.
			if (Integer.parseInt(String.valueOf(timerInfo.getCmd().get(0)
					.getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(getString(R.string.time_on,
						timerInfo.getHr(), timerInfo.getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off,
						timerInfo.getHr(), timerInfo.getMin()));
			}
			try {
				// The stored name is turned into bytes by CommonUnit.parseStringToByte and decoded
				// as UTF-8, then ":" and the sub device name are appended.
				viewHolder.taskName.setText(new String(CommonUnit
						.parseStringToByte(timerInfo.getName()), "utf-8") + ":"
						+ mSubDevice.getSubDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.taskEnable
					.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void doOnClick(View v) {
							// A new listener is set on each bind, capturing this position's timer,
							// so a recycled row always toggles the timer it currently shows.
							new EditTimerEnableTask().execute(timerInfo);
						}
					});
			return convertView;
		}

		class ViewHolder {
			LinearLayout base;
			TextView taskTimer, taskWeek, taskName;
			ImageView taskEnable;
		}

		/**
		 * Builds the repeat text. For {1,0,1,0,0,0,0} it returns mWeeksDay[0] + "." +
		 * mWeeksDay[2]. No set day, including an empty array, gives run_one_time, and all days set
		 * gives every_day.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			// This check comes before the all-days check, so an empty array reads as run once
			// rather than every day.
			if (TextUtils.isEmpty(weekDay))
				return getString(R.string.run_one_time);
			if (all)
				return getString(R.string.every_day);
			// Drops the trailing dot left by the last appended day.
			weekDay.deleteCharAt(weekDay.length() - 1);
			return weekDay.toString();
		}

	}
}
