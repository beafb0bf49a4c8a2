/*
 * Sends every file found under the backup folder that AppDataBackUpActivity writes as attachments
 * of one ACTION_SEND_MULTIPLE intent through the system chooser, or shows backup_none when that
 * folder holds no file.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares the app's data: the button sends the files of the last backup (AppDataBackUpActivity)
 * as attachments through the system chooser.
 */
public class AppDataShareActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_data_share_layout);
		setTitle(R.string.label_menu_share);
		setBackVisible();
		findViewById(R.id.btn_share).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				share();
			}
		});
	}

	private void share() {
		ArrayList<Uri> files = new ArrayList<Uri>();
		addFiles(AppDataBackUpActivity.getBackupFolder(), files);
		// A missing or empty backup folder yields no URIs, so no intent is sent.
		if (files.isEmpty()) {
			CommonUnit.toastShow(this, R.string.backup_none);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// One generic binary type covers every attachment, whether database file or shared file.
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(Intent.createChooser(intent, getString(R.string.label_menu_share)));
	}

	/** Adds the file, or every file in the folder and its subfolders. */
	private void addFiles(File file, ArrayList<Uri> files) {
		// listFiles returns null for a plain file or a missing path, which separates the leaf case
		// from the folder case; isFile then drops the missing path.
		File[] children = file.listFiles();
		if (children == null) {
			if (file.isFile()) {
				files.add(Uri.fromFile(file));
			}
			return;
		}
		for (File child : children) {
			addFiles(child, files);
		}
	}

}
