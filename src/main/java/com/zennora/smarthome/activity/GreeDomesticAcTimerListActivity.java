/*
 * Shows the timers stored on the controlled device and lets the user add, edit, delete or switch
 * them on and off. On every resume a QueryTimerListTask empties the shared list, fetches timers
 * one per request over the network, and merges them into the list behind TimerAdapter on the UI
 * thread. The delete and enable tasks each send one encrypted request built from a single entry.
 * On a result code of 200 they change that same shared list or entry and refresh the adapter. Each
 * request wraps a JSON body, encrypted with the device's public key, in a PackInfoParam that
 * carries the device and user ids.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeDomesticAcTimerListActivity extends TitleActivity{
	/**
	 * Device whose timers are listed; its public key, cid, mac and type feed every request this
	 * screen sends.
	 */
	private ManageDevice mSubDevice;
	private ListView mTimerListView;
	private TimerAdapter mTimerAdapter;
	private TextView mNoTaskView;
	private boolean mFinished;
	/**
	 * The one list behind the adapter; tasks change it only in their UI-thread callbacks, while a
	 * query builds its results in a separate list.
	 */
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	/**
	 * True from a query's onPreExecute to the end of its onPostExecute, so onResume does not start
	 * a second query over a running one.
	 */
	private boolean mInQuerTimerList=false;
	private AsyncTask<Void, Void, GreeQueryTimerResult> queryTimerListTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();
		
		// The cast requires the application's control device to be a ManageDevice.
		mSubDevice=(ManageDevice) GreeApplaction.mControlDevice;
		// findView has to run before the adapter is attached below, or mTimerListView would still
		// be null.
		findView();
		setTitle(mSubDevice.getDeviceName());
		mFinished=false;
		setListener();
		// The adapter wraps mAllTimerList itself, so later changes to that list appear only after
		// notifyDataSetChanged.
		mTimerAdapter=new TimerAdapter(this, mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mFinished=true;
	}
	
	private void findView(){
		mNoTaskView=(TextView) findViewById(R.id.timer_notask);
		mTimerListView=(ListView) findViewById(R.id.timer_listview);
	}
	
	private void setListener(){
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// At most ten timers: at size 10 the set screen is not opened and a toast is shown
				// instead.
				if(mAllTimerList.size()<10){
					Intent intent=new Intent();
					intent.setClass(GreeDomesticAcTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
					intent.putExtra("INTENT_LIST", mAllTimerList);
					startActivity(intent);
				}else{
					CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.max_ten_timer);
				}				
			}
		});
		
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {			
				Intent intent=new Intent();
				intent.setClass(GreeDomesticAcTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
				// Editing sends the tapped entry as INTENT_ACTION as well as the list, while the
				// add button sends only INTENT_LIST.
				intent.putExtra("INTENT_ACTION", (Serializable) mAllTimerList.get(position));
				intent.putExtra("INTENT_LIST", mAllTimerList);
				startActivity(intent);
			}
		});
		
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BLAlert.showAlert(GreeDomesticAcTimerListActivity.this, R.string.delete_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Only button 0 confirms; the entry is read by position when the user
						// confirms, not when the press began.
						if(whichButton==0){
							new DeleteTimerTask().execute(mAllTimerList.get(position));
						}
					}
				});
				// Returning true consumes the long press, so the item click that opens the editor
				// does not also fire.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on each resume reloads the list after returning from the set screen; on
		// Honeycomb and later the thread pool keeps it from queuing behind other tasks on the
		// serial executor.
		if(!mInQuerTimerList){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				new QueryTimerListTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new QueryTimerListTask(true).execute();
			}
		}
	}
	
	/**
	 * Deletes one timer by id; the entry is kept in a field so onPostExecute can remove that same
	 * object after a successful reply.
	 */
	class DeleteTimerTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private GreeDomestiTimerInfo greeDomestiTimerInfo;
		private MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(GreeDomesticAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			greeDomestiTimerInfo=params[0];
			GreeDeleteTimerParam deleteTimerParam=new GreeDeleteTimerParam();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack=DecryptUnit.Encrypt(JSON.toJSONString(deleteTimerParam), mSubDevice.getPublicKey());
			PackInfoParam packInfoParam=new PackInfoParam();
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
			if(result != null && result.getPack() != null){
				String resultJson;
				if(result.getI()==0){
					resultJson=DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
				}else{
					resultJson=DecryptUnit.Decrypt(result.getPack(), "GENERIC_KEY_PLACEHOLDER");
				}
				Log.i("Json", resultJson+"");
				if(!TextUtils.isEmpty(resultJson)){
					GreeTimerResult greeTimerResult=JSON.parseObject(resultJson, GreeTimerResult.class);
					if(greeTimerResult==null){
						CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_system);
					}else if(greeTimerResult.getR()==200){
						// Removes the entry that was sent, matched with equals rather than by
						// position.
						mAllTimerList.remove(greeDomestiTimerInfo);
						mTimerAdapter.notifyDataSetChanged();
					}else{
						GreeErrCode.showErrMessage(GreeDomesticAcTimerListActivity.this, greeTimerResult.getR());
					}
				}else{
					CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_system);
				}
				// The empty view is updated after any decoded reply, success or error code; on a
				// network failure it is left as it was.
				if(mAllTimerList.size()==0){
					mNoTaskView.setVisibility(View.VISIBLE);
				}else{
					mNoTaskView.setVisibility(View.GONE);
				}
			}else{
				CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_network);
			}
		}
    }
	
	/**
	 * Switches one timer between enabled and disabled by sending the whole timer back with only
	 * the enable value flipped.
	 */
	private class EditTimerEnableTask extends AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {
		private GreeDomestiTimerInfo greeTimerInfo;
		private MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(GreeDomesticAcTimerListActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		
		@Override
		protected PackInfoResult doInBackground(GreeDomestiTimerInfo... params) {
			greeTimerInfo=params[0];
			GreeSetTimerInfoParam mGreeTimerInfo=new GreeSetTimerInfoParam();
			mGreeTimerInfo.setId(greeTimerInfo.getId());
			mGreeTimerInfo.setHr(greeTimerInfo.getHr());
			mGreeTimerInfo.setMin(greeTimerInfo.getMin());
			mGreeTimerInfo.setSec(greeTimerInfo.getSec());
			// Sends the flipped value: enable 0 becomes 1 and any other value becomes 0; the other
			// fields are copied unchanged so the schedule itself is resent as it is.
			mGreeTimerInfo.setEnable(greeTimerInfo.getEnable()==0 ? 1 : 0);
			mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
			mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
			mGreeTimerInfo.setName(greeTimerInfo.getName());
			// This is the zone offset now, in whole hours; the division truncates. UTC+8
			// gives 28800000 / 3600000 = 8, and UTC+5:30 gives 5.
			mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(1000*60*60));
			mGreeTimerInfo.setT("updateT");
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(mGreeTimerInfo), mSubDevice.getPublicKey());
			Log.i("set time json", JSON.toJSONString(mGreeTimerInfo)+"");
			PackInfoParam packInfoParam=new PackInfoParam();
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
			if(result != null && !TextUtils.isEmpty(result.getPack())){
				if(result.getPack() != null){
					String resultJson;
					if(result.getI()==0){
						resultJson=DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
					}else{
						resultJson=DecryptUnit.Decrypt(result.getPack(), "GENERIC_KEY_PLACEHOLDER");
					}
					Log.i("Json", resultJson+"");
					if(!TextUtils.isEmpty(resultJson)){
						GreeTimerResult greeTimerResult=JSON.parseObject(resultJson, GreeTimerResult.class);
						if(greeTimerResult==null){
							CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_system);
						}else if(greeTimerResult.getR()==200){
							// The local entry is flipped by the same rule only after code 200, so
							// it ends up matching what the device accepted.
							greeTimerInfo.setEnable(greeTimerInfo.getEnable()==0 ? 1 : 0);
							mTimerAdapter.notifyDataSetChanged();
						}else{
							GreeErrCode.showErrMessage(GreeDomesticAcTimerListActivity.this, greeTimerResult.getR());
						}
					}else{
						CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_system);
					}
				}
			}else{
				CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_network);
			}
		}
	}
	
	class QueryTimerListTask extends AsyncTask<Void, Void, GreeQueryTimerResult> {
		/**
		 * Each request asks for one timer, so the total is fetched one index at a time.
		 */
		private final int QUERY_UNIT=1;
		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		private final ArrayList<GreeDomestiTimerInfo> mLoadedList = new ArrayList<GreeDomestiTimerInfo>();
		
		public QueryTimerListTask(boolean showProgress){
			this.showProgress=showProgress;
		}
		
		@Override
		protected void onPreExecute() {
			mInQuerTimerList=true;
			if(showProgress){
				myProgressDialog=MyProgressDialog.createDialog(GreeDomesticAcTimerListActivity.this);
            	myProgressDialog.setMessage(R.string.querying);
            	myProgressDialog.show();
			}
			// The list is shared with the adapter, so it is cleared here on the UI thread before
			// the query begins. A refresh never stacks on the previous contents.
			mAllTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}
		
		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {
			try {
				// A half-second pause comes before the first request; an interrupt is only printed
				// and the query goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			GreeQueryTimerParm greeQueryTimerParm=new GreeQueryTimerParm();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			// The first request, at index 0, returns both the total count and the first entry.
			greeQueryTimerParm.setIndex(0);
			PackInfoParam packInfoParam=new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			GreeQueryTimerResult timeResult=queryTimer(packInfoParam);
			if(timeResult!=null){
				List<GreeDomestiTimerInfo> listInfo=timeResult.getList();
				// Entries from the first reply are added only when the total is nonzero, and
				// without the validateTimer check used for later replies.
				if(timeResult.getTotal()!=0){
					mLoadedList.addAll(listInfo);
				}
				// The index starts at the count already loaded and runs while fewer than total are
				// loaded and the index is below 10. Example: total 3 and one entry from the first
				// reply request indexes 1 and 2. A failed or empty reply is skipped but the index
				// still advances, so the loop stops by index 10.
				for(int index = mLoadedList.size(); mLoadedList.size()<timeResult.getTotal()&&index<10; index++){
						greeQueryTimerParm.setIndex(index);
						packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), mSubDevice.getPublicKey()));
						GreeQueryTimerResult otherTimerResult=queryTimer(packInfoParam);
						if(otherTimerResult == null || otherTimerResult.getList().size() == 0){
							continue;
						}
						for(GreeDomestiTimerInfo info : otherTimerResult.getList()){
							if(TimerListTool.validateTimer(info)){
								mLoadedList.add(info);
							}
						}
				}
				// Triggers onProgressUpdate on the UI thread; the loaded entries are not yet in
				// the shared list at that point.
				this.publishProgress();
			}
			// Returns the first reply; it is null only when that first query failed, which
			// onPostExecute reports as a network error.
			return timeResult;
		}
		
		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam){
			PackInfoResult result=null;
			for(int i=0; i<2; i++){
				result=GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
				if(result!= null){
					break;
				}
			}
			if(result != null && !TextUtils.isEmpty(result.getPack())){
				String timerJson;
				if(result.getI()==0){
					timerJson=DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
				}else{
					timerJson=DecryptUnit.Decrypt(result.getPack(), "GENERIC_KEY_PLACEHOLDER");
				}
				return JSON.parseObject(timerJson, GreeQueryTimerResult.class);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(GreeQueryTimerResult result) {
			// The merge happens on the UI thread even when the first query failed, in which case
			// mLoadedList is empty.
			mAllTimerList.addAll(mLoadedList);
			if(myProgressDialog != null){
				myProgressDialog.dismiss();
			}
			// After a network failure the empty view keeps its previous state.
			if(result == null){
				CommonUnit.toastShow(GreeDomesticAcTimerListActivity.this, R.string.err_network);
			}else{
				if(mAllTimerList.size()==0){
					mNoTaskView.setVisibility(View.VISIBLE);
				}else{
					mNoTaskView.setVisibility(View.GONE);
				}
			}
			mTimerAdapter.notifyDataSetChanged();
			// Cleared last, so the next onResume may start a new query.
			mInQuerTimerList=false;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			mTimerAdapter.notifyDataSetChanged();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resource 0 is passed because getView inflates its own row layout.
	 */
	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {
		private String[] mWeeksDay;
		public TimerAdapter(Context context, List<GreeDomestiTimerInfo> objects) {
			super(context, 0, 0, objects);
			// Day names are indexed the same way as a timer's week flags.
			mWeeksDay=getResources().getStringArray(R.array.week_array);
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row builds its holder once; a recycled row reuses the holder stored in its
			// tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base=(LinearLayout) convertView.findViewById(R.id.layout_base);
				viewHolder.taskTimer=(TextView)convertView.findViewById(R.id.task_time);
				viewHolder.taskWeek=(TextView)convertView.findViewById(R.id.task_week);
				viewHolder.taskName=(TextView)convertView.findViewById(R.id.task_name);
				viewHolder.taskEnable=(ImageView)convertView.findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));
			// Enable 0 is drawn as on, with a white background and switch_on; any other value is
			// drawn as off.
			if(getItem(position).getEnable()==0){
				viewHolder.base.setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_on);
			}else{
				viewHolder.base.setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable.setBackgroundResource(R.drawable.switch_off);
			}
			// Reads the first parameter of the first command, so the row needs at least one
			// command with one parameter; 1 selects the time_on format, anything else time_off.
			if(Integer.parseInt(String.valueOf(getItem(position).getCmd().get(0).getP().get(0)))==1){
				viewHolder.taskTimer.setText(getString(R.string.time_on, getItem(position).getHr(), getItem(position).getMin()));
			}else{
				viewHolder.taskTimer.setText(getString(R.string.time_off, getItem(position).getHr(), getItem(position).getMin()));
			}
			try {
				// The stored name is turned into bytes by CommonUnit and decoded as UTF-8, then
				// joined with the device name after a colon; on an encoding error the text is left
				// as it was.
				viewHolder.taskName.setText(new String(CommonUnit.parseStringToByte(getItem(position).getName()),"utf-8")+":"+mSubDevice.getDeviceName());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The listener is set again on every bind so a recycled row toggles the timer now at
			// its position.
			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					new EditTimerEnableTask().execute(getItem(position));
				} 
			});
			return convertView;
		}
		
		/**
		 * Each flag equal to 1 adds that day's name and a dot, and any other flag marks the week
		 * as not every day. All zeros, or an empty array, give run_one_time; all ones give
		 * every_day. Flags 1,0,1,0,0,0,0 give the first and third names, joined by a dot once the
		 * trailing dot is deleted.
		 */
		private String getweeks(int[] week) {
			StringBuffer weekday = new StringBuffer();
			boolean flag = true;
			for (int i = 0; i < week.length; i++) {
				if (week[i] == 1) {
					weekday.append(mWeeksDay[i]).append(".");
				} else
					flag = false;
			}
			String str;
			if (TextUtils.isEmpty(weekday)) {
				str = getString(R.string.run_one_time);
			} else if (flag) {
				str = getString(R.string.every_day);
			}else{
				weekday.deleteCharAt(weekday.length() - 1);
				str = weekday.toString();
			}
			return str;
		}
		
		/**
		 * Caches one row's views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
	}
}
