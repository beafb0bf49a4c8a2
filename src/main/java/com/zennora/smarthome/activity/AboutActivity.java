/*
 * Shows this app's version name, read from the package manager for its own package and formatted
 * through format_app_version, under a title bar with a back button.
 */
package com.zennora.smarthome.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zennora.smarthome.R;

/**
 * Shows the app name and version.
 */
public class AboutActivity extends TitleActivity {

	private TextView mVersionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setTitle(R.string.label_setting_about);
		setBackVisible();
		mVersionView = (TextView) findViewById(R.id.app_version);
		initView();
	}

	private void initView() {
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mVersionView.setText(getString(R.string.format_app_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
