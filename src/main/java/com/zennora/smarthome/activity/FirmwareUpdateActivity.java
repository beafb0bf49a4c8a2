/*
 * Shows the controlled device's current firmware version, fetches the latest published version for
 * its firmware code, and lets the user install it. On creation queeyDomesticAcVersion asks the
 * device for its version string; the part before "+" is the firmware code that GetVersionListTask
 * sends to the version server. The part between "V" and the last "." becomes the on-screen label.
 * VersionAdapter lists the server result and sets isLastedVersion when that label already equals
 * "v" plus the server version, which makes a tap show a toast instead of offering the update.
 * Otherwise a confirmed tap starts UpdateAsyncTask, which sends the update and polls until the
 * device's label matches the server version.
 */
package com.zennora.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.GreeRetInfo;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.GreeDeviceUpdateParam;
import com.zennora.smarthome.net.data.GreeFirmwareVersionResult;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateActivity extends TitleActivity {
	
	private TextView mLcalVersion;
	private ListView mRemoteListView;
	/**
	 * Set to true by VersionAdapter.getView when the displayed version equals the listed one; no
	 * shown code sets it back to false.
	 */
	private boolean isLastedVersion = false;
	private VersionAdapter mVersionAdapter;
	/**
	 * Filled only by GetVersionListTask, which clears it before adding, so it holds at most one
	 * entry; UpdateAsyncTask reads index 0 as the target version.
	 */
	private List<GreeFirmwareVersionResult> mVersionList = new ArrayList<GreeFirmwareVersionResult>();
	private ManageDevice mControlDevice;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_layout);
		setTitle(R.string.firmware_update);
		setBackVisible();

		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");

		findView();
		setListener();

		mVersionAdapter = new VersionAdapter();
		mRemoteListView.setAdapter(mVersionAdapter);

		// The adapter must be attached before this call, because a successful query leads to
		// GetVersionListTask refreshing it.
		queeyDomesticAcVersion();
	}

	private void findView() {
		mLcalVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteListView = (ListView) findViewById(R.id.version_listview);
	}

	private void setListener() {
		mRemoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateHint(mVersionList.get(position).getUrl());

			}
		});

	}
	
	/**
	 * The confirmation dialog's button 0 starts the update; any other button does nothing.
	 */
	private void updateHint(final String url) {
		if (isLastedVersion) {
			CommonUnit.toastShow(this, R.string.lasted_version);
		} else {
			BLAlert.showAlert(this,R.string.confim_udpate, new BLAlert.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						new UpdateAsyncTask().execute(url);
					}
				}
			});
		}
	}
	
	
	/**
	 * The query goes through GreeNewProtocolPackControlUnit.accesserDialog; failure is ignored,
	 * leaving the label and list empty.
	 */
	private void queeyDomesticAcVersion() {
		GreeNewProtocolPackControlUnit greeControlUnit = new GreeNewProtocolPackControlUnit(this);
		QueryDeviceStateParam param = new QueryDeviceStateParam();
		param.setMac(mControlDevice.getMac());
		param.getCols().add(GreeAcFieldInfo.deviceVersion);
		greeControlUnit.accesserDialog(mControlDevice, param, QueryDeviceStateResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
			// 成功接口
			@Override
			public <T> void success(T t) {
				try {
					QueryDeviceStateResult<?> tDeviceStateResult = (QueryDeviceStateResult<?>) t;
					if (tDeviceStateResult != null) {
						for(int i=0;i<tDeviceStateResult.getCols().size();i++){
							if(tDeviceStateResult.getCols().get(i).equals(GreeAcFieldInfo.deviceVersion)){
								String hid = String.valueOf(tDeviceStateResult.getDat().get(i));
								
								// For a value such as "X123+V1.4.bin", firmwareCode is "X123" and
								// the label version is "1.4", taken from after the first "V" up to
								// the last ".". A value with no "." makes substring throw, which
								// is swallowed, yet the list lookup still runs.
								if (hid.indexOf("+") != -1) {
									String firmwareCode=hid.substring(0, hid.indexOf("+"));
									 try{
										String version=hid.substring(hid.indexOf("V")+1, hid.lastIndexOf("."));
										 initView(version);
									 }catch(Exception e){
										
									 }
									 new GetVersionListTask().execute(firmwareCode);
								} else {
									// Without a "+", no firmware code can be taken, so the raw
									// value is shown and no server lookup happens.
									initView(hid);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			// 失败接口
			@Override
			public void fail() {
				// Do nothing
			}

		});
	}
	
	private void initView(String version) {
		mLcalVersion.setText(getString(R.string.format_version, version));
	}
	
	/**
	 * Looks up the latest firmware for the code passed as params[0] via the
	 * "/wifiModule/Lastversion/%1$s" path built by ApiUrls.getUrl.
	 */
	class GetVersionListTask extends AsyncTask<String, Void, GreeFirmwareVersionResult> {

		@Override
		protected GreeFirmwareVersionResult doInBackground(String... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(FirmwareUpdateActivity.this, 2);
			return jsonAccessor.execute(
					String.format(ApiUrls.getUrl("/wifiModule/Lastversion/%1$s"), params[0]),null, GreeFirmwareVersionResult.class);
		}

		@Override
		protected void onPostExecute(GreeFirmwareVersionResult result) {
			super.onPostExecute(result);

			// The result is dropped if the activity is closing, so no list or toast is touched
			// after finish.
			if (isFinishing()) {
				return;
			}
			// R 200 replaces the list with this single result; otherwise the server's message is
			// shown if present, else a generic network error.
			if (result != null && result.getR() == 200) {
				mVersionList.clear();
				mVersionList.add(result);

				mVersionAdapter.notifyDataSetChanged();
			} else if (result != null && result.getMsg() != null) {
				CommonUnit.toastShow(FirmwareUpdateActivity.this, result.getMsg());
			} else {
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
			}
		}
	}
	/**
	 * Renders mVersionList entries, reusing rows through ViewHolder; rendering a row also updates
	 * isLastedVersion.
	 */
	class VersionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mVersionList.size();
		}

		@Override
		public GreeFirmwareVersionResult getItem(int position) {
			return mVersionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.firmware_version_list_item_layout, null);
				viewHolder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
				viewHolder.version = (TextView) convertView.findViewById(R.id.version);
				viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.version.setText(getItem(position).getVer());
			
			// The divider is hidden on the last row only.
			if (position == mVersionList.size() - 1) {
				viewHolder.bottomLine.setVisibility(View.GONE);
			} else {
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}
			// The match only works when R.string.format_version renders as "v" followed by the
			// version, since the label text is compared against "v" plus getVer.
			String mNewVersion = "v" + viewHolder.version.getText().toString();
			if (mLcalVersion.getText().toString().equals(mNewVersion)) {
				isLastedVersion = true;
			}
			return convertView;
		}

		class ViewHolder {
			TextView updateTime;
			TextView version;
			View bottomLine;
		}
	}
	
	/**
	 * Sends the update for the chosen URL, then polls the device until its displayed version
	 * matches the server's; mResult and hid carry the outcome to onPostExecute.
	 */
	private class UpdateAsyncTask extends AsyncTask<String, Void, Void> {

		private int mResult;
		private String hid;
		private MyProgressDialog myProgressDialog;

		public UpdateAsyncTask() {
			myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
			myProgressDialog.setMessage(R.string.updating);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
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
						if (greeRetInfo != null && greeRetInfo.getR() == 200) {
							QueryDeviceStateParam param = new QueryDeviceStateParam();
							param.setMac(mControlDevice.getMac());
							param.getCols().add(GreeAcFieldInfo.deviceVersion);
							packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(param), mControlDevice.getPublicKey()));
							// Waits 10 s before the first poll; with 20 polls and 3 s after each,
							// the worst case is about 10 + 20 × 3 = 70 s.
							Thread.sleep(10000);
							for (int i = 0; i < 20; i++) {
								packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mControlDevice.getMac(), mControlDevice.getDeviceType(),
										packInfoParam,PackInfoResult.class);
								// A failed poll only records a code; polling continues.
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
											for(int j=0;j<queryDeviceStateResult.getCols().size();j++){
												if(queryDeviceStateResult.getCols().get(j).equals(GreeAcFieldInfo.deviceVersion)){
													hid=String.valueOf(queryDeviceStateResult.getDat().get(j));
													// The version string is parsed as in
													// queeyDomesticAcVersion and written to the label,
													// and that label is what gets compared.
													if (hid.indexOf("+") != -1) {
														String firmwareCode=hid.substring(0, hid.indexOf("+"));
														 try{
															String version=hid.substring(hid.indexOf("V")+1, hid.lastIndexOf("."));
															 initView(version);
														 }catch(Exception e){
															
														 }
														
														// The target is "v" plus the server version from
														// mVersionList index 0; success needs the label to
														// equal it exactly.
														String s="v"+mVersionList.get(0).getVer();
														LogUnit.e("/......查询中..String...", s+"......"+mLcalVersion.getText());
														if(s.equals(mLcalVersion.getText())){
															mResult = 200;
															// the device reports the new version, stop polling
															return null;
														}
													}
												}
											}												
										}else {
											mResult =-1;
										}
									}else{
										mResult = packInfoResult.getR();
									}
								}
								// Runs after every poll that has not returned, including ones that
								// found the version but no match.
								Thread.sleep(3000);
							}
							// Ends without resetting mResult, so after 20 polls it holds the last
							// poll's code, or 0 if every poll was valid but never matched; both
							// show update_fail.
							return null;
						} else {
							mResult = -1;
						}
					} else {
						mResult = packInfoResult.getR();
					}
				}
			} catch (Exception e) {
				mResult = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissing the dialog is skipped once the activity is destroyed.
			if (!isDestroyed()) {
				myProgressDialog.dismiss();
			}
			if (mResult == 200) {
				// The version is parsed and compared again here, so the toast reflects the label
				// as onPostExecute finds it.
				if (hid.indexOf("+") != -1) {
					String firmwareCode=hid.substring(0, hid.indexOf("+"));
					 try{
						String version=hid.substring(hid.indexOf("V")+1, hid.lastIndexOf("."));
						 initView(version);
					 }catch(Exception e){
						
					 }
					
					String s="v"+mVersionList.get(0).getVer();
					LogUnit.e("/........String...", s+"......"+mLcalVersion.getText());
						if(s.equals(mLcalVersion.getText())){
						CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_success);
					}else{
						CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
					}
				} else {
					// A version without "+" cannot be compared with the server version and is
					// reported as a failure.
					initView(hid);
					CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
				}
				
			} else if (mResult == -1) {
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
			} else {
				// Unlike the forced-update screen, a device R code here is not passed to
				// GreeErrCode; it shows the same failure toast as -1.
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_fail);
			}
		}

	}
	
}
