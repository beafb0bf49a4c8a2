/*
 * Keeps a process-wide map of locally discovered devices keyed by MAC and sends each request
 * either straight to the device on port 7000 or through a relay server. getInstance builds the
 * single instance, which creates a handler on the calling thread's Looper, starts ScanDeviceHelper
 * and starts a 4 s timer. On each tick the timer restarts the helper if it has stopped, then posts
 * every device seen in the last 20 s to the listener through ScanDeviceHandler. getServerList
 * polls a host every 10 s until it gets a SeverInfo, which sendData and sendDataToServers then
 * use. onDestory stops the timers and the helper, then clears the map and the singleton.
 */
package com.talveren.net.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talveren.net.lib.data.DispatchServerParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.data.SeverInfo;
import com.talveren.net.lib.interfaces.OnScanDeviceListener;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.ScanDeviceHelper;
import com.talveren.net.lib.unit.UserInfoUnit;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 格力网络操作单元的实现、管理类<br>
 * 操作格力设备的数据通讯都基于此类
 *
 */
public class GreenNetWorkUint extends UDPAccesser {
	/**
	 * Set by getInstance and reset to null by onDestory, so the next getInstance call builds a
	 * fresh instance.
	 */
	private static GreenNetWorkUint mGreenNetWorkUint;
	/**
	 * 本地设备列表
	 */
	public static Map<String, ScanDevice> mLocalDeveList = new ConcurrentHashMap<String, ScanDevice>();
	// 连接管理器
	private ConnectivityManager mConnectivityManager;
	/**
	 * mScanDeviceTimer drives the 4 s scan callback; mGetServerListTimer polls for the relay
	 * server and is cancelled once it succeeds.
	 */
	private Timer mScanDeviceTimer, mGetServerListTimer;
	/**
	 * Created together with the scan timer and used only by scanLocalDeviceBy255Broadcast.
	 */
	private ScanDeviceUnit mScanDeviceUnit;
	private OnScanDeviceListener mOnScanDeviceListener;
	private ScanDeviceHandler mScanDeviceHandler;
	private Context mContext;
	
	//存放服务器信息
	private SeverInfo mSeverInfo;
	//用户信息
	public UserInfoUnit mUserInfoUnit;
	
	/**
	 * Bundle key for passing a ScanDevice from the timer thread to ScanDeviceHandler.
	 */
	private static final String INTENT_DEVICE = "INTENT_DEVICE";
	private ScanDeviceHelper scanDeviceHelper;

	/**
	 * 此类是单例类，不允许new出实例
	 * @param context
	 */
	private GreenNetWorkUint(Context context) {
		mContext = context;
		// Looper.myLooper() ties the handler to the thread that first calls getInstance, so that
		// thread needs a Looper, and listener callbacks run on it.
		mScanDeviceHandler = new ScanDeviceHandler(Looper.myLooper());
		mUserInfoUnit = UserInfoUnit.getInstance(context);
		initWifiMange(context);
		// The timer's first run comes 300 ms later, and its task reads scanDeviceHelper, which is
		// assigned on the next line.
		startScanDeviceTimer();
		scanDeviceHelper = new ScanDeviceHelper();
		scanDeviceHelper.scanLoaclDevice();
	}

	/**
	 * Only the first caller's Context is kept; later ctx arguments are ignored until onDestory
	 * resets the singleton.
	 */
	public static GreenNetWorkUint getInstance(Context ctx) {
		if (mGreenNetWorkUint == null) {
			mGreenNetWorkUint = new GreenNetWorkUint(ctx);			
		}
		return mGreenNetWorkUint;
	}

	/**
	 * 添加查询设备监听
	 *
	 * @param onScanDeviceListener
	 */
	public void addOnScanDeviceListener(OnScanDeviceListener onScanDeviceListener) {
		// Holds a single listener, so a new one replaces the previous one; passing null stops the
		// callbacks.
		mOnScanDeviceListener = onScanDeviceListener;
	}

