/*
 * Runs the screen for editing one air-conditioner device's name, lock flag, icon and temperature
 * unit, and pushes those changes to the unit. onCreate binds views, reads the device from
 * GreeApplaction.mControlDevice plus intent extras, wires listeners and fills the form, in that
 * order. Saving sends name and lock through GreeNewProtocolPackControlUnit, then on success writes
 * the icon file, persists the device and leaves the screen. Icon changes pass through the camera
 * or gallery, then CropActivity, and return via onActivityResult. Switching the temperature unit
 * first queries the unit's current temperature fields with switchGetCurrentStateTask, then sends
 * the new unit with them.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.BitmapUtil;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.GreeIconSelectedAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class GreeDomesticAcNameEditActivity extends TitleActivity{
    
    /**
     * Device being edited, taken from the global control device in init and fetched again from it
     * when Save is pressed.
     */
    private ManageDevice mDevice;

    // 设备锁
    private CheckBox mDeviceLockView;
    /**
     * Lock state passed in by the caller through the LOCK extra; 1 means locked, anything else
     * unlocked.
     */
    private int deviceLock = 0;
    //设备名
    private EditText mDeviceNameView;
    // 设备名
    private String originalDeviceName;

    /**
     * Compared against resultCode, not requestCode; its value 0 equals Activity.RESULT_CANCELED,
     * so cancelled results are dropped first.
     */
    private static final int NONE = 0;

    /**
     * Request code for the camera capture; its result is cropped from the temp file rather than
     * from the returned intent.
     */
    private static final int PHOTOHRAPH = 1;// 拍照

    /**
     * Request code for the gallery pick; its result URI is passed to the cropper.
     */
    private static final int PHOTOZOOM = 2; // 缩放

    /**
     * Request code for CropActivity, whose result carries the cropped file path under the "data"
     * extra.
     */
    private static final int PHOTO_CODE = 3; // 裁剪

    /**
     * Request code whose OK result carries a new name under INTENT_NAME, copied straight into the
     * name field.
     */
    private static final int EDIT_NAME = 5;

    // 服务器选择
    private TextView tvServer;

    /**
     * Image loader used both to show the stored icon and to drop its cached copies after a save.
     */
    private FinalBitmap mBitmapUtils;

    private LinearLayout mEditIconLayout;

    /**
     * File name under Settings.CACHE_PATH that the camera writes to and the cropper then reads
     * from.
     */
    private String mTempImage = "temp_image.png";

    private String serverName;

    private RelativeLayout llayout_server;

    private Button mDeviceIconView;

    private Button mUpdateButton;

    // 摄氏度和华氏度设置
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    private RelativeLayout mLayoutTempUnit;

    private TextView mTempUnitValue;
    
    // 温度单位 0：摄氏度 1：华氏度
    private int mTemUn;
    /**
     * Value of the TEM_REC extra, replaced by index 4 of a state query; setCelsius sends it as the
     * Add0_5 field.
     */
    private int mTemRec;
    /**
     * Value of the ADD0.5 extra, replaced by index 2 of a state query; setFahrenheit sends it as
     * the TemRec field.
     */
    private int mAdd0_5;
    // 设定温度
    private int mSetTem;

    private ImageView mIconTriangleTempUnit;
    private ImageView mIconTriangleServer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_device_info_layout);
		setTitle(R.string.edit_device);
		setBackVisible();
		
		// findView must run first because init writes to tvServer, mLayoutTempUnit and
		// mDeviceLockView, and initView must run last because it sets originalDeviceName, which
		// the Save handler compares against.
		findView();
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
        tvServer = (TextView) findViewById(R.id.tv_device_server);
        mTempUnitValue = (TextView) findViewById(R.id.temp_unit_value);
        mIconTriangleTempUnit = (ImageView) findViewById(R.id.icon_triangle_temp_unit);
        llayout_server = (RelativeLayout) findViewById(R.id.ll_server);
		
	}
	private void init() {
		
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mDevice = (ManageDevice) GreeApplaction.mControlDevice;
        // Missing extras fall back to defaults: unlocked, set temperature 26, unit 0 (Celsius),
        // and 0 for both half-degree fields.
        deviceLock = getIntent().getIntExtra("LOCK", 0);
        mSetTem = getIntent().getIntExtra("SET_TEM", 26);
        mAdd0_5 = getIntent().getIntExtra("ADD0.5", 0);
        mTemUn = getIntent().getIntExtra("TEM_UN", 0);
        mTemRec = getIntent().getIntExtra("TEM_REC", 0);
        
        // Only non-GREE_EAIR devices show a server label; the SERVER host is matched against five
        // regional hosts, and any other host leaves the label text as the layout defined it.
        if (mDevice.getDeviceType() != DeviceType.GREE_EAIR) {
            serverName = getIntent().getStringExtra("SERVER");
            if (serverName.equals("hk.dis.acvendor.example")) {
                tvServer.setText(R.string.uzun_server_hk);
            } else if (serverName.equals("eu.dis.acvendor.example")) {
                tvServer.setText(R.string.server_europe);
            } else if (serverName.equals("na.dis.acvendor.example")) {
                tvServer.setText(R.string.uzun_server_us);
            } else if(serverName.equals("sa.dis.acvendor.example")){
                tvServer.setText(R.string.sa_server);
            } else if(serverName.equals("in.dis.acvendor.example")){
                tvServer.setText(R.string.uzun_server_india);
            }
        }
        
        // 根据设备类型隐藏温度单位
        if (mDevice.getDeviceType() == DeviceType.GREE_EAIR) {
            // 该类型设备没有温度单位摄氏/华氏的区分
            mLayoutTempUnit.setVisibility(View.GONE);
        }

        
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        // initView sets this checkbox again from the same deviceLock value.
        mDeviceLockView.setChecked(deviceLock == 1);
	}
	
    private void setListener() {

        // Save handler: picks which name to send, validates it, then hands it to saveDeviceInfo.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                // 修改设备名
                
                mDevice = (ManageDevice) GreeApplaction.mControlDevice;
                // 获取当前设备名称
                String currentName = mDeviceNameView.getText().toString();
                // 设备原始名称
                String deviceName = mDevice.getDeviceName();
                
                LogUnit.e("......刷新。。。。。名字编辑",mDevice.getMac()+ ".........." + GreeApplaction.getIsEditName() +"......."+  GreeApplaction.getEditDeviceMac());
                // If the field was edited, the typed text wins; if not, but the stored device name
                // has changed since the screen opened, that stored name is shown and sent.
                // Example: opened as "Bedroom", field untouched, device now named "Kids", so
                // "Kids" is saved.
                if(!currentName.equals(originalDeviceName)) {
                	deviceName = currentName;
                } else if(!deviceName.equals(originalDeviceName)) {
                	mDeviceNameView.setText(deviceName);
                }
                //标记名字是否编辑加载标志
            	GreeApplaction.setIsEditName(true);
            	//设置编辑的设备
            	GreeApplaction.setEditDeviceMac(mDevice.getMac());

                if (TextUtils.isEmpty(deviceName)) {
                    CommonUnit.toastShow(GreeDomesticAcNameEditActivity.this, R.string.input_name);
                    return;
                }
                
                try {
                    // Length is measured in bytes of the platform default charset (UTF-8 on
                    // Android), not in characters: 28 ASCII letters pass, while 10 CJK characters
                    // take 30 bytes and are rejected.
                    if (deviceName.getBytes().length > 28) {
                        CommonUnit.toastShow(GreeDomesticAcNameEditActivity.this, R.string.name_lenght_too_much_cn);
                    } else {
                        saveDeviceInfo(deviceName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        
        // 设备图标
        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                // The option index follows the order of R.array.edit_device_icon_array: 0 built-in
                // icon, 1 camera, 2 gallery.
                BLListAlert.showAlert(GreeDomesticAcNameEditActivity.this, null, getResources().getStringArray(
                        R.array.edit_device_icon_array), new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // 选择内置图标
                            showGalleyAlert();
                            break;
                        case 1:
                            // 拍照
                            initCamera();
                            break;
                        case 2:
                            // 从相册选择
                            starrtToImage();
                            break;
                        }
                    }
                });
            }
        });
        
        // 固件更新
        mUpdateButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(GreeDomesticAcNameEditActivity.this, FirmwareUpdateActivity.class);
                // The device object is passed to the firmware screen as an intent extra.
                intent.putExtra("INTENT_DEVICE", mDevice);
                startActivity(intent);
            }
        });

        // Tapping the unit label opens the Celsius/Fahrenheit popup anchored below it.
        mTempUnitValue.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // 弹出温度单位选择对话框
                showTempUnitWindow();
            }
        });
    }
	
    private void showGalleyAlert() {
        GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {

                // The selected value is applied directly as a drawable resource id on the icon
                // button's background; saveDeviceInfo later reads that background back as a
                // BitmapDrawable.
                mDeviceIconView.setBackgroundResource(whichButton);
            }
        });
    }
    
    // 拍照获取相片
    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With EXTRA_OUTPUT set, the photo is written to the temp file, so the result intent may
        // not carry the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }
    
    // 从相册获取相片
    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result returns here, before the request-specific branches run and before
        // super is called.
        if (resultCode == GreeDomesticAcNameEditActivity.NONE)
            return;
        if (resultCode == RESULT_OK && requestCode == EDIT_NAME) {

            // The new name only fills the field; it is not sent to the device until Save is
            // pressed.
            mDeviceNameView.setText(data.getStringExtra("INTENT_NAME"));
            return;
        }

        // 拍照获取图像
        if (requestCode == PHOTOHRAPH) {
            // 裁剪拍照保存的图片
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
        }

        if (data == null) {
            return;
        }
        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // Gallery results give the image as a content URI, so the path argument is null here.
            startPhotoZoom(data.getData(), null);
        }
        // 处理结果
        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            // The cropped image is read back from the file path CropActivity returns, scaled to
            // 160 by 160, run through toImageFillet and set as the icon button's background; it is
            // written to disk only after a successful save.
            bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
            bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
            mDeviceIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageFillet(bitmap)));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Exactly one of uri or path is expected to be non-null; both are sent to CropActivity
     * together with a 100 by 100 crop setting, and its result returns as PHOTO_CODE.
     */
    public void startPhotoZoom(Uri uri, String path) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 100);
        intent.putExtra("INTENT_CROP_Y", 100);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", path);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }
    
	private void initView() {
        // 设置图片
        mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());

        // 名字
        mDeviceNameView.setText(mDevice.getDeviceName());
        // Snapshot of the name when the screen opened; the Save handler uses it to tell a user
        // edit from a change made elsewhere.
        originalDeviceName = mDevice.getDeviceName();
        // 光标移到名字末尾
        mDeviceNameView.setSelection(mDeviceNameView.getText().toString().length());

        // 设备锁
        if (deviceLock == 1) {
            mDeviceLockView.setChecked(true);
        } else {
            mDeviceLockView.setChecked(false);
        }
        
        // Shows the unit label from mTemUn as read in init.
        initTempUnitView();
	}
	
	
    /**
     * 保存设备信息到机台
     * 
     * @param deviceName
     */
    private void saveDeviceInfo(final String deviceName) {
        // The opt and p lists are parallel: each field name in opt is matched by index to its
        // value in p, so they must be added in pairs and in the same order.
        DeviceControlParam<Object> param = new DeviceControlParam<Object>();
        param.setSub(mDevice.getMac());
        param.getOpt().add(GreeAcFieldInfo.deviceName);
        param.getP().add(deviceName);
        param.getOpt().add(GreeAcFieldInfo.deviceLock);
        param.getP().add(mDeviceLockView.isChecked() ? 1 : 0);

        // Local state is changed only inside success; on failure nothing is written, and the
        // screen stays open with the user's edits.
        mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T t) {

                // 修改头像
                FileUtils.saveBitmapToFile(
                        ((BitmapDrawable) mDeviceIconView.getBackground()).getBitmap(), Settings.DEVICE_ICON_PATH
                                + File.separator + mDevice.getIcon());

                // 修改名字
                mDevice.setDeviceName(deviceName);
                // 设置设备锁
                mDevice.setDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
                // 更新名字
                try {
                    // createOrUpdate inserts or updates the device row; an SQL failure is only
                    // logged, and the screen still closes.
                    ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
                    deviceDao.createOrUpdate(mDevice);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // 清除图标缓存
                mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
                mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
                back();
            }

            @Override
            public void fail() {
            }

        });
    }
    
    /**
     * 显示切换温度单位PopWindow
     */
    private void showTempUnitWindow() {
        View layoutMore = LayoutInflater.from(this).inflate(R.layout.pop_temp_unit_choose_layout, null);
        // The last argument makes the popup focusable; the transparent background lets a touch
        // outside it dismiss it on older Android versions.
        final PopupWindow window = new PopupWindow(layoutMore, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        TextView celsiusTxt = (TextView) layoutMore.findViewById(R.id.tv_celsius);
        TextView fahrenheitTxt = (TextView) layoutMore.findViewById(R.id.tv_fahrenheit);

        celsiusTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                // Acts only when the unit actually changes; the label is updated at once, before
                // the device confirms.
                if (mTemUn == 1) {
                    mTemUn = 0;
                    initTempUnitView();
                    // mDevice is declared as ManageDevice, so this branch runs for any non-null
                    // device: fresh temperature values are queried before setCelsius is sent from
                    // the task.
                    if (mDevice instanceof ManageDevice) {
                        // On API 11 and above the task runs on the shared thread pool, so it is
                        // not queued behind other serial AsyncTasks.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new switchGetCurrentStateTask(mDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new switchGetCurrentStateTask(mDevice).execute();
                        }
                    } else {
                        setCelsius();
                    }
                }
            }
        });

        fahrenheitTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                // Mirror of the Celsius handler: switches 0 to 1 at once, then queries state and
                // sends the Fahrenheit command.
                if (mTemUn == 0) {
                    mTemUn = 1;
                    initTempUnitView();
                    if (mDevice instanceof ManageDevice) {
                        if (Build.VERSION.SDK_INT >= 11) {
                            new switchGetCurrentStateTask(mDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new switchGetCurrentStateTask(mDevice).execute();
                        }
                    } else {
                        setFahrenheit();
                    }
                }
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mIconTriangleTempUnit.setVisibility(View.VISIBLE);
            }
        });

        // The triangle is hidden while the popup is open; the dismiss listener shows it again,
        // whether the popup closes by a choice or by an outside touch.
        mIconTriangleTempUnit.setVisibility(View.GONE);
        window.showAsDropDown(mTempUnitValue);
    }

    /**
     * 摄氏度
     */
    private void setCelsius() {
        // Sends unit, set temperature, and mTemRec under the Add0_5 field, each value matched by
        // index as in saveDeviceInfo.
        DeviceControlParam<Object> param = new DeviceControlParam<Object>();
        param.setSub(mDevice.getMac());
        param.getOpt().add(GreeAcFieldInfo.TemUn);
        param.getP().add(mTemUn);
        param.getOpt().add(GreeAcFieldInfo.SetTem);
        param.getP().add(mSetTem);
        param.getOpt().add(GreeAcFieldInfo.Add0_5);
        param.getP().add(mTemRec);

        mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T t) {
            }

            @Override
            public void fail() {
                // On failure the label reverts: mTemUn was set to 0 optimistically, so it goes
                // back to 1 (Fahrenheit).
                mTemUn = 1;
                initTempUnitView();
            }

        });
    }

    /**
     * 华氏度处理
     */
    private void setFahrenheit() {
        // Sends unit, set temperature, mAdd0_5 under the TemRec field, and 0 under Add0_5.
        DeviceControlParam<Object> param = new DeviceControlParam<Object>();
        param.setSub(mDevice.getMac());
        param.getOpt().add(GreeAcFieldInfo.TemUn);
        param.getP().add(mTemUn);
        param.getOpt().add(GreeAcFieldInfo.SetTem);
        param.getP().add(mSetTem);
        param.getOpt().add(GreeAcFieldInfo.TemRec);
        param.getP().add(mAdd0_5);
        param.getOpt().add(GreeAcFieldInfo.Add0_5);
        param.getP().add(0);
        Log.e("EditDeviceTest",mTemRec+"");
        
        mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T t) {
            }

            @Override
            public void fail() {
                // On failure mTemUn goes back from 1 to 0 and the label reverts to Celsius.
                mTemUn = 0;
                initTempUnitView();
            }

        });
    }
    
    /**
     * 初始化温度单位
     * void
     */
    private void initTempUnitView() {
        if (mTemUn == 0) {
            mTempUnitValue.setText(R.string.celsius);
        } else {
            mTempUnitValue.setText(R.string.fahrenheit);
        }
    }
    
    /**
     * Queries the unit's current temperature fields off the UI thread, then sends the unit change
     * from onPostExecute with whatever values it obtained.
     */
    private class switchGetCurrentStateTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

        /**
         * Hides the activity's mDevice; it holds the device passed to the constructor.
         */
        private ManageDevice mDevice;

        private MyProgressDialog mMyProgressDialog;

        public switchGetCurrentStateTask(ManageDevice device) {
            this.mDevice = device;
            // Created in the constructor, which runs on the UI thread, and shown in onPreExecute
            // before the background query starts.
            mMyProgressDialog = MyProgressDialog.createDialog(GreeDomesticAcNameEditActivity.this);
            mMyProgressDialog.setMessage("");
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResult doInBackground(Void... mVoid) {
            // 创建获取当前状态实体
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mDevice.getMac());
            // The order of these columns fixes the positions in the reply: deviceLock 0, SetTem 1,
            // Add0_5 2, TemUn 3, TemRec 4, host 5. onPostExecute reads positions 1, 2 and 4.
            queryStateParam.getCols().add(GreeAcFieldInfo.deviceLock);
            queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfo.host);

            // The query JSON is encrypted with the device's key before it is wrapped in the pack
            // request.
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());

            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
                    packInfoParam, PackInfoResult.class);
            String data;
            if (result != null && !TextUtils.isEmpty(result.getPack())) {
                // Reply field i selects the key: 0 means the device's own key, any other value
                // means the fixed key string.
                if (result.getI() == 0) {
                    data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "DEFAULT_PACK_KEY");
                }
                if (data != null) {
                    Log.e("EditDeviceTest1111111111",data);
                    return JSON.parseObject(data, QueryDeviceStateResult.class);
                }
            }

            // Returned when there is no reply, the pack is empty, or decryption yields null.
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResult result) {

            mMyProgressDialog.dismiss();
            try {
                // A null result or a failed cast at one of the reads below ends in the catch
                // block, which still sends the unit command using the temperature values the
                // activity already holds.
                LogUnit.e("............", result.toString());
                if (result != null) {
                    // Casts assume the reply holds Integer values at positions 1, 2 and 4,
                    // matching the column order built in doInBackground.
                    mSetTem = (Integer) result.getDat().get(1);
                    mAdd0_5 = (Integer) result.getDat().get(2);
                    mTemRec = (Integer) result.getDat().get(4);
                }

                // mTemUn was already switched by the popup handler, so this sends the unit the
                // user chose.
                if (mTemUn == 0) {
                    setCelsius();
                } else {
                    setFahrenheit();
                }
            } catch (Exception e) {
                if (mTemUn == 0) {
                    setCelsius();
                } else {
                    setFahrenheit();
                }
            }

        }
    }
}
