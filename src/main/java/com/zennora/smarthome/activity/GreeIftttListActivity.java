/*
 * Builds a read-only list of the IFTTT rules that the devices hold, fetched over the network each
 * time the screen is created. onCreate binds an adapter over mIftttList and starts QueryIftttTask.
 * The task shows a progress dialog and then, on a background thread, sends each device an
 * encrypted query. It decrypts each reply and gathers every returned rule into one list. Back on
 * the UI thread it closes the dialog and appends that list through the adapter, which draws each
 * rule as one line of text.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.net.data.GreeIftttInfo;
import com.zennora.smarthome.net.data.GreeQueryIftttParam;
import com.zennora.smarthome.net.data.GreeQueryIftttResult;
import com.zennora.smarthome.util.IftttTool;
import com.zennora.smarthome.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the IFTTT (linkage) rules that the devices hold (ManageDeviceDao.queryGreeIftttDeviceList),
 * each described by IftttTool.getOrderName. With no rule the list shows its hint.
 */
public class GreeIftttListActivity extends TitleActivity {

	private ListView mIftttListView;
	/**
	 * The adapter is built over this list, so rules added through the adapter end up here as well.
	 */
	private List<GreeIftttInfo> mIftttList = new ArrayList<GreeIftttInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ifttt_list_layout);
		setTitle(R.string.ifttt_list_title);
		setBackVisible();
		mIftttListView = (ListView) findViewById(R.id.ifttt_list);
		// The empty view shows whenever the list has no rows, including while the query is still
		// running.
		mIftttListView.setEmptyView(findViewById(R.id.ifttt_empty));
		mIftttListView.setAdapter(new IftttAdapter(this, mIftttList));
		new QueryIftttTask().execute();
	}

	/**
	 * Asks each device that holds rules for them, in the envelope of the timer queries; a device
	 * that gives no answer adds none.
	 */
	class QueryIftttTask extends AsyncTask<Void, Void, List<GreeIftttInfo>> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(GreeIftttListActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}

		@Override
		protected List<GreeIftttInfo> doInBackground(Void... params) {
			List<GreeIftttInfo> rules = new ArrayList<GreeIftttInfo>();
			List<ManageDevice> devices;
			// On a database error the task returns the empty list, so the screen shows only its
			// empty hint.
			try {
				devices = GreeApplaction.mManageDeviceDao.queryGreeIftttDeviceList();
			} catch (SQLException e) {
				e.printStackTrace();
				return rules;
			}
			for (ManageDevice device : devices) {
				PackInfoParam packInfoParam = new PackInfoParam();
				// The body is the JSON of a new GreeQueryIftttParam, encrypted with this device's
				// public key; the reply is decrypted with the same key below.
				packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(new GreeQueryIftttParam()), device.getPublicKey()));
				packInfoParam.setI(0);
				// Tcid addresses the target device; Uid and Cid identify the logged-in user.
				packInfoParam.setTcid(device.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				// The reply comes back in this call, so devices are asked one after another on
				// this background thread.
				PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(device.getMac(), device.getDeviceType(), packInfoParam, PackInfoResult.class);
				// A null result or an empty pack skips the device without stopping the loop.
				if (result != null && !TextUtils.isEmpty(result.getPack())) {
					GreeQueryIftttResult iftttResult = JSON.parseObject(DecryptUnit.Decrypt(result.getPack(), device.getPublicKey()), GreeQueryIftttResult.class);
					// Replies are appended in device order, so the rules of several devices end up
					// in one flat list.
					if (iftttResult != null && iftttResult.getList() != null) {
						rules.addAll(iftttResult.getList());
					}
				}
			}
			return rules;
		}

		@Override
		protected void onPostExecute(List<GreeIftttInfo> rules) {
			// The dialog closes before the rows are added, even when the list is empty.
			myProgressDialog.dismiss();
			((IftttAdapter) mIftttListView.getAdapter()).addAll(rules);
		}
	}

	class IftttAdapter extends ArrayAdapter<GreeIftttInfo> {

		public IftttAdapter(Context context, List<GreeIftttInfo> list) {
			// simple_list_item_1 is a single TextView, which is why the cast in getView holds.
			super(context, android.R.layout.simple_list_item_1, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent reuses or inflates the row and sets the item's toString text, which the
			// next line replaces.
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setText(IftttTool.getOrderName(getContext(), getItem(position)));
			return view;
		}
	}

}
