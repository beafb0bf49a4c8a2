package com.zennora.smarthome.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.net.lib.GreenNetWorkUint;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.net.lib.unit.UserInfoUnit;
import com.zennora.smarthome.R;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.MyProgressDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sends one request (a control or a state query) to a device in the usual pack envelope and
 * reports the decrypted reply to a ControlLister on the UI thread. For a sub device the main
 * device is passed: its key encrypts the request and its mac routes it.
 */
public class GreeNewProtocolPackControlUnit {

	/** Key of replies whose "i" is not 0. */
	private static final String PACK_KEY = "a3K8Bx%2r8Y7#xDh";

	/** One thread for all units, so the commands reach the devices in the order they were given. */
	private static final Executor CONTROL_EXECUTOR = Executors.newSingleThreadExecutor();

	private Context mContext;

	/** True while a request of this unit is under way. */
	public volatile boolean mInControl = false;

	private int mRunningCount = 0;

	public GreeNewProtocolPackControlUnit(Context context) {
		mContext = context;
	}

	public interface ControlLister {
		/**
		 * @param result the reply parsed into the given result type, or the decrypted reply JSON
		 *            (a String) when the type was null
		 */
		<T> void success(T result);

		void fail();
	}

	/** Sends with a progress dialog shown until the reply (or its absence) is known. */
	public void accesserDialog(ManageDevice device, Object param, Class<?> resultType, ControlLister lister) {
		MyProgressDialog dialog = MyProgressDialog.createDialog(mContext);
		dialog.setMessage(R.string.submitting);
		new ControlTask(device, param, resultType, lister, dialog).executeOnExecutor(CONTROL_EXECUTOR);
	}

	public void accesser(ManageDevice device, Object param, Class<?> resultType, ControlLister lister) {
		new ControlTask(device, param, resultType, lister, null).executeOnExecutor(CONTROL_EXECUTOR);
	}

	private class ControlTask extends AsyncTask<Void, Void, Object> {
		private ManageDevice mDevice;
		private Object mParam;
		private Class<?> mResultType;
		private ControlLister mLister;
		private MyProgressDialog mDialog;
		private GreenNetWorkUint mNetWorkUint;
		private UserInfoUnit mUserInfoUnit;
		/** Code of a reply that came back with an "r" other than 200, else 0. */
		private int mErrCode = 0;

		public ControlTask(ManageDevice device, Object param, Class<?> resultType, ControlLister lister,
				MyProgressDialog dialog) {
			mDevice = device;
			mParam = param;
			mResultType = resultType;
			mLister = lister;
			mDialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			// Taken here, on the UI thread: a network unit made on first use binds to this Looper.
			mNetWorkUint = GreenNetWorkUint.getInstance(mContext);
			mUserInfoUnit = UserInfoUnit.getInstance(mContext);
			mRunningCount++;
			mInControl = true;
			if (mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setCid(mUserInfoUnit.getUserCid());
				packInfoParam.setI(0);
				packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(mParam), mDevice.getPublicKey()));
				packInfoParam.setTcid(mDevice.getCid());
				packInfoParam.setUid(mUserInfoUnit.getUserId());
				PackInfoResult result = mNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
						packInfoParam, PackInfoResult.class);
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					return null;
				}
				String data;
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), PACK_KEY);
				}
				if (data == null) {
					return null;
				}
				JSONObject reply = JSON.parseObject(data);
				if (reply == null) {
					return null;
				}
				if (reply.containsKey("r") && reply.getIntValue("r") != 200) {
					mErrCode = reply.getIntValue("r");
					return null;
				}
				if (mResultType != null) {
					return JSON.parseObject(data, mResultType);
				}
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			mRunningCount--;
			mInControl = mRunningCount > 0;
			if (mDialog != null) {
				mDialog.dismiss();
			}
			if (result == null) {
				if (mErrCode != 0) {
					GreeErrCode.showErrMessage(mContext, mErrCode);
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				mLister.fail();
			} else {
				mLister.success(result);
			}
		}
	}

}
