package com.zennora.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.activity.EditDeviceActivity;
import com.zennora.smarthome.activity.EditGreeSubDeviceInfoActivity;
import com.zennora.smarthome.activity.GreeAcHomeActivity;
import com.zennora.smarthome.activity.GreeAirHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticAcNameEditActivity;
import com.zennora.smarthome.activity.GreeDomesticAftHomeActivity;
import com.zennora.smarthome.activity.GreeDomesticCJHomeActivity;
import com.zennora.smarthome.activity.GreeGatewayNameEditActivity;
import com.zennora.smarthome.activity.GreeHotWaterHomeActivity;
import com.zennora.smarthome.activity.GreeRecreationalVehicleActivity;
import com.zennora.smarthome.activity.GreeUzunAcHomeActivity;
import com.zennora.smarthome.activity.HomePageActivity;
import com.zennora.smarthome.activity.LoginActivity;
import com.zennora.smarthome.activity.SceneEditActivity;
import com.zennora.smarthome.adapter.DeviceGatewayListAdapter;
import com.zennora.smarthome.adapter.DeviceGreeAdapter;
import com.zennora.smarthome.adapter.DeviceGreeAirAdapter;
import com.zennora.smarthome.adapter.DeviceGreeHotWaterAdapter;
import com.zennora.smarthome.adapter.DeviceListAdapter;
import com.zennora.smarthome.adapter.DeviceRouterListAdapter;
import com.zennora.smarthome.adapter.SceneAdapter;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeGetSeverTime;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.data.GreeEairFieldInfo;
import com.zennora.smarthome.data.GreeEairInfo;
import com.zennora.smarthome.data.GreeGatewayFieldInfo;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SceneContentDataDao;
import com.zennora.smarthome.db.dao.SceneDataDao;
import com.zennora.smarthome.db.dao.SubDeviceDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SceneData;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.net.GreeDeviceSyncUnit;
import com.zennora.smarthome.net.WifiAdmin;
import com.zennora.smarthome.net.data.APIInfo;
import com.zennora.smarthome.net.data.ApiUrls;
import com.zennora.smarthome.net.data.GreeServerTimeResult;
import com.zennora.smarthome.net.data.LoginParam;
import com.zennora.smarthome.net.data.LoginResult;
import com.zennora.smarthome.net.data.QueryDeviceOnlineParam;
import com.zennora.smarthome.net.data.QueryDeviceOnlineResult;
import com.zennora.smarthome.udp.LoginUnit;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.BLListAlert;
import com.zennora.smarthome.view.BLSceneExecutAlert;
import com.zennora.smarthome.view.ChildViewPager;
import com.zennora.smarthome.view.FlowIndicator;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

/**
 * Fragment whose activity is always cast to HomePageActivity; its monitor guards
 * mListRefreshThread, shared by refreshGreeDevice, notifyListData and every polling thread's
 * cleanup.
 */
public class HomeFragment extends BaseFragment {

	private static final int STATE_SAVE_COUNT = 4;
	
	private HomePageActivity mHomePageActivity;
	private LoginUnit mLoginUnit;
	private ChildViewPager mSceneViewPager;
	private PagerAdapter mSceneAdapter;
	private FlowIndicator mFlowIndicator;

	private RelativeLayout mSceneLayout;
	private LinearLayout mDevciceAcLayout;
	private LinearLayout mDevciceHotWaterLayout;
	private LinearLayout mDevciceAirLayout;
	private LinearLayout mDevciceBLLayout;
	private LinearLayout mDevciceGatewayLayout;
	private LinearLayout mDevciceRouterLayout;
	private ListView mDeviceGreeAcListView;
	private ListView mDeviceGreeAirListView;
	private ListView mDeviceGreeHotWaterListView;
	private ListView mDeviceBLListView;
	private ListView mDeviceGatewayListView;
	private ListView mDeviceRouterListView;
	private TextView mDeviceAcTextView;
	private TextView mDeviceAirTextView;
	private TextView mDeviceHotWaterTextView;
	private TextView mDeviceRmTextView;
	private TextView mDeviceGatewayTextView;
	private TextView mDeviceRouterTextView;
	private DeviceGreeAdapter mDeviceGreeAcAdapter;
	private DeviceGreeAirAdapter mDeviceGreeAirAdapter;
	private DeviceGreeHotWaterAdapter mDeviceGreeHotWaterAdapter;
	private DeviceListAdapter mDeviceBLAdapter;
	private DeviceGatewayListAdapter mDeviceGatewayAdapter;
	private DeviceRouterListAdapter mDeviceRouterAdapter;
	/**
	 * These lists are bound to the adapters in setContentView, so they are only cleared and
	 * refilled in place; assigning a new list would leave an adapter showing the old instance.
	 */
	private List<SceneData> mSceneList = new ArrayList<SceneData>();
	/**
	 * Holds both ManageDevice and SubDevice entries, so every reader branches on instanceof and
	 * treats anything that is not a ManageDevice as a SubDevice.
	 */
	private List<Object> mGreeAcDeviceList = new ArrayList<Object>();
	private List<ManageDevice> mAirDeviceList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mHotWaterDeviceList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mBLDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Filled by refreshDeviceList only with SubDevice entries whose main device is a gateway.
	 */
	private List<Object> mGatewayDeviceList = new ArrayList<Object>();
	/**
	 * Filled by refreshDeviceList only with SubDevice entries whose main device is a router.
	 */
	private List<Object> mRouterDeviceList = new ArrayList<Object>();//路由器
	/**
	 * Maps a device MAC, or a main-device MAC for grouped sub devices, to the thread now polling
	 * it; while an entry exists, a normal refresh skips that MAC, and the thread removes its own
	 * entry when done.
	 */
	private HashMap<String, Thread> mListRefreshThread;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Null while stopped; the start and stop methods use null as the "not running" marker, so stop
	 * must reset it for a later start to create a new timer.
	 */
	private Timer mRefreshDeviceListTimer;
	private Timer mRefreshGreeDeviceTimer;
	/**
	 * Same null-as-stopped rule as the timers; a stopped thread is interrupted and dropped, never
	 * restarted.
	 */
	private RefreshGreeDeviceStateThread mRefreshGreeDeviceStateThread;
	
	private FinalBitmap mBitmapUtils;
	private ExecutorService FULL_TASK_EXECUTOR;
	
	private String wangGuan;
	private String gatewayDeviceName;
	
	private String router;
	private String routerDeviceName;
	
