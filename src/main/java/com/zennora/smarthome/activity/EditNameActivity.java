/*
 * Edits one name: the starting text comes from the INTENT_NAME extra, and leaving with non-empty
 * text returns RESULT_OK with the name in INTENT_NAME.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;

public class EditNameActivity extends TitleActivity{
	
	private EditText mNameView;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name_layout);
		setTitle(R.string.name);
		setBackVisible();
		findView();
		mNameView.setText(getIntent().getStringExtra("INTENT_NAME"));
		// Puts the cursor after the existing text.
		mNameView.setSelection(mNameView.getText().toString().length());
	}
	
	private void findView() {
		mNameView = (EditText)findViewById(R.id.name);
	}

	public void deleteContent(View view){
		mNameView.setText("");
	} 
	
	/**
	 * Overrides the title-bar back so that an empty name shows a toast and keeps the screen open
	 * instead of returning a result.
	 */
	public void back(){
		String name = mNameView.getText().toString();
		if(TextUtils.isEmpty(name)){
			CommonUnit.toastShow(this, R.string.input_name);
		}else{
			Intent intent = new Intent();
			intent.putExtra("INTENT_NAME", name);
			setResult(RESULT_OK,intent);
			super.back();
		}
	}
	
}
