/*
 * Fetches the current state of a device over the network and hands the updated device object back
 * to the caller. Each public login method creates one AsyncTask and runs it on this instance's
 * cached thread pool. The task first shows a progress dialog on the UI thread. On a worker thread
 * it builds a QueryDeviceStateParam with a MAC and a list of column names, serializes it to JSON,
 * encrypts it with a device public key, wraps it in a PackInfoParam and sends it through
 * GreeApplaction.mGreeNetWorkUint. Back on the UI thread it decrypts and parses the reply and, on
 * status 200, merges the values into the device's info object before calling
 * LoginCallBack.success; every other outcome ends in a toast and no callback.
 */
package com.zennora.smarthome.udp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.DataPassthroughtUnit;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.data.GreeEairFieldInfo;
import com.zennora.smarthome.data.GreeEairInfo;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.view.MyProgressDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instance-bound: the task classes below are inner classes, so each one reads mContext from the
 * LoginUnit that created it.
 */
public class LoginUnit {
	/**
	 * Every task uses this to create its progress dialog and to show toasts, in onPreExecute and
	 * onPostExecute, which AsyncTask runs on the UI thread.
	 */
	private Context mContext;
	/**
	 * A pool created per LoginUnit in the constructor. It creates threads on demand and reuses
	 * idle ones, so several login calls from the same instance can have their network requests in
	 * flight at the same time.
	 */
	private ExecutorService FULL_TASK_EXECUTOR;
	public DataPassthroughtUnit mDataPassthroughtUnit;
	public static final int REPEAT_COUNT = 2;
	public static final int LOCAL_TIME_OUT = 2;
	public static final int REMOTE_TIME_OUT = 3;
	private DatabaseHelper mDatabaseHelper;

	/**
	 * Stores the context and database helper and creates the task pool and the pass-through unit;
	 * no network work starts until a login method is called.
	 */
	public LoginUnit(Context context, DatabaseHelper mDatabaseHelper) {
		this.mContext = context;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
		mDataPassthroughtUnit = new DataPassthroughtUnit();
		this.mDatabaseHelper = mDatabaseHelper;
	}

	/**
	 * Queries a sub-device through its main device, using the column list in GreeAcLoginTask, and
	 * reports to loginCallBack only when the reply carries status 200.
	 */
	public void loginGreeAc(SubDevice device, LoginCallBack loginCallBack) {
		GreeAcLoginTask loginTask = new GreeAcLoginTask(loginCallBack);
		// executeOnExecutor exists only from API level 11. Newer releases run the task on
		// FULL_TASK_EXECUTOR, and older ones fall back to execute(), which uses AsyncTask's own
		// default executor.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}
	/**
	 * Runs QueryGreeHomeUseCJInfoTask. The ManageDevice is addressed directly with its own MAC,
	 * cid and public key, not through a main device.
	 */
	public void loginDomesticGreeCJ(ManageDevice device, LoginCallBack loginCallBack) {
		QueryGreeHomeUseCJInfoTask loginTask = new QueryGreeHomeUseCJInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}
	/**
	 * Runs QueryGreeHomeUseRVInfoTask for a directly addressed ManageDevice. As in the other
	 * launchers, the task is created fresh on each call because an AsyncTask instance can be
	 * executed only once.
	 */
	public void loginDomesticGreeRV(ManageDevice device, LoginCallBack loginCallBack) {
		QueryGreeHomeUseRVInfoTask loginTask = new QueryGreeHomeUseRVInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}


	/**
	 * This SubDevice overload runs GreeAcLoginTask, so it sends the same column list and stores
	 * the reply the same way as loginGreeAc.
	 */
	public void loginGreeEair(SubDevice device, LoginCallBack loginCallBack) {
		GreeAcLoginTask loginTask = new GreeAcLoginTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}
	/**
	 * This ManageDevice overload runs QueryGreeEairInfoTask. That task asks for the
	 * GreeEairFieldInfo columns and stores the reply as a GreeEairInfo on the device.
	 */
	public void loginGreeEair(ManageDevice device, LoginCallBack loginCallBack) {
		QueryGreeEairInfoTask loginTask = new QueryGreeEairInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}
	/**
	 * The ManageDevice overload runs QueryGreeHomeUseAcInfoTask, which addresses the device
	 * itself.
	 */
	public void loginDomesticGreeAc(ManageDevice device,LoginCallBack loginCallBack) {
		QueryGreeHomeUseAcInfoTask loginTask = new QueryGreeHomeUseAcInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}

	/**
	 * The SubDevice overload runs GreeHomeUseAcInfoTask. That task puts the sub MAC in the query
	 * and sends it through the sub-device's main device.
	 */
	public void loginDomesticGreeAc(SubDevice device,LoginCallBack loginCallBack) {
		GreeHomeUseAcInfoTask loginTask = new GreeHomeUseAcInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}

	/**
	 * Runs QueryGreeHomeUseAftInfoTask, which asks for the home-use AC columns plus UDFanPort,
	 * PM2P5 and TemSen.
	 */
	public void loginDomesticGreeAft(ManageDevice device,LoginCallBack loginCallBack) {
		QueryGreeHomeUseAftInfoTask loginTask = new QueryGreeHomeUseAftInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}

	/**
	 * Runs QueryGreeUzunAcInfoTask, which asks for the longest column list of all the tasks.
	 */
	public void loginUzunGreeAc(ManageDevice device,LoginCallBack loginCallBack) {
		QueryGreeUzunAcInfoTask loginTask = new QueryGreeUzunAcInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}

	/**
	 * Runs QueryGreeHotWaterInfoTask, whose columns are the W-prefixed fields of GreeAcFieldInfo.
	 */
	public void loginGreeHotWater(ManageDevice device,LoginCallBack loginCallBack) {
		QueryGreeHotWaterInfoTask loginTask = new QueryGreeHotWaterInfoTask(loginCallBack);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loginTask.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			loginTask.execute(device);
		}
	}