	/**
	 * Inflates the layout, finds views, installs listeners, then binds each adapter to its field
	 * list; the scene area is sized here and again whenever a scene is deleted.
	 */
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.device_list_layout, container, false);
		
		mHomePageActivity = (HomePageActivity) getActivity();
		// LoginUnit performs the per-device login that each tap handler runs before opening a
		// control screen.
		mLoginUnit = new LoginUnit(getActivity(), getHelper());
		
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool(); 
		
		findView(view);
		setListener();
		 
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(getActivity());
		
		// Created before any timer can run refreshGreeDevice, which reads and writes this map.
		mListRefreshThread = new HashMap<String, Thread>();
		
		mDeviceGreeAcAdapter = new DeviceGreeAdapter(getActivity(), mGreeAcDeviceList);
		mDeviceGreeAcListView.setAdapter(mDeviceGreeAcAdapter);
		mDeviceGreeAirAdapter = new DeviceGreeAirAdapter(getActivity(), mAirDeviceList);
		mDeviceGreeAirListView.setAdapter(mDeviceGreeAirAdapter);
		mDeviceGreeHotWaterAdapter = new DeviceGreeHotWaterAdapter(getActivity(), mHotWaterDeviceList);
		mDeviceGreeHotWaterListView.setAdapter(mDeviceGreeHotWaterAdapter);
		mDeviceBLAdapter = new DeviceListAdapter(getActivity(), mBLDeviceList);
		mDeviceBLListView.setAdapter(mDeviceBLAdapter);
		
		mDeviceGatewayAdapter = new DeviceGatewayListAdapter(getActivity(), mGatewayDeviceList);
		mDeviceGatewayListView.setAdapter(mDeviceGatewayAdapter);

		mDeviceRouterAdapter = new DeviceRouterListAdapter(getActivity(), mRouterDeviceList);
		mDeviceRouterListView.setAdapter(mDeviceRouterAdapter);
		
		mSceneAdapter = new SceneAdapter(getActivity(), mSceneList);
		mSceneViewPager.setAdapter(mSceneAdapter);
		
		// mSceneList is still empty here, so on first creation the scene area is hidden until
		// refreshScene in onResume fills it.
		initSceneViewLayoutParams();
		
		return view;
	}
	
	/**
	 * Every device section layout contains the same child ids, device_listview and device_name, so
	 * each lookup is scoped to its section layout instead of the root view.
	 */
	private void findView(View view) {
		mFlowIndicator = (FlowIndicator) view.findViewById(R.id.icon_point_view);
		mSceneViewPager = (ChildViewPager) view.findViewById(R.id.scene_view_page);
		mSceneLayout = (RelativeLayout) view.findViewById(R.id.scene_layout);
		mDevciceAcLayout = (LinearLayout) view.findViewById(R.id.device_ac_layout);
		mDevciceBLLayout = (LinearLayout) view.findViewById(R.id.broadlink_device_layout);
		mDevciceAirLayout = (LinearLayout) view.findViewById(R.id.device_air_layout);
		mDevciceHotWaterLayout = (LinearLayout) view.findViewById(R.id.device_hotwater_layout);
		mDevciceGatewayLayout = (LinearLayout) view.findViewById(R.id.gateway_layout);
		mDevciceRouterLayout = (LinearLayout) view.findViewById(R.id.router_layout);
	
		mDeviceGreeAirListView = (ListView) mDevciceAirLayout.findViewById(R.id.device_listview);
		mDeviceGreeAcListView = (ListView) mDevciceAcLayout.findViewById(R.id.device_listview);
		mDeviceGreeHotWaterListView = (ListView) mDevciceHotWaterLayout.findViewById(R.id.device_listview);
		mDeviceBLListView = (ListView) mDevciceBLLayout.findViewById(R.id.device_listview);
		mDeviceGatewayListView = (ListView) mDevciceGatewayLayout.findViewById(R.id.device_listview);
		mDeviceRouterListView = (ListView) mDevciceRouterLayout.findViewById(R.id.device_listview);
		mDeviceAirTextView = (TextView) mDevciceAirLayout.findViewById(R.id.device_name);
		mDeviceAcTextView = (TextView) mDevciceAcLayout.findViewById(R.id.device_name);
		mDeviceHotWaterTextView = (TextView) mDevciceHotWaterLayout.findViewById(R.id.device_name);
		mDeviceRmTextView = (TextView) mDevciceBLLayout.findViewById(R.id.device_name);
		mDeviceGatewayTextView = (TextView) mDevciceGatewayLayout.findViewById(R.id.device_name);
		mDeviceRouterTextView = (TextView) mDevciceRouterLayout.findViewById(R.id.device_name);
		mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		
		// Only these three section titles are set in code.
		mDeviceAirTextView.setText(R.string.treater);
		mDeviceHotWaterTextView.setText(R.string.hotwater);
		mDeviceRmTextView.setText(R.string.broadlink_dna);
	}
	
	private void setListener() {
		// Both callbacks act on the scene of the pager's current page; the long-press callback
		// posts its menu through runOnUiThread before showing it.
		mSceneViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingClink() {
				clickScene(mSceneList.get(mSceneViewPager.getCurrentItem()));
			}
			
			@Override
			public void onLongClink() {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						sceneLongClick(mSceneList.get(mSceneViewPager.getCurrentItem()));
					}
				});
				
			}
		});
		mSceneViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Keeps the dot indicator in step with the page shown.
				mFlowIndicator.setSeletion(index);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Tapping a section title collapses or expands its list and flips the arrow icon through
		// expandDevice.
		mDeviceAirTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceGreeAirListView, mDeviceAirTextView);
			}
		});
		
		mDeviceAcTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceGreeAcListView, mDeviceAcTextView);
			}
		});
		
		mDeviceGatewayTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceGatewayListView, mDeviceGatewayTextView);
			}
		});
		
		mDeviceRouterTextView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceRouterListView, mDeviceRouterTextView);
			}
		});

		// Long-pressing the gateway title acts on the main device of the first gateway entry,
		// since refreshDeviceList fills this list only with sub devices; returning true stops a
		// normal click from also firing.
		mDeviceGatewayTextView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				onGatewayLongClick(((SubDevice) mGatewayDeviceList.get(0)).getMainDevice());
				return true;
			}
		});
		
		mDeviceHotWaterTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceGreeHotWaterListView, mDeviceHotWaterTextView);
			}
		});
		
		mDeviceRmTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				expandDevice(mDeviceBLListView, mDeviceRmTextView);
			}
		});
		
		mDeviceGreeAcListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				onDeviceLongClickAlert(mGreeAcDeviceList.get(arg2));
				return true;
			}
		});
		
		// Tapping an AC entry first checks that a network exists; beyond that a device opens only
		// if it is reachable on the local network or a user is logged in (userId above 0),
		// otherwise a login prompt appears.
		mDeviceGreeAcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (!WifiAdmin.isNetworkAvailable(mHomePageActivity)) {
					CommonUnit.toastShow(mHomePageActivity, R.string.err_networkTwo);
				} else {
					Object value = mGreeAcDeviceList.get(position);
					if(value != null) {
						if(value instanceof ManageDevice) {
							final ManageDevice mDevice = (ManageDevice) value;
							if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
								// The model id (mid) selects both the login routine and the
								// control screen; an unknown mid falls to the last branch, which
								// uses the same domestic AC pair as GREE_DOMESTIC_AC_MID.
								if (DeviceType.GREE_DOMESTIC_AC_MID.equals(mDevice.getMid())) {
									mLoginUnit.loginDomesticGreeAc(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeDomesticAcHomeActivity.class, deviceInfo);
										}
									});
								} else if (DeviceType.GREE_UZUN_AC_MID.equals(mDevice.getMid())) {
									mLoginUnit.loginUzunGreeAc(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeUzunAcHomeActivity.class, deviceInfo);
										}
									});
								} else if (DeviceType.GREE_WINDOW_MID.equals(mDevice.getMid())||DeviceType.GREE_OTHER_WINDOW_MID.equals(mDevice.getMid())) {
									mLoginUnit.loginDomesticGreeCJ(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeDomesticCJHomeActivity.class, deviceInfo);
										}
									});
								} else if (DeviceType.GREE_RV_MID.equals(mDevice.getMid())) {
									mLoginUnit.loginDomesticGreeRV(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeRecreationalVehicleActivity.class, deviceInfo);
										}
									});
								} else if (DeviceType.GREE_DOMESTIC_Aft_MID.equals(mDevice.getMid())) {
									mLoginUnit.loginDomesticGreeAft(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeDomesticAftHomeActivity.class, deviceInfo);
										}
									});
								} else {
									mLoginUnit.loginDomesticGreeAc(mDevice, new LoginUnit.LoginCallBack() {
										@Override
										public void success(Object deviceInfo) {
											toActivity(GreeDomesticAcHomeActivity.class, deviceInfo);
										}
									});
								}
							} else {
								showLoginAlet();
							}
						} else {
							// Every non-ManageDevice entry here is a sub device; it logs in
							// through the generic AC routine and opens the generic AC screen.
							final SubDevice mDevice = (SubDevice)value;
							if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
								mLoginUnit.loginGreeAc(mDevice,new LoginUnit.LoginCallBack() {
									public void success(Object deviceInfo) {
										toActivity(GreeAcHomeActivity.class, deviceInfo);
									}
								});
							} else {
								showLoginAlet();
							}
						}
					}
				}
			}
		});
		
		// Unlike the AC list, gateway taps do no network check before the local-or-logged-in gate.
		mDeviceGatewayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				Object value = mGatewayDeviceList.get(position);
				if(value != null) {
					if(value instanceof ManageDevice) {
						final ManageDevice mDevice = (ManageDevice) value;
						Log.e("gateway", "mac:" + mDevice.getMid());
						if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
						} else {
							showLoginAlet();
						}
					} else {
						// Gateway sub devices are routed by model id: the air mid and the domestic
						// AC mid get their own login routine and screen, and any other mid uses
						// the generic AC pair.
						final SubDevice mDevice = (SubDevice)value;
						if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
							if(DeviceType.GREE_AIR_MID.equals(mDevice.getMid())) {
								mLoginUnit.loginGreeEair(mDevice, new LoginUnit.LoginCallBack() {
									public void success(Object deviceInfo) {
										toActivity(GreeAirHomeActivity.class, deviceInfo);
									}
								});
							} else if (DeviceType.GREE_DOMESTIC_AC_MID.equals(mDevice.getMid())) {
								mLoginUnit.loginDomesticGreeAc(mDevice, new LoginUnit.LoginCallBack() {
									public void success(Object deviceInfo) {
										toActivity(GreeDomesticAcHomeActivity.class, deviceInfo);
									}
								});
							} else {
								mLoginUnit.loginGreeAc(mDevice,new LoginUnit.LoginCallBack() {
									@Override
									public void success(Object deviceInfo) {
										toActivity(GreeAcHomeActivity.class, deviceInfo);
									}
								});
							}
						} else {
							showLoginAlet();
						}
					}
				}
			}
		});

		// Router taps follow exactly the same rules and routing as gateway taps.
		mDeviceRouterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Object value = mRouterDeviceList.get(position);
				if(value != null) {
					if(value instanceof ManageDevice) {
						final ManageDevice mDevice = (ManageDevice) value;
						if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
						} else {
							showLoginAlet();
						}
					} else {
						final SubDevice mDevice = (SubDevice)value;
						if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mUserInfoUnit.getUserId() > 0) {
							if(DeviceType.GREE_AIR_MID.equals(mDevice.getMid())) {
								mLoginUnit.loginGreeEair(mDevice, new LoginUnit.LoginCallBack() {
									public void success(Object deviceInfo) {
										toActivity(GreeAirHomeActivity.class, deviceInfo);
									}
								});
							} else if (DeviceType.GREE_DOMESTIC_AC_MID.equals(mDevice.getMid())) {
								mLoginUnit.loginDomesticGreeAc(mDevice, new LoginUnit.LoginCallBack() {
									public void success(Object deviceInfo) {
										toActivity(GreeDomesticAcHomeActivity.class, deviceInfo);
									}
								});
							} else {
								mLoginUnit.loginGreeAc(mDevice,new LoginUnit.LoginCallBack() {
									@Override
									public void success(Object deviceInfo) {
										toActivity(GreeAcHomeActivity.class, deviceInfo);
									}
								});
							}
						} else {
							showLoginAlet();
						}
					}
				}
			}
		});
		
		mDeviceBLListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ManageDevice mDevice = mBLDeviceList.get(position);
				if(mDevice != null && mDevice.getDeviceType() != DeviceType.SP_MINI && mDevice.getDeviceType() != DeviceType.SP2
						&& mDevice.getDeviceType() != DeviceType.SP_MINI_V2 && mDevice.getDeviceType() != DeviceType.A1
						&& mDevice.getDeviceType() != DeviceType.RM2) {
					if(mDevice.getDeviceType() == DeviceType.CAMERA) {
						GreeApplaction.mControlDevice = mDevice;
					} else if(mDevice.getDeviceType() != DeviceType.M1 && mDevice.getDeviceType() != DeviceType.DOOYA_CURTAIN
							&& mDevice.getDeviceType() != DeviceType.DOOYA_CURTAIN_V2 && mDevice.getDeviceType() != DeviceType.HONYAR_SL_MAIN_D800
							&& mDevice.getDeviceType() != DeviceType.HONYAR_SL_MAIN_D480 && mDevice.getDeviceType() != DeviceType.HONYAR_SL_SCENE_A
							&& mDevice.getDeviceType() != DeviceType.HONYAR_SL_SCENE_B) {
						mDevice.getDeviceType();
					}
				}
			}
		});
		
		// Menu index 0 opens the edit screen for the device; index 1 asks again and only the first
		// button of that alert deletes it through DeleteBLDeviceTask.
		mDeviceBLListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final ManageDevice mDevice = mBLDeviceList.get(position);
				if (mDevice != null) {
					BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.edit_device_array), 
					new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								toActivity(EditDeviceActivity.class, mDevice);
								break;
							case 1:
								BLAlert.showAlert(getActivity(), R.string.delete_device_hint, 
										new BLAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										switch (whichButton) {
										case 0:
											new DeleteBLDeviceTask().execute(mDevice);
											 break;
										}
									}
								});
								break;
							}
						}
					});
				}
				return true;
			}
		});
		
		// Long presses on the air, gateway, router and hot-water lists all lead to
		// onDeviceLongClickAlert with the tapped entry.
		mDeviceGreeAirListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, final long arg3) {
				onDeviceLongClickAlert(mAirDeviceList.get(position));
				return true;
			}
		});

		mDeviceGatewayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onDeviceLongClickAlert(mGatewayDeviceList.get(position));
				return true;
			}
		});

		mDeviceRouterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				onDeviceLongClickAlert(mRouterDeviceList.get(position));
				return true;
			}
		});
		
		// Air devices pass the same local-or-logged-in gate, log in through loginGreeEair and open
		// the air screen.
		mDeviceGreeAirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final ManageDevice mDevice = mAirDeviceList.get(position);
				if(mDevice != null) {
					if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mGreeNetWorkUint.mUserInfoUnit.getUserId() > 0) {
						mLoginUnit.loginGreeEair(mDevice, new LoginUnit.LoginCallBack() {
							@Override
							public void success(Object deviceInfo) {
								toActivity(GreeAirHomeActivity.class, deviceInfo);
								
							}
						});
					} else {
						showLoginAlet();
					}
				}
			}
		});
		
		mDeviceGreeHotWaterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, final long arg3) {
				onDeviceLongClickAlert(mHotWaterDeviceList.get(position));
				return true;
			}
		});
		
		// Hot-water devices pass the same gate, log in through loginGreeHotWater and open the
		// hot-water screen.
		mDeviceGreeHotWaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				final ManageDevice mDevice = mHotWaterDeviceList.get(position);
				if(mDevice != null) {
					if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(mDevice.getMac()) || GreeApplaction.mGreeNetWorkUint.mUserInfoUnit.getUserId() > 0) {
						mLoginUnit.loginGreeHotWater(mDevice, new LoginUnit.LoginCallBack() {
							@Override
							public void success(Object deviceInfo) {
								toActivity(GreeHotWaterHomeActivity.class, deviceInfo);
								
							}
						});
					} else {
						showLoginAlet();
					}
				}
			}
		});
				
		// refreshGreeDevice runs on its own thread so the UI thread never waits on the fragment
		// monitor it holds; the pull indicator closes at once and new state shows up on later list
		// redraws.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new Thread() {
					@Override
					public void run() {
						// false keeps MACs that already have a polling thread from getting a
						// second one.
						refreshGreeDevice(false);
					};
				}.start();
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Button 0 of the alert opens LoginActivity; any other button just closes it.
	 */
	private void showLoginAlet() {
		BLAlert.showAlert(getActivity(), R.string.login_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}
	
	/**
	 * A scene with no stored content opens the editor instead of running; otherwise it runs only
	 * with an active network, else a toast asks to check the network. Database errors are printed
	 * and the tap does nothing.
	 */
	private void clickScene(final SceneData sceneData) {
		try {
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
			List<SceneContentData> sceneContentDatas = sceneContentDataDao.querySceneContentBySceneId(sceneData.getId());
			
			if (sceneContentDatas.isEmpty()) {
				toEditSceneContentActivity(sceneData);
			} else {
				ConnectivityManager mConnectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null with no active network, which the null check
				// treats the same as an unavailable one.
				if(mNetworkInfo != null && mNetworkInfo.isAvailable()) {
					BLSceneExecutAlert blSceneExecutAlert = new BLSceneExecutAlert();
					blSceneExecutAlert.executeScene(getActivity(), sceneData.getName(), sceneContentDatas, getHelper());
				} else {
					CommonUnit.toastShow(getActivity(), R.string.check_net_state);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void toEditSceneContentActivity(SceneData sceneData) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SceneEditActivity.class);
		// The editor receives the scene under the INTENT_SCENE key.
		intent.putExtra("INTENT_SCENE", sceneData);
		startActivity(intent);
	}
	
	/**
	 * Menu index 0 opens the scene editor; index 1 goes through a confirmation before deleting.
	 */
	public void sceneLongClick(final SceneData sceneData) {
		BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.edit_delete_array),
		new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					toEditSceneContentActivity(sceneData);
					break;
				case 1:
					deleteSceneDBDataHint(sceneData);
					break;
				}
			}
		});
	}
	
	/**
	 * Only the first button of the confirmation deletes; other buttons leave the scene untouched.
	 */
	private void deleteSceneDBDataHint(final SceneData sceneData) {
		BLAlert.showAlert(getActivity(), R.string.delete_device_hint_scene,
			new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					deleteSceneDBData(sceneData);
					break;
				}
			}
		});
	}
	
	/**
	 * Deletes the scene in the database, removes it from mSceneList, then re-runs the sizing so an
	 * emptied list hides the scene area; on a database error the list is left unchanged.
	 */
	private void deleteSceneDBData(SceneData sceneData) {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
			sceneDataDao.deleteSceneBySceneId(getActivity(), sceneData);
			mSceneList.remove(sceneData);
			initSceneViewLayoutParams();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggles between GONE and VISIBLE, then reads the new visibility back to pick the arrow:
	 * pull_right when collapsed, pull_drown when expanded.
	 */
	private void expandDevice(View view, TextView expandTextView) {
		view.setVisibility(view.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
		expandTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				view.getVisibility() == View.GONE? R.drawable.pull_right : R.drawable.pull_drown, 0);
	}
	
	/**
	 * Menu index 0 opens the gateway edit screen only when the object is a ManageDevice of type
	 * GREE_GATEWAY; index 1 deletes whatever object was passed.
	 */
	private void onGatewayLongClick(final Object manageDevice) {
		if(manageDevice != null) {
			BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.edit_device_array),
					new BLListAlert.OnAlertSelectId() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
                                                Log.i("gateway", "click 0:");
                                                if(manageDevice instanceof ManageDevice) {
                                                    if(((ManageDevice)manageDevice).getDeviceType() == DeviceType.GREE_GATEWAY) {
                                                        if (Build.VERSION.SDK_INT >= 11) {
                                                            // From API 11 the task runs on the shared thread
                                                            // pool so it does not queue behind other AsyncTasks;
                                                            // older versions lack executeOnExecutor and use
                                                            // plain execute.
                                                            new toGatewayEditActivityTask((ManageDevice)manageDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                        } else {
                                                            new toGatewayEditActivityTask((ManageDevice)manageDevice).execute();
                                                        }
                                                    }
                                                }
                                                break;
                                        case 1:
                                                Log.i("gateway", "click 1:");
                                                deleteDevice(manageDevice);
                                                break;
					}
				}
			});
		}
	}
	
	/**
	 * Menu index 0 renames through nameEdit and index 1 deletes through deleteDevice; a null entry
	 * shows no menu.
	 */
	private void onDeviceLongClickAlert(final Object manageDevice) {
		if(manageDevice != null) {
			BLListAlert.showAlert(getActivity(), null, getResources().getStringArray(R.array.edit_device_array),
					new BLListAlert.OnAlertSelectId() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						nameEdit(manageDevice);
						break;
					case 1:
						deleteDevice(manageDevice);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Picks the lock-query task by object kind: air ManageDevices, other ManageDevices, and sub
	 * devices each use their own task, which opens the matching edit screen once the query
	 * answers.
	 */
	public void nameEdit(Object manageDevice){
		if (manageDevice instanceof ManageDevice) {
			if (((ManageDevice) manageDevice).getDeviceType() == DeviceType.GREE_EAIR) {
				if (Build.VERSION.SDK_INT >= 11) {
					new toGreeAirEditActivityTask((ManageDevice) manageDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new toGreeAirEditActivityTask((ManageDevice) manageDevice).execute();
				}
			} else {
				if (Build.VERSION.SDK_INT >= 11) {
					new toDomesticEditActivityTask((ManageDevice) manageDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new toDomesticEditActivityTask((ManageDevice) manageDevice).execute();
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				new toEditGreeSubDeviceInfoActivityTask((SubDevice) manageDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new toEditGreeSubDeviceInfoActivityTask((SubDevice) manageDevice).execute();
			}
		}
	}
	
	/**
	 * Reads the lock flag from the object's own class; a value of 1 shows a warning with its own
	 * title and buttons, any other value the plain delete prompt. Both delete only on the first
	 * button.
	 */
	private void deleteDevice(final Object manageDevice) {
		int islock = 0;
		// Uses exact class comparison, so an object of any other class keeps islock at 0 and gets
		// the plain prompt.
		if(manageDevice.getClass() == SubDevice.class) {
			islock = ((SubDevice)manageDevice).getSubDeviceLock();
		} else if(manageDevice.getClass() == ManageDevice.class) {
			islock = ((ManageDevice)manageDevice).getDeviceLock();
		}
		if(islock == 1){
			BLAlert.showAlert(getActivity(), R.string.hint, R.string.delete_lock_device_hint, R.string.ensure, R.string.cancel, 
					new BLAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						new DeleteDeviceTask().execute(manageDevice);
						break;
					}
				}
			});
		}else{
			BLAlert.showAlert(getActivity(), R.string.delete_device_hint,
					new BLAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						new DeleteDeviceTask().execute(manageDevice);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * The device is handed over through the static GreeApplaction.mControlDevice, which each call
	 * overwrites; the Intent itself carries no extras.
	 */
	private <T> void toActivity(Class<T> clazz, Object device) {
		GreeApplaction.mControlDevice = device;
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		startActivity(intent);
	}
	
	/**
	 * refreshDeviceList runs before checkDeviceList, so devices loaded from the database on a
	 * first resume appear on the list timer's first tick 100 ms later rather than immediately.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshDeviceList();
		refreshScene();
		checkDeviceList();
		startRefreshDeviceTimer();
		startRefreshGreeDeviceTimer();
		startRefreshGreeDeviceStateThread();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping all three pollers here means no polling threads are started while the screen is
		// paused, though threads already running finish their query.
		stopRefreshDeviceTimer();
		stopRefreshGreeDeviceTimer();
		stopRefreshGreeDeviceStateThread();
	}
	
	/**
	 * First run after 100 ms, then every 3000 ms; the task hops to the UI thread because
	 * refreshDeviceList ends by touching views.
	 */
	private void startRefreshDeviceTimer() {
		if (mRefreshDeviceListTimer == null) {
			mRefreshDeviceListTimer = new Timer();
			mRefreshDeviceListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Skipped while the activity reports a finger on the screen, so the lists are
					// not rebuilt under a scroll or tap.
					if(!mHomePageActivity.mOnTouchScreen) {
						mHomePageActivity.runOnUiThread(new Runnable() {
							public void run() {
								refreshDeviceList();
							}
						});
					}
				}
			}, 100, 3000);
		}
	}
	
	private void stopRefreshDeviceTimer() {
		if (mRefreshDeviceListTimer != null) {
			mRefreshDeviceListTimer.cancel();
			mRefreshDeviceListTimer = null;
		}
	}
	
	/**
	 * Rebuilds all six section lists from copies of the application-wide lists, sorts them so
	 * online and healthy devices come first, and redraws unless the screen is being touched.
	 */
	private void refreshDeviceList() {
		mGreeAcDeviceList.clear();
		mGatewayDeviceList.clear();
		mRouterDeviceList.clear();

		List<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
		List<SubDevice> allSubDeviceList = new ArrayList<SubDevice>();
		
		allDeviceList.addAll(GreeApplaction.allDeviceList);
		allSubDeviceList.addAll(GreeApplaction.allSubDeviceList);
		
		// Sub devices are split by their main device's type: gateway children go to the gateway
		// list, router children to the router list, and all others to the AC list.
		for (int i = 0; i < allSubDeviceList.size(); i++) {

			Log.e("SubDeviceMid", allSubDeviceList.get(i).getMid());
			if (allSubDeviceList.get(i).getMainDevice().getDeviceType() == DeviceType.GREE_GATEWAY) {
				mGatewayDeviceList.add(allSubDeviceList.get(i));
			} else if (allSubDeviceList.get(i).getMainDevice().getDeviceType() == DeviceType.GREE_ROUTER) {
				mRouterDeviceList.add(allSubDeviceList.get(i));
			} else {
				mGreeAcDeviceList.add(allSubDeviceList.get(i));
			}
		}
		
		mBLDeviceList.clear();
		mAirDeviceList.clear();
		mHotWaterDeviceList.clear();
		// Main devices of type GREE_AC are never listed themselves; only their sub devices appear,
		// through the loop above.
		for(int i = 0; i < allDeviceList.size(); i++) {
			if(allDeviceList.get(i).getDeviceType() != DeviceType.GREE_AC) {
				if(allDeviceList.get(i).getDeviceType() == DeviceType.GREE_CUSTOM_AC) {
					// Custom AC, air and hot-water devices are listed only once they have a
					// non-empty public key, which every polling query needs for encryption.
					if(!TextUtils.isEmpty(allDeviceList.get(i).getPublicKey())) {
						mGreeAcDeviceList.add(allDeviceList.get(i));
					}
				} else if(allDeviceList.get(i).getDeviceType() == DeviceType.GREE_EAIR) {
					if(!TextUtils.isEmpty(allDeviceList.get(i).getPublicKey())) {
						mAirDeviceList.add(allDeviceList.get(i));
					}
				} else if(allDeviceList.get(i).getDeviceType() == DeviceType.GREE_HotWater) {
					if(!TextUtils.isEmpty(allDeviceList.get(i).getPublicKey())) {
						mHotWaterDeviceList.add(allDeviceList.get(i));
					}
				} else if(allDeviceList.get(i).getDeviceType() == DeviceType.GREE_GATEWAY) {
					if(!TextUtils.isEmpty(allDeviceList.get(i).getPublicKey())) {
					}
				} else if(allDeviceList.get(i).getDeviceType() == DeviceType.GREE_ROUTER) {
					if(!TextUtils.isEmpty(allDeviceList.get(i).getPublicKey())) {
					}
				} else {
					// Every type not matched above lands in mBLDeviceList.
					mBLDeviceList.add(allDeviceList.get(i));
				}
			}
		}
		
		// offline devices (state -1/0) after online ones (state 1/2)
		Collections.sort(mGreeAcDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object d1, Object d2) {
				// Offline means state -1 or 0 and online means 1 or 2; for example an entry in
				// state 0 compared with one in state 2 returns 1, so the offline one sorts after.
				// Pairs in the same group compare equal.
				int idol1;
				int idol2;
				if (d1 instanceof ManageDevice) {
					idol1 = ((ManageDevice) d1).getDeviceState();
				} else {
					idol1 = ((SubDevice) d1).getMainDevice().getDeviceState();
				}

				if (d2 instanceof ManageDevice) {
					idol2 = ((ManageDevice) d2).getDeviceState();
				} else {
					idol2 = ((SubDevice) d2).getMainDevice().getDeviceState();
				}

				return (idol1 == -1 || idol1 == 0) && (idol2 == 1 || idol2 == 2) ? 1 : (idol1 == 1 || idol1 == 2) && (idol2 == -1 || idol2 == 0) ? -1 : 0;
			}
		});
		
		// among online devices, fewer query errors first
		Collections.sort(mGreeAcDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object d1, Object d2) {
				// Sub devices are ranked by their main device's state but by their own error
				// count.
				int idol1;
				int idol2;
				int er1;
				int er2;
				if (d1 instanceof ManageDevice) {
					idol1 = ((ManageDevice) d1).getDeviceState();
					er1 = ((ManageDevice) d1).queryErrCount;
				} else {
					idol1 = ((SubDevice) d1).getMainDevice().getDeviceState();
					er1 = ((SubDevice) d1).queryErrCount;
				}
				if (d2 instanceof ManageDevice) {
					idol2 = ((ManageDevice) d2).getDeviceState();
					er2 = ((ManageDevice) d2).queryErrCount;
				} else {
					idol2 = ((SubDevice) d2).getMainDevice().getDeviceState();
					er2 = ((SubDevice) d2).queryErrCount;
				}

				// For two online entries with error counts 3 and 0 this returns 1, moving the one
				// with 3 failures later; whenever either entry is offline the result is 0.
				return (idol1 == 1 || idol1 == 2) && (idol2 == 1 || idol2 == 2) && er1 > er2 ? 1 : (idol1 == 1 || idol1 == 2) && (idol2 == 1 || idol2 == 2) && er1 < er2 ? -1
						: 0;
			}
		});
		
		// Same online-before-offline rule as the first AC sort, applied to hot-water devices.
		Collections.sort(mHotWaterDeviceList, new Comparator<Object>() {
			@Override
			public int compare(Object d1, Object d2) {
				int idol1;
				int idol2;
				if (d1 instanceof ManageDevice) {
					idol1 = ((ManageDevice) d1).getDeviceState();
				} else {
					idol1 = ((SubDevice) d1).getMainDevice().getDeviceState();
				}

				if (d2 instanceof ManageDevice) {
					idol2 = ((ManageDevice) d2).getDeviceState();
				} else {
					idol2 = ((SubDevice) d2).getMainDevice().getDeviceState();
				}

				return (idol1 == -1 || idol1 == 0) && (idol2 == 1 || idol2 == 2) ? 1 : (idol1 == 1 || idol1 == 2) && (idol2 == -1 || idol2 == 0) ? -1 : 0;
			}
		});
		
		// Air devices whose info object is null sort after those that have one; the air polling
		// thread nulls that object after five failed queries in a row.
		Collections.sort(mAirDeviceList, new Comparator<ManageDevice>() {
			@Override
			public int compare(ManageDevice d1, ManageDevice d2) {
				return d1.getGreeEairInfo()==null && d2.getGreeEairInfo()!=null ? 1 :  d1.getGreeEairInfo()!=null && d2.getGreeEairInfo()==null ? -1 : 0;
			}
		});
		
		// Posted to the UI thread and skipped while the screen is touched, leaving the redraw to a
		// later tick.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(!mHomePageActivity.mOnTouchScreen) {
					initView();
				}
			}
		});
	}
	
	/**
	 * First poll after 300 ms, then every 10000 ms; it runs on the timer thread, and the work
	 * itself happens in the threads refreshGreeDevice starts.
	 */
	private void startRefreshGreeDeviceTimer() {
		if (mRefreshGreeDeviceTimer == null) {
			mRefreshGreeDeviceTimer = new Timer();
			mRefreshGreeDeviceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshGreeDevice(false);
				}
			}, 300, 10000);
		}
	}
	
	private void stopRefreshGreeDeviceTimer() {
		if (mRefreshGreeDeviceTimer != null) {
			mRefreshGreeDeviceTimer.cancel();
			mRefreshGreeDeviceTimer = null;
		}
	}
	
	/**
	 * Starts one polling thread per ManageDevice and one per group of sub devices sharing a main
	 * device, across the AC, air, gateway, router and hot-water lists. With isReInt false, any MAC
	 * already in mListRefreshThread is skipped; with true a new thread replaces the entry.
	 */
	private synchronized void refreshGreeDevice(boolean isReInt) {
		ArrayList<Object> listGreeAc = new ArrayList<Object>();
        ArrayList<ManageDevice> listGreeAir = new ArrayList<ManageDevice>();
        ArrayList<ManageDevice> listGreeHotWater = new ArrayList<ManageDevice>();
        ArrayList<Object> listGateway = new ArrayList<Object>();
        ArrayList<Object> listRouterway = new ArrayList<Object>();
        // Iterates copies because refreshDeviceList clears and refills the field lists on the UI
        // thread while this runs elsewhere.
        listGreeAc.addAll(mGreeAcDeviceList);
        listGreeAir.addAll(mAirDeviceList);
        listGreeHotWater.addAll(mHotWaterDeviceList);
        listGateway.addAll(mGatewayDeviceList);
        listRouterway.addAll(mRouterDeviceList);
        ManageDevice mDevice;
        Thread mThread;
        // sub devices grouped by the mac of their main device
        ArrayList<ArrayList<SubDevice>> listlistSubDevice = new ArrayList<ArrayList<SubDevice>>();
        for (Object device : listGreeAc) {
        	if(device instanceof ManageDevice) {
        		mDevice = (ManageDevice) device;
        		if (!isReInt) {
        			if (mListRefreshThread.get(mDevice.getMac()) != null) {
        				continue;
        			}
        		}
        		// The map entry is written before start, under this method's lock, so the thread's
        		// own removal (which needs the same lock) cannot run first.
        		mThread = new RefreshDomesticGreeAcThread(mDevice);
        		mListRefreshThread.put(mDevice.getMac(), mThread);
        		mThread.start();
        	} else {
        		final SubDevice subDevice = (SubDevice) device;
        		boolean isAdded = false;
        		// Groups are keyed by getMac, which for a sub device is its main device's MAC; for
        		// example three sub devices under one main MAC end up in one group and are polled
        		// by one thread in turn.
        		for (ArrayList<SubDevice> listSubDevice : listlistSubDevice) {
        			if (listSubDevice.get(0).getMac().equals(subDevice.getMac())) {
        				listSubDevice.add(subDevice);
        				isAdded = true;
        			}
        		}
        		if (!isAdded) {
        			ArrayList<SubDevice> listSubDevice = new ArrayList<SubDevice>();
        			listSubDevice.add(subDevice);
        			listlistSubDevice.add(listSubDevice);
        		}
        	}
        }
        // The group's main-device MAC is the map key, matching the key each grouped thread removes
        // when it finishes.
        for (ArrayList<SubDevice> listSubDevice : listlistSubDevice) {
            mDevice = listSubDevice.get(0).getMainDevice();
            if (!isReInt) {
                if (mListRefreshThread.get(mDevice.getMac()) != null) {
                    continue;
                }
            }
            mThread = new RefreshGreeAcThread(listSubDevice);
            mListRefreshThread.put(mDevice.getMac(), mThread);
            mThread.start();
        }
        for (ManageDevice device : listGreeAir) {
            if (!isReInt) {
                if (mListRefreshThread.get(device.getMac()) != null) {
                    continue;
                }
            }
            mThread = new RefreshGreeAirThread(device);
            mListRefreshThread.put(device.getMac(), mThread);
            mThread.start();
        }
        
        // The grouping list is rebuilt from scratch for gateway children so AC groups are not
        // polled twice.
        listlistSubDevice = new ArrayList<ArrayList<SubDevice>>();
        // Gateway entries are grouped the same way as AC sub devices; ManageDevice entries here
        // start no thread.
        for (Object device : listGateway) {
            if(device instanceof ManageDevice) {
                mDevice = (ManageDevice) device;
            } else {
                final SubDevice subDevice = (SubDevice) device;
                boolean isAdded = false;
                for(ArrayList<SubDevice> listGatewaySubDevice : listlistSubDevice) {
                    if(listGatewaySubDevice.get(0).getMac().equals(subDevice.getMac())) {
                        listGatewaySubDevice.add(subDevice);
                        isAdded = true;
                    }
                }
                if(!isAdded) {
                    ArrayList<SubDevice> listGatewaySubDevice = new ArrayList<SubDevice>();
                    listGatewaySubDevice.add(subDevice);
                    listlistSubDevice.add(listGatewaySubDevice);
                }
            }
        }
        for(ArrayList<SubDevice> listGatewaySubDevice : listlistSubDevice) {
            mDevice = listGatewaySubDevice.get(0).getMainDevice();
            if(!isReInt) {
                if(mListRefreshThread.get(mDevice.getMac()) != null) {
                    continue;
                }
            }
            // Gateway groups get RefreshGatewayThread, which picks its query per child by
            // main-device type.
            mThread = new RefreshGatewayThread(listGatewaySubDevice);
            mListRefreshThread.put(mDevice.getMac(), mThread);
            mThread.start();
        }

		//路由器
		listlistSubDevice = new ArrayList<ArrayList<SubDevice>>();
		for (Object device : listRouterway) {
			if(device instanceof ManageDevice) {
				mDevice = (ManageDevice) device;
			} else {
				final SubDevice subDevice = (SubDevice) device;
				boolean isAdded = false;
				for(ArrayList<SubDevice> listRouterSubDevice : listlistSubDevice) {
					if(listRouterSubDevice.get(0).getMac().equals(subDevice.getMac())) {
						listRouterSubDevice.add(subDevice);
						isAdded = true;
					}
				}
				if(!isAdded) {
					ArrayList<SubDevice> listRouterSubDevice = new ArrayList<SubDevice>();
					listRouterSubDevice.add(subDevice);
					listlistSubDevice.add(listRouterSubDevice);
				}
			}
		}

		// Router groups follow the same grouping and skip rule with RefreshRouterThread.
		for(ArrayList<SubDevice> listRouterSubDevice : listlistSubDevice) {
			mDevice = listRouterSubDevice.get(0).getMainDevice();
			if(!isReInt) {
				if(mListRefreshThread.get(mDevice.getMac()) != null) {
					continue;
				}
			}
			mThread = new RefreshRouterThread(listRouterSubDevice);
			mListRefreshThread.put(mDevice.getMac(), mThread);
			mThread.start();
		}

		// Hot-water devices are polled one thread each, keyed by their own MAC.
		for (ManageDevice device : listGreeHotWater) {
            if (!isReInt) {
                if (mListRefreshThread.get(device.getMac()) != null) {
                    continue;
                }
            }
            mThread = new RefreshGreeHotWaterThread(device);
            mListRefreshThread.put(device.getMac(), mThread);
            mThread.start();
		}
	}
	
	/**
	 * Requeries the scenes and updates the indicator and pager; unlike initSceneViewLayoutParams
	 * it does not resize the scene area.
	 */
	private void refreshScene() {
		querySceneList();
		if(mSceneList.isEmpty()) {
			mSceneLayout.setVisibility(View.GONE);
		} else {
			mSceneLayout.setVisibility(View.VISIBLE);
			mFlowIndicator.setCount(mSceneList.size());
			mSceneAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * If creating the DAO fails the old list stays; if queryForAll fails after the clear, the list
	 * is left empty and the scene area is hidden.
	 */
	private void querySceneList() {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
			mSceneList.clear();
			mSceneList.addAll(sceneDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Hides the scene area when there are no scenes; otherwise it spans Settings.P_WIDTH at a
	 * 697:183 ratio, so a width of 1080 gives 1080 × 183 / 697 = 283.56, truncated to a height of
	 * 283.
	 */
	private void initSceneViewLayoutParams() {
		if(mSceneList.isEmpty()) {
			mSceneLayout.setVisibility(View.GONE);
		} else {
			// The cast requires the scene layout's parent to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mSceneLayout.getLayoutParams();
			layoutParams.width = Settings.P_WIDTH;
			layoutParams.height = (int)((float)(Settings.P_WIDTH) * (float)183 / (float)697);
			mSceneLayout.setLayoutParams(layoutParams);
			mSceneLayout.setVisibility(View.VISIBLE);
			mFlowIndicator.setCount(mSceneList.size());
			mSceneAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Shows each device section only when its list has entries, then notifies every adapter so the
	 * lists redraw.
	 */
	private void initView() {
		if(mGreeAcDeviceList.isEmpty()) {
			mDevciceAcLayout.setVisibility(View.GONE);
		} else {
			mDevciceAcLayout.setVisibility(View.VISIBLE);
		}
		
		if(mAirDeviceList.isEmpty()) {
			mDevciceAirLayout.setVisibility(View.GONE);
		} else {
			mDevciceAirLayout.setVisibility(View.VISIBLE);
		}

		if(mHotWaterDeviceList.isEmpty()) {
			mDevciceHotWaterLayout.setVisibility(View.GONE);
		} else {
			mDevciceHotWaterLayout.setVisibility(View.VISIBLE);
		}
		

		if(mBLDeviceList.isEmpty()) {
			mDevciceBLLayout.setVisibility(View.GONE);
		} else {
			mDevciceBLLayout.setVisibility(View.VISIBLE);
		}

		wangGuan = getResources().getString(R.string.gateway);
		List<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
		allDeviceList.addAll(GreeApplaction.allDeviceList);
		for(ManageDevice gatewayDevice : allDeviceList){
			mDevciceGatewayLayout.setVisibility(mGatewayDeviceList.isEmpty() ? View.GONE : View.VISIBLE);
		}

		router = getResources().getString(R.string.router);
		for(ManageDevice routerDevice : allDeviceList){
			mDevciceRouterLayout.setVisibility(mRouterDeviceList.isEmpty() ? View.GONE : View.VISIBLE);
		}
		notifyListData();
	}
	
	/**
	 * Synchronized on the fragment like refreshGreeDevice; it runs on the UI thread both from
	 * initView and from the state thread's posted runnable.
	 */
	private synchronized void notifyListData() {
		mDeviceGreeAcAdapter.notifyDataSetChanged();
		mDeviceGreeAirAdapter.notifyDataSetChanged();
		mDeviceGreeHotWaterAdapter.notifyDataSetChanged();
		mDeviceBLAdapter.notifyDataSetChanged();
		mDeviceGatewayAdapter.notifyDataSetChanged();
		mDeviceRouterAdapter.notifyDataSetChanged();
		// Only the four per-device lists are forced to redraw their rows; the gateway and router
		// lists rely on notifyDataSetChanged alone.
		mDeviceGreeAcListView.invalidateViews();
		mDeviceGreeAirListView.invalidateViews();
		mDeviceGreeHotWaterListView.invalidateViews();
		mDeviceBLListView.invalidateViews();
	}
	
	// loads the device lists from the database when nothing is cached yet
	private void checkDeviceList() {
		// Reloads only when both application-wide lists are empty, so a non-empty cache is never
		// replaced from the database here.
		if(GreeApplaction.allDeviceList.isEmpty() && GreeApplaction.allSubDeviceList.isEmpty()) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
				GreeApplaction.allDeviceList.clear();
				GreeApplaction.allSubDeviceList.clear();
				for(ManageDevice manageDevice : manageDeviceDao.queryForAll()) {
					if(manageDevice.getDeviceType() != DeviceType.GREE_CUSTOM_AC && manageDevice.getDeviceType() != DeviceType.GREE_AC
							&& manageDevice.getDeviceType() != DeviceType.GREE_EAIR && manageDevice.getDeviceType() != DeviceType.GREE_HotWater
							&& manageDevice.getDeviceType() != DeviceType.GREE_GATEWAY && manageDevice.getDeviceType() != DeviceType.GREE_ROUTER) {
					}
					// Every stored device is added, whatever its type.
					GreeApplaction.allDeviceList.add(manageDevice);
					// Sub devices of AC, gateway and router main devices are attached through
					// setMainDevice, which the comparators and polling threads need to reach the
					// main device's state, key and cid.
					if(manageDevice.getDeviceType() == DeviceType.GREE_AC) {
						List<SubDevice> listSubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
						for(int i = 0; i < listSubDevice.size(); i++) {
							listSubDevice.get(i).setMainDevice(manageDevice);
						}
						GreeApplaction.allSubDeviceList.addAll(listSubDevice);
					} else if(manageDevice.getDeviceType() == DeviceType.GREE_GATEWAY) {
						List<SubDevice> listGatewaySubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
						for(int i = 0; i < listGatewaySubDevice.size(); i++) {
							listGatewaySubDevice.get(i).setMainDevice(manageDevice);
						}
						GreeApplaction.allSubDeviceList.addAll(listGatewaySubDevice);
					} else if(manageDevice.getDeviceType() == DeviceType.GREE_ROUTER) {
						List<SubDevice> listRouterSubDevice = subDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
						for(int i = 0; i < listRouterSubDevice.size(); i++) {
							listRouterSubDevice.get(i).setMainDevice(manageDevice);
						}
						GreeApplaction.allSubDeviceList.addAll(listRouterSubDevice);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes a device of the other-devices section from the database, the application-wide list,
	 * the icon file and both bitmap caches, with a progress dialog shown meanwhile.
	 */
	class DeleteBLDeviceTask extends AsyncTask<ManageDevice, Void, Void> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ManageDevice... params) {
			try {
				ManageDevice manageDevice = params[0];
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				manageDeviceDao.deleteDevice(getActivity(), manageDevice);
				GreeApplaction.allDeviceList.remove(manageDevice);
				// The icon file lives under Settings.DEVICE_ICON_PATH with the file name stored on
				// the device; the same path string is the cache key for both clears.
				String path = Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getIcon();
				FileUtils.deleteFile(new File(path));
				mBitmapUtils.clearCache(path);
				mBitmapUtils.clearMemoryCache(path);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Rebuilding the lists on the UI thread drops the deleted device from the screen before
		 * the dialog closes.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshDeviceList();
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * Deletes either a ManageDevice or a SubDevice from the database and from the matching
	 * application-wide list, then rebuilds the screen lists.
	 */
	class DeleteDeviceTask extends AsyncTask<Object, Void, Void> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				if(params[0] instanceof ManageDevice) {
					ManageDevice manageDevice = (ManageDevice)params[0];
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
					manageDeviceDao.deleteDevice(getActivity(), manageDevice);
					GreeApplaction.allDeviceList.remove(manageDevice);
				} else {
					SubDevice subDevice = (SubDevice)params[0];
					SubDeviceDao subDeviceDao = new SubDeviceDao(getHelper());
					subDeviceDao.deleteDevice(getActivity(), subDevice);
					GreeApplaction.allSubDeviceList.remove(subDevice);
					// the main device goes too once its last sub device is deleted
					if(subDeviceDao.querySubDeviceByMainMac(subDevice.getMac()).size() == 0) {
						ManageDevice manageDevice = null;
						// The main device is found in the application-wide list by the sub
						// device's MAC, which is the main device's MAC.
						for(int i=0; i<GreeApplaction.allDeviceList.size(); i++) {
							if(GreeApplaction.allDeviceList.get(i).getMac().equals(subDevice.getMac())) {
								manageDevice = GreeApplaction.allDeviceList.get(i);
								break;
							}
						}
						if(manageDevice != null) {
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
							manageDeviceDao.deleteDevice(getActivity(), manageDevice);
							GreeApplaction.allDeviceList.remove(manageDevice);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			refreshDeviceList();
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Queries an air device's lock column and, when the answer names that column first, opens the
	 * name edit screen with the lock value; otherwise it shows a network error toast.
	 */
	private class toGreeAirEditActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

		private ManageDevice mDevice;
		private MyProgressDialog mMyProgressDialog;

		public toGreeAirEditActivityTask(ManageDevice mDevice) {
			this.mDevice = mDevice;
			// The dialog is created in the constructor, so the task must be constructed on the UI
			// thread.
			this.mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			this.mMyProgressDialog.setMessage(R.string.querying);
		}

		@Override
		protected void onPreExecute() {
			mMyProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResult doInBackground(Void... params) {

			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.deviceLock);
			// The request always sets i to 0 and is encrypted with the device's public key; tcid
			// is the device's cid and uid and cid come from the logged-in user.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
					packInfoParam, PackInfoResult.class);

			// Returns null when there is no response, its pack is empty, the activity has paused,
			// or decryption fails; a response with i not 0 is decrypted with the fixed key instead
			// of the device key.
			if (result != null && !TextUtils.isEmpty(result.getPack()) && !mHomePageActivity.mOPause) {
				String data;
				if(result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "a3K8Bx%2r8Y7#xDh");
				}
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResult result) {
			// A null result throws inside the try and ends in the same network error toast as a
			// wrong first column.
			mMyProgressDialog.dismiss();
			try {
				if(GreeAcFieldInfo.deviceLock.equals(result.getCols().get(0))) {
					GreeApplaction.mControlDevice = mDevice;
					Intent intent = new Intent();
					intent.setClass(getActivity(), GreeDomesticAcNameEditActivity.class);
					// Values in dat line up with the requested columns, so index 0 holds the lock
					// value.
					intent.putExtra("LOCK", (Integer)result.getDat().get(0));
					startActivity(intent);
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			} catch(Exception e) {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			}
		}
	}

	/**
	 * Same lock query as the air task, but for a sub device, opening the sub-device edit screen.
	 */
	private class toEditGreeSubDeviceInfoActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

		private SubDevice mDevice;
		private MyProgressDialog mMyProgressDialog;

		public toEditGreeSubDeviceInfoActivityTask(SubDevice mDevice) {
			this.mDevice = mDevice;
			this.mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			this.mMyProgressDialog.setMessage(R.string.querying);
		}

		@Override
		protected void onPreExecute() {
			mMyProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResult doInBackground(Void... params) {

			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			// The query names the sub device's own MAC, while transport, key and cid come from the
			// main device.
			queryStateParam.setMac(mDevice.getSubMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.deviceLock);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getMainDevice().getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getMainDevice().getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getMainDevice().getDeviceType(),
					packInfoParam, PackInfoResult.class);

			if (result != null && !TextUtils.isEmpty(result.getPack()) && !mHomePageActivity.mOPause) {
				String data;
				if(result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mDevice.getMainDevice().getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "a3K8Bx%2r8Y7#xDh");
				}
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResult result) {
			mMyProgressDialog.dismiss();
			try {
				if(GreeAcFieldInfo.deviceLock.equals(result.getCols().get(0))) {
					GreeApplaction.mControlDevice = mDevice;
					Intent intent = new Intent();
					intent.setClass(getActivity(), EditGreeSubDeviceInfoActivity.class);
					intent.putExtra("LOCK", (Integer)result.getDat().get(0));
					startActivity(intent);
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			} catch(Exception e) {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			}
		}
	}

	/**
	 * Queries six columns of a domestic AC and passes all six values to the name edit screen as
	 * extras.
	 */
	private class toDomesticEditActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

		private ManageDevice mDevice;
		private MyProgressDialog mMyProgressDialog;

		public toDomesticEditActivityTask(ManageDevice mDevice) {
			this.mDevice = mDevice;
			this.mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			this.mMyProgressDialog.setMessage(R.string.querying);
		}

		@Override
		protected void onPreExecute() {
			mMyProgressDialog.show();
		}

		@Override
		protected QueryDeviceStateResult doInBackground(Void... params) {

			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.deviceLock);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.host);
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
					packInfoParam, PackInfoResult.class);

			if (result != null && !TextUtils.isEmpty(result.getPack()) && !mHomePageActivity.mOPause) {
				String data;
				if(result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "a3K8Bx%2r8Y7#xDh");
				}
				Log.e("EditDeviceTest", String.valueOf(data));
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryDeviceStateResult result) {
			mMyProgressDialog.dismiss();
			try {
				if(GreeAcFieldInfo.deviceLock.equals(result.getCols().get(0))) {
					GreeApplaction.mControlDevice = mDevice;
					Intent intent = new Intent();
					intent.setClass(getActivity(), GreeDomesticAcNameEditActivity.class);
					intent.putExtra("LOCK", (Integer)result.getDat().get(0));
					// Extras take dat by the column order requested: 0 lock, 1 SetTem, 2 Add0_5, 3
					// TemUn, 4 TemRec, 5 host as a String; a reply with fewer values throws and
					// ends in the error toast.
					intent.putExtra("SET_TEM", (Integer)result.getDat().get(1));
					intent.putExtra("ADD0.5", (Integer)result.getDat().get(2));
					intent.putExtra("TEM_UN", (Integer)result.getDat().get(3));
					intent.putExtra("TEM_REC", (Integer)result.getDat().get(4));
					intent.putExtra("SERVER", (String)result.getDat().get(5));
					startActivity(intent);
				} else {
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			} catch(Exception e) {
				CommonUnit.toastShow(getActivity(), R.string.err_network);
			}
		}
	}

    /**
     * Queries a gateway's lock, access-point name and access-point password columns before opening
     * the gateway name edit screen.
     */
    private class toGatewayEditActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {

        private ManageDevice mDevice;
        private MyProgressDialog mMyProgressDialog;

        public toGatewayEditActivityTask(ManageDevice mDevice) {
            this.mDevice = mDevice;
            this.mMyProgressDialog = MyProgressDialog.createDialog(getActivity());
			this.mMyProgressDialog.setMessage(R.string.querying);
        }

        @Override
        protected void onPreExecute() {
            mMyProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResult doInBackground(Void... params) {
            Log.i("gateway", "query...");
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mDevice.getMac());
            queryStateParam.getCols().add(GreeGatewayFieldInfo.deviceLock);
            queryStateParam.getCols().add(GreeGatewayFieldInfo.gatewayApssid);
            queryStateParam.getCols().add(GreeGatewayFieldInfo.gatewayAppsw);
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            Log.i("gateway", "query param..." + mDevice.getMac() + " " + (int) mDevice.getDeviceType() + " " + JSON.toJSONString(packInfoParam));
            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
                    packInfoParam, PackInfoResult.class);

            if (result != null && !TextUtils.isEmpty(result.getPack()) && !mHomePageActivity.mOPause) {
                String data;
                if(result.getI() == 0) {
                    data = DecryptUnit.Decrypt(result.getPack(), mDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "a3K8Bx%2r8Y7#xDh");
                }
                if (data != null) {
                    return JSON.parseObject(data, QueryDeviceStateResult.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResult result) {
            Log.i("gateway", "query ending...");
            mMyProgressDialog.dismiss();
            try {
                if(GreeGatewayFieldInfo.deviceLock.equals(result.getCols().get(0))) {
                    GreeApplaction.mControlDevice = mDevice;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GreeGatewayNameEditActivity.class);
                    intent.putExtra("LOCK", (Integer)result.getDat().get(0));
                    // With fewer than three columns returned, resource strings replace the missing
                    // name and password extras.
                    if (result.getCols().size() >= 3) {
                        intent.putExtra("APSSID", (String)result.getDat().get(1));
                        intent.putExtra("APPSW", (String)result.getDat().get(2));
                    } else {
                        intent.putExtra("APSSID", getResources().getString(R.string.apssid_is_null));
                        intent.putExtra("APPSW", getResources().getString(R.string.appsw_is_null));
                    }
                    startActivity(intent);
                } else {
                    CommonUnit.toastShow(getActivity(), R.string.err_network);
                }
            } catch(Exception e) {
                CommonUnit.toastShow(getActivity(), R.string.err_network);
            }
        }
    }
    
	/**
	 * Logs in with a saved name and password; on success it stores the session and syncs devices,
	 * otherwise it logs the user out and offers the login screen.
	 */
	public class LoginTask extends AsyncTask<String[], Void, LoginResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LoginResult doInBackground(String[]... userPwdNameArray) {

			LoginResult loginInfo = null;
			// Takes one String array laid out as [name, password].
			String userName = userPwdNameArray[0][0];
			String password = userPwdNameArray[0][1];

			GreeGetSeverTime getSeverTime = new GreeGetSeverTime(getActivity());
			GreeServerTimeResult greeServerTimeResponse = getSeverTime.get();
			// Without a server-time reply of 200 no request is sent and null is returned.
			if (greeServerTimeResponse != null && greeServerTimeResponse.getR() == 200) {
				LoginParam loginParam = new LoginParam();
				// The password is sent as the MD5 of the password followed by the server time, so
				// each login hash depends on that time.
				loginParam.setPsw(DecryptUnit.MD5(password + greeServerTimeResponse.getTime()));
				loginParam.setUser(userName);
				loginParam.setT(greeServerTimeResponse.getTime());
				loginParam.setApi(new APIInfo(greeServerTimeResponse.getTime()));
				// The check value is the MD5 of a fixed string, the user name, the hashed password
				// and the server time, joined by underscores.
				loginParam.setDatVc(DecryptUnit.MD5("LOGIN_KEY_PLACEHOLDER" + "_" + loginParam.getUser() + "_" + loginParam.getPsw() + "_" + greeServerTimeResponse.getTime()));

				HttpPostStringParamAccessor postAccessor = new HttpPostStringParamAccessor(getActivity());

				loginInfo = postAccessor.execute(ApiUrls.getUrl("/App/UserLogin"), JSON.toJSONString(loginParam), LoginResult.class);
			}
			return loginInfo;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// A null result changes nothing; any other result without r 200 logs the user out and
			// refreshes the menu.
			if (result != null) {
				if (result != null && result.getR() == 200) {
					GreeApplaction.mUserInfoUnit.loginUserInfo(0, result.getUid(), result.getUname(), result.getToken(), result.getAlive());
					GreeDeviceSyncUnit.syncDevice(getActivity());
				} else {
					GreeApplaction.mUserInfoUnit.loginOut();
					mHomePageActivity.updateMenuView();

					BLAlert.showAlert(getActivity(), R.string.password_change, new BLAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {

							switch (whichButton) {
							case 0:
								Intent intent = new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivity(intent);
								break;
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Polls one domestic AC for power, mode, temperatures, host and name, storing the parsed info
	 * and name on the device and counting failed polls.
	 */
	private class RefreshDomesticGreeAcThread extends Thread {
		
		private ManageDevice mDevice;
		
		public RefreshDomesticGreeAcThread(ManageDevice mDevice) {
			this.mDevice = mDevice;
		}
		
		@Override
		public void run() {
			try {
				QueryDeviceStateParam param = new QueryDeviceStateParam();
				param.setMac(mDevice.getMac());
				param.getCols().add(GreeAcFieldInfo.Pow);
				param.getCols().add(GreeAcFieldInfo.Mod);
				param.getCols().add(GreeAcFieldInfo.TemUn);
				param.getCols().add(GreeAcFieldInfo.SetTem);
				param.getCols().add(GreeAcFieldInfo.TemRec);
				param.getCols().add(GreeAcFieldInfo.StHt);
				param.getCols().add(GreeAcFieldInfo.SvSt);
				param.getCols().add(GreeAcFieldInfo.host);
				param.getCols().add(GreeAcFieldInfo.deviceName);
				// Devices with GREE_UZUN_AC_MID also request Add0_5 and SaveGuid.
				if (mDevice.getMid().equals(DeviceType.GREE_UZUN_AC_MID)) {
					param.getCols().add(GreeAcFieldInfo.Add0_5);
					param.getCols().add(GreeAcFieldInfo.SaveGuid);
				}
				
				String pack = DecryptUnit.Encrypt(JSON.toJSONString(param), mDevice.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				
				Log.d("DEBUG-S", "mac:" + mDevice.getMac() + " name: " + mDevice.getDeviceName() + "send");
				PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
						packInfoParam, PackInfoResult.class);
				Log.d("DEBUG-S", mDevice.getMac() + " result:" + response);
				
				// While lockInfo is set the reply is discarded, leaving both the stored info and
				// the error count untouched.
				if(!mDevice.lockInfo) {
					boolean setNull = false;
					if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
						String data;
						if(response.getI() == 0) {
							data = DecryptUnit.Decrypt(response.getPack(), mDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
						}
						if (data != null) {
							QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							// Reuses the existing info object so fields missing from this reply
							// keep their previous values.
							GreeDomesticDoAcInfo greeAcInfo = mDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfo() : mDevice.getGreeAcInfo();
							greeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(queryDeviceStateResult.getCols(),
									queryDeviceStateResult.getDat(), greeAcInfo);
							mDevice.setGreeAcInfo(greeAcInfo);
							
							// the device name is read at its own column
							List<?> ls = queryDeviceStateResult.getDat();
							String dn = (String)ls.get(queryDeviceStateResult.getCols().indexOf(GreeAcFieldInfo.deviceName));
							mDevice.setDeviceName(dn);

							// Any successful parse resets the failure count to 0.
							mDevice.queryErrCount = 0;
						} else {
							setNull = true;
						}
					} else {
						setNull = true;
					}
					// Each failure adds one; on the fifth failure in a row the count reaches 5,
					// stays capped there and the info is cleared, for example counts run 1, 2, 3,
					// 4 and then 5 with the info set to null.
					if(setNull) {
						mDevice.queryErrCount ++;
						if(mDevice.queryErrCount > 4) {
							mDevice.queryErrCount = 5;
							mDevice.setGreeAcInfo(null);
						}
					}
				}
			} catch (Exception e) {
			}
			finally {
				// Removes the map entry only if it still points to this thread, so an older thread
				// finishing late cannot drop the entry of a newer one started with isReInt true.
				synchronized (HomeFragment.this) {
					if(mListRefreshThread.get(mDevice.getMac()) == this) {
						mListRefreshThread.remove(mDevice.getMac());
					}
				}
			}
		}
	}
	/**
	 * Polls each sub device of one main device in turn, writing info, name and error count onto
	 * each sub device; the group's first MAC is the map key.
	 */
	private class RefreshGreeAcThread extends Thread {
		
		private ArrayList<SubDevice> mListDevice;
		
		public RefreshGreeAcThread(ArrayList<SubDevice> listDevice) {
			this.mListDevice = listDevice;
		}
		
		@Override
		public void run() {
			for (SubDevice mDevice : mListDevice) {
				try {
					QueryDeviceStateParam param = new QueryDeviceStateParam();
					// The query names the sub device's MAC, while sending, keys and cid use the
					// main device.
					param.setMac(mDevice.getSubMac());
					param.getCols().add(GreeAcFieldInfo.Pow);
					param.getCols().add(GreeAcFieldInfo.Mod);
					param.getCols().add(GreeAcFieldInfo.TemUn);
					param.getCols().add(GreeAcFieldInfo.SetTem);
					param.getCols().add(GreeAcFieldInfo.TemRec);
					param.getCols().add(GreeAcFieldInfo.GetEr);
					param.getCols().add(GreeAcFieldInfo.MasSub);
					param.getCols().add(GreeAcFieldInfo.deviceName);
					
					String pack = DecryptUnit.Encrypt(JSON.toJSONString(param),
							 mDevice.getMainDevice().getPublicKey());
					PackInfoParam packInfoParam = new PackInfoParam();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mDevice.getMainDevice().getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
					
					PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getMainDevice().getDeviceType(),
							packInfoParam, PackInfoResult.class);
					
					if(!mDevice.lockInfo) {
						boolean setNull = false;
						if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
							String data;
							if(response.getI() == 0) {
								data = DecryptUnit.Decrypt(response.getPack(), mDevice.getMainDevice().getPublicKey());
							} else {
								data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
							}
							// Stricter than the domestic poller: the decrypted text must be
							// non-empty and the reply's r must be 200, or the poll counts as
							// failed.
							if (!TextUtils.isEmpty(data)) {
								QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
								if(queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
									GreeDomesticDoAcInfo greeAcInfo = mDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfo() : mDevice.getGreeAcInfo();
									greeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(queryDeviceStateResult.getCols(),
											queryDeviceStateResult.getDat(), greeAcInfo);
									
									List<?> ls = queryDeviceStateResult.getDat();
									// The name is read as the last value because deviceName is the
									// last column requested.
									String dn = (String)ls.get(ls.size() - 1);
									mDevice.setSubDeviceName(dn);
									
									mDevice.queryErrCount = 0;
									mDevice.setGreeAcInfo(greeAcInfo);
								} else {
									setNull = true;
								}
							} else {
								setNull = true;
							}
						} else {
							setNull = true;
						}
						if(setNull) {
							mDevice.queryErrCount ++;
							if(mDevice.queryErrCount > 4) {
								mDevice.queryErrCount = 5;
								mDevice.setGreeAcInfo(null);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Each sub device's work sits in its own try, so one failure skips only that device
			// and this cleanup is still reached.
			synchronized (HomeFragment.this) {
				if (mListRefreshThread.get(mListDevice.get(0).getMac()) == this) {
					mListRefreshThread.remove(mListDevice.get(0).getMac());
				}
			}
		}
	}
	
	/**
	 * Polls one air device for its mode column only, storing the parsed air info and counting
	 * failures the same way as the AC poller.
	 */
	private class RefreshGreeAirThread extends Thread {
		
		private ManageDevice mDevice;
		
		public RefreshGreeAirThread(ManageDevice mDevice) {
			this.mDevice = mDevice;
		}
		
		@Override
		public void run() {
			try {
				QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
				queryStateParam.setMac(mDevice.getMac());
				queryStateParam.getCols().add(GreeEairFieldInfo.mode);
				String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				
				PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
						packInfoParam, PackInfoResult.class);
				
				if(!mDevice.lockInfo) {
					boolean setNull = false;
					if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
						String data;
						if(response.getI() == 0) {
							data = DecryptUnit.Decrypt(response.getPack(), mDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
						}
						if (data != null) {
							QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							if(queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
								GreeEairInfo greeEairInfo = mDevice.getGreeEairInfo() == null ? new GreeEairInfo() : mDevice.getGreeEairInfo();
								greeEairInfo = GreeEairFieldInfo.parseDataToInfo(queryDeviceStateResult.getCols(), queryDeviceStateResult.getDat(), greeEairInfo);
								mDevice.queryErrCount = 0;
								mDevice.setGreeEairInfo(greeEairInfo);
							} else {
								setNull = true;
							}
						} else {
							setNull = true;
						}
					} else {
						setNull = true;
					}
					if(setNull) {
						mDevice.queryErrCount ++;
						if(mDevice.queryErrCount > 4) {
							mDevice.queryErrCount = 5;
							// Clearing the air info after five failures moves the device behind
							// the others in the air list sort.
							mDevice.setGreeEairInfo(null);
						}
					}
				}
			} catch (Exception e) {
			} finally {
				synchronized (HomeFragment.this) {
					if(mListRefreshThread.get(mDevice.getMac()) == this) {
						mListRefreshThread.remove(mDevice.getMac());
					}
				}
			}
		}
	}
	/**
	 * Polls one hot-water device's power, water mode, temperatures, set points, error and name,
	 * parsing them with the AC parser into the device's AC info.
	 */
	private class RefreshGreeHotWaterThread extends Thread {
		
		private ManageDevice mDevice;
		
		public RefreshGreeHotWaterThread(ManageDevice mDevice) {
			this.mDevice = mDevice;
		}
		
		@Override
		public void run() {
			try {
				QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
				queryStateParam.setMac(mDevice.getMac());
				queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
				queryStateParam.getCols().add(GreeAcFieldInfo.Wmod);
				queryStateParam.getCols().add(GreeAcFieldInfo.WsetTmp);
				queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpH);
				queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpM);
				queryStateParam.getCols().add(GreeAcFieldInfo.WsenTmpL);
				queryStateParam.getCols().add(GreeAcFieldInfo.WatTmp);
				queryStateParam.getCols().add(GreeAcFieldInfo.WstpH);
				queryStateParam.getCols().add(GreeAcFieldInfo.WstpSv);
				queryStateParam.getCols().add(GreeAcFieldInfo.Werr);
				queryStateParam.getCols().add(GreeAcFieldInfo.deviceName);
				String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mDevice.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

				PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getDeviceType(),
						packInfoParam, PackInfoResult.class);
				
				if(!mDevice.lockInfo) {
					boolean setNull = false;
					if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
						String data;
						if(response.getI() == 0) {
							data = DecryptUnit.Decrypt(response.getPack(), mDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
						}
						if (data != null) {
							QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							if(queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
								GreeDomesticDoAcInfo greeHotWaterInfo = mDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfo() : mDevice.getGreeAcInfo();
								greeHotWaterInfo = GreeAcFieldInfo.parseDataToAcInfo(queryDeviceStateResult.getCols(),
										queryDeviceStateResult.getDat(), greeHotWaterInfo);
								
								List<?> ls = queryDeviceStateResult.getDat();
								// deviceName is the last column requested, so the name is the last
								// value.
								String dn = (String)ls.get(ls.size() - 1);
								mDevice.setDeviceName(dn);
								
								mDevice.queryErrCount = 0;
								mDevice.setGreeAcInfo(greeHotWaterInfo);
							} else {
								setNull = true;
							}
						} else {
							setNull = true;
						}
					} else {
						setNull = true;
					}
					if(setNull) {
						mDevice.queryErrCount ++;
						if(mDevice.queryErrCount > 4) {
							mDevice.queryErrCount = 5;
							mDevice.setGreeAcInfo(null);
						}
					}
				}
			} catch (Exception e) {
			} finally {
				synchronized (HomeFragment.this) {
					if(mListRefreshThread.get(mDevice.getMac()) == this) {
						mListRefreshThread.remove(mDevice.getMac());
					}
				}
			}
		}
	}
	/**
	 * Starts the state thread only when none is recorded, so repeated resumes do not stack
	 * threads.
	 */
	public void startRefreshGreeDeviceStateThread() {
		if(mRefreshGreeDeviceStateThread == null) {
			mRefreshGreeDeviceStateThread = new RefreshGreeDeviceStateThread();
			mRefreshGreeDeviceStateThread.start();
		}
	}
	
	public void stopRefreshGreeDeviceStateThread() {
		if(mRefreshGreeDeviceStateThread != null) {
			// Interrupting ends the thread at its next sleep; the loop also stops by itself once
			// the activity reports mOPause.
			mRefreshGreeDeviceStateThread.interrupt();
			mRefreshGreeDeviceStateThread = null;
		}
	}
	/**
	 * Every 10 seconds sets a state on each device of the six polled types: 1 when reachable
	 * locally, 2 when the server lists it online for a logged-in user, -1 otherwise. Remote MACs
	 * are sent to the server in one request.
	 */
	private class RefreshGreeDeviceStateThread extends Thread {
		@Override
		public void run() {
			// A resumed activity does not restart a thread that ended here; the fragment's
			// onResume starts a new one.
			while(!mHomePageActivity.mOPause) {
				ArrayList<String> listMac = new ArrayList<String>();
				ArrayList<ManageDevice> listDevice = new ArrayList<ManageDevice>();
				long userid = 0;
				if(GreeApplaction.mUserInfoUnit != null && GreeApplaction.mUserInfoUnit.getUserId() > 0) {
					userid = GreeApplaction.mUserInfoUnit.getUserId();
				}
				for(ManageDevice device : GreeApplaction.allDeviceList) {
					if(device.getDeviceType() == DeviceType.GREE_AC
							|| device.getDeviceType() == DeviceType.GREE_CUSTOM_AC
							|| device.getDeviceType() == DeviceType.GREE_EAIR
							|| device.getDeviceType() == DeviceType.GREE_HotWater
							|| device.getDeviceType() == DeviceType.GREE_GATEWAY
							|| device.getDeviceType() == DeviceType.GREE_ROUTER) {
						if (GreeApplaction.mGreeNetWorkUint.deviceIsLocal(device.getMac())) {
							device.setDeviceState(1);
						} else {
							// A remote device keeps state 2 from an earlier round only while a
							// user is logged in; otherwise it drops to -1 until the server reply
							// says otherwise.
							if (device.getDeviceState() == 2 && userid > 0) {
								device.setDeviceState(2);
							} else {
								device.setDeviceState(-1);
							}
							// remote devices get their online state from the server
							listDevice.add(device);
							listMac.add(device.getMac());
						}
					}
				}
				
				// With no remote devices nothing is queried and nothing is redrawn this round.
				if(!listMac.isEmpty()) {
					if(userid > 0) {
						try {
							long uid = GreeApplaction.mUserInfoUnit.getUserId();
							String token = GreeApplaction.mUserInfoUnit.getUserToken();
							GreeGetSeverTime getSeverTime = new GreeGetSeverTime(mHomePageActivity);
							GreeServerTimeResult greeServerTimeResponse = getSeverTime.get();
							if (greeServerTimeResponse != null && greeServerTimeResponse.getR() == 200) {
								QueryDeviceOnlineParam queryDeviceOnlineParam = new QueryDeviceOnlineParam();
								queryDeviceOnlineParam.api = new APIInfo(greeServerTimeResponse.getTime());
								queryDeviceOnlineParam.uid = uid;
								queryDeviceOnlineParam.token = token;
								queryDeviceOnlineParam.macs = listMac;
								queryDeviceOnlineParam.check();
								HttpPostStringParamAccessor httpPostStringParamAccessor = new HttpPostStringParamAccessor(mHomePageActivity);
								QueryDeviceOnlineResult queryDeviceStateResult = httpPostStringParamAccessor.execute(ApiUrls.getUrl("/App/QueryOnline"),
										JSON.toJSONString(queryDeviceOnlineParam), QueryDeviceOnlineResult.class);
								Log.d("_recbroadlink", "queryDeviceStateResult:" + JSONObject.toJSONString(queryDeviceStateResult));
								// Each server reply is also appended to query.txt under
								// Settings.TEMP_PATH.
								FileUtils.writeToFile("\r\nonlinestate:" + JSONObject.toJSONString(queryDeviceStateResult) + "\r\n", Settings.TEMP_PATH, "query.txt");
								if(queryDeviceStateResult != null) {
									// 402: the session expired, log in again with the saved account
									if(queryDeviceStateResult.r == 402) {
										String name = GreeApplaction.mUserInfoUnit.getUsedUserName();
										String pwd =  GreeApplaction.mUserInfoUnit.getLoginPsw();
										// Re-login needs a saved name and a non-empty saved
										// password; the LoginTask then runs on its own.
										if (name != null&& !pwd.equals("")) {
											String[] array = { name, pwd };
											new LoginTask().execute(new String[][] { array });
										}
									} else {
										// Each MAC listed online marks its device 2 and removes it
										// from listDevice; the break right after the removal keeps
										// the loop from going on over the changed list.
										for(QueryDeviceOnlineResult.OnlineMac mac : queryDeviceStateResult.online) {
											for(ManageDevice device : listDevice) {
												if(device.getMac().equals(mac.mac)) {
													device.setDeviceState(2);
													listDevice.remove(device);
													break;
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
					// The lists are redrawn even without a logged-in user, so local and offline
					// state changes still show.
					mHomePageActivity.runOnUiThread(new Runnable() {
						public void run() { 
							Log.d("_recbroadlink", "notifyDataSetChanged");
							notifyListData();
						}
					});
				}
				// Sleeping 10000 ms sets the round interval; an interrupt ends the loop, and an
				// interrupt that arrives outside the sleep makes the next sleep throw at once.
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
	/**
	 * Polls the children of one gateway in turn, using the air query when the main device is an
	 * air device and the full AC query otherwise.
	 */
	private class RefreshGatewayThread extends Thread{
	    
	    private ArrayList<SubDevice> mListDevice;
	    
	    public RefreshGatewayThread(ArrayList<SubDevice> listDevice) {
	        this.mListDevice = listDevice;
	    }

	    @Override
	    public void run() {
	        for (SubDevice mDevice : mListDevice) {
	            try {
	                QueryDeviceStateParam param = new QueryDeviceStateParam();
	                // Air-type children are queried under their getMac with the mode column only;
	                // all others use their sub-device MAC and nine AC columns.
	                if(mDevice.getMainDevice().getDeviceType() == DeviceType.GREE_EAIR) {
	                    param.setMac(mDevice.getMac());
	                    param.getCols().add(GreeEairFieldInfo.mode);
            		} else {
            			param.setMac(mDevice.getSubMac());
            			param.getCols().add(GreeAcFieldInfo.Pow);
            			param.getCols().add(GreeAcFieldInfo.Mod);
            			param.getCols().add(GreeAcFieldInfo.TemUn);
            			param.getCols().add(GreeAcFieldInfo.SetTem);
            			param.getCols().add(GreeAcFieldInfo.TemRec);
            			param.getCols().add(GreeAcFieldInfo.StHt);
            			param.getCols().add(GreeAcFieldInfo.SvSt);
            			param.getCols().add(GreeAcFieldInfo.host);
            			param.getCols().add(GreeAcFieldInfo.deviceName);
            		}
	                String pack = DecryptUnit.Encrypt(JSON.toJSONString(param),
	                     mDevice.getMainDevice().getPublicKey());
	                PackInfoParam packInfoParam = new PackInfoParam();
	                packInfoParam.setPack(pack);
	                packInfoParam.setI(0);
	                packInfoParam.setTcid(mDevice.getMainDevice().getCid());
	                packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
	                packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

	                PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getMainDevice().getDeviceType(),
	                        packInfoParam, PackInfoResult.class);
	                if(!mDevice.lockInfo) {
	                    boolean setNull = false;
	                    if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
	                        String data;
	                        if(response.getI() == 0) {
	                            data = DecryptUnit.Decrypt(response.getPack(), mDevice.getMainDevice().getPublicKey());
	                        } else {
	                            data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
	                        }
	                        if (!TextUtils.isEmpty(data)) {
	                            QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
	                            if(queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
	                                if(mDevice.getMainDevice().getDeviceType() == DeviceType.GREE_EAIR) {
	                                    GreeEairInfo greeEairInfo = mDevice.getGreeEairInfo() == null ? new GreeEairInfo() : mDevice.getGreeEairInfo();
	                                    greeEairInfo = GreeEairFieldInfo.parseDataToInfo(queryDeviceStateResult.getCols(), queryDeviceStateResult.getDat(), greeEairInfo);
	                                    mDevice.queryErrCount = 0;
	                                    mDevice.setGreeEairInfo(greeEairInfo);
                           
			} else {
	                                    GreeDomesticDoAcInfo greeAcInfo = mDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfo() : mDevice.getGreeAcInfo();
                        		    greeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(queryDeviceStateResult.getCols(),
                        			queryDeviceStateResult.getDat(), greeAcInfo);
                    
                        		    List<?> ls = queryDeviceStateResult.getDat();
                        		    String dn = (String)ls.get(ls.size() - 1);
                        		    // deviceName is the last AC column requested, so the name is
                        		    // the last value.
                        		    mDevice.setSubDeviceName(dn);
                        		    
                        		    mDevice.queryErrCount = 0;
                        		    mDevice.setGreeAcInfo(greeAcInfo);
	                                }
	                            } else {
	                                setNull = true;
	                            }
	                        } else {
	                            setNull = true;
	                        }
	                    } else {
	                        setNull = true;
	                    }
	                    if(setNull) {
	                        mDevice.queryErrCount ++;
	                        if(mDevice.queryErrCount > 4) {
	                        	mDevice.queryErrCount = 5;
	                        	mDevice.setGreeAcInfo(null);
	                        }
	                    }
	                }
	            } catch (Exception e) {
			}
		}
	        // Same identity check as the other grouped pollers, keyed by the first child's
	        // main-device MAC.
	        synchronized (HomeFragment.this) {
	        if (mListRefreshThread.get(mListDevice.get(0).getMac()) == this) {
		    mListRefreshThread.remove(mListDevice.get(0).getMac());
		}
	        }
	    }
	}

	/**
	 * Polls the children of one router in turn, with the same per-child choice of air or AC query
	 * and the same failure counting as the gateway poller.
	 */
	private class RefreshRouterThread extends Thread{
		private ArrayList<SubDevice> mListDevice;
		public RefreshRouterThread(ArrayList<SubDevice> listDevice) {
			this.mListDevice = listDevice;
		}
		@Override
		public void run() {
			for (SubDevice mDevice : mListDevice) {
				try {
					QueryDeviceStateParam param = new QueryDeviceStateParam();
					if(mDevice.getMainDevice().getDeviceType() == DeviceType.GREE_EAIR) {
						param.setMac(mDevice.getMac());
						param.getCols().add(GreeEairFieldInfo.mode);
					} else {
						param.setMac(mDevice.getSubMac());
						param.getCols().add(GreeAcFieldInfo.Pow);
						param.getCols().add(GreeAcFieldInfo.Mod);
						param.getCols().add(GreeAcFieldInfo.TemUn);
						param.getCols().add(GreeAcFieldInfo.SetTem);
						param.getCols().add(GreeAcFieldInfo.TemRec);
						param.getCols().add(GreeAcFieldInfo.StHt);
						param.getCols().add(GreeAcFieldInfo.SvSt);
						param.getCols().add(GreeAcFieldInfo.host);
						param.getCols().add(GreeAcFieldInfo.deviceName);
					}
					String pack = DecryptUnit.Encrypt(JSON.toJSONString(param),
							mDevice.getMainDevice().getPublicKey());
					PackInfoParam packInfoParam = new PackInfoParam();
					packInfoParam.setPack(pack);
					packInfoParam.setI(0);
					packInfoParam.setTcid(mDevice.getMainDevice().getCid());
					packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
					packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

					PackInfoResult response = GreeApplaction.mGreeNetWorkUint.sendData(mDevice.getMac(), mDevice.getMainDevice().getDeviceType(),
							packInfoParam, PackInfoResult.class);
					if(!mDevice.lockInfo) {
						boolean setNull = false;
						if (response != null && !TextUtils.isEmpty(response.getPack()) && !mHomePageActivity.mOPause) {
							String data;
							if(response.getI() == 0) {
								data = DecryptUnit.Decrypt(response.getPack(), mDevice.getMainDevice().getPublicKey());
							} else {
								data = DecryptUnit.Decrypt(response.getPack(), "a3K8Bx%2r8Y7#xDh");
							}
							// An empty decrypted text or an r other than 200 counts as a failed
							// poll.
							if (!TextUtils.isEmpty(data)) {
								QueryDeviceStateResult queryDeviceStateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
								if(queryDeviceStateResult != null && queryDeviceStateResult.getR() == 200) {
									if(mDevice.getMainDevice().getDeviceType() == DeviceType.GREE_EAIR) {
										GreeEairInfo greeEairInfo = mDevice.getGreeEairInfo() == null ? new GreeEairInfo() : mDevice.getGreeEairInfo();
										greeEairInfo = GreeEairFieldInfo.parseDataToInfo(queryDeviceStateResult.getCols(), queryDeviceStateResult.getDat(), greeEairInfo);
										mDevice.queryErrCount = 0;
										mDevice.setGreeEairInfo(greeEairInfo);

									} else {
										GreeDomesticDoAcInfo greeAcInfo = mDevice.getGreeAcInfo() == null ? new GreeDomesticDoAcInfo() : mDevice.getGreeAcInfo();
										greeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(queryDeviceStateResult.getCols(),
												queryDeviceStateResult.getDat(), greeAcInfo);

										List<?> ls = queryDeviceStateResult.getDat();
										String dn = (String)ls.get(ls.size() - 1);
										mDevice.setSubDeviceName(dn);

										mDevice.queryErrCount = 0;
										mDevice.setGreeAcInfo(greeAcInfo);
									}
								} else {
									setNull = true;
								}
							} else {
								setNull = true;
							}
						} else {
							setNull = true;
						}
						if(setNull) {
							mDevice.queryErrCount ++;
							if(mDevice.queryErrCount > 4) {
								mDevice.queryErrCount = 5;
								mDevice.setGreeAcInfo(null);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Removes the map entry only when it still belongs to this thread.
			synchronized (HomeFragment.this) {
				if (mListRefreshThread.get(mListDevice.get(0).getMac()) == this) {
					mListRefreshThread.remove(mListDevice.get(0).getMac());
				}
			}
		}
	}
}
