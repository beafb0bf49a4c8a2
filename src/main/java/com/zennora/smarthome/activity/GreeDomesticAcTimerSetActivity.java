package com.zennora.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeQueryTimerParm;
import com.zennora.smarthome.net.data.GreeQueryTimerResult;
import com.zennora.smarthome.net.data.GreeSetTimerInfoParam;
import com.zennora.smarthome.net.data.GreeTimerCommadInfo;
import com.zennora.smarthome.net.data.GreeTimerResult;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Adds or edits one timer of a device: time, weekdays, name and a power on/off command. The timer
 * to edit comes as INTENT_ACTION (absent = new timer), the device's timers as INTENT_LIST. The
 * device is the ManageDevice in GreeApplaction.mControlDevice; the subclasses GreeAcTimerSet,
 * GreeAirTimerSet and GreeAllDeviceTimerSet only change how the device is found (initDevice),
 * GreeAirTimerSet also the power field (getPowerField).
 * The timer is sent the way the list screens send theirs; on success the screen closes and the
 * list queries again in onResume.
 */
public class GreeDomesticAcTimerSetActivity extends TitleActivity {

	/** Highest timer id a list accepts (TimerListTool.validateTimer); also the list's cap of 10. */
	private static final int MAX_TIMER_ID = 10;

	/** Timer switch ids in the order of the timer's week array (0 = Sunday, as in week_array). */
	private static final int[] WEEK_IDS = {R.id.timer_week_0, R.id.timer_week_1, R.id.timer_week_2,
			R.id.timer_week_3, R.id.timer_week_4, R.id.timer_week_5, R.id.timer_week_6};

	/** Device that receives the request: its key, cid, mac and type address the pack. */
	private ManageDevice mDevice;
	/** Mac put in a new timer's command: the device's mac, or the sub mac for a SubDevice. */
	private String mCmdMac;
	/** Timer being edited; null for a new timer. */
	private GreeDomestiTimerInfo mTimerInfo;
	/** All timers of the device, for a free id; null when the caller passed none (then queried). */
	private ArrayList<GreeDomestiTimerInfo> mTimerList;

