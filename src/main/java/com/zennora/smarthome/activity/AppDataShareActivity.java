package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennora.smarthome.R;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Shares the app: the button opens the system chooser with a short text about it.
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
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, getString(R.string.app_name)));
		startActivity(Intent.createChooser(intent, getString(R.string.label_menu_share)));
	}

}
