/*
 * Lets the user rename a sub-device, set its lock flag and change its icon, then sends the name
 * and lock to the main device before saving anything locally. onCreate reads the device from
 * GreeApplaction.mControlDevice and the lock flag from the LOCK extra, then runs findView, init,
 * setListener and initView in that order. An icon comes from a built-in set, the camera or the
 * gallery; camera and gallery images both go through CropActivity, whose result is shown as a
 * rounded 160x160 background on the icon button. Saving goes through
 * GreeNewProtocolPackControlUnit, and only its success callback writes the icon file, updates the
 * database and clears the bitmap caches.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.BitmapUtil;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.GreeIconSelectedAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class EditGreeSubDeviceInfoActivity extends TitleActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on these values,
	 * and a result with EDIT_NAME is read as a name in the INTENT_NAME extra.
	 */
	private static final int EDIT_NAME = 5;
	private static final int PHOTOHRAPH = 1;
	private static final int PHOTOZOOM = 2; 
	private static final int PHOTO_CODE = 3;

	/**
	 * Compared against resultCode; 0 equals RESULT_CANCELED, so a cancelled capture, pick or crop
	 * is ignored.
	 */
	private static final int NONE = 0;

	private EditText mDeviceNameView;
	private RelativeLayout mLayoutTempUnit;

	private Button mDeviceIconView;
	private Button mUpdateButton;
	private LinearLayout mEditIconLayout;

	private SubDevice mDevice;
	/**
	 * File name under Settings.CACHE_PATH that the camera writes to and that is later handed to
	 * the crop screen as a path.
	 */
	private String mTempImage = "temp_image.png";

	private FinalBitmap mBitmapUtils;

	private CheckBox mDeviceLockView;

	/**
	 * 1 means locked; any other value from the LOCK extra, which defaults to 0, leaves the
	 * checkbox unchecked.
	 */
	private int deviceLock;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(EditGreeSubDeviceInfoActivity.this);
		mDevice = (SubDevice) GreeApplaction.mControlDevice;
		deviceLock = getIntent().getIntExtra("LOCK", 0);
		findView();
		// init and initView both touch views, so findView must run before them.
		init();
		setListener();
		initView();
	}

	private void findView() {
		mLayoutTempUnit = (RelativeLayout) findViewById(R.id.layout_temp_unit);
		mDeviceIconView = (Button) findViewById(R.id.device_icon);
		mUpdateButton = (Button) findViewById(R.id.btn_firmware_update);
		mDeviceNameView = (EditText) findViewById(R.id.device_name);
		mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
		mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
	}

	private void init() {
		mLayoutTempUnit.setVisibility(View.GONE);
		mDeviceLockView.setChecked(deviceLock == 1);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override						
			public void doOnClick(View v) {
				String deviceName = mDeviceNameView.getText().toString();
				if (TextUtils.isEmpty(deviceName)) {
					CommonUnit.toastShow(EditGreeSubDeviceInfoActivity.this, R.string.input_name);
				}else if (deviceName.getBytes().length > 27) {
					CommonUnit.toastShow(EditGreeSubDeviceInfoActivity.this,R.string.name_lenght_too_much);
				} else {
					saveDeviceInfo(deviceName);
				}
			}
		});

		mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				
				BLListAlert.showAlert(EditGreeSubDeviceInfoActivity.this, null,getResources().getStringArray(R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						
						// Positions map to actions: 0 opens the built-in icon set, 1 the camera, 2
						// the gallery picker; any other index does nothing.
						switch (whichButton){
						case 0:
							showGalleyAlert();
							break;
						case 1:
							initCamera();
							break;
						case 2:
							
							starrtToImage();
							break;
						}
						
					}
				});
			}
		});

		mUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditGreeSubDeviceInfoActivity.this, FirmwareUpdateActivity.class);
				// The update screen receives the main device, not the sub-device being edited.
				intent.putExtra("INTENT_DEVICE", mDevice.getMainDevice());
				startActivity(intent);
			}
		});

	}

	private void showGalleyAlert(){
		GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				// whichButton is used directly as a drawable resource id, so the alert must report
				// ids rather than list positions.
				mDeviceIconView.setBackgroundResource(whichButton);
			}
		});
	}


	private void initCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE",null);
		// The camera writes the image to this file instead of returning it in the result data,
		// which is why onActivityResult crops from the path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH,mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);

	}

	private void starrtToImage(){
		Intent intent=new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM); 
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result stops here for every request code.
		if (resultCode == NONE)
			return;
		if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {
			mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
			return;
		} 
		else if(requestCode==PHOTOHRAPH){  
			startPhotoZoom(null , Settings.CACHE_PATH + File.separator + mTempImage);   
		}  
		if (data == null){
			return; 
		}
		// The gallery returns a content Uri, so the crop is started with the uri and a null path.
		if(requestCode==PHOTOZOOM){
			startPhotoZoom(data.getData(),null);  
		}
		if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
			// CropActivity returns a file path in the data extra; the bitmap is scaled to 160x160
			// and rounded by toImageFillet before being shown.
			String number = data.getStringExtra("data");
			Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(number));
			bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
			mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(bitmap)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Exactly one of uri or fileUrl is expected, the other null. The result comes back with
	 * request code PHOTO_CODE.
	 */
	public void startPhotoZoom(Uri uri ,String fileUrl) {

		Intent intent = new Intent();

		intent.putExtra("INTENT_CROP_X", 100); 

		intent.putExtra("INTENT_CROP_Y", 100); 

		intent.putExtra("INTENT_IMAGE_URI", uri); 

		intent.putExtra("INTENT_IMAGE_PATH", fileUrl); 

		intent.setClass(this, CropActivity.class);

		startActivityForResult(intent, PHOTO_CODE); 

	}


	private void initView() {

		// Loads the current icon by file name from DEVICE_ICON_PATH; success() later overwrites
		// this same file, so the name never changes.
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
		mDeviceNameView.setText(mDevice.getSubDeviceName());	
		mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());
		if (deviceLock == 1) {
			mDeviceLockView.setChecked(true);
		} else 
			mDeviceLockView.setChecked(false);
	}

	private void saveDeviceInfo(final String name) {
		GreeNewProtocolPackControlUnit mGreeControlUnit = new GreeNewProtocolPackControlUnit(EditGreeSubDeviceInfoActivity.this);
		// opt and p are parallel lists: the field at each index of opt pairs with the value at the
		// same index of p, so the adds must stay in step.
		DeviceControlParam<Object> param = new DeviceControlParam<Object>();
		param.setSub(mDevice.getSubMac());
		param.getOpt().add(GreeAcFieldInfo.deviceName);
		param.getP().add(name);
		param.getOpt().add(GreeAcFieldInfo.deviceLock);
		param.getP().add(mDeviceLockView.isChecked() ? 1 : 0);
		// fail() is empty, so when the device rejects the change nothing is stored locally and the
		// screen stays open.
		mGreeControlUnit.accesserDialog(mDevice.getMainDevice(), param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

			@Override
			public void fail() {
			}

			@Override
			public <T> void success(T t) {
				// The stored icon file is replaced with whatever bitmap the button currently
				// shows, keeping the device's existing icon file name.
				FileUtils.saveBitmapToFile(((BitmapDrawable)mDeviceIconView.getBackground()).getBitmap(), Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mDevice.setSubDeviceName(name);
				mDevice.setSubDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
				try {
					// A database error is only logged; the bitmap caches are still cleared and the
					// screen still closes.
					SubDeviceDao dao  = new SubDeviceDao(getHelper());
					dao.createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Both caches are cleared for the path so the rewritten file is reloaded instead
				// of the old cached bitmap.
				mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
				back();
			}
		});
	}
}
