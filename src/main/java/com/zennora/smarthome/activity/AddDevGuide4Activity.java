/*
 * Reads the chosen network and its password from the intent extras; tapping the finish view maps
 * the network's security type, adds the network through WifiAdmin and opens the home page.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.net.WifiAdmin;

/**
 * 连接所选的wifi并返回首页
 *
 */
public class AddDevGuide4Activity extends TitleActivity{
	
	protected static final String TAG = AddDevGuide4Activity.class.getName();
	private WifiAdmin mWifiAdmin;
	
	private int Type; // wifi的加密类型
	private String wifipwd; // wifi的password
	private TextView finishView;
	
	private ScanResult connect_wifi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide7);
		setBackVisible();
		setTitle(R.string.step_four);
		mWifiAdmin = new WifiAdmin(this);
		findView();
		initView();
		setClick();
	}
	private void findView(){
		finishView = (TextView) findViewById(R.id.adddevguide4_finish);
	}
	
	private void initView(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are read from the bundle: "connect_wifi" as a ScanResult and "wifipwd" as
		// the password.
		connect_wifi = (ScanResult) bundle.getParcelable("connect_wifi");
		wifipwd = bundle.getString("wifipwd");
	}
	
	private void setClick(){
		finishView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network in the extras the tap does nothing.
				if (connect_wifi != null) {
					// Same capability-to-type mapping as the setup guide. Capabilities matching
					// neither WPA nor WEP are treated as an open network.
					if (connect_wifi.capabilities == null) {
						Type = 1;
					} else if (connect_wifi.capabilities.contains("WPA")) {
						Type = 3;
					} else if (connect_wifi.capabilities.contains("WEP")) {
						Type = 2;
					} else {
						Type = 1;
					}
					// The result of addNetWork is not checked; the home page opens either way.
					mWifiAdmin.addNetWork(mWifiAdmin.CreateWifiInfo(connect_wifi.SSID, wifipwd, Type));
					Intent intent = new Intent();
					intent.setClass(AddDevGuide4Activity.this, HomePageActivity.class);
					startActivity(intent);
				}
			}
		});
	}

}
