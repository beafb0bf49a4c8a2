/*
 * Lets the user type a firmware file URL and push it to the controlled device as a forced update,
 * then confirm the device is still reachable by reading back its version field. forceUpdate
 * validates the text and starts UpdateAsyncTask, which shows a progress dialog and sends an
 * encrypted update command through the application-wide network unit. After a fixed wait, the task
 * polls the device for its version until a poll returns that field or the attempts run out. It
 * records the outcome in mResult, and onPostExecute turns that code into a toast.
 */
package com.zennora.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.GreeDeviceUpdateParam;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

public class FirmwareHighUpdateActivity extends TitleActivity {

	private EditText mUrlEditText;
	private Button mForceUpdateButton;
	
	/**
	 * Device passed in by the launching screen under the "INTENT_DEVICE" extra; its MAC, type, cid
	 * and public key address and encrypt every packet the task sends.
	 */
	private ManageDevice mControlDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_high_update_layout);
		setTitle(R.string.high_config);
		setBackVisible();

		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");

		findView();
		setListener();
	}
	
	private void findView() {
		mUrlEditText = (EditText) findViewById(R.id.force_update_url);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}
	
	private void setListener() {
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				forceUpdate();
			}
		});
	}
	
	
	
	private void forceUpdate() {
		String url = mUrlEditText.getText().toString();
		if (TextUtils.isEmpty(url)) {
			CommonUnit.toastShow(this, R.string.url);
			return;
		}
		if (!CommonUnit.isUrl(url)) {
			CommonUnit.toastShow(this, R.string.err_url);
			return;
		}
		
		if (!url.endsWith(".bin")) {
			CommonUnit.toastShow(this, R.string.err_url);
			return;
		}
		
		new UpdateAsyncTask().execute(url);
	}
	
	@Override
	public void back() {
		super.back();
		closeInputMethod();
	}
	
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view or no window token there is nothing to hide, and the call is
		// skipped so getWindowToken is never reached on null.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Runs the update command and follow-up version polling off the UI thread; the dialog is
	 * created in the constructor so onPreExecute can show it before work starts.
	 */
	private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * 200 means success, -1 means a local failure (no reply, bad reply, parse or sleep
		 * exception), and any other value is the reply's R code, which onPostExecute passes to
		 * GreeErrCode.
		 */
		private int mResult;
		private String hid;
		private MyProgressDialog myProgressDialog;

		public UpdateAsyncTask() {
			myProgressDialog = MyProgressDialog.createDialog(FirmwareHighUpdateActivity.this);
			myProgressDialog.setMessage(R.string.updating);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The update parameter carrying the URL is serialized to JSON and encrypted with the
			// device's public key; I=0 marks the pack as encrypted with that key.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(new GreeDeviceUpdateParam(params[0])), mControlDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mControlDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mControlDevice.getMac(), mControlDevice.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			try {
				if (packInfoResult == null || TextUtils.isEmpty(packInfoResult.getPack())) {
					mResult = -1;
				} else {
					String resultJson;
					if (packInfoResult.getR() == 0 || packInfoResult.getR() == 200) {
						if (packInfoResult.getI() == 0) {
							resultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
						} else {
							resultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
						}
						GreeRetInfo greeRetInfo = JSON.parseObject(resultJson, GreeRetInfo.class);
						// R 200 inside the decrypted reply means the device accepted the update;
						// the same packInfoParam is reused with a new pack, so target cid, uid and
						// cid stay unchanged.
						if (greeRetInfo != null && greeRetInfo.getR() == 200) {
							QueryDeviceStateParam param = new QueryDeviceStateParam();
							param.setMac(mControlDevice.getMac());
							param.getCols().add(GreeAcFieldInfo.deviceVersion);
							packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(param), mControlDevice.getPublicKey()));
							// Gives the device 5 s before the first poll; with 10 polls and 3 s
							// after each, the worst case is about 5 + 10 × 3 = 35 s.
							Thread.sleep(5000);
							for (int i = 0; i < 10; i++) {
								packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mControlDevice.getMac(), mControlDevice.getDeviceType(),
										packInfoParam,PackInfoResult.class);
								// A failed poll only records a code and the loop goes on, so a
								// late reply can still end in success.
								if (packInfoResult == null || TextUtils.isEmpty(packInfoResult.getPack())) {
									mResult = -1;
								} else {
									if (packInfoResult.getR() == 0 || packInfoResult.getR() == 200) {
										if (packInfoResult.getI() == 0) {
											resultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), mControlDevice.getPublicKey());
										} else {
											resultJson = DecryptUnit.Decrypt(packInfoResult.getPack(), "PACK_KEY_PLACEHOLDER");
										}

										QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(resultJson,
												QueryDeviceStateResult.class);
										if (queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
											// The value sits at the same index in getDat as its
											// column name in getCols; finding the version column
											// at all counts as success, whatever version it holds.
											for(int j=0;j<queryDeviceStateResult.getCols().size();j++){
												if(queryDeviceStateResult.getCols().get(j).equals(GreeAcFieldInfo.deviceVersion)){
													hid=String.valueOf(queryDeviceStateResult.getDat().get(j));
													mResult = 200;
													return null;
												}
											}
											// A valid reply without the version column ends
											// polling at once rather than retrying.
											mResult =-1;
											return null;
										}else {
											mResult =-1;
										}
									}else{
										mResult = packInfoResult.getR();
									}
								}
								Thread.sleep(3000);
							}
							// Reached only when all 10 polls end without returning, overwriting
							// any R code recorded on the last try.
							mResult =-1;
						} else {
							mResult = -1;
						}
					} else {
						mResult = packInfoResult.getR();
					}
				}
			} catch (Exception e) {
				// Covers decryption, JSON parsing and InterruptedException from the sleeps alike.
				mResult = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Runs on the UI thread after doInBackground, so the dialog is always dismissed before
			// the result toast.
			if(mResult == 200){
				CommonUnit.toastShow(FirmwareHighUpdateActivity.this, R.string.update_success);
			}else if (mResult == -1) {
				CommonUnit.toastShow(FirmwareHighUpdateActivity.this, R.string.update_fail);
			} else {
				GreeErrCode.showErrMessage(FirmwareHighUpdateActivity.this, mResult);
			}
		}

	}
}
