package com.zennora.smarthome.activity;

import android.os.Bundle;

import com.zennora.smarthome.R;

/**
 * Help text about adding devices (opened from the setup screens' error text and the left menu).
 */
public class HelpActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		setTitle(R.string.label_menu_help);
		setBackVisible();
	}

}
