/*
 * Adds or edits a custom network radio entry with a name and a URL. If the intent carries an
 * M1NetRadioInfo under INTENT_ACTION, its fields prefill the inputs and saving updates that same
 * object; otherwise a new one is created on save. The Save title button runs checkInputMessage and
 * then saveRadio, which writes through M1NetRadioInfoDao.createOrUpdate and closes the screen.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.M1Constat;
import com.zennora.smarthome.db.dao.M1NetRadioInfoDao;
import com.zennora.smarthome.db.data.M1NetRadioInfo;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.sql.SQLException;

public class M1AddCustomRadioActivity extends TitleActivity{
	private EditText mRadioNameView;
	private EditText mRadioUrlView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_add_custom_radio_layout);
		setBackVisible(R.drawable.m1_back,R.color.m1_orange);
		setTitle(R.string.add_radio_address);
		titleSytleWhite();
		// Read before initView, which uses it to prefill the inputs.
		m1NetSourceInfo=(M1NetRadioInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mRadioNameView=(EditText) findViewById(R.id.radio_name_view);
		mRadioUrlView=(EditText) findViewById(R.id.radio_url_view);
	}
	private void setListener(){
		setRightButtonOnClick(R.string.save,R.color.m1_orange,new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(checkInputMessage()){
					saveRadio();
				}
			}
		});
	}
	private M1NetRadioInfo m1NetSourceInfo;
	private void initView(){
		if(m1NetSourceInfo!=null){
			mRadioNameView.setText(m1NetSourceInfo.getChannelName());
			mRadioUrlView.setText(m1NetSourceInfo.getChannelAddress());
		}
	}
	private void saveRadio(){
		try {
			M1NetRadioInfoDao netInfoDao=new M1NetRadioInfoDao(getHelper());
			if(m1NetSourceInfo==null){
				m1NetSourceInfo=new M1NetRadioInfo();
			}
			m1NetSourceInfo.setChannelName(mRadioNameView.getText().toString());
			// The same typed name fills both the channel name and the English channel name.
			m1NetSourceInfo.setChannelEnName(mRadioNameView.getText().toString());
			m1NetSourceInfo.setChannelAddress(mRadioUrlView.getText().toString());
			// Every entry saved here is marked CUSTOM, including an edited one that had another
			// type.
			m1NetSourceInfo.setChannelType(M1Constat.NetRadioId.CUSTOM);
			netInfoDao.createOrUpdate(m1NetSourceInfo);
			// On success the screen closes, then the toast shows. On SQLException the screen stays
			// open and shows the exception message.
			back();
			CommonUnit.toastShow(this, R.string.save_success);
		} catch (SQLException e) {
			e.printStackTrace();
			CommonUnit.toastShow(this, e.getLocalizedMessage());
		}
	}
	/**
	 * The name is checked before the URL, so if both are empty only the name prompt appears.
	 */
	private boolean checkInputMessage(){
		if(TextUtils.isEmpty(mRadioNameView.getText().toString())){
			CommonUnit.toastShow(this, R.string.input_radio_name);
			return false;
		}else if (TextUtils.isEmpty(mRadioUrlView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_radio_url);
			return false;
		}
		return true;
	}
}
