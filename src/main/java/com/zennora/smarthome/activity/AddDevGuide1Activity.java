/*
 * Shows the first add-device guide step with a back button and a first-step title. Its next button
 * starts AddDevGuide2Activity without finishing this screen, so backing out of step two returns
 * here.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennora.smarthome.R;

public class AddDevGuide1Activity extends TitleActivity {
	private TextView mNext;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adddevguide1);
		setBackVisible();
		setTitle(R.string.step_first);
		mNext = (TextView) findViewById(R.id.adddevguide1_button_next);
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDevGuide1Activity.this, AddDevGuide2Activity.class);
				AddDevGuide1Activity.this.startActivity(intent);
			}
		});
	}

}
