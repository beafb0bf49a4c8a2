/*
 * Shows a dialog pinned to the bottom that lists a scene's steps, and runs those steps in order on
 * an AsyncTask while updating each step's execution state. For each step, the task sleeps for the
 * step's delay while a Timer counts that delay down every 500 ms for display. It then finds the
 * target device in the database and, for some device types, encrypts each stored command and sends
 * it through the application's network unit. A partial wake lock is held from dialog creation
 * until dismissal. The cancel button sets mExist, which the task checks around each delay to stop
 * early. When the task ends, the button and status text change and the dialog closes one second
 * later.
 */
package com.zennora.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SceneContentCmdDataDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SubDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 场景执行进度条窗
 */
public final class BLSceneExecutAlert {
	private Dialog dlg;
	/** 上下文对象*/
	private Context context;
	private ListView mListView;
	private SceneContentAdapter mSceneContentAdapter;
	private Button mCancelButton;
	private TextView mSceneExecutSate;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Start and close are synchronized because both the task thread and the cancel button reach
	 * them.
	 */
	private Timer mDelaTimer;
	/**
	 * Set by the cancel button. The task checks it before and after each step's delay, so a step
	 * that has already begun sending runs through its commands.
	 */
	private boolean mExist=false;
	private PowerManager.WakeLock wakeLock = null;
	
