/*
 * Application subclass that prepares app-wide state at startup: storage folders, settings, crash
 * logging, the database helper, device query and bind helpers, and a background fetch of the
 * server list. Much of that state lives in static fields read across the app, such as device
 * lists, DAOs, location, the REST host and the push MAC lists. Scan callbacks registered by
 * initGreeBLNetWork feed insertDomesticDeviceToDB, which creates or refreshes ManageDevice records
 * and passes them to the bind helper. It also runs APK self-update with a progress notification,
 * push registration polling, and server selection by saved id.
 */
package com.zennora.smarthome;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.http.DownLoadAccessser;
import com.talveren.net.lib.http.DownloadParameter;
import com.talveren.net.lib.interfaces.OnScanDeviceListener;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.CrashHandler;
import com.zennora.smarthome.common.DevicePushUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeDeviceBindDeviceUnit;
import com.zennora.smarthome.common.SettingUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.common.SubDeviceQueryUnit;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.net.data.HttpBaseResult;
import com.zennora.smarthome.net.data.S1PushRegisterDeviceListResult;
import com.zennora.smarthome.udp.ApkAccessor;
import com.zennora.smarthome.util.SerializeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GreeApplaction extends Application {
	public static GreenNetWorkUint mGreeNetWorkUint; 
	/**
	 * Shared device caches; insertDomesticDeviceToDB scans allDeviceList, so it must be filled
	 * before scan results arrive.
	 */
	public static volatile List<ManageDevice> allDeviceList = null;
	public static volatile List<SubDevice> allSubDeviceList = null;
	public static volatile DatabaseHelper mHelper = null;
	public static ManageDeviceDao mManageDeviceDao;
	public static SubDeviceDao mSubDeviceDao;
	public static SettingUnit mSettingUnit;
	public static UserInfoUnit mUserInfoUnit;
	public static long mTimeDiff = 0;
	public static DevicePushUnit mDevicePushUnit;
	public static boolean DEBUG = true;
	
	private static String editDeviceMac = "";
	private static boolean isEditName;
	public static boolean mApplactionStart = false;
	
    private static String mXGToken = null;
    
    public static double mLatitude,mLongitude;
    public static int mDiffDay;
    public static Object mControlDevice;
    /**
     * MACs sent with push registration; created lazily by the polling task and merged from server
     * results and mCacheDeviceMacList without duplicates.
     */
    public static List<String> mDeviceMacList = null;
    public static List<String> mCacheDeviceMacList = new ArrayList<String>();
    
    public ServerBean currentServer;
    public List<Activity> mActivityList = new ArrayList<Activity>();
	public static String mRestApiHost;
	/**
	 * Non-null while a download is running; updateApk uses it to refuse a second concurrent
	 * update.
	 */
	public UpdateTask mUpdateTask;
	/**
	 * Only ever appended to by GetServerListTask; setServer searches it by id.
	 */
	public List<ServerBean> mServerList = new ArrayList<ServerBean>();

	private Message mMsg = null;
	private Timer mQueryPushDeviceListTimer;
	public String mCity;
	public SubDeviceQueryUnit mSubDeviceQueryUnit;
	public GreeDeviceBindDeviceUnit mGreeDeviceBindDeviceUnit;
	/**
	 * Application context kept for static access through getAppContext and for the default-server
	 * fallback.
	 */
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("_broadlink", "----------onCreate----------");
		mSettingUnit = new SettingUnit(this);
        mDevicePushUnit = new DevicePushUnit(this);
        // The fetch finishes on the main thread only after onCreate returns, so its onPostExecute
        // sees mSettingUnit and context already assigned.
        new GetServerListTask().execute(System.getProperty("smarthome.serverlist.url", "https://global.server-list.example/api/GetServer_v1"));
		start();
		mRestApiHost = mSettingUnit.getRestApiHost();
		// Saved default server; initServer may later replace it with the list entry whose id
		// matches the saved id.
		currentServer = mSettingUnit.getDefaultServer();
		context = getApplicationContext();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		crashHandler.setLogSavePath(Settings.TEMP_PATH);
		// getHelper creates the shared database helper on first use, so both helpers receive the
		// same instance.
		mSubDeviceQueryUnit = new SubDeviceQueryUnit(this, getHelper());
		mGreeDeviceBindDeviceUnit = new GreeDeviceBindDeviceUnit(this, mSubDeviceQueryUnit, getHelper());
		
		mUserInfoUnit = UserInfoUnit.getInstance(this);
	}
	
	@Override
	public void onTerminate() {
		Log.d("_broadlink", "----------onTerminate----------");
	}
    
	/**
	 * 初始化文件存放路径
	 */
	public void start() {
		// Screen size and status bar height are stored globally once at startup.
		Settings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Settings.STATUS_HEIGHT = getStatusBarHeight();
		String uri = "";
		String greeSmartHome  = "greeSmartHome";
		
		// External storage is used when mounted, otherwise a greeSmartHome folder under the data
		// directory; all later paths derive from this base.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			uri = Environment.getExternalStorageDirectory().getPath() + File.separator + greeSmartHome;
		} else {
			uri = Environment.getDataDirectory().getPath() + "/data/" + greeSmartHome;
		}

		Settings.BASE_PATH = uri;
		Settings.TEMP_PATH = uri + "/temp";
		Settings.CACHE_PATH = uri + "/cache";
		Settings.SHARED_PATH = uri + File.separator + "SharedData";
		Settings.S1_PATH = uri + File.separator + ".S1";
		Settings.DEVICE_ICON_PATH = Settings.SHARED_PATH + File.separator + "DeviceIcon";
		Settings.IR_DATA_PATH = Settings.SHARED_PATH + File.separator + "IrData";
		Settings.CON_CODE = Settings.SHARED_PATH + File.separator + "ConCode";
		Settings.SCENE_ICON_PATH = Settings.SHARED_PATH + File.separator + "SceneIcon";
		
		// mkdirs also creates missing parents and simply returns false if the folder exists, so
		// repeated starts are harmless.
		File folder = new File(Settings.BASE_PATH);
		folder.mkdirs();
		folder = new File(Settings.TEMP_PATH);
		folder.mkdirs();
		folder = new File(Settings.CACHE_PATH);
		folder.mkdirs();
		folder = new File(Settings.SHARED_PATH);
		folder.mkdirs();
		folder = new File(Settings.S1_PATH);
		folder.mkdirs();
		folder = new File(Settings.CON_CODE);
		folder.mkdirs();
		folder = new File(Settings.IR_DATA_PATH);
		folder.mkdirs();
		folder = new File(Settings.DEVICE_ICON_PATH);
		folder.mkdirs();
		// The .nomedia entries are created as directories; the one under SCENE_ICON_PATH also
		// creates SCENE_ICON_PATH itself, which is not made on its own above.
		folder = new File(Settings.DEVICE_ICON_PATH, ".nomedia");
		folder.mkdirs();
		folder = new File(Settings.SCENE_ICON_PATH, ".nomedia");
		folder.mkdirs(); 
	}
	
	/**
	 * Finishes every activity registered in mActivityList, then empties the list so finished
	 * activities are not kept.
	 */
	public void clearActivityList() {
		for(int i=0;i<mActivityList.size();i++)  {     
			Activity obj = mActivityList.get(i);         
			obj.finish();     
		}  
		mActivityList.clear();
	}
	
	/**
	 * 退出程序，清除缓存，清除活动连接，关闭所有线程
	 */
	public void finish() {
		Log.d("_broadlink", "----------finish----------");
		mSubDeviceQueryUnit.onDestory();
		mApplactionStart = false;
		clearActivityList();
		if (mGreeNetWorkUint != null) {
			mGreeNetWorkUint.onDestory();
		}
		mGreeNetWorkUint = null;
		FileUtils.deleteFile(new File(Settings.CACHE_PATH));
		System.gc();
	}

	/** 获取状态栏高度 */
	private int getStatusBarHeight() {
		int statusHeight = 0;
		try {
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			Field localField = localClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(localField.get(localObject).toString());
			statusHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
		}
		return statusHeight;
	}
	
	/**
	 * Lazily obtains the ORMLite helper and stores it in the static mHelper, so all DAOs made here
	 * share one helper.
	 */
	public DatabaseHelper getHelper() {  
		if (mHelper == null) {  
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);  
		}
		return mHelper;
	}
	
	/**
	 * Creates the network unit only once, but each call registers a fresh scan listener on it.
	 */
	public void initGreeBLNetWork() {
		if (mGreeNetWorkUint == null) {
			mGreeNetWorkUint = GreenNetWorkUint.getInstance(this);
		}
		
		mGreeNetWorkUint.addOnScanDeviceListener(new OnScanDeviceListener() {
			
			@Override
			public void callBack(ScanDevice scanDevice) {
				// Scan results without a mid are ignored, since device type mapping below depends
				// on it.
				if (scanDevice == null || TextUtils.isEmpty(scanDevice.getMid())) {
					return;
				}
				Log.d("------------->scanDevice", scanDevice.getName() + " : " + scanDevice.getMac() + "\ntype:" + scanDevice.getSubCnt());
				// An air device still carrying the default name is renamed before storing, so the
				// stored name and the rename check below use the new name.
				if (scanDevice.getMid().equals(DeviceType.GREE_AIR_MID) && getString(R.string.gree_air_default_name).equals(scanDevice.getName())) {
					scanDevice.setName(getString(R.string.gree_air_new_name));
				}
				insertDomesticDeviceToDB(scanDevice);
			}
		});
	}
	
	/**
	 * Synchronized on the application so concurrent scan callbacks cannot both add the same MAC;
	 * any exception inside is only logged.
	 */
	public synchronized void insertDomesticDeviceToDB(ScanDevice scanDevice) {
		try {
			initDataBaseDao();
			ManageDevice manageDevice = null;
			// Linear match by MAC against the in-memory list, not a database query.
			for (int i = 0; i < allDeviceList.size(); i++) {
				ManageDevice md = allDeviceList.get(i);
				if (md.getMac().equals(scanDevice.getMac())) {
					manageDevice = md;
					break;
				}
			}
			if (manageDevice == null) {// 数据库不存在该设备，添加到数据库
				// A locked device (lock 1) that is not already known is skipped entirely.
				if (scanDevice.getLock() == 1) {
					return;
				}
				manageDevice = new ManageDevice();
				manageDevice.setMac(scanDevice.getMac());
				manageDevice.setBc(scanDevice.getBc());
				manageDevice.setBrand(scanDevice.getBrand());
				manageDevice.setCatalog(scanDevice.getCatalog());
				manageDevice.setModel(scanDevice.getModel());
				manageDevice.setVendor(scanDevice.getVender());
				manageDevice.setDeviceName(scanDevice.getName());
				manageDevice.setMid(scanDevice.getMid());
				manageDevice.setIcon(scanDevice.getMac() + ".png");				
				manageDevice.setSubDeviceCount(scanDevice.getSubCnt());
				manageDevice.setDeviceLock(scanDevice.getLock());
				// The mid picks the type; exact matches for AC and air are tested first, then any
				// mid starting with "90" becomes hot water, and every unmatched mid falls back to
				// the custom AC type.
				if (scanDevice.getMid().equals(DeviceType.GREE_AC_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_AC);
				} else if (scanDevice.getMid().equals(DeviceType.GREE_AIR_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_EAIR);
				} else if (scanDevice.getMid().indexOf("90") == 0) {
					manageDevice.setDeviceType(DeviceType.GREE_HotWater);
				} else if (scanDevice.getMid().equals(DeviceType.GREE_GATEWAY_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_GATEWAY);
				} else if (scanDevice.getMid().equals(DeviceType.GREE_ROUTER_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_ROUTER);
				} else if (scanDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_CUSTOM_AC);
				} else if (scanDevice.getMid().equals(DeviceType.GREE_OTHER_WINDOW_MID)) {
					manageDevice.setDeviceType(DeviceType.GREE_CUSTOM_AC);
				} else {
					manageDevice.setDeviceType(DeviceType.GREE_CUSTOM_AC);
				}
				// Location is copied only when both current coordinates are non-zero, so 0,0 is
				// treated as unknown.
				if (mLatitude != 0 && mLongitude != 0) {
					manageDevice.setLatitude(mLatitude);
					manageDevice.setLongitude(mLongitude);
					manageDevice.setCity(mCity);
				}
				// New devices go to the bind helper rather than being written through the DAO
				// here.
				mGreeDeviceBindDeviceUnit.bindDevice(manageDevice);
			} else {
				boolean isNeedRefresh = false;
				// A stored location is replaced only when the current one differs by more than 200
				// units of getLocationDistance; a device with no stored location takes the current
				// one, e.g. stored 0,0 and current 31.2,121.5 sets the new values and marks a
				// refresh.
				if (manageDevice.getLatitude() != 0 && manageDevice.getLongitude() != 0) {
					if (manageDevice.getLatitude() != 0 && manageDevice.getLongitude() != 0 && mLatitude != 0 && mLongitude != 0) {
						double distance = CommonUnit.getLocationDistance(
								manageDevice.getLatitude(), manageDevice.getLongitude(), mLatitude,
								mLongitude);
						if (distance > 200) {//超过200米，更新位置信息
							manageDevice.setLatitude(mLatitude);
							manageDevice.setLongitude(mLongitude);
							manageDevice.setCity(mCity);
							isNeedRefresh = true;
						}
					}
				} else {
					if (mLatitude != 0 && mLongitude != 0) {
						manageDevice.setLatitude(mLatitude);
						manageDevice.setLongitude(mLongitude);
						manageDevice.setCity(mCity);
						isNeedRefresh = true;
					}
				}
				// Name, mid or sub-device count differing from the scan result are all overwritten
				// together.
				if (!manageDevice.getDeviceName().equals(scanDevice.getName()) || !manageDevice.getMid().equals(scanDevice.getMid()) || manageDevice.getSubDeviceCount() != scanDevice.getSubCnt()) {
					manageDevice.setDeviceName(scanDevice.getName());
					manageDevice.setMid(scanDevice.getMid());
					manageDevice.setSubDeviceCount(scanDevice.getSubCnt());
					isNeedRefresh = true;
				}

				if (manageDevice.getDeviceLock() != scanDevice.getLock()) {
					manageDevice.setDeviceLock(scanDevice.getLock());
					isNeedRefresh = true;
				}
				// The record is written only when something changed, but rebinding runs on every
				// scan of a known device.
				if (isNeedRefresh) {
					mManageDeviceDao.createOrUpdate(manageDevice);
				}
				
				mGreeDeviceBindDeviceUnit.reBindDevice(manageDevice);
			}
		} catch (Exception e) {
			Log.e("_GreeSmartHome", e.toString());
		}
	}
	
	/**
	 * Creates each DAO once; if a constructor throws SQLException that DAO stays null and is
	 * retried on the next call.
	 */
	public void initDataBaseDao() {
		try {
			if (mManageDeviceDao == null) {
				mManageDeviceDao = new ManageDeviceDao(getHelper());
			}
			if (mSubDeviceDao == null) {
				mSubDeviceDao = new SubDeviceDao(getHelper());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Ignored while a download is running; onPostExecute or stopUpdate clears mUpdateTask to allow
	 * another.
	 */
	public void updateApk(String updateUrl) {
		if (mUpdateTask == null) {
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute(updateUrl);
		}
	}
	
	public void stopUpdate() {
		if (mUpdateTask != null) {
			mUpdateTask.stop();
			mUpdateTask = null;
		}
	}
	
	/**
	 * @description 开启轮询任务
	 */
	private void startTimer() {
		// Delay 0 and period 60 * 1000 / 2 = 30000 ms, so the first query runs at once and repeats
		// every 30 seconds until stopTimer.
		if (mQueryPushDeviceListTimer == null) {
			mQueryPushDeviceListTimer = new Timer();
			// 立即执行，之后每30秒执行一次
			mQueryPushDeviceListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					queryRegisteredPushDeviceList();
				}
			}, 0, 60 * 1000 / 2);
		}
	}
	
	/**
	 * @description 停止轮询任务
	 */
	private void stopTimer() {
		if (mQueryPushDeviceListTimer != null) {
			mQueryPushDeviceListTimer.cancel();
			mQueryPushDeviceListTimer = null;
		}
	}
	
	/**
	 * @description 轮询任务
	 */
	private void queryRegisteredPushDeviceList() {
		S1PushRegisterDeviceListResult result = mDevicePushUnit.queryRegisteredPushDeviceList(mXGToken);
		// Both 200 and 201 count as success; any other code or a null result leaves the timer
		// running for another try.
		if (result != null && (result.getCode() == 200 || result.getCode() == 201)) {
			try {
				List<String> macList = new ArrayList<String>();
				List<ManageDevice> deviceList = new ArrayList<ManageDevice>();
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				deviceList.addAll(manageDeviceDao.queryForAll());
				for (ManageDevice manageDevice : deviceList) {
					macList.add(manageDevice.getMac());
				}
				if (mDeviceMacList == null) {
					mDeviceMacList = new ArrayList<String>();
				}
				// Only server-reported MACs that exist in the local database are kept, e.g. server
				// [A, B] with local [A, C] adds only A; cached MACs are then added whatever the
				// database holds.
				for (String mac : result.getMac()) {
					if (macList.contains(mac)) {
						if (!mDeviceMacList.contains(mac)) {
							mDeviceMacList.add(mac);
						}
					}
				}
				for (String mac : mCacheDeviceMacList) {
					if (!mDeviceMacList.contains(mac)) {
						mDeviceMacList.add(mac);
					}
					
				}
				// Registration is sent once, then polling stops, so a single success ends the
				// timer.
				s1PushRegisterDevice();
				stopTimer();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 信鸽推送 注册token
	 */
	private void s1PushRegisterDevice() {
		new RegisterTask().execute(mXGToken);
	}
	
	
	private class HandlerExtension extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				startTimer();
			}
		}
	}
	
	/**
	 * Downloads an APK to the temp folder while showing progress in notification id 1, then
	 * launches the installer and exits the process.
	 */
	public class UpdateTask extends AsyncTask<String, Integer, File> {
		private ApkAccessor mApkAccessor;
		NotificationManager mNotificationManager;
		private Notification mNotification;
		
		public UpdateTask(){
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		public Notification getNotification(){
			return mNotification;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 创建通知栏view
			mNotification = new Notification(R.drawable.icon, getString(R.string.update_title, 0), System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps the user from swiping away the progress notification while
			// downloading.
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, 0));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
			Intent notificationIntent = new Intent(GreeApplaction.this,HomePageActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(GreeApplaction.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(1, mNotification);
		};
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 更新通知栏view
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, values[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0], false);
			mNotificationManager.notify(1, mNotification);
		}
		
		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			mNotificationManager.cancel(1);
			// Cleared here so updateApk can start a new task after this one ends.
			mUpdateTask = null;
			// A downloaded file opens the package installer, then finish() tears down the app and
			// System.exit ends the process.
			if(result!=null){
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        finish();
				System.exit(0);
			}
		}

		@Override
		protected File doInBackground(String... params) {
			DownloadParameter downloadParameter = new DownloadParameter();
			// The download is written to update.apk.tmp and saved as update.apk; the returned File
			// points at the saved name.
			downloadParameter.setTempFilePath(Settings.TEMP_PATH + File.separator + "update.apk.tmp");// 临时文件
			downloadParameter.setSaveFilePath(Settings.TEMP_PATH + File.separator + "update.apk");// 保存文件
			mApkAccessor = new ApkAccessor(GreeApplaction.this);
			mApkAccessor.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
				
				@Override
				public void onProgress(long progress, long total) {
					// Progress as a percentage, e.g. 512 of 2048 bytes gives 25; a total of 0
					// reports 0 rather than dividing by zero.
					publishProgress(total > 0 ? (int)(progress*100/total) : 0);
				}
			}, 2000);// 下载进度回调频率
			Boolean boolean1 = mApkAccessor.execute(params[0], downloadParameter);
			
			// ---下载完成---
			publishProgress(100);
			if (boolean1 != null && boolean1) {
				return new File(Settings.TEMP_PATH, "update.apk");
			}
			return null;
		}
		
		/**
		 * Stops the accessor if doInBackground has created it, and removes the notification.
		 */
		public void stop(){
			if(mApkAccessor!=null){
				mApkAccessor.stop();
			}
			mNotificationManager.cancel(1);
		}
	}
	
	private class RegisterTask extends AsyncTask<String, Void, HttpBaseResult> {

		@Override
		protected HttpBaseResult doInBackground(String... s) {
			// Sends the stored push token together with the current MAC list, run off the main
			// thread.
			return mDevicePushUnit.registerXgPush(s[0], mDeviceMacList);
		}
		
	}
	
	public static Context getAppContext() {
		return context;
	}
	
	private class GetServerListTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A body starting with "[" is parsed as a JSON array of servers; a non-empty list is
			// used, selected by saved id and saved serialized for later offline starts.
			if (result != null && !"".equals(result) && result.startsWith("[")) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<ServerBean>>(){}.getType();
				List<ServerBean> list = gson.fromJson(result, type);
				if (list != null && list.size() > 0) {
					mServerList.addAll(list);
					initServer();
					mSettingUnit.saveServerList(SerializeUtil.ObjectToString(list));
				} else {
					mServerList.addAll(mSettingUnit.getDefaultServers(context));
				}
				
			} else {
				// On a failed or non-array response the saved serialized list is used; without one
				// only the single default server is added.
				String serverStr = mSettingUnit.getServerList();
				if (serverStr != null && !"".equals(serverStr)) {
					List<ServerBean> list = (List<ServerBean>) SerializeUtil.StringToObject(serverStr);
					if (list != null && list.size() > 0) {
						mServerList.addAll(list);
						initServer();
					} else {
						mServerList.addAll(mSettingUnit.getDefaultServers(context));
					}
				} else {
					mServerList.add(mSettingUnit.getDefaultServer());
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null on a bad URI, protocol or I/O error, which sends onPostExecute to the
			// saved-list fallback.
			String result = null;
	        BufferedReader bufferedReader = null;
	        try{
	            HttpClient client = new DefaultHttpClient();
	            HttpGet httpGet = new HttpGet();
	            httpGet.setURI(new URI(params[0]));

	            HttpResponse httpResponse = client.execute(httpGet);

	            bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

	            StringBuffer buffer = new StringBuffer("");

	            String line = "";

	            String NL = System.getProperty("line.separator");

	            // Each body line is re-joined with the platform line separator, so the result ends
	            // with one.
	            while((line = bufferedReader.readLine()) != null){

	                buffer.append(line + NL);
	            }

	            bufferedReader.close();
	            result = buffer.toString();
	        } catch (URISyntaxException e) {
	            e.printStackTrace();
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }  finally {
	            if(bufferedReader !=null){
	                try {
	                    bufferedReader.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
			return result;
		}
		
	}
	
	/**
	 * Reads the saved server id and selects the matching entry in mServerList.
	 */
	public void initServer() {
		int pos = mSettingUnit.getCurrentServerID();
		setServer(pos);
	}
	
	public void changeServer(ServerBean bean) {
		saveServerID(bean.getId());
		setCurrentServer(bean);
		mRestApiHost = "http://" + bean.getApiHost();
		saveHost(bean);
	}
	
	/**
	 * Takes the first server whose id equals pos; with no match currentServer keeps its previous
	 * value.
	 */
	public void setServer(int pos) {
		for (ServerBean bean : mServerList) {
			if (pos == bean.getId()) {
				currentServer = bean;
				break;
			}
		}
	}
	
	public void saveServerID(int id) {
		mSettingUnit.saveCurrentServerID(id);
	}
	
	public void saveHost(ServerBean bean) {
		mSettingUnit.setRestApiHost(bean.getApiHost());
		mSettingUnit.setServerHost(bean.getDisHost());
	}
	
	public ServerBean getCurrentServer() {
		return currentServer;
	}

	public void setCurrentServer(ServerBean currentServer) {
		this.currentServer = currentServer;
	}
	
	/**
	 * Static edit state shared across screens: whether a device name is being edited, and for
	 * which MAC.
	 */
	public static void setIsEditName(boolean isEdit) {
		GreeApplaction.isEditName = isEdit;
	}
	
	public static boolean getIsEditName() {
		return isEditName;
	}
	
	public static void setEditDeviceMac(String deviceMac) {
		GreeApplaction.editDeviceMac = deviceMac;
	}
	
	public static String getEditDeviceMac() {
		return editDeviceMac;
	}
}
