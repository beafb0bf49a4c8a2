/*
 * Shows the schedule edit layout under a title bar with its back control made visible, and holds
 * no other logic.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;

import com.zennora.smarthome.R;

public class GreeScheduleEditActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_schedule_edit_layout);
		setBackVisible();
	}
}
