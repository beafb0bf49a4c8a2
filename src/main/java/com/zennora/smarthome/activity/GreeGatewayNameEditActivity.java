/*
 * Edits a gateway's name, AP SSID, AP password and lock flag. The lock, SSID and password come
 * from intent extras, and the name comes from the current control device. Save checks each text's
 * UTF-8 byte length, then sends all four fields in one control request addressed by the device
 * MAC. On success it updates the ManageDevice, persists it, clears the icon's bitmap cache
 * entries, returns the new values as a result and closes. A separate button opens the firmware
 * update screen for the same device.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeGatewayFieldInfo;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class GreeGatewayNameEditActivity extends TitleActivity {

	/**
	 * Equal to Activity.RESULT_CANCELED, which is 0, so onActivityResult ignores cancelled
	 * results.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3;

	/**
	 * Request codes that onActivityResult uses to choose which field to fill.
	 */
	private static final int EDIT_NAME = 5;
	private static final int EDIT_GATEWAYAPSSID = 6;
	private static final int EDIT_GATEWAYAPPSW = 7;
	
	private Button mUpdateButton;
	private CheckBox mDeviceLockView;
	private LinearLayout mEditIconLayout;
	private EditText mDeviceNameView;
	private EditText mGatewayApssidView;
	private EditText mGatewayAppswView;
	
	private ManageDevice mDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	private FinalBitmap mBitmapUtils;
	
	private int deviceLock;//锁
	private String gatewayApssid;
	private String gatewayAppsw;
	
	private String mTempImage = "temp_image.png";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gateway_edit_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		findView();
		init();
		setListener();
		initView();

	}

	private void findView() {
		mUpdateButton = (Button) findViewById(R.id.btn_firmware_update);
		mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
		mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
		mDeviceNameView = (EditText) findViewById(R.id.device_name);
		mGatewayApssidView = (EditText) findViewById(R.id.gateway_apssid);
		mGatewayAppswView = (EditText) findViewById(R.id.gateway_appsw);
	}

	private void init() {
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		// Defaults to 0 when the extra is absent. Only the value 1 counts as locked.
		deviceLock = getIntent().getIntExtra("LOCK",0);
		// May be null when the extra is absent; initView then shows empty text.
		gatewayApssid = getIntent().getStringExtra("APSSID");
		mGatewayApssidView.setText(gatewayApssid);
		gatewayAppsw = getIntent().getStringExtra("APPSW");
		mGatewayAppswView.setText(gatewayAppsw);
		
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(GreeGatewayNameEditActivity.this);
		mDeviceLockView.setChecked(deviceLock == 1);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						// getBytes throws the checked UnsupportedEncodingException. UTF-8 is a
						// required Java charset, and the catch only logs.
						try {
							String deviceName = mDeviceNameView.getText().toString();
							gatewayApssid = mGatewayApssidView.getText().toString();
							gatewayAppsw = mGatewayAppswView.getText().toString();
							// Only the name must be non-empty. An empty SSID or password passes.
							// The first failing check shows one toast and stops the save.
							if (TextUtils.isEmpty(deviceName)) {
								CommonUnit.toastShow(GreeGatewayNameEditActivity.this, R.string.input_name);
							} else if (deviceName.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {
								CommonUnit.toastShow(GreeGatewayNameEditActivity.this, R.string.name_lenght_too_much);
							} else if (gatewayApssid.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {
								CommonUnit.toastShow(GreeGatewayNameEditActivity.this, R.string.name_lenght_too_much);
							} else if (gatewayAppsw.getBytes("utf-8").length > CommonUnit.getDeviceNameLen()) {
								CommonUnit.toastShow(GreeGatewayNameEditActivity.this, R.string.name_lenght_too_much);
							} else {
								saveDeviceInfo(deviceName,gatewayApssid,gatewayAppsw);
							}
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
		mUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(
						GreeGatewayNameEditActivity.this,
						FirmwareUpdateActivity.class);
				// Passing the device as an extra requires ManageDevice to be Serializable or
				// Parcelable.
				intent.putExtra("INTENT_DEVICE", mDevice);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		}
		// Each branch fills one field from its own extra key. Results with other request codes
		// change nothing here.
		if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
			String name = data.getStringExtra("INTENT_NAME");
			mDeviceNameView.setText(name);
		} else if (resultCode == RESULT_OK && requestCode == EDIT_GATEWAYAPSSID) {
			String apssid = data.getStringExtra("INTENT_GATEWAYAPSSID");
			mGatewayApssidView.setText(apssid);
		} else if (resultCode == RESULT_OK && requestCode == EDIT_GATEWAYAPPSW) {
			String appsw = data.getStringExtra("INTENT_GATEWAYAPPSW");
			mGatewayAppswView.setText(appsw);
		}

		// The superclass is called only when result data is present.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initView() {
		// Puts the cursor at the end of the prefilled text; the SSID and password fields get the
		// same treatment below.
		mDeviceNameView.setText(mDevice.getDeviceName());
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		if (null != gatewayApssid) {
			mGatewayApssidView.setText(gatewayApssid);
			mGatewayApssidView.setSelection(gatewayApssid.length());
		} else {
			mGatewayApssidView.setText("");
			mGatewayApssidView.setSelection(0);
		}
		if (null != gatewayAppsw) {
			mGatewayAppswView.setText(gatewayAppsw);
			mGatewayAppswView.setSelection(gatewayAppsw.length());
		} else {
			mGatewayAppswView.setText("");
			mGatewayAppswView.setSelection(0);
		}
		if (deviceLock == 1) {
			mDeviceLockView.setChecked(true);
		} else {
			mDeviceLockView.setChecked(false);
		}
	}
	
	private void saveDeviceInfo(final String name,final String apssid,final String appsw){
		DeviceControlParam<Object> param = new DeviceControlParam<Object>();
		// Sets the device MAC as the request's sub address.
		param.setSub(mDevice.getMac());
		// Opt and p are parallel lists, so each field name must be added just before its value to
		// keep the pairs aligned.
		param.getOpt().add(GreeGatewayFieldInfo.deviceName);
		param.getP().add(name);
		param.getOpt().add(GreeGatewayFieldInfo.gatewayApssid);
		param.getP().add(apssid);
		param.getOpt().add(GreeGatewayFieldInfo.gatewayAppsw);
		param.getP().add(appsw);
		param.getOpt().add(GreeGatewayFieldInfo.deviceLock);
		// The lock value is read from the checkbox at save time, not taken from the intent's
		// value.
		param.getP().add(mDeviceLockView.isChecked() ? 1 : 0);
		
		mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
			@Override
			public <T> void success(T object) {
				mDevice.setDeviceName(name);
				// One intent collects all three extras. Each setResult call passes that same
				// intent, so the final result carries the name, SSID and password.
				Intent intent = new Intent();
				intent.putExtra("INTENT_NAME", name);
				setResult(RESULT_OK, intent);
				mDevice.setGatewayApssid(gatewayApssid);
				intent.putExtra("INTENT_GATEWAYAPSSID", apssid);
				setResult(RESULT_OK, intent);
				mDevice.setGatewayAppsw(gatewayAppsw);
				intent.putExtra("INTENT_GATEWAYAPPSW", appsw);
				setResult(RESULT_OK, intent);
				mDevice.setDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
				try {
					// A database failure is only logged. The screen still closes with the
					// in-memory device already updated.
					ManageDeviceDao dao = new ManageDeviceDao(GreeGatewayNameEditActivity.this.getHelper());
					dao.createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Drops the disk and memory cache entries keyed by the device icon's file path.
				mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				back();
			}

			@Override
			public void fail() {
			}
		});
	}
}