	/**
	 * 初始化Wifi变量
	 */
	private void initWifiMange(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 开启扫描设备的定时器 4s
	 */
	public void startScanDeviceTimer() {
		// Calling this again while the timer exists does nothing; stopScanDeviceTimer nulls the
		// field, so it can be started again.
		if (mScanDeviceTimer == null) {
			mScanDeviceUnit = new ScanDeviceUnit();
			mScanDeviceTimer = new Timer();
			// Runs on the Timer's own thread, first after 300 ms and then every 4000 ms.
			mScanDeviceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					//增加运行状态检测，如果动态广播线程停止运行则重新启动
					if (!scanDeviceHelper.isLive()) {
						scanDeviceHelper.stopScanDevice();
						scanDeviceHelper.scanLoaclDevice();	
					}
					scanCallBack();
				}
			}, 300, 4000);
		}
	}
	
	/**
	 * Creates and acquires a new multicast lock, then releases it at once, before the map is
	 * walked.
	 */
	private void scanCallBack() {
		allowMulticast();
		mMulticastLock.release();
		try {
			if (mLocalDeveList != null) {
				Set<Entry<String, ScanDevice>> allData = mLocalDeveList.entrySet();
				Iterator<Entry<String, ScanDevice>> iter = allData.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, ScanDevice> entry = iter.next();
					ScanDevice scanDevice = entry.getValue();
					// A device counts as present for 20 s after its scan time. One scanned just
					// before the first tick is posted at 300, 4300, 8300, 12300 and 16300 ms, so
					// the listener sees the same device about five times.
					if ((System.currentTimeMillis() - scanDevice.getScanTime()) < 20000) {
						Bundle bundle = new Bundle();
						// The device crosses threads as a Serializable inside the message Bundle.
						bundle.putSerializable(INTENT_DEVICE, scanDevice);
						Message message = new Message();
						message.setData(bundle);
						message.what = 1;
						mScanDeviceHandler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
		
		}
		
	}

	/**
	 * Replaced by a new lock on each allowMulticast call.
	 */
	private MulticastLock mMulticastLock;
	/**
	 * 扫描本地设备
	 */
	private void scanLocalDeviceBy255Broadcast() {
		// 获取锁,获取多播数据包
		allowMulticast();
		
		// The lock is held only while ScanDeviceUnit scans; afterwards fresh devices are posted
		// the same way as in scanCallBack.
		mScanDeviceUnit.scanLoaclDevice(mContext);
		mMulticastLock.release();
		if (mLocalDeveList!=null) {
			Set<Entry<String, ScanDevice>> allData = mLocalDeveList.entrySet();
			Iterator<Entry<String, ScanDevice>> iter = allData.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ScanDevice> entry = iter.next();
				ScanDevice scanDevice = entry.getValue();
				if ((System.currentTimeMillis() - scanDevice.getScanTime()) < 20000) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(INTENT_DEVICE, scanDevice);
					Message message = new Message();
					message.setData(bundle);
					message.what = 1;
					mScanDeviceHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * 退出销毁必要的数据
	 */
	public void onDestory() {
		// The scan timer is cancelled before the helper stops, so the 4 s task cannot run again
		// and restart the helper.
		stopScanDeviceTimer();
		scanDeviceHelper.stopScanDevice();
		if (mGetServerListTimer != null) {
			mGetServerListTimer.cancel();
			mGetServerListTimer = null;
		}
		mGreenNetWorkUint = null;
		mOnScanDeviceListener = null;
		// The map is static, so clearing it also makes deviceIsLocal return false for every MAC
		// until new scan results arrive.
		mLocalDeveList.clear();
	}

	/**
	 * 停止获取设备的定时器
	 */
	private void stopScanDeviceTimer() {
		if (mScanDeviceTimer != null) {
			mScanDeviceTimer.cancel();
			mScanDeviceTimer = null;
		}
	}

	/**
	 * Handler-更新列表
	 *
	 */
	class ScanDeviceHandler extends Handler {

		public ScanDeviceHandler(Looper mainLooper) {
			super(mainLooper);
		}

		/**
		 * Runs on the Looper passed to the constructor; only what == 1 carries a device.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				ScanDevice device = (ScanDevice) bundle
						.getSerializable(INTENT_DEVICE);
				// The listener may be missing or cleared by onDestory, in which case the device is
				// dropped.
				if (mOnScanDeviceListener != null) {
					mOnScanDeviceListener.callBack(device);
				}			
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 获取用来转发的服务器列表
	 * 
	 * @param serverHost 服务器IP
	 *
	 */
	public void  getServerList(final String serverHost) {
		//启动定时器获取用来数据转发的服务器列表
		final String userName = mUserInfoUnit.getUserName();
		// With no stored user name, nothing is scheduled and mSeverInfo keeps its current value.
		if (!TextUtils.isEmpty(userName)) {
			// Cancels any earlier poll so that only one poll runs against the newest host.
			if (mGetServerListTimer != null) {
				mGetServerListTimer.cancel();
				mGetServerListTimer = null;
			}
			final DispatchServerParam dispatchServerParam = new DispatchServerParam();
			dispatchServerParam.setUname(userName);
			mGetServerListTimer = new Timer();
			// Polls at once and then every 10 s until a reply decodes to a SeverInfo.
			mGetServerListTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Sends to port 5000 on serverHost; a null reply just waits for the next tick.
					PackInfoResult packInfoResult = sendDataToDevice(serverHost,
							5000, dispatchServerParam, PackInfoResult.class);
					if (packInfoResult != null) {
						try {
							// Decrypts the reply's pack field with a fixed key into JSON text for
							// Gson.
							String byteToHex = DecryptUnit.Decrypt(packInfoResult.getPack(), 
									"<DECRYPT_KEY>");
							if (byteToHex != null) {
								Gson gson = new Gson();
								SeverInfo severInfo = gson.fromJson(byteToHex, SeverInfo.class);
								if (severInfo != null) {
									mSeverInfo = severInfo;
									// The task cancels its own timer on success, so later ticks
									// stop.
									mGetServerListTimer.cancel();
									mGetServerListTimer = null;
									Log.i("--------->", "get server list success");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 0, 10000);
			
		}
	}
	
	
	/**
	 * 发送命令数据
	 * 
	 * @param mac 设备MAC地址
	 * @param deviceType 设备类型
	 * @param param 请求参数(对应的网络层类)
	 * @param returnType 返回类类型
	 * @return <T> 返回Model对象
	 */
	public <T> T sendData(String mac, int deviceType, Object param, Class<T> returnType) {
		//先查看当前设备是否在本地 通信，如果有的话则直接发送数据到设备端，没有的话则优先找服务器或者云端转发
		ScanDevice scanDevice = mLocalDeveList.get(mac);
		//检查设备是否在本地通信响应内
		if (scanDevice == null 
				|| (System.currentTimeMillis() - scanDevice.getScanTime()) >= 20000) {
			//本地不在通信响应内，则使用服务器转发
			if (mSeverInfo != null && !TextUtils.isEmpty(mSeverInfo.getIp())) {
				// Taken when the device is missing or was last seen 20 s or more ago. For example,
				// a device scanned 25 s ago goes through the relay server.
				return sendDataToDevice(mSeverInfo.getIp(), mSeverInfo.getUdpPort(), param, returnType);
			} else {
				// Without server info or with an empty IP, the caller gets null, just as it would
				// on a timeout.
				return null;
			}
		} 
		// The device was seen within 20 s, so the request goes straight to its IP on port 7000.
		return sendToLocalDevice7000Prot(scanDevice.getIp(), param, returnType);
	}
	
	
	
	/**
	 * 发送请求到服务器
	 * 
	 * @param param 请求参数(对应的网络层类)
	 * @param returnType 返回类类型
	 * @return <T> 返回Model对象
	 */
	public <T> T sendDataToServers(Object param, Class<T> returnType) {
		// Unlike sendData, this sends even when the stored IP is empty.
		if (mSeverInfo != null) {
			return sendDataToDevice(mSeverInfo.getIp(), mSeverInfo.getUdpPort(), param, returnType);
		} else {
			return null;
		}
	}
	
	/**
	 * 判断设备是否在本地
	 * 
	 * @param mac
	 * @return
	 */
	public boolean deviceIsLocal(String mac) {
		// Uses the same 20 s rule as sendData, so true here means sendData goes straight to the
		// device.
		ScanDevice scanDevice = mLocalDeveList.get(mac);
		//检查设备是否在本地通信响应内
		if (scanDevice != null
				&& (System.currentTimeMillis() - scanDevice.getScanTime()) < 20000) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * 允许多播接收多播数据
	 */
	private void allowMulticast() {
		// Each call builds a new lock named "multicastLock" and overwrites mMulticastLock.
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mMulticastLock = manager.createMulticastLock("multicastLock");
		mMulticastLock.acquire();
	}

}
