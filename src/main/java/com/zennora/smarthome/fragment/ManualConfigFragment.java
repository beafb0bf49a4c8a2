/*
 * Lets the user choose a nearby Wi-Fi network whose SSID is exactly eight hex characters, type a
 * password and join it, then opens AddDevGuide3Activity with that SSID. setContentView builds the
 * view once, keeps it in rootView, and starts a thread that requests a scan every second and posts
 * message 1 to the handler. The handler rebuilds the filtered list and keeps the selection on the
 * same SSID. The Next button picks a security type and runs ConnectWifiTask. onDestroy ends the
 * scan loop and sets isInterrupt, which stops the connect loop and keeps onPostExecute from
 * acting.
 */
package com.zennora.smarthome.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.AddDevGuide3Activity;
import com.zennora.smarthome.activity.AddDeviceActivity;
import com.zennora.smarthome.adapter.WifiListViewAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.net.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ManualConfigFragment extends BaseFragment {
	/**
	 * 手动配网界面
	 */
	protected ScanResult connect_wifi;
	private WifiAdmin mWifiAdmin;
	/**
	 * Holds 1, 2 or 3, chosen in the Next click handler and passed to CreateWifiInfo.
	 */
	private int Type;
	private ListView mWifiList;
	private EditText mPassWord;
	private boolean isInterrupt;
	private TextView mNextButton;
	private List<ScanResult> list;
	private View rootView;
	private AddDeviceActivity act;
	private WifiListViewAdapter mAdapter;
	private Thread thread;
	private boolean isRefresh = true;
	private ConnectWifiTask mConnectTask;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// If nothing is selected yet, message 1 picks the first network. It then moves the
			// highlighted row to whichever entry has the selected SSID, since the order can change
			// between scans.
			switch (msg.what) {
			case 1:
				getList();
				mAdapter.setData(list);
				if (list.size() > 0) {
					if (connect_wifi == null) {
						connect_wifi = list.get(0);
					}
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).SSID != null) {
							if (list.get(i).SSID
									.equals(connect_wifi.SSID)) {
								mAdapter.setSelectPosition(i);
								break;
							}
						}
					}
				} else {
					connect_wifi = null;
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mAdapter.setSelectPosition(position);
			connect_wifi = list.get(position);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = (AddDeviceActivity) getActivity();
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The cached view is reused on later calls, which keeps a second scan thread from
		// starting. Detaching it from its old parent first is needed because Android will not add
		// a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_adddevguide3, container, false);
			mWifiAdmin = new WifiAdmin(act);
			findView(rootView);
			initView();
			setClick();
			// Runs until isRefresh turns false. The handler works with list and mAdapter, and it
			// runs on the looper of the thread that created the fragment.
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
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// These two flags end the scan thread's loop and any ConnectWifiTask still in progress.
		isRefresh = false;
		isInterrupt = true;
		if (mConnectTask != null && mConnectTask.dialog != null) {
			mConnectTask.dialog.dismiss();
		}
	};

	@Override
	public void onResume() {

		super.onResume();
	};

	private void findView(View view) {
		mWifiList = (ListView) view.findViewById(R.id.lv_wifilist);
		mPassWord = (EditText) view.findViewById(R.id.et_pwd);
		mNextButton = (TextView) view.findViewById(R.id.iv_next);
	}

	/**
	 * The selection index is set to 0 even when the list is empty. connect_wifi is set only when a
	 * first entry with a non-null SSID exists.
	 */
	private void initView() {

		mWifiAdmin.startScan();
		getList();
		mAdapter = new WifiListViewAdapter(act, list);
		mWifiList.setAdapter(mAdapter);
		mWifiList.setOnItemClickListener(mOnItemClickListener);
		mAdapter.setSelectPosition(0);
		if (list.size() > 0) {
			if (list.get(0).SSID != null) {
				connect_wifi = list.get(0);
			}
		}
	}

	private void getList() {
		// Builds a new list on each call, and the handler passes it to the adapter through
		// setData.
		list = new ArrayList<ScanResult>();
		List<ScanResult> mScanList = mWifiAdmin.getWifiList();
		// Pattern.matches must match the whole SSID, so "A1B2C3D4" is kept while a longer or
		// shorter name is dropped.
		String regex = "[a-fA-F0-9]{8}";
		for (int i = 0; i < mScanList.size(); i++) {
			if (mScanList.get(i).SSID != null) {
				if ( Pattern.matches(regex, mScanList.get(i).SSID)) {
					list.add(mScanList.get(i));
				}
			}
		}
	}

	private void setClick() {
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Wi-Fi check comes before the selection check, so with Wi-Fi off the user
				// sees the network error even when a network is chosen.
				if (!mWifiAdmin.checkWifi()) {
					CommonUnit.toastShow(act, R.string.err_networkTwo);
				} else if (connect_wifi != null) {
					// Null capabilities map to 1, WPA or WPA2 to 3 and WEP to 2. Any other value
					// (an open network) maps to 1.
					if (connect_wifi.capabilities == null) {
						Type = 1;
					} else if (connect_wifi.capabilities.contains("WPA")) {
						Type = 3;
					} else if (connect_wifi.capabilities.contains("WEP")) {
						Type = 2;
					} else {
						Type = 1;
					}
					mConnectTask = new ConnectWifiTask();
					mConnectTask.execute();
				} else {
					CommonUnit.toastShow(act, R.string.please_choose_apwifi);
				}
			}
		});
	}

	public class ConnectWifiTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog dialog;
		String targetSsid;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The flag is cleared on each run, so a task started after an earlier interruption is
			// not stopped at once.
			isInterrupt = false;
			boolean isconnet = false;
			int timer = 0;
			String wifiName = targetSsid;
			// Returns true without adding a network when the current SSID already contains the
			// target name.
			String name = WifiAdmin.getConnectSSID(act);
			if(name!=null && name.contains(wifiName) ){
				return true;
			}
			// Makes up to 20 attempts, each adding the network and then waiting 3 seconds before
			// checking the SSID, so failing takes about 60 seconds. The task returns false at once
			// if addNetWork fails.
			while (isInterrupt == false && !isconnet && timer < 20) {
				timer++;
				boolean ret = mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(
						wifiName, mPassWord.getText().toString(), Type));
				if (ret) {
					try {
						Thread.sleep(3000);
						String ssid = WifiAdmin.getConnectSSID(act);
						if (ssid != null && ssid.contains(wifiName)) {
							isconnet = true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				} else {
					return false;
				}
			}
			if (!isconnet) {
				return false;
			} else {

				return true;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// After onDestroy this skips everything, because onDestroy has already dismissed the
			// dialog and the fragment should not start an activity.
			if (!isInterrupt) {
				dialog.cancel();
				if (result) {
					Intent intent = new Intent();
					intent.putExtra("ssid", targetSsid);
					intent.setClass(act, AddDevGuide3Activity.class);
					startActivity(intent);
				} else {
					CommonUnit.toastShow(act, R.string.wifi_connet_err);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The SSID is copied here, before the background work starts, so a tap on another row
			// while connecting does not change the target.
			targetSsid = connect_wifi.SSID;
			dialog = new ProgressDialog(act);
			dialog.show();

		}
	}

}
