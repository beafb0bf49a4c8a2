/*
 * Sends the chosen home WiFi's name and password to a device and then waits for that device to
 * appear on the local network. A thread started in onCreate asks for a WiFi scan every 3 seconds
 * and posts message 1, and the handler uses it to refresh the list while keeping connect_wifi
 * selected. The first click on the submit button saves the SSID and key and runs ConfigTask, which
 * posts a CongInfo to the device; on success ScanDeviceTask joins the chosen network and then
 * searches for a device whose MAC contains mac. isInterrupt is shared by the UI and both tasks: a
 * stop click, the back key or onDestroy sets it, and ConfigTask clears it. Results reach the
 * screen through FINISH_ACT, which opens the home page and closes this one.
 */
package com.zennora.smarthome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.ScanDevice;
import com.talveren.net.lib.data.ServerBean;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.ServerListAdapter;
import com.zennora.smarthome.adapter.WifiListViewAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.net.WifiAdmin;
import com.zennora.smarthome.util.ScanDeviceUtil;
import com.zennora.smarthome.view.WavesView;

import java.util.List;

/**
 * 手机连设备的wifi
 *
 */
public class AddDevGuide3Activity extends TitleActivity{
	/**
	 * Handler message code that leaves config mode, sets the result, opens the home page and
	 * closes this screen; it is distinct from 1, which the refresh loop posts.
	 */
	public static final int FINISH_ACT = 0x125;
	protected static final String TAG = AddDevGuide3Activity.class.getName();
	
	private WifiAdmin mWifiAdmin;
	private List<ScanResult> list;
	
	protected ScanResult connect_wifi;
	private EditText mPassWord;
	
	private ImageView mConfigAnimView;
	private Button mSubmitButton;
	private ListView mWifiList;
	private WavesView mWavesView;
	private final int TIME_OUT = 60;
	private Animation mScanAnim;
	private WifiListViewAdapter mAdapter;
	/**
	 * Read by the background loops of ScanDeviceTask and by its onPostExecute, so setting it on
	 * the UI thread ends a running search and suppresses the result toast.
	 */
	private boolean isInterrupt;
	
	private SharedPreferences mWifiSharedPreferences;//保存wifi
	/**
	 * Filled from the "ssid" intent extra; ScanDeviceTask accepts a found device only when its MAC
	 * contains this value.
	 */
	private String mac;
	
