/*
 * Settings screen that toggles vibration, push-message acceptance and the app gesture lock, checks
 * the server for a newer app version, and lets the user pick a server region from a popup list.
 * Each toggle writes to the shared setting or user-info units held statically on GreeApplaction
 * and then calls initView, which re-reads those units to redraw the switch icons and the region
 * label. The switches therefore show stored state, not local fields. The update check runs as an
 * AsyncTask guarded by mInCheckVersion. Choosing a different server swaps the application's
 * current server and logs the user out.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.net.lib.data.ServerBean;
import com.talveren.net.lib.http.JSONAccessor;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.adapter.ServerListAdapter;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.data.UpdateInfo;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.OnSingleClickListener;

public class SettingActivity extends TitleActivity {

	private Button mShakeButton;
	private Button mPushButton;
	
	private Button mCheckUpdateButton;
	private Button mGesturePasswordButton;
	private TextView mServerValue;
	private ImageView mIconTriangleServer;
	
	private Button mAboutButton;
	
	/**
	 * Read once, when the activity object is constructed, so later changes to the stored server
	 * type do not show up in this field.
	 */
	private int mServerType = GreeApplaction.mSettingUnit.getServerType();
	/**
	 * Set in CheckUpdateTask.onPreExecute and cleared in onPostExecute, both on the UI thread;
	 * while it is true the update button ignores taps, so button taps start at most one check at a
	 * time.
	 */
	private boolean mInCheckVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setBackVisible();
		setTitle(R.string.set);
		// findView must run before initView and setListener, because both dereference the view
		// fields it assigns.
		findView();
		initView();
		setListener();
	}

	private void findView() {
		mShakeButton = (Button) findViewById(R.id.btn_shake);
		mAboutButton = (Button) findViewById(R.id.btn_about);
		mPushButton = (Button) findViewById(R.id.btn_push);
		mCheckUpdateButton = (Button) findViewById(R.id.btn_check_update);
		mGesturePasswordButton = (Button) findViewById(R.id.btn_gestures_password);
		mServerValue=(TextView)findViewById(R.id.server_value);
		mIconTriangleServer=(ImageView)findViewById(R.id.icon_triangle_server);
	}

	private void setListener() {
		mShakeButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored vibrate flag; initView then redraws the switch from the stored
				// value rather than tracking it locally.
				GreeApplaction.mSettingUnit.putVibrate(!GreeApplaction.mSettingUnit.isVibrate());
                initView();
			}
		});

		mPushButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
			    GreeApplaction.mSettingUnit.putAcceptPusgMessage(!GreeApplaction.mSettingUnit.isAcceptPusgMessage());
			    GreeApplaction.mSettingUnit.isAcceptPusgMessage();
			    initView();
			}
		});

		mAboutButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		mGesturePasswordButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A user id of 0 is treated as not logged in, so the lock cannot be changed and
				// only a hint is shown.
				if(GreeApplaction.mUserInfoUnit.getUserId() == 0)
				{
					CommonUnit.toastShow(SettingActivity.this, R.string.no_login_hint);
				}
				else if(GreeApplaction.mUserInfoUnit.appLockEnable())
				{
					// Turning the lock off happens in place. Turning it on goes through
					// SetAppLockActivity, and the switch is refreshed by onResume when that screen
					// returns.
					GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(false, GreeApplaction.mUserInfoUnit.getUserId(), null);
					initView();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, SetAppLockActivity.class);
					startActivity(intent);
				}
			}
		});

		mCheckUpdateButton.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (!mInCheckVersion)
				{
					new CheckUpdateTask().execute();
				}
			}
		});
		
        mServerValue.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                showServerWindow();
            }
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs every switch and the region label after returning from other screens, for
		// example after SetAppLockActivity has enabled the lock.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {

	    // The switch image goes in the right-hand compound drawable slot (third argument); the
	    // zeros clear the other three slots.
	    mShakeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,GreeApplaction.mSettingUnit.isVibrate() ? 
                R.drawable.switch_on: R.drawable.switch_off,0);
	    mPushButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,GreeApplaction.mSettingUnit.isAcceptPusgMessage() ?
	            R.drawable.switch_on: R.drawable.switch_off,0);
	    mGesturePasswordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
	            !GreeApplaction.mUserInfoUnit.appLockEnable() ? R.drawable.switch_off : R.drawable.switch_on, 0);
	    initServerView();

	}

	/**
	 * Fetches the latest version info off the UI thread and compares it with the built-in version
	 * code, offering an update dialog, an up-to-date toast or a network-error toast.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {

		private Toast mToast;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInCheckVersion = true;
			// Kept in a field so onPostExecute can cancel this long toast as soon as the answer
			// arrives.
			mToast = Toast.makeText(SettingActivity.this, R.string.checking_app_version, Toast.LENGTH_LONG);
			mToast.show();
		}

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			JSONAccessor jsonAccessor=new JSONAccessor(SettingActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			// The URL comes from the system property smarthome.update.url.setting when it is set,
			// otherwise from the default; the JSON reply is parsed into UpdateInfo, and a null
			// return is reported as a network error below.
			return jsonAccessor.execute(System.getProperty("smarthome.update.url.setting", "https://app-update.example:8010/WiFiSmart/CheckAppUpdate/"), null, UpdateInfo.class);
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			super.onPostExecute(result);
			// Cleared before the finishing check so a later tap can start a new check whatever
			// happens next.
			mInCheckVersion = false;
			mToast.cancel();
			// The alert and the toasts need a live activity, so nothing is shown once it is
			// finishing.
			if (!SettingActivity.this.isFinishing())
			{
				if(result != null)
				{
					// 55 is the app's own version code
					if(55 < result.getVersion())
					{
						String msg;
						// A Chinese locale shows the updates text; any other locale shows the
						// English text.
						if (CommonUnit.isZh(SettingActivity.this))
						{
							msg = result.getUpdates();
						}
						else
						{
							msg = result.getEnUpdates();
						}
						BLAlert.showAlert(SettingActivity.this, R.string.update_content_hint, new BLAlert.OnAlertSelectId(){

							@Override
							public void onClick(int whichButton) {
								// Button index 0 hands the download URL to mApplication.updateApk;
								// index 1 takes no action.
								switch (whichButton) {
								case 0:
									mApplication.updateApk(result.getUrl());
									break;
								case 1:
									break;
								}
							}
							
						}).setCancelable(false);
					}
					else
					{
						CommonUnit.toastShow(SettingActivity.this, R.string.is_new_app_version);
					}
				}
				else
				{
					CommonUnit.toastShow(SettingActivity.this, R.string.err_network);
				}
			}
		}
	}
	
    /**
     * Shows a focusable, wrap-content popup under the region label, listing
     * mApplication.mServerList through ServerListAdapter; tapping a row switches the server and
     * dismisses the popup.
     */
    private void showServerWindow() {
        View layoutMore = LayoutInflater.from(this).inflate(
                R.layout.pop_server_choose_layout, null);
        // 实例化一个popupWindow. 直接放在相应的layout中.赋一个宽和高.
        final PopupWindow window = new PopupWindow(layoutMore, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // 构造一个drawable,并把他设为背景.
        window.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView=(ListView)layoutMore.findViewById(R.id.lv_server);
        ServerListAdapter adapter=new ServerListAdapter(this, mApplication.mServerList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // arg2 is the tapped position. It indexes the same list the adapter was built
                // from, so the chosen ServerBean matches the row shown.
                changeServer(mApplication.mServerList.get(arg2));
                window.dismiss();
            }
        });

        // 在anchor的左下角显示.
        window.showAsDropDown(
                mServerValue);
    }
    
    private void initServerView(){
        // Label text is the current server's region, re-read each time initView runs.
        mServerValue.setText(mApplication.getCurrentServer().getRegion());
    }

    private void changeServer(ServerBean bean){
        // Picking the server that is already current (same id) does nothing. Otherwise the
        // application switches server, the user is logged out, and the label is set directly from
        // the chosen bean.
        if(bean.getId()!=mApplication.currentServer.getId()){
            mApplication.changeServer(bean);
            GreeApplaction.mUserInfoUnit.loginOut();
            mServerValue.setText(bean.getRegion());
        }
    }
  
}