	public Dialog executeScene(Context context,String name,List<SceneContentData> sceneContentDataList,DatabaseHelper databaseHelper) {
		this.context = context;
		this.mDatabaseHelper=databaseHelper;
		mExist=false;
		dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		// 获取Dialog布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.alert_dialog_scene_execut_layout, null);
		// The very large minimum width stretches the content to the full width the dialog allows.
		layout.setMinimumWidth(10000);
		TextView mSceneTextView=(TextView)layout.findViewById(R.id.scene_text);
		mSceneExecutSate=(TextView)layout.findViewById(R.id.scene_execute_state);
		mListView=(ListView)layout.findViewById(R.id.content_list);
		mCancelButton=(Button)layout.findViewById(R.id.alert_cancle_button);
		mSceneExecutSate.setText(R.string.scene_executing);
		mSceneContentAdapter=new SceneContentAdapter(context, sceneContentDataList);
		mListView.setAdapter(mSceneContentAdapter);
		mSceneTextView.setText(name);
		mCancelButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mExist=true;
				closeDelayTimer();
				dlg.dismiss();
			}
		});
		// Keeps the CPU running through the delays and sends while the screen may be off. It is
		// released only in the dismiss listener.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// A large negative y together with BOTTOM gravity pushes the dialog against the bottom
		// edge.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// 设置点击外围不消失
		dlg.setCanceledOnTouchOutside(false);
		// Back presses and outside taps cannot close the dialog, so the cancel button is the only
		// way the user can stop the run.
		dlg.setCancelable(false);		
		dlg.setContentView(layout);
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (wakeLock != null) {
					wakeLock.release();
				}
			}
		});
		dlg.show();
		// The task starts after show(), so the list is visible before the first progress update.
		new ExecuteSceneTask(sceneContentDataList).execute();
		return dlg;
	}
	
	final class ExecuteSceneTask extends AsyncTask<Void, Integer, Void>
	{
		
		private List<SceneContentData> sceneList;
		
		public ExecuteSceneTask(List<SceneContentData> sceneList)
		{
			this.sceneList=sceneList;
		}
		
		/**
		 * This Handler is bound to the looper of the thread that builds the task, the one running
		 * executeScene. Progress from the background thread and from the countdown timer reaches
		 * the list through it.
		 */
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mSceneContentAdapter.notifyDataSetChanged();
				mListView.setSelection(msg.what);
			}
		};

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Message message=new Message();
			message.what=values[0];
			handler.sendMessage(message);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ManageDeviceDao manageDeviceDao=new ManageDeviceDao(mDatabaseHelper);
				SubDeviceDao subDeviceDao=new SubDeviceDao(mDatabaseHelper);
				SceneContentCmdDataDao cmdDataDao=new SceneContentCmdDataDao(mDatabaseHelper);
				for (int i = 0; i < sceneList.size(); i++) {
					SceneContentData sceneContentData=sceneList.get(i);
					try {
					if(mExist){
						return null;
					}
					// 1: 执行中, 2: 执行失败, 3: 执行成功
					sceneContentData.setExecution(1);
					// The step is marked running and the list refreshed before the wait begins.
					onProgressUpdate(i);
					int delay=sceneContentData.getDelay();
					// The countdown ticks 100 ms after start and then every 500 ms, lowering the
					// step's stored delay while this thread sleeps for the original value. A delay
					// of 1000 ticks at 100 and 600 ms and shows 0 when closeDelayTimer runs.
					startDelayTimer(this,i, sceneContentData);
					Thread.sleep(delay);
					closeDelayTimer();
					// Checked again because cancel may have been pressed during the sleep.
					if(mExist){
						return null;
					}
					// A step with a sub-device id looks up the sub-device and reaches its parent
					// device through the sub-device's mac. Any other step looks up the device by
					// the step's own mac.
					if(!TextUtils.isEmpty(sceneContentData.getSubDeviceTableID())){
						SubDevice subDevice=subDeviceDao.queryForId(sceneContentData.getSubDeviceTableID());
						ManageDevice device=subDevice==null?null:manageDeviceDao.queryForId(subDevice.getMac());
						if(subDevice==null||device==null){
							sceneContentData.setExecution(2);
							onProgressUpdate(i);
							continue;
						}
						int deviceType = device.getDeviceType();
						// The step's final state comes from the last command's reply: a reply with
						// a non-empty pack marks success and anything else marks failure, so a
						// later reply overwrites an earlier one. With no commands the state stays
						// at 1.
						ArrayList<SceneContentCmdData> contentCmdDatas= cmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
						String pack = null;
						PackInfoParam packInfoParam = null;
						PackInfoResult result;
						// Each command waits its own delay, is encrypted with the device's public
						// key, and is sent with i 0, the device cid as tcid, and the user's id and
						// cid.
						for(SceneContentCmdData cmdData:contentCmdDatas){
							Thread.sleep(cmdData.getDelay());
							pack = DecryptUnit.Encrypt(cmdData.getCmd(), device.getPublicKey());
							packInfoParam = new PackInfoParam();
							packInfoParam.setPack(pack);
							packInfoParam.setI(0);//发送用0
							packInfoParam.setTcid(device.getCid());
							packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
							packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());//用户身份的
							result =  GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), deviceType,packInfoParam, PackInfoResult.class);
							if(result!=null&&!TextUtils.isEmpty(result.getPack())){
								sceneContentData.setExecution(3);
							}else{
								sceneContentData.setExecution(2);
							}
						}
					}else{
						ManageDevice device=manageDeviceDao.queryForId(sceneContentData.getMac());
						if(device==null){
							sceneContentData.setExecution(2);
							onProgressUpdate(i);
							continue;
						}
						ArrayList<SceneContentCmdData> contentCmdDatas;
						String pack = null;
						PackInfoParam packInfoParam = null;
						PackInfoResult result;
						// Custom AC and EAIR devices use the same send path as sub-devices.
						if(device.getDeviceType()==DeviceType.GREE_CUSTOM_AC||device.getDeviceType()==DeviceType.GREE_EAIR){
							contentCmdDatas= cmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
							for(SceneContentCmdData cmdData:contentCmdDatas){
								Thread.sleep(cmdData.getDelay());
								pack = DecryptUnit.Encrypt(cmdData.getCmd(), device.getPublicKey());
								packInfoParam = new PackInfoParam();
								packInfoParam.setPack(pack);
								packInfoParam.setI(0);//发送用0
								packInfoParam.setTcid(device.getCid());
								packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
								packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());//用户身份的
								result =  GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(),device.getDeviceType(), packInfoParam, PackInfoResult.class);	
								if(result!=null&&!TextUtils.isEmpty(result.getPack())){
									sceneContentData.setExecution(3);
								}else{
									sceneContentData.setExecution(2);
								}
							}
						}else if(device.getDeviceType()==DeviceType.SP2||device.getDeviceType()==DeviceType.M1
								||device.getDeviceType()==DeviceType.SP_MINI_V2||device.getDeviceType()==DeviceType.HONYAR_SL_SCENE_A
								||device.getDeviceType()==DeviceType.HONYAR_SL_SCENE_B||device.getDeviceType()==DeviceType.HONYAR_SL_MAIN_D800
								||device.getDeviceType()==DeviceType.HONYAR_SL_MAIN_D480){
							contentCmdDatas= cmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
							for(SceneContentCmdData cmdData:contentCmdDatas){
								Thread.sleep(cmdData.getDelay());
								CommonUnit.parseStringToByte(cmdData.getCmd());
							}
						}else if(device.getDeviceType()==DeviceType.DOOYA_CURTAIN||device.getDeviceType()==DeviceType.DOOYA_CURTAIN_V2){
							contentCmdDatas= cmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
							for(SceneContentCmdData cmdData:contentCmdDatas){
								Thread.sleep(cmdData.getDelay());
								CommonUnit.parseStringToByte(cmdData.getCmd());
							}
						}else if(device.getDeviceType()==DeviceType.RM2){
							contentCmdDatas= cmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
							for(SceneContentCmdData cmdData:contentCmdDatas){
								Thread.sleep(cmdData.getDelay());
								CommonUnit.parseStringToByte(cmdData.getCmd());
							}
						}
					}
					} catch (Exception e) {
						// A failure inside a step, including an interrupted sleep, stops the
						// countdown and marks only that step failed. The loop then moves on to the
						// next step.
						e.printStackTrace();
						closeDelayTimer();
						sceneContentData.setExecution(2);
					}
					// A final refresh for this step, showing whatever state it reached.
					onProgressUpdate(i);
				}
			} catch (Exception e) {
				// The outer catch covers building the DAOs, and it ends the run.
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reached after every step has run, or after a cancel made the task return early.
			mCancelButton.setText(R.string.yes);
			mCancelButton.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
			mSceneExecutSate.setText(R.string.scene_execute_finish);
			// Dismisses from a Timer thread after one second. The dismiss listener then releases
			// the wake lock.
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(dlg!=null){
						dlg.dismiss();
					}
				}
			}, 1000);
		}
		
	}
	
	private synchronized void startDelayTimer(final ExecuteSceneTask asyncTask,final int postion, final SceneContentData sceneContentData) {
		// Does nothing if a countdown is already running, so only one timer exists at a time.
		if (mDelaTimer == null) {
			mDelaTimer = new Timer();
			mDelaTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					sceneContentData.setDelay(sceneContentData.getDelay() - 500);
					asyncTask.onProgressUpdate(postion);
				}
			}, 100, 500);
		}
	}
	
	private synchronized void closeDelayTimer() {
		if (mDelaTimer != null) {
			// Cancelling stops further ticks, and clearing the field lets the next step start a
			// new timer.
			mDelaTimer.cancel();
			mDelaTimer=null;
		}
	}

	
}