	/**
	 * Called at most once per task, on the UI thread, and only after a status-200 reply has been
	 * merged. The argument is the same SubDevice or ManageDevice that was passed to the login
	 * method, typed as Object, so the receiver must cast it back.
	 */
	public interface LoginCallBack {
		public void success(Object device);
	}
	/**
	 * Runs a state query for a SubDevice. The query body names the sub-device's own MAC, while
	 * encryption, the target cid, the device type and the transport MAC all come from the
	 * sub-device or its main device.
	 */
	class GreeAcLoginTask extends AsyncTask<SubDevice, Void, PackInfoResult> {
		/**
		 * Created and shown in onPreExecute and dismissed first thing in onPostExecute, before any
		 * result check, so every path that reaches onPostExecute closes it.
		 */
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask runs these in that order, so
		 * the value is always present when the reply is handled.
		 */
		private SubDevice device;

		public GreeAcLoginTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
			// visible for the whole network call.
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(SubDevice... params) {
			// Only the first argument is used. The launchers always pass exactly one device;
			// executing with no argument would throw here.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// The sub MAC selects which unit behind the main device is reported. The main device's
			// public key, cid and type are used below to reach it.
			queryStateParam.setMac(device.getSubMac());
			// The column names tell the device which fields to return. The reply's own cols and
			// dat lists, not this order, are what the parser receives.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatSvStTemMax);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumiSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.GetEr);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			// The request is logged as plain JSON before encryption, and only when
			// GreeApplaction.DEBUG is set.
			if (GreeApplaction.DEBUG) {
				Log.i("", JSON.toJSONString(queryStateParam));
			}
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getMainDevice().getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			// tcid names the main device as target, while uid and cid identify the logged-in user
			// from GreeApplaction.mUserInfoUnit.
			packInfoParam.setTcid(device.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			// sendData runs on this worker thread and its return value may be null. That null is
			// passed on unchanged and reported in onPostExecute.
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getMainDevice().getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			// The dialog is closed before any check, so the early returns below do not have to
			// close it themselves.
			myProgressDialog.dismiss();
			try {
				// A missing reply, or one with an empty pack, ends with the network-error toast
				// and no callback.
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getMainDevice().getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				if (GreeApplaction.DEBUG) {
					Log.i("", data + "");
				}
				// A null result from Decrypt is treated like a missing reply, not passed to the
				// JSON parser.
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// The reply is parsed into the raw QueryDeviceStateResult type. Its cols and dat
				// are handed on as they are.
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// 200 is the only status treated as success. Any other r is passed to
				// GreeErrCode.showErrMessage, and the callback is not called.
				if (stateResult.getR() == 200) {
					// parseDataToAcInfo receives the device's existing info object, or a new one
					// when the device has none yet. Whatever it returns is what gets stored.
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					// lockInfo is set before the info is stored and before the callback runs, so
					// the callback already sees it as true.
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Same request and reply flow as GreeAcLoginTask, through the sub-device's main device. The
	 * column set differs: it adds TemUn, TemRec, Lig and StHt and leaves out the Quiet,
	 * save-temperature and GetEr fields. Debug output goes through LogUnit, not android.util.Log.
	 */
	class GreeHomeUseAcInfoTask extends AsyncTask<SubDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private SubDevice device;

		public GreeHomeUseAcInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(SubDevice... params) {
			// The single device argument from the launcher is kept in the field so that
			// onPostExecute can decrypt with its main device's key and store the result on it.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// The sub MAC goes inside the encrypted query, while sendData below is addressed with
			// device.getMac() and the main device's type.
			queryStateParam.setMac(device.getSubMac());

			// Both TemUn and TemRec are requested here in addition to SetTem, and MasSub and
			// MasIDUMod are kept as in GreeAcLoginTask.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			// The plaintext request is logged only when GreeApplaction.DEBUG is on.
			if (GreeApplaction.DEBUG) {
				LogUnit.i("", JSON.toJSONString(queryStateParam));
			}
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getMainDevice().getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getMainDevice().getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getMainDevice().getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				if (GreeApplaction.DEBUG) {
					LogUnit.i("", data + "");
				}
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// On status 200 the reply is merged into GreeDomesticDoAcInfo, the same info type
				// used by GreeAcLoginTask.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					// lockInfo is set to true on every successful reply of this task, before
					// setGreeAcInfo.
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Sends exactly the same column list as GreeAcLoginTask and handles the reply identically,
	 * storing a GreeDomesticDoAcInfo on the SubDevice.
	 */
	class GreeAirLoginTask extends AsyncTask<SubDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private SubDevice device;

		public GreeAirLoginTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(SubDevice... params) {
			// As in the other SubDevice tasks, the stored device supplies both the sub MAC for the
			// query and the main device used for transport.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getSubMac());
			// The field list matches GreeAcLoginTask entry for entry, including the three
			// save-temperature limits and GetEr.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatSvStTemMax);
			queryStateParam.getCols().add(GreeAcFieldInfo.HumiSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolSvStTemMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.GetEr);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasSub);
			queryStateParam.getCols().add(GreeAcFieldInfo.MasIDUMod);
			if (GreeApplaction.DEBUG) {
				LogUnit.i("", JSON.toJSONString(queryStateParam));
			}
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getMainDevice().getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getMainDevice().getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getMainDevice().getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				if (GreeApplaction.DEBUG) {
					Log.i("", data + "");
				}
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// Only status 200 updates the device and calls back; other codes go to
				// GreeErrCode.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a ManageDevice directly, using its own MAC, public key, cid and type, and asks for
	 * the GreeEairFieldInfo columns rather than GreeAcFieldInfo.
	 */
	class QueryGreeEairInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeEairInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			// Unlike the SubDevice tasks there is no main device: every addressing value comes
			// from this ManageDevice.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
			// These column names come from GreeEairFieldInfo, so the reply must be parsed with
			// GreeEairFieldInfo.parseDataToInfo, not the AC parser.
			queryStateParam.getCols().add(GreeEairFieldInfo.mode);
			queryStateParam.getCols().add(GreeEairFieldInfo.wspd);
			queryStateParam.getCols().add(GreeEairFieldInfo.light);
			queryStateParam.getCols().add(GreeEairFieldInfo.fltrst);
			queryStateParam.getCols().add(GreeEairFieldInfo.wipm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.wopm25);
			queryStateParam.getCols().add(GreeEairFieldInfo.estate);
			// No debug log of the request is written in this task.
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				// The key choice is the same as in the other tasks, except that the key is the
				// ManageDevice's own.
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// On success the values go into a GreeEairInfo, the existing one or a new one.
				// lockInfo is not touched in this task.
				if (stateResult.getR() == 200) {
					GreeEairInfo mInfo = device.getGreeEairInfo() == null ? new GreeEairInfo()
							: device.getGreeEairInfo();
					mInfo = GreeEairFieldInfo.parseDataToInfo(stateResult.getCols(),
							stateResult.getDat(), mInfo);
					device.setGreeEairInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a directly addressed ManageDevice for the home-use AC columns, including
	 * HeatCoolType, both swing fields, Quiet, Tur and StHt, and merges the reply into its
	 * GreeDomesticDoAcInfo.
	 */
	class QueryGreeHomeUseAcInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeHomeUseAcInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			// The device is kept for onPostExecute, which needs its public key to decrypt and its
			// info object to update.
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());
            // HeatCoolType is requested alongside Mod; the same pair appears in
            // QueryGreeUzunAcInfoTask.
            queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
            queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfo.Air);
            queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfo.Health);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
            queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
            queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			// Encryption uses the ManageDevice's own public key, and tcid below is its own cid.
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// Status 200 merges into the existing or new GreeDomesticDoAcInfo, sets lockInfo
				// and then calls back.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Same flow as QueryGreeHomeUseAcInfoTask, with three extra columns: UDFanPort, PM2P5 and
	 * TemSen.
	 */
	class QueryGreeHomeUseAftInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeHomeUseAftInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());

			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			// The three extra fields are appended after StHt; all are parsed by the same
			// GreeAcFieldInfo.parseDataToAcInfo call.
			queryStateParam.getCols().add(GreeAcFieldInfo.UDFanPort);
			queryStateParam.getCols().add(GreeAcFieldInfo.PM2P5);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemSen);
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				// String concatenation turns a null result into the text "null", so this log line
				// cannot throw before the null check below.
				Log.i("",result+"");
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// A status-200 reply updates the device's AC info and sets lockInfo before
				// loginCallBack.success runs.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a directly addressed ManageDevice for a column set that includes SwhSw and Dfltr but
	 * no swing, Quiet or Tur fields.
	 */
	class QueryGreeHomeUseCJInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeHomeUseCJInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());

			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			// SwhSw and Dfltr are the fields that set this task apart from
			// QueryGreeHomeUseAcInfoTask.
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSw);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Dfltr);
			// The request is serialized once into str and then encrypted; the other tasks do both
			// steps in one expression, with the same result.
			String str = JSON.toJSONString(queryStateParam);
			String pack = DecryptUnit.Encrypt(
					str, device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// Only status 200 stores the merged info and calls back; other codes are shown
				// through GreeErrCode.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a directly addressed ManageDevice for the home-use columns plus both swing fields,
	 * Dfltr and Led, then merges the reply into its GreeDomesticDoAcInfo.
	 */
	class QueryGreeHomeUseRVInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeHomeUseRVInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());

			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Dfltr);
			// Led is requested only by this task, in addition to Lig.
			queryStateParam.getCols().add(GreeAcFieldInfo.Led);
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				// The decrypted text goes through LogUnit here, not android.util.Log.
				LogUnit.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// On status 200 the device gets the merged info with lockInfo set, and the
				// callback follows.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a directly addressed ManageDevice for the W-prefixed columns of GreeAcFieldInfo and
	 * merges them into the same GreeDomesticDoAcInfo type the AC tasks use.
	 */
	class QueryGreeHotWaterInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeHotWaterInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());

			// Pow is shared with the AC tasks; every other column here is W-prefixed and requested
			// by no other task.
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wmod);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsetTmp);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpH);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpM);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpL);
			queryStateParam.getCols().add(GreeAcFieldInfo.WstpH);
			queryStateParam.getCols().add(GreeAcFieldInfo.WstpSv);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOn);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOnMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOff);
			queryStateParam.getCols().add(GreeAcFieldInfo.WschOffMin);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wtmr1);
			queryStateParam.getCols().add(GreeAcFieldInfo.WsenNub);
			queryStateParam.getCols().add(GreeAcFieldInfo.Werr);
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				// The key rule matches the other ManageDevice tasks.
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// On status 200 the merged info is stored and the callback runs. lockInfo is not
				// set in this task.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	/**
	 * Queries a directly addressed ManageDevice for the largest column set here. It extends the
	 * home-use AC list with Add0_5 and with noise, Purify, Wet, SaveGuid and SlpMod fields.
	 */
	class QueryGreeUzunAcInfoTask extends AsyncTask<ManageDevice, Void, PackInfoResult> {
		private MyProgressDialog myProgressDialog;
		private LoginCallBack loginCallBack;
		private ManageDevice device;

		public QueryGreeUzunAcInfoTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(ManageDevice... params) {
			device = params[0];
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(device.getMac());

			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			// Add0_5 is placed right after SetTem. Position does not matter for parsing, since the
			// parser receives the reply's own column list.
			queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			// NoiseSet, CoolNoise and HeatNoise, and the four fields after them, are requested
			// only by this task.
			queryStateParam.getCols().add(GreeAcFieldInfo.NoiseSet);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.Purify);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wet);
			queryStateParam.getCols().add(GreeAcFieldInfo.SaveGuid);
			queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
			String pack = DecryptUnit.Encrypt(
					JSON.toJSONString(queryStateParam),
					device.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(device.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(
					device.getMac(), device.getDeviceType(),
					packInfoParam, PackInfoResult.class);
			return result;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			try {
				if (result == null || TextUtils.isEmpty(result.getPack())) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				String data = "";
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), device
							.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "");
				}
				Log.i("", data + "");
				if (data == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				QueryDeviceStateResult<?> stateResult = JSON.parseObject(data,
						QueryDeviceStateResult.class);
				if (stateResult == null) {
					CommonUnit.toastShow(mContext, R.string.err_network);
					return;
				}
				// Status 200 merges the reply into the device's GreeDomesticDoAcInfo, sets
				// lockInfo and then calls loginCallBack.success with this ManageDevice.
				if (stateResult.getR() == 200) {
					GreeDomesticDoAcInfo mInfo = device.getGreeAcInfo() ==null?new GreeDomesticDoAcInfo():device.getGreeAcInfo();
					mInfo = GreeAcFieldInfo
							.parseDataToAcInfo(stateResult.getCols(),
									stateResult.getDat(), mInfo);
					device.lockInfo = true;
					device.setGreeAcInfo(mInfo);
					loginCallBack.success(device);
				} else {
					GreeErrCode.showErrMessage(mContext, stateResult.getR());
				}
			} catch (Exception e) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
}
