/*
 * Lists every timer held by the hosting GreeAllDeviceTimerListActivity and lets the user open,
 * toggle or delete them. A tap opens the timer set activity for that timer. A long tap asks for
 * confirmation and then runs a DeleteTimerTask. The row's switch runs an EditTimerEnableTask. Both
 * tasks find the owning ManageDevice in GreeApplaction.allDeviceList by mac, encrypt a JSON
 * request with that device's public key, send it through GreeApplaction.mGreeNetWorkUint, and
 * decrypt the reply into a GreeTimerResult. Only a reply code of 200 changes the shared timer data
 * and refreshes the adapter; other outcomes show a toast or error message.
 */
package com.zennora.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.GreeAllDeviceTimerListActivity;
import com.zennora.smarthome.activity.GreeAllDeviceTimerSetActivity;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.GreeErrCode;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.net.data.GreeDeleteTimerParam;
import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeSetTimerInfoParam;
import com.zennora.smarthome.net.data.GreeTimerResult;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.List;

public class GreeAllTimerFragment extends BaseFragment {

	private GreeAllDeviceTimerListActivity mActivity;

	private ListView mTimerListView;

	private TimerAdapter mTimerAdapter;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gree_ac_timer_list_layout, container,
		        false);
		// The cast means this fragment can only be hosted by GreeAllDeviceTimerListActivity, whose
		// timer list and DAOs it reads directly.
		mActivity = (GreeAllDeviceTimerListActivity) getActivity();
		findView(view);
		setListener();
		// The adapter wraps the activity's own list rather than a copy, so removals made by
		// DeleteTimerTask show up after notifyDataSetChanged.
		mTimerAdapter = new TimerAdapter(mActivity, mActivity.mAllTimerList);
		mTimerListView.setAdapter(mTimerAdapter);
		return view;
	}

	private void findView(View view) {
		mTimerListView = (ListView) view.findViewById(R.id.timer_listview);
	}

	private void setListener() {
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id) {
				Intent intent = new Intent();
				intent
				        .setClass(getActivity(),
				                GreeAllDeviceTimerSetActivity.class);
				// The timer object itself goes in as an extra, which compiles only because
				// GreeDomestiTimerInfo is Serializable or Parcelable.
				intent.putExtra("INTENT_ACTION",
				        mActivity.mAllTimerList.get(position));
				intent.putExtra("INTENT_MAC",
				        mActivity.mAllTimerList.get(position).getMac());
				startActivity(intent);
			}
		});
		mTimerListView
		        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			        @Override
			        public boolean onItemLongClick(AdapterView<?> parent, View view,
			                final int position, long id) {
				        BLAlert.showAlert(getActivity(), R.string.delete_hint,
				                new BLAlert.OnAlertSelectId() {
					                @Override
					                public void onClick(int whichButton) {
						                // Button index 0 is taken as the confirming choice; any
						                // other index leaves the timer alone.
						                if (whichButton == 0) {
							                new DeleteTimerTask()
							                        .execute(mActivity.mAllTimerList
							                                .get(position));
						                }
					                }
					                
				                });
				        // Returning true consumes the long press, so the item click listener does
				        // not also open the set screen.
				        return true;
			        }
		        });
	}

	/**
	 * Lets the hosting activity redraw the list after it changes mAllTimerList itself.
	 */
	public void notifyDataSetChanged() {
		mTimerAdapter.notifyDataSetChanged();
	}

	private class TimerAdapter extends ArrayAdapter<GreeDomestiTimerInfo> {

		private LayoutInflater mInflater;

		/**
		 * Day labels indexed the same way as a timer's week array, so position i in both refers to
		 * the same day.
		 */
		private String[] mWeeksDay;

		public TimerAdapter(Context context,
		        List<GreeDomestiTimerInfo> objects) {
			// Passing 0 as the resource ids is fine because getView below inflates its own layout
			// and never uses ArrayAdapter's default view.
			super(context, 0, 0, objects);
			mWeeksDay = getResources().getStringArray(R.array.week_array);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
				        R.layout.gree_ac_timer_list_item_layout, null);
				viewHolder.base = (LinearLayout) convertView
				        .findViewById(R.id.layout_base);
				viewHolder.taskTimer = (TextView) convertView
				        .findViewById(R.id.task_time);
				viewHolder.taskWeek = (TextView) convertView
				        .findViewById(R.id.task_week);
				viewHolder.taskName = (TextView) convertView
				        .findViewById(R.id.task_name);
				viewHolder.taskEnable = (ImageView) convertView
				        .findViewById(R.id.task_enable);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.taskWeek.setText(getweeks(getItem(position).getWeek()));

			// An enable value of 0 is drawn as switched on with a white row; every other value is
			// drawn as off with a gray row.
			if (getItem(position).getEnable() == 0) {
				viewHolder.base
				        .setBackgroundResource(R.drawable.list_item_white_selector);
				viewHolder.taskEnable
				        .setBackgroundResource(R.drawable.switch_on);
			} else {
				viewHolder.base
				        .setBackgroundResource(R.drawable.list_item_gray_selector);
				viewHolder.taskEnable
				        .setBackgroundResource(R.drawable.switch_off);
			}

			// The first parameter of the first command decides the label: 1 uses the time_on
			// format, anything else time_off. Both formats take hour and minute.
			if (Integer.parseInt(String.valueOf(getItem(position).getCmd().get(0)
			        .getP().get(0))) == 1) {
				viewHolder.taskTimer.setText(getString(R.string.time_on,
				        getItem(position).getHr(), getItem(position).getMin()));
			} else {
				viewHolder.taskTimer.setText(getString(R.string.time_off,
				        getItem(position).getHr(), getItem(position).getMin()));
			}
			try {
				String dMac = getItem(position).getMac();
				String mac = getItem(position).getCmd().get(0).getMac().get(0);
				String deviceName = "";
				// When the command's first mac equals the timer's mac, the device is looked up
				// directly. Otherwise the sub-device is looked up under the key formed by joining
				// the timer mac and the command mac.
				if (dMac.equals(mac)) {
					ManageDevice manageDevice = mActivity.mManageDeviceDao
					        .queryForId(dMac);
					if (manageDevice != null) {
						deviceName = manageDevice.getDeviceName();
					}
				} else {
					SubDevice subDevice = mActivity.mSubDeviceDao
					        .queryForId(dMac + mac);
					if (subDevice != null) {
						deviceName = subDevice.getSubDeviceName();
					}
				}
				// The stored name is turned into bytes by CommonUnit.parseStringToByte and decoded
				// as UTF-8. An exception anywhere in this block leaves the name view with whatever
				// text it already had.
				viewHolder.taskName.setText(new String(CommonUnit
				        .parseStringToByte(getItem(position).getName()), "utf-8")
				        + ":" + deviceName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			viewHolder.taskEnable.setOnClickListener(new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					// Passes the same object held in the list, so the task's later change to its
					// enable value shows directly in this row.
					new EditTimerEnableTask().execute(getItem(position));
				}
			});
			return convertView;
		}

		/**
		 * Builds the repeat text from a per-day flag array. For example, weeks {1,0,1,0,0,0,0}
		 * appends mWeeksDay[0] and mWeeksDay[2], each followed by a dot, and the trailing dot is
		 * removed.
		 */
		private String getweeks(int[] weeks) {
			StringBuffer weekDay = new StringBuffer();
			boolean all = true;
			for (int i = 0; i < weeks.length; i++) {
				if (weeks[i] == 1) {
					weekDay.append(mWeeksDay[i]).append(".");
				} else {
					all = false;
				}
			}
			String string;
			// The empty check comes first, so an all-zero array, or an empty one, reads as run
			// once and never as every day. Only flags equal to 1 count as set.
			if (TextUtils.isEmpty(weekDay))
				string = getString(R.string.run_one_time);
			else if (all)
				string = getString(R.string.every_day);
			else {
				weekDay.deleteCharAt(weekDay.length() - 1);
				string = weekDay.toString();
			}
			return string;
		}

		class ViewHolder {
			LinearLayout base;
			TextView taskTimer;
			TextView taskWeek;
			TextView taskName;
			ImageView taskEnable;
		}
	}

	private class EditTimerEnableTask
	        extends
	        AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		private GreeDomestiTimerInfo greeTimerInfo;

		private ManageDevice manageDevice;

		/**
		 * The task fields are set in doInBackground and read in onPostExecute, which AsyncTask
		 * always runs after it.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
			        .createDialog(getActivity());
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(
		        GreeDomestiTimerInfo... params) {
			greeTimerInfo = params[0];
			try {
				for (ManageDevice device : GreeApplaction.allDeviceList) {
					if (device.getMac().equals(greeTimerInfo.getMac())) {
						manageDevice = device;
						break;
					}
				}
				// If no device in allDeviceList has this mac, nothing is sent and the null result
				// is shown as a network error.
				if (manageDevice != null) {
					GreeSetTimerInfoParam mGreeTimerInfo = new GreeSetTimerInfoParam();
					mGreeTimerInfo.setId(greeTimerInfo.getId());
					mGreeTimerInfo.setHr(greeTimerInfo.getHr());
					mGreeTimerInfo.setMin(greeTimerInfo.getMin());
					mGreeTimerInfo.setSec(greeTimerInfo.getSec());
					// Send the timer with its enable state toggled
					mGreeTimerInfo
					        .setEnable(greeTimerInfo.getEnable() == 0 ? 1 : 0);
					mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
					mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
					mGreeTimerInfo.setName(greeTimerInfo.getName());
					mGreeTimerInfo.setT("updateT");
					String pack = DecryptUnit.Encrypt(
					        JSON.toJSONString(mGreeTimerInfo),
					        manageDevice.getPublicKey());
					Log.i("set time json",
					        JSON.toJSONString(mGreeTimerInfo));
					PackInfoParam packInfoParam = new PackInfoParam();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(manageDevice.getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit
					        .getUserId());
					packInfoParam
					        .setCid(GreeApplaction.mUserInfoUnit
					                .getUserCid());

					return GreeApplaction.mGreeNetWorkUint.sendData(
					        manageDevice.getMac(),
					        manageDevice.getDeviceType(), packInfoParam,
					        PackInfoResult.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// An empty or missing pack is treated the same as no reply and shown as a network
			// error.
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				if (result.getPack() != null) {
					String json = "";
					// Packs with i != 0 use the generic key instead of the device key
					if (result.getI() == 0) {
						json = DecryptUnit.Decrypt(result.getPack(),
						        manageDevice.getPublicKey());
					} else {
						json = DecryptUnit.Decrypt(result.getPack(),
						        "YOUR_GENERIC_KEY");
					}
					Log.i("Json", json + "");
					if (!TextUtils.isEmpty(json)) {
						GreeTimerResult greeTimerResult = JSON.parseObject(
						        json, GreeTimerResult.class);
						if (greeTimerResult == null) {
							CommonUnit.toastShow(getActivity(),
							        R.string.err_system);
						} else {
							// Code 200 means success; other codes are turned into messages by
							// GreeErrCode.showErrMessage.
							if (greeTimerResult.getR() == 200) {
								// Flips the same value that the request toggled, so the stored
								// timer now matches what was sent.
								greeTimerInfo
								        .setEnable(greeTimerInfo.getEnable() == 0 ? 1
								                : 0);
								mTimerAdapter.notifyDataSetChanged();
							} else {
								GreeErrCode.showErrMessage(getActivity(),
								        greeTimerResult.getR());
							}
						}
					} else {
						CommonUnit.toastShow(getActivity(),
						        R.string.err_system);
					}
				}
			} else {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			}
		}
	}

	class DeleteTimerTask
	        extends
	        AsyncTask<GreeDomestiTimerInfo, Void, PackInfoResult> {

		private MyProgressDialog myProgressDialog;

		private GreeDomestiTimerInfo greeDomestiTimerInfo;

		private ManageDevice manageDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog
			        .createDialog(getActivity());
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResult doInBackground(
		        GreeDomestiTimerInfo... params) {
			try {
				greeDomestiTimerInfo = params[0];
				// If no device matches, manageDevice stays null; the call on it then throws, the
				// empty catch swallows it, and null is returned, shown as a network error.
				for (ManageDevice mManageDevice : GreeApplaction.allDeviceList) {
					if (mManageDevice.getMac().equals(
					        greeDomestiTimerInfo.getMac())) {
						manageDevice = mManageDevice;
						break;
					}
				}
				// Deleting needs only the timer id, encrypted and addressed the same way as the
				// enable update.
				GreeDeleteTimerParam deleteTimerParam = new GreeDeleteTimerParam();
				deleteTimerParam.setId(greeDomestiTimerInfo.getId());
				String pack = DecryptUnit.Encrypt(
				        JSON.toJSONString(deleteTimerParam),
				        manageDevice.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(manageDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				return GreeApplaction.mGreeNetWorkUint.sendData(
				        manageDevice.getMac(), manageDevice.getDeviceType(),
				        packInfoParam, PackInfoResult.class);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(PackInfoResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Unlike the enable task, only a null pack is rejected here; an empty pack still goes
			// on to decryption.
			if (result != null && result.getPack() != null) {
				String json = "";
				if (result.getI() == 0) {
					json = DecryptUnit.Decrypt(result.getPack(),
					        manageDevice.getPublicKey());
				} else {
					json = DecryptUnit.Decrypt(result.getPack(),
					        "YOUR_GENERIC_KEY");
				}
				Log.i("Json", json + "");
				if (!TextUtils.isEmpty(json)) {
					GreeTimerResult greeTimerResult = JSON.parseObject(json,
					        GreeTimerResult.class);
					if (greeTimerResult == null) {
						CommonUnit.toastShow(getActivity(),
						        R.string.err_system);
					} else {
						if (greeTimerResult.getR() == 200) {
							// Removes the first list element equal to the timer that was sent, and
							// the adapter then drops that row because it shares this list.
							mActivity.mAllTimerList
							        .remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCode.showErrMessage(getActivity(),
							        greeTimerResult.getR());
						}
					}
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_system);
				}
			} else {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			}
		}
	}
}
