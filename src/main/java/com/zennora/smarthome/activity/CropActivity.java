package com.zennora.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitmapUtil;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the given picture (INTENT_IMAGE_URI from the gallery or INTENT_IMAGE_PATH from the camera)
 * around its centre to the aspect ratio INTENT_CROP_X : INTENT_CROP_Y and scales it to that size.
 * Confirm writes it under Settings.CACHE_PATH and returns RESULT_OK with the file path as "data".
 */
public class CropActivity extends TitleActivity {

	private ImageView mCropImageView;
	private Bitmap mCropBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);
		setTitle(R.string.crop_title);
		setBackVisible();
		mCropImageView = (ImageView) findViewById(R.id.crop_image);

		int cropX = getIntent().getIntExtra("INTENT_CROP_X", 100);
		int cropY = getIntent().getIntExtra("INTENT_CROP_Y", 100);
		Uri uri = getIntent().getParcelableExtra("INTENT_IMAGE_URI");
		String path = getIntent().getStringExtra("INTENT_IMAGE_PATH");
		Bitmap bitmap = loadBitmap(uri, path, cropX, cropY);
		if (bitmap == null) {
			// Nothing readable: the caller ignores a cancelled result.
			back();
			return;
		}
		mCropBitmap = cropAndScale(bitmap, cropX, cropY);
		mCropImageView.setImageBitmap(mCropBitmap);

		setRightButtonOnClick(R.string.confim, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveCropImage();
			}
		});
	}

	private void saveCropImage() {
		String path = Settings.CACHE_PATH + File.separator + "crop_image.png";
		FileUtils.saveBitmapToFile(mCropBitmap, path);
		Intent intent = new Intent();
		intent.putExtra("data", path);
		setResult(RESULT_OK, intent);
		back();
	}

	/**
	 * Decodes the picture, halved as often as it stays at least width x height (camera pictures
	 * are far larger than the crop).
	 */
	private Bitmap loadBitmap(Uri uri, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decode(uri, path, options);
	}

	private Bitmap decode(Uri uri, String path, BitmapFactory.Options options) {
		if (path != null) {
			return BitmapFactory.decodeFile(path, options);
		}
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Cuts the largest centred part with the aspect ratio width : height and scales it to width x
	 * height.
	 */
	private Bitmap cropAndScale(Bitmap bitmap, int width, int height) {
		int cropWidth = bitmap.getWidth();
		int cropHeight = cropWidth * height / width;
		if (cropHeight > bitmap.getHeight()) {
			cropHeight = bitmap.getHeight();
			cropWidth = cropHeight * width / height;
		}
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
				(bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return BitmapUtil.changBitmapSize(cropBitmap, width, height);
	}

}