	protected LinearLayout mDeviceLayout;
	private TextView mDeviceNameView;
	private EditText mNameView;
	private WheelView mHourView;
	private WheelView mMinView;
	private RadioButton mPowerOnButton;
	private RadioButton mPowerOffButton;
	private CompoundButton[] mWeekButtons = new CompoundButton[WEEK_IDS.length];

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_timer_set_layout);
		setTitle(R.string.room_reservation);
		setBackVisible();

		mTimerInfo = (GreeDomestiTimerInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		mTimerList = (ArrayList<GreeDomestiTimerInfo>) getIntent().getSerializableExtra("INTENT_LIST");
		findView();
		initView();
		initDevice();
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mDevice == null) {
					CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.select_device);
				} else {
					new SetTimerTask().execute(buildTimerParam());
				}
			}
		});
	}

	/**
	 * Takes the device from GreeApplaction.mControlDevice. Subclasses override this for another
	 * device class or another source, and call setDevice.
	 */
	protected void initDevice() {
		ManageDevice device = (ManageDevice) GreeApplaction.mControlDevice;
		setDevice(device, device.getMac(), device.getDeviceName());
	}

	/** The field that switches the device, which a timer's command sets to 1 or 0. */
	protected String getPowerField() {
		return GreeAcFieldInfo.Pow;
	}

	protected void setDevice(ManageDevice device, String cmdMac, String deviceName) {
		mDevice = device;
		mCmdMac = cmdMac;
		mDeviceNameView.setText(deviceName);
	}

	private void findView() {
		mDeviceLayout = (LinearLayout) findViewById(R.id.timer_device_layout);
		mDeviceNameView = (TextView) findViewById(R.id.timer_device_name);
		mNameView = (EditText) findViewById(R.id.timer_name);
		mHourView = (WheelView) findViewById(R.id.timer_hour);
		mMinView = (WheelView) findViewById(R.id.timer_min);
		mPowerOnButton = (RadioButton) findViewById(R.id.timer_power_on);
		mPowerOffButton = (RadioButton) findViewById(R.id.timer_power_off);
		for (int i = 0; i < WEEK_IDS.length; i++) {
			mWeekButtons[i] = (CompoundButton) findViewById(WEEK_IDS[i]);
		}
	}

	/**
	 * Shows the edited timer, or for a new timer the current time, power on and no weekday (runs
	 * once).
	 */
	private void initView() {
		// Both ranges start at 0, so a wheel index equals its value.
		mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourView.setCyclic(true);
		mMinView.setCyclic(true);
		mHourView.setLabel(getString(R.string.alert_hour));
		mMinView.setLabel(getString(R.string.alert_min));
		mHourView.setVisibleItems(5);
		mMinView.setVisibleItems(5);

		if (mTimerInfo == null) {
			Calendar now = Calendar.getInstance();
			mHourView.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
			mMinView.setCurrentItem(now.get(Calendar.MINUTE));
			return;
		}
		mHourView.setCurrentItem(mTimerInfo.getHr());
		mMinView.setCurrentItem(mTimerInfo.getMin());
		try {
			mNameView.setText(new String(CommonUnit.parseStringToByte(mTimerInfo.getName()), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The lists read the first value of the first command the same way: 1 is on.
		if (Integer.parseInt(String.valueOf(mTimerInfo.getCmd().get(0).getP().get(0))) == 1) {
			mPowerOnButton.setChecked(true);
		} else {
			mPowerOffButton.setChecked(true);
		}
		int[] week = mTimerInfo.getWeek();
		for (int i = 0; i < week.length && i < mWeekButtons.length; i++) {
			mWeekButtons[i].setChecked(week[i] == 1);
		}
	}

	/**
	 * The request for the shown values. An edited timer keeps its id, seconds, enable flag and the
	 * macs of its first command; a new timer is enabled (0) and gets its id in SetTimerTask.
	 */
	private GreeSetTimerInfoParam buildTimerParam() {
		GreeSetTimerInfoParam param = new GreeSetTimerInfoParam();
		param.setHr(mHourView.getCurrentItem());
		param.setMin(mMinView.getCurrentItem());

		GreeTimerCommadInfo<Integer> cmd = new GreeTimerCommadInfo<Integer>();
		if (mTimerInfo != null) {
			param.setId(mTimerInfo.getId());
			param.setSec(mTimerInfo.getSec());
			param.setEnable(mTimerInfo.getEnable());
			cmd.getMac().addAll(mTimerInfo.getCmd().get(0).getMac());
		} else {
			cmd.getMac().add(mCmdMac);
		}
		cmd.getOpt().add(getPowerField());
		cmd.getP().add(mPowerOnButton.isChecked() ? 1 : 0);
		List<GreeTimerCommadInfo<?>> cmdList = new ArrayList<GreeTimerCommadInfo<?>>();
		cmdList.add(cmd);
		param.setCmd(cmdList);

		int[] week = new int[mWeekButtons.length];
		for (int i = 0; i < week.length; i++) {
			week[i] = mWeekButtons[i].isChecked() ? 1 : 0;
		}
		param.setWeek(week);
		param.setName(toHex(mNameView.getText().toString()));
		// Zone offset now in whole hours, as the list screens send it.
		param.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 60 * 60));
		param.setT("updateT");
		return param;
	}

	/**
	 * The name as the hex text of its UTF-8 bytes, the form CommonUnit.parseStringToByte reads
	 * back: "天" gives "e5a4a9".
	 */
	private static String toHex(String text) {
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : text.getBytes("utf-8")) {
				hex.append(String.format("%02x", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hex.toString();
	}

	/**
	 * The lowest id from 1 to MAX_TIMER_ID that no timer in the list holds, or -1 when all are
	 * taken.
	 */
	private static int getFreeId(List<GreeDomestiTimerInfo> timers) {
		for (int id = 1; id <= MAX_TIMER_ID; id++) {
			boolean used = false;
			for (GreeDomestiTimerInfo timer : timers) {
				if (timer.getId() == id) {
					used = true;
					break;
				}
			}
			if (!used) {
				return id;
			}
		}
		return -1;
	}

	/**
	 * Encrypts the request with the device key, sends it, and returns the decrypted reply; null
	 * when no reply (or an empty pack) came back.
	 */
	private String sendToDevice(Object param) {
		PackInfoParam packInfoParam = new PackInfoParam();
		packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(param), mDevice.getPublicKey()));
		packInfoParam.setI(0);
		packInfoParam.setTcid(mDevice.getCid());
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
		PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(),
				mDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
		if (result == null || TextUtils.isEmpty(result.getPack())) {
			return null;
		}
		if (result.getI() == 0) {
			return DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
		}
		return DecryptUnit.Decrypt(result.getPack(), "GENERIC_KEY_PLACEHOLDER");
	}

	/**
	 * Queries the device's timers one per request, as GreeAllDeviceTimerListActivity does (type
	 * 20001 is read up to index 9 whatever its total says). Null when the first request gets no
	 * reply; a later page without reply is skipped.
	 */
	private List<GreeDomestiTimerInfo> queryTimerList() {
		List<GreeDomestiTimerInfo> timers = new ArrayList<GreeDomestiTimerInfo>();
		GreeQueryTimerParm queryParm = new GreeQueryTimerParm();
		queryParm.setCount(1);
		int max = 1;
		for (int index = 0; index < max; index++) {
			queryParm.setIndex(index);
			GreeQueryTimerResult result = JSON.parseObject(sendToDevice(queryParm), GreeQueryTimerResult.class);
			if (result == null) {
				if (index == 0) {
					return null;
				}
				continue;
			}
			if (index == 0) {
				max = mDevice.getDeviceType() == DeviceType.GREE_CUSTOM_AC ? MAX_TIMER_ID : result.getTotal();
			}
			if (result.getList() != null) {
				timers.addAll(result.getList());
			}
		}
		return timers;
	}

	/**
	 * Sends the timer. A new timer first gets the lowest free id of the device's timers (from
	 * INTENT_LIST, or queried when the caller passed none). Returns the decrypted reply.
	 */
	private class SetTimerTask extends AsyncTask<GreeSetTimerInfoParam, Void, String> {
		private MyProgressDialog myProgressDialog;
		private boolean mNoFreeId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeDomesticAcTimerSetActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected String doInBackground(GreeSetTimerInfoParam... params) {
			GreeSetTimerInfoParam param = params[0];
			if (mTimerInfo == null) {
				List<GreeDomestiTimerInfo> timers = mTimerList != null ? mTimerList : queryTimerList();
				if (timers == null) {
					return null;
				}
				int id = getFreeId(timers);
				if (id == -1) {
					mNoFreeId = true;
					return null;
				}
				param.setId(id);
			}
			Log.i("set time json", JSON.toJSONString(param));
			return sendToDevice(param);
		}

		@Override
		protected void onPostExecute(String resultJson) {
			super.onPostExecute(resultJson);
			myProgressDialog.dismiss();
			if (mNoFreeId) {
				CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.max_ten_timer);
			} else if (resultJson == null) {
				CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_network);
			} else {
				Log.i("Json", resultJson);
				GreeTimerResult greeTimerResult = JSON.parseObject(resultJson, GreeTimerResult.class);
				if (greeTimerResult == null) {
					CommonUnit.toastShow(GreeDomesticAcTimerSetActivity.this, R.string.err_system);
				} else if (greeTimerResult.getR() == 200) {
					back();
				} else {
					GreeErrCode.showErrMessage(GreeDomesticAcTimerSetActivity.this, greeTimerResult.getR());
				}
			}
		}
	}
}