	private TextView mServerValueView;
	private ImageView mIconTriangleServerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide5);
		setBackVisible();
		setTitle(R.string.step_second);
		mWifiAdmin = new WifiAdmin(this);
		// Holds the last submitted "ssid" and "key", written by putSsidAndKey and read by initView
		// to prefill the password.
		mWifiSharedPreferences = getSharedPreferences("shared_wifi", MODE_PRIVATE);
		scanDeviceUtil = new ScanDeviceUtil();
		loadAnim();
		findView();
		initView();
		setClick();
		mac = getIntent().getStringExtra("ssid") ;
		// Runs until onDestroy clears isRefresh, leaving after its current sleep; it only starts
		// scans, and the handler reads the results on the UI thread.
		thread = new Thread(new Runnable() {
			public void run() {
				while (isRefresh) {
					mWifiAdmin.startScan();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		});
		thread.start();
	}
	private void findView() {
		mConfigAnimView = (ImageView) findViewById(R.id.config_anim);
		mSubmitButton = (Button) findViewById(R.id.btn_config);
		mWavesView = (WavesView) findViewById(R.id.wave_view);
		mWifiList = (ListView) findViewById(R.id.lv_wifilist);
		mPassWord = (EditText) findViewById(R.id.et_pwd);
		mServerValueView = (TextView) findViewById(R.id.server_value);
		mIconTriangleServerView = (ImageView) findViewById(R.id.icon_triangle_server);
	}
	
	/**
	 * The list read right after startScan may still be the results of an earlier scan; the refresh
	 * loop replaces it within about 3 seconds.
	 */
	private void initView(){
		mWifiAdmin.startScan();
		list = mWifiAdmin.getWifiList();
		mAdapter = new WifiListViewAdapter(AddDevGuide3Activity.this, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		mAdapter.setSelectPosition(0);
		// The first scan entry starts out selected, and that becomes the target network. With an
		// empty scan nothing is selected until a refresh lists a network.
		if (!list.isEmpty()) {
			connect_wifi = list.get(0);
		}
		// The saved password is filled in only when the saved SSID equals the SSID of the first
		// entry selected here.
		if (connect_wifi != null && mWifiSharedPreferences.getString("ssid", null) != null
				&& mWifiSharedPreferences.getString("ssid", null).equals(
						connect_wifi.SSID)
				&& mWifiSharedPreferences.getString("key", null) != "") {
			mPassWord.setText(mWifiSharedPreferences.getString("key", null));
		}
		initServerView();
	}
	
	private void initServerView(){
		mServerValueView.setText(mApplication.getCurrentServer().getRegion());
	}
	
	//进入配置状态
	private void intoConfigMode(){
		mWavesView.start(TIME_OUT);
		mConfigAnimView.startAnimation(mScanAnim);
		mPassWord.setEnabled(false);	
	}
	
	//退出配置状态
	private void existConfigMode(){
    	mWavesView.stop();
		mConfigAnimView.clearAnimation();
		mPassWord.setEnabled(true);
    }
	
	/**
	 * The listener keeps the spinning view visible while the animation plays or repeats and hides
	 * it once the animation ends.
	 */
	private void loadAnim(){
		mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mConfigAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mConfigAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mConfigAnimView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void setClick() {
		// The tag holds the toggle state: true means the next click starts configuration, false
		// means it stops it; it is flipped after each click whichever branch ran.
		mSubmitButton.setTag(true);
		mSubmitButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isCheck = (Boolean) mSubmitButton.getTag();
						if (isCheck) {
							closeInputMethod();
							// The pair is saved before the WiFi check, so it is stored even when
							// the task does not start.
							putSsidAndKey();
							// With no network listed yet there is nothing to send, as with WiFi off.
							if(connect_wifi != null && CommonUnit.isWifiConnect(AddDevGuide3Activity.this)){
								new ConfigTask().execute();
							}else{
								CommonUnit.toastShow(AddDevGuide3Activity.this, getResources().getString(R.string.network_not_on));
							}
						}else{
							// Stop branch: ends the visuals and sets isInterrupt so a running
							// ScanDeviceTask leaves its loops and shows no result.
							existConfigMode();
							isInterrupt = true;
						}
						mSubmitButton.setTag(!isCheck);
					}
				});
	
		mServerValueView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Only a server with a different id is applied; switching logs the user out and updates the
	 * region label.
	 */
	private void changeServer(ServerBean bean){
		if(bean.getId() != mApplication.currentServer.getId()){
			mApplication.changeServer(bean);
			GreeApplaction.mUserInfoUnit.loginOut();
			mServerValueView.setText(bean.getRegion());
		}
	}
	
	/**
	 * Shows mApplication.mServerList in a drop-down under the region label; the triangle icon is
	 * hidden while the popup is open and shown again on dismiss, and picking a row goes through
	 * changeServer.
	 */
	private void showServerWindow(){
		View layoutMore = LayoutInflater.from(this).inflate(
				R.layout.pop_server_choose_layout, null);
		final PopupWindow window = new PopupWindow(layoutMore,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView listView = (ListView) layoutMore.findViewById(R.id.lv_server);
		ServerListAdapter adapter = new ServerListAdapter(this, mApplication.mServerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				changeServer(mApplication.mServerList.get(arg2));
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mIconTriangleServerView.setVisibility(View.VISIBLE);
			}
		});
		mIconTriangleServerView.setVisibility(View.GONE);
		window.showAsDropDown(mServerValueView);
	}
		
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh thread and makes any running ScanDeviceTask loops exit.
        isRefresh = false;
        isInterrupt = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key cancels a running configuration the same way as the stop click, then normal
        // back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出配置模式
        	existConfigMode();
            isInterrupt = true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_ACT:
				existConfigMode();
				setResult(122);
				startActivity(new Intent(AddDevGuide3Activity.this,
						HomePageActivity.class));
				back();
				break;
			// Keeps the selection on the same SSID after a rescan: if "B" was selected and now
			// sits at index 0, index 0 is selected; if "B" is gone and the list is [A, C], A
			// becomes the target.
			case 1:
				list = mWifiAdmin.getWifiList();
				mAdapter.setData(list);
				boolean isexist = false;
				// The null check in the loop condition skips the search when nothing is selected,
				// so the first entry is taken if the list is not empty.
				for (int i = 0; connect_wifi != null && i < list.size(); i++) {
					if (connect_wifi.SSID.equals(list.get(i).SSID)) {
						mAdapter.setSelectPosition(i);
						isexist = true;
						break;
					}
				}
				if (!isexist && !list.isEmpty()) {
					mAdapter.setSelectPosition(0);
					connect_wifi = list.get(0);
				}
				break;
			default:
				break;
			
			}
		}
	};

	
	/**
	 * 配置任务
	 *
	 */
	class ConfigTask extends AsyncTask<Void, Void, Boolean>{

		/**
		 * Runs on the UI thread before doInBackground, so config mode is visible before the device
		 * is contacted.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			intoConfigMode();
			// Cleared here so an earlier cancel does not stop this run. A stop click, back key or
			// onDestroy from now on sets it again, also while the device is being configured.
			isInterrupt = false;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// t keeps its default "wlan"; ssid and psw come from the selected network and the
			// password field, and host is the current server's dispatch host.
			CongInfo congInfo = new CongInfo();
			congInfo.setSsid(connect_wifi.SSID);
			congInfo.setPsw(mPassWord.getText().toString());
			congInfo.setHost(mApplication.getCurrentServer().getDisHost());
			// The device host is read from the system property "smarthome.ap.host" with a default;
			// a null reply or any r other than 200 counts as failure.
			GreeRetInfo result = GreeApplaction.mGreeNetWorkUint.sendDataToDevice(System.getProperty("smarthome.ap.host", "192.168.1.1"), 7000, congInfo, GreeRetInfo.class);
			if(result != null && result.getR() == 200){
				return true;
			}else{
				return false;
			}	
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success hands off to ScanDeviceTask; failure shows a toast and posts FINISH_ACT
			// without checking isInterrupt.
			if(result){
				CommonUnit.toastShowLong(AddDevGuide3Activity.this, getResources().getString(R.string.ap_connect) + " " + connect_wifi.SSID);
				new ScanDeviceTask().execute();
			}else{
				String content = getResources().getString(R.string.config_fail_ap);   
				Toast.makeText(AddDevGuide3Activity.this, content, Toast.LENGTH_LONG)
						.show();
				handler.sendEmptyMessageDelayed(FINISH_ACT, 1);
			}
		}
		
	}
	
	private ScanDeviceUtil scanDeviceUtil;
	
	/**
	 * Joins the chosen network, then searches for the configured device; returns true only when a
	 * device whose MAC contains mac is found.
	 */
	public class ScanDeviceTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean isAdd = false;
			
			// Security type from capabilities: null gives 1, WPA or WPA2 gives 3, WEP gives 2, and
			// anything else (an open network) gives 1. WPA is tested first, so a network listing
			// both counts as 3.
			int Type = 0;
			if (connect_wifi != null) {
				if (connect_wifi.capabilities == null) {
					Type = 1;
				} else if (connect_wifi.capabilities.contains("WPA")) {
					Type = 3;
				} else if (connect_wifi.capabilities.contains("WEP")) {
					Type = 2;
				} else {
					Type = 1;
				}
				String wifiName = connect_wifi.SSID;
				// Up to 20 attempts, each adding the network again, waiting 3 seconds and checking
				// whether the connected SSID contains wifiName; the worst case is about 60
				// seconds.
				int timer = 0;
				boolean isconnet = false;
				while (!isInterrupt) {
					if (!(timer < 20))
						break;
					if (isconnet) {
						break;
					}
					timer++;
					boolean ret = mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(
							wifiName, mPassWord.getText().toString(), Type));
					// 添加网络失败则直接返回
					if (!ret) {
						return false;
					}
					try {
						Thread.sleep(3000);
						String ssid = WifiAdmin.getConnectSSID(mApplication);
						Log.i("SSID", ssid == null ? "" : ssid);
						if (ssid != null && ssid.contains(wifiName)) {
							isconnet = true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 如果20次连接都是失败的
				if (!isconnet) {
					return false;
				}
				//查找设备
				try {
					// Pause after joining the network before the device search starts.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					// Up to 90 scans with a 1 second sleep after each miss, so a miss takes
					// roughly 90 seconds plus scan time; an interrupt exception ends the search
					// with isAdd as it stands.
					int i = 0;
					while(true){
						if(!(i < 90)){//超过90次搜索不到，则退出
							break;
						}
						
						if(isInterrupt){
							break;
						}
						
						ScanDevice device = scanDeviceUtil.scanLoaclDevice();
						if(device != null && device.getMac().contains(mac)){
							isAdd = true;
						}
						
						if(isAdd){
							break;
						}
						
						i++;								
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return isAdd;
			}
			// With nothing selected no connection is tried.
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// An interrupted run ends silently: no toast and no FINISH_ACT, so the screen stays as
			// the stop handler left it.
			if(!isInterrupt){
				if(result){
					String text = AddDevGuide3Activity.this.getResources().getString(R.string.config_success_configuration);   
					Toast.makeText(AddDevGuide3Activity.this, text, Toast.LENGTH_LONG).show();	
					handler.sendEmptyMessageDelayed(FINISH_ACT, 1);
				}else{
					String content = getResources().getString(R.string.config_fail_ap);   
					Toast.makeText(AddDevGuide3Activity.this, content, Toast.LENGTH_LONG)
							.show();
					handler.sendEmptyMessageDelayed(FINISH_ACT, 1);
				}
			}
		}
	}
	
	/**
	 * Run flag of the refresh loop, cleared only in onDestroy.
	 */
	private boolean isRefresh = true;
	private Thread thread;

	
	/**
	 * list is the same list last handed to the adapter, so the tapped position matches the row
	 * shown.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			mAdapter.setSelectPosition(position);
			connect_wifi = list.get(position);
		}

	};
	
	/**
	 * A touch outside any view that takes the touch hides the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus and a window token.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * commit writes synchronously, so the pair is stored before ConfigTask starts.
	 */
	private void putSsidAndKey(){
		SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
		editor.putString("ssid", connect_wifi.SSID);
		editor.putString("key", mPassWord.getText().toString());
		editor.commit();
	}
	
	/**
	 * Payload ConfigTask sends to the device; t starts as "wlan".
	 */
	class CongInfo{
		private String ssid;
		private String psw;
		private String at;
		private String t = "wlan";//"wlan" for wlan config
		private String host;
		public String getSsid() {
			return ssid;
		}
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		public String getPsw() {
			return psw;
		}
		public void setPsw(String psw) {
			this.psw = psw;
		}
		public String getAt() {
			return at;
		}
		public void setAt(String at) {
			this.at = at;
		}
		public String getT() {
			return t;
		}
		public void setT(String t) {
			this.t = t;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		
		
	}
}
