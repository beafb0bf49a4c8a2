/*
 * Lets the user edit a controlled device's name, lock flag and icon, then save them. The icon
 * comes from a built-in set, the camera or the gallery. Camera and gallery images go through
 * CropActivity, and the cropped file is scaled to 160 by 160 and shown on the icon button. Saving
 * writes the button's bitmap over the device's icon file, stores the name and lock flag through
 * ManageDeviceDao, and clears the cached icon so the new one is loaded.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.BitmapUtil;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.GreeIconSelectedAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class EditDeviceActivity extends TitleActivity {
    private LinearLayout mEditIconLayout;
    private Button mDeviceIconView;
    private EditText mDeviceNameView;
    private CheckBox mDeviceLockView;


    /**
     * The device being edited, taken from the application's current control device; its changes
     * are written back on save.
     */
    private ManageDevice mDevice;
    private FinalBitmap mBitmapUtils;
    /**
     * File name in the cache directory where the camera writes its photo before cropping.
     */
    private String mTempImage = "temp_image.png";

    // 相册requestcode
    private final static int PHOTOHRAPH = 1;
    private final static int PHOTOZOOM = 2;
    private final static int PHOTO_CODE = 3;
    private static final int EDIT_NAME = 5;


    /**
     * Same value as RESULT_CANCELED, so a cancelled child screen is ignored.
     */
    private static final int NONE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_bl_device_info_layout);
        setTitle(R.string.edit_device);
        setBackVisible();
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mDevice = (ManageDevice) GreeApplaction.mControlDevice;

        findView();
        initView();
        setListener();
    }

    private void findView() {
        mDeviceIconView = (Button) findViewById(R.id.device_icon);
        mDeviceNameView = (EditText) findViewById(R.id.device_name);
        mDeviceLockView = (CheckBox) findViewById(R.id.btn_device_lock);
        mEditIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);

    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String name = mDeviceNameView.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    CommonUnit.toastShow(EditDeviceActivity.this,
                            R.string.input_name);
                    return;
                }
                // Only a non-empty name reaches the save.
                oldModlueEdit();
            }
        });

        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

            public void doOnClick(View v) {
                BLListAlert.showAlert(EditDeviceActivity.this, null,
                        getResources().getStringArray(R.array.edit_device_icon_array),
                        new BLListAlert.OnAlertSelectId() {

                    public void onClick(int whichButton) {
                        // Menu index 0 picks a built-in icon, 1 takes a photo and 2 picks from the
                        // gallery.
                        switch (whichButton) {
                        case 0:
                            showGalleyAlert();
                            break;
                        case 1:
                            initCamera();
                            break;
                        case 2:
                            starrtToImage();
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
        });
    }

    private void showGalleyAlert() {
        GreeIconSelectedAlert.showAlert(this, new GreeIconSelectedAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                // The value the alert returns is used directly as a drawable resource id.
                mDeviceIconView.setBackgroundResource(whichButton);
            }
        });
    }

    private void initCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
        // The camera writes the full photo to the cache file, which onActivityResult then hands to
        // the crop screen by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        if (resultCode == NONE)
            return;

        // A name result is applied and ends handling.
        if(resultCode == RESULT_OK && requestCode == EDIT_NAME){
            mDeviceNameView.setText( intent.getStringExtra("INTENT_NAME"));
            return ;
        }
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // Camera results are handled before the null check, because the camera writes to the
            // file and may return no data intent.
            String path = Settings.CACHE_PATH + File.separator + mTempImage;
            startPhotoZoom(null, path);
        }
        if(intent != null){
            // Gallery result: the uri of the picked image goes to the crop screen.
            if (requestCode == PHOTOZOOM) {
                Uri uri = intent.getData();
                startPhotoZoom(uri, null);
            }
        
            // 裁剪图片返回
            if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
                // Crop result: the cropped file path comes in the "data" extra. The bitmap is
                // scaled to 160 by 160 and passed through toImageFillet before it becomes the
                // button background.
                Bitmap bm = BitmapUtil.getBitmapFromFile(new File(intent.getStringExtra("data")));
                bm = BitmapUtil.changBitmapSize(bm, 160, 160);
                Drawable d = new BitmapDrawable(BitmapUtil.toImageFillet(bm));
                mDeviceIconView.setBackgroundDrawable(d);
            }
            // The super call happens only when a data intent came back.
            super.onActivityResult(requestCode, resultCode, intent);
    
        }
    }

    /**
     * Opens the crop screen for an image given by uri or file path.
     * 
     * @param uri
     *            image uri
     * @param path
     *            local file path
     */
    public void startPhotoZoom(Uri uri, String path) {
        // Asks CropActivity for a 100 by 100 crop; each caller here passes one of uri or path and
        // null for the other.
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 100);
        intent.putExtra("INTENT_CROP_Y", 100);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", path);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void initView() {
        mDeviceNameView.setText(mDevice.getDeviceName());
        mDeviceNameView.setSelection(mDeviceNameView.getText().toString()
                .length());

        // The lock flag is stored as 1 for locked; any other value shows as unchecked.
        if (mDevice.getDeviceLock() == 1) {
            mDeviceLockView.setChecked(true);
        } else {
            mDeviceLockView.setChecked(false);
        }

        // The icon is loaded from the device icon directory under the device's icon file name.
        mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH
                + File.separator + mDevice.getIcon());

    }

    private void oldModlueEdit() {
        // The button's current background bitmap overwrites the icon file, so whichever icon is
        // shown becomes the saved icon.
        FileUtils.saveBitmapToFile(((BitmapDrawable) mDeviceIconView.getBackground()).getBitmap(),
                Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
        mDevice.setDeviceName(mDeviceNameView.getText().toString());
        // Checked maps to 1 and unchecked to 0, matching initView.
        mDevice.setDeviceLock(mDeviceLockView.isChecked() ? 1 : 0);
        try {
            // A database error is only printed; the caches are still cleared and the screen still
            // closes.
            new ManageDeviceDao(getHelper()).createOrUpdate(mDevice);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Both the disk and the memory cache entries for the icon path are dropped, so the
        // rewritten file is read the next time it is displayed.
        mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
        mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator + mDevice.getIcon());
        back();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeInputMethod();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        // The keyboard is hidden only when a focused view has a window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
