/*
 * Lets the user pick a device access point from a scanned Wi-Fi list, enter its password and join
 * it before moving to the next setup step. A background thread rescans about once a second and
 * posts message 1 to the handler, which rebuilds the filtered list and keeps the chosen network
 * highlighted. Pressing next derives a security type from the chosen network's capabilities and
 * runs ConnectWifiTask, which retries the join and on success opens AddDevGuide3Activity for
 * request code 122. onDestroy clears isRefresh and sets isInterrupt to stop the scan loop and the
 * join retries.
 */
package com.zennora.smarthome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.WifiListViewAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.net.WifiAdmin;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddDevGuide2Activity extends TitleActivity {
	protected final static String TAG = AddDevGuide2Activity.class.getName();
	/**
	 * Security type handed to CreateWifiInfo as 1, 2 or 3; set by the next button just before the
	 * task starts.
	 */
	private int Type;
	/**
	 * Current choice; onPreExecute copies it into ConnectWifiTask.wifi, so a selection change
	 * during a join does not change the target.
	 */
	protected ScanResult connect_wifi;
	private ListView mWifiList;
	private WifiListViewAdapter mAdapter;
	private List<ScanResult> list;
	private WifiAdmin mWifiAdmin;
	private TextView mNextButton;
	private EditText mPassWord;
	/**
	 * Set by onDestroy to end the retry loop and make onPostExecute skip UI work.
	 */
	private boolean isInterrupt;
	private Thread thread;
	/**
	 * Loop condition of the scan thread, which ends after its current sleep once this is cleared.
	 */
	private boolean isRefresh = true;
	private ConnectWifiTask connectTask;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getList();
				mAdapter.setData(list);
				if (list.size()>0) {
					// An existing choice is kept; the first entry is taken only when nothing is
					// chosen yet.
					if (connect_wifi == null) {
						connect_wifi = list.get(0);
					}
					// Re-highlights the choice by SSID because its row can move between scans; if
					// that SSID is gone, the highlight and connect_wifi stay as they were.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).SSID != null
								&& list.get(i).SSID
										.equals(connect_wifi.SSID)) {
							mAdapter.setSelectPosition(i);
							break;
						}
					}
				}else {
					// With no matching networks the choice is cleared, so next shows the
					// choose-network toast.
					connect_wifi = null;
				}
				break;
			
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide3);
		setBackVisible();
		setTitle(R.string.step_first);
		mWifiAdmin = new WifiAdmin(this);
		findView();
		initView();
		setClick();
		// Posting message 1 lets the handler, created on the main thread, update the list and
		// adapter instead of this thread.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRefresh) {
					mWifiAdmin.startScan();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRefresh = false;
		isInterrupt = true;
		// Dismissed here because onPostExecute skips cancel once isInterrupt is set.
		if (connectTask != null && connectTask.dialog != null) {
			connectTask.dialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		mWifiList = (ListView) findViewById(R.id.lv_wifilist);
		mPassWord = (EditText) findViewById(R.id.et_pwd);
		mNextButton = (TextView) findViewById(R.id.iv_next);
		
	}

	private void initView() {
		mWifiAdmin.startScan();
		getList();
		mAdapter = new WifiListViewAdapter(this, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		// Row 0 is highlighted even for an empty list, but connect_wifi is set only when that row
		// exists and has an SSID.
		mAdapter.setSelectPosition(0);
		if (list.size()>0 && list.get(0).SSID != null) {
			connect_wifi = list.get(0);
		}

	}

	private void getList() {
		list = new ArrayList<ScanResult>();
		List<ScanResult> mScanList = mWifiAdmin.getWifiList();
		// Pattern.matches needs the whole SSID to match: "a1B2c3D4" passes, "a1B2c3D" and
		// "HomeNet1" do not.
		String regex = "[a-fA-F0-9]{8}";
		for (int i = 0; i < mScanList.size(); i++) {
			if (mScanList.get(i).SSID != null && 
					Pattern.matches(regex, mScanList.get(i).SSID))
				list.add(mScanList.get(i));
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mAdapter.setSelectPosition(position);
			// The handler swaps list together with mAdapter.setData, so the position indexes the
			// rows on screen.
			connect_wifi = list.get(position);
		}
	};

	private void setClick() {
		// The right title button skips the manual flow, opening DeviceConfigActivity and closing
		// this screen.
		setRightButtonOnClick(R.string.auto, new  OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(AddDevGuide2Activity.this,
						DeviceConfigActivity.class));
				finish();

			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mWifiAdmin.checkWifi()) {
					CommonUnit.toastShow(AddDevGuide2Activity.this,
							R.string.err_networkTwo);
					return;
				}
				if (connect_wifi != null) {
					// WPA is tested before WEP. Capabilities matching neither are treated as an
					// open network.
					if (connect_wifi.capabilities == null) {
						Type = 1;
					} else if (connect_wifi.capabilities.contains("WPA")) {
						Type = 3;
					} else if (connect_wifi.capabilities.contains("WEP")) {
						Type = 2;
					} else {
						Type = 1;
					}
					// A new task per press, since an AsyncTask instance can be executed only once.
					connectTask = new ConnectWifiTask();
					connectTask.execute();

				} else {
					CommonUnit.toastShow(AddDevGuide2Activity.this,
							R.string.please_choose_apwifi);
				}

			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 122 is both the request code for AddDevGuide3Activity and the result it must return;
		// this screen then reports 121 to its caller and goes back.
		if(requestCode ==122&&resultCode ==122){
			setResult(121);
			back();
		}
		
	}

	public class ConnectWifiTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog dialog;
		ScanResult wifi;

		@Override
		protected Boolean doInBackground(Void... params) {
			isInterrupt = false;
			boolean isconnet = false;
			String wifiName = wifi.SSID;
			String name = WifiAdmin.getConnectSSID(mApplication);
			// When the current SSID already contains the target name, no join is tried and true is
			// returned.
			if (name == null|| !name.contains(wifiName)) {
				int timer = 0;
				// Up to 20 attempts with a 3 s wait after each accepted add, about 60 s in all; a
				// rejected add returns false at once.
				while (!isInterrupt && !isconnet && timer < 20) {
					timer++;
					boolean ret = mWifiAdmin.addNetWork(mWifiAdmin
							.CreateWifiInfo(wifiName, mPassWord.getText()
									.toString(), Type));
					if (ret) {
						try {
							Thread.sleep(3000);
							String ssid = WifiAdmin.getConnectSSID(mApplication);
							if (ssid != null && ssid.contains(wifiName)) {
								isconnet = true;
							} else {
								isconnet = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							isconnet = false;
						}
					} else {
						return false;
					} 
				}
				if (isconnet) {
					isconnet = true;
					return isconnet;
				} else {
					return false;
				}
			} else {
				isconnet = true;
			}
			return isconnet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Once onDestroy has set isInterrupt, the dialog and follow-up screen are skipped.
			if (!isInterrupt) {
				dialog.cancel();
				if (result) {
					Intent intent = new Intent();
					intent.putExtra("ssid", wifi.SSID);
					intent.setClass(AddDevGuide2Activity.this,AddDevGuide3Activity.class);
					startActivityForResult(intent, 122);
				} else {
					CommonUnit.toastShow(AddDevGuide2Activity.this, R.string.wifi_connet_err);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Snapshot taken on the UI thread before doInBackground reads it.
			wifi = connect_wifi;
			dialog = new ProgressDialog(AddDevGuide2Activity.this);
			dialog.show();
		}
	}
}
