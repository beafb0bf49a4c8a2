/*
 * Drives a remote-control screen for one air conditioner that the application hands over as its
 * current control device. onCreate binds the views and listeners. onResume draws the cached state
 * and starts a background thread that polls the device every three seconds, merges replies into
 * mGreeAcInfo and redraws on the UI thread; onPause stops it. Taps either open a sub-screen or
 * build parallel option/value lists and send them through mGreeControlUnit. Toggles update the
 * cached state before sending and roll back on failure, while temperature taps are batched by a
 * 600 ms timer into one send.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceType;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.BLAlert;
import com.zennora.smarthome.view.GreeAcLayout;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen has no extras or saved state: every control reads and writes the state object taken
 * from the shared control device, and the polling thread may replace that object between taps.
 */
public class GreeDomesticCJHomeActivity extends TitleActivity{

	private RelativeLayout mLayoutControl;				// 控制面板布局
	private RelativeLayout mSleepLineLayout;				// 睡眠曲线布局
	private FrameLayout mLayoutInfo;				// 机上信息布局
	private GreeAcLayout mLayoutGreeac;						// 空调滑动布局
	private FrameLayout mLayoutMoreFunction;			// 多功能布局
	
	private View mVAcOpen;					// 开机状态布局
	private View mVAcClose;					// 关机状态布局
	
	
	private TemTextView mTemTextView;			// 温度控件
	private ImageView mTemUintView;							// 温度单位控件
	private Button mTemAddButton;						// 温度加按钮
	private Button mTemSubtractButton;				// 温度减按钮
	private Button mWindButton;								// 风速按钮
	private Button mCleanButton;									// 滤网清洁按钮
	private Button mLeftRightButton;						// 扫风按钮
	private ImageView mIVSlide;						// 上滑下滑按钮
	private Button mHeathCheckBox;						// 健康开关
	private Button mSleepCheckBox;						// 睡眠开关
	private Button mLightCheckBox;						// 灯光开关
	private Button mTimer2Button;
	private ImageView mIconHeathSmall,mIconLightSmall,mIconSleepSmall;				// 健康灯光睡眠小图标
	
	private RelativeLayout mHeathLayout,mLightLayout,mSleepEnableLayout;		//  健康灯光睡眠布局
	private TextView mModeText;
	private ImageView cleanIcon;
	private View mCloseFloatView;
	
	/**
	 * The Celsius limits apply both to the cached device value and to the edited value in Celsius;
	 * the Fahrenheit edit range is hard-coded in setTem as 61 to 86.
	 */
	private final int MIN_TEM = 16; // 最小模式下的温度
	private final int MAX_TEM = 30; // 最大模式下的温度
	
	/**
	 * Temperature being edited, in the unit chosen by mIsCelsius. While mInControlTemp is true it
	 * is kept across taps instead of being reloaded from the device state.
	 */
	private int mTemp;
	private boolean mIsCelsius;
	private Timer mTimerTemp;// 下发温度的定时器
	/**
	 * Set by the first tap of a temperature edit and cleared only by the send callbacks. While it
	 * is set, initView leaves the temperature text alone so a poll cannot overwrite the edited
	 * value.
	 */
	private boolean mInControlTemp = false;// 是否正在控制温度
	
	private GreeDomesticDoAcInfo mGreeAcInfo;					// 设备状态信息
	private ManageDevice mSubDevice;											// 绑定的设备
	private ManageDevice manageDevice;
	/**
	 * Loop condition for the polling thread; cleared by stopRefreshGreeAcInfoTimer together with
	 * an interrupt.
	 */
	private boolean mShouldRefresh;										// 设置状态刷新线程是否可执行
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;		// 状态刷新线程
	
	private GreeNewProtocolPackControlUnit mGreeControlUnit;				// 空调控制单元
	private GestureDetector mGestureDetector;					// 滑动布局用的手势检查类
	/**
	 * Raw screen Y of the last touch point. onDown sets it and ACTION_MOVE advances it, so each
	 * move scrolls by the finger's change in Y since the last event.
	 */
	private int currentY;																// 滑动参考值

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_window_home_layout);
		setBackVisible();
		
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());

		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// mSubDevice and manageDevice both take the same application-wide control device. Controls
		// send through one or the other, and the poll thread stores results back into mSubDevice
		// so other screens see them.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		
		manageDevice = (ManageDevice) GreeApplaction.mControlDevice;
		manageDevice.lockInfo =false;
		
		findView();
		setListener();
		
		// Sets the power icon before onResume runs initView, which redraws it from the same power
		// value.
		if (mGreeAcInfo.getPower() == 1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
		} else{
			mImageRightButton.setImageResource(R.drawable.btn_add_white);
		}
	}

	private void findView() {
		mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
		mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
		mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);

		mIVSlide = (ImageView) findViewById(R.id.iv_slide);
		cleanIcon = (ImageView)findViewById(R.id.icon_filter_cleaning_small);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mVAcClose = findViewById(R.id.v_ac_close);

		mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
		mModeText = (TextView) findViewById(R.id.ac_mode);
		mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mWindButton = (Button) findViewById(R.id.btn_wind);
		mCleanButton = (Button) findViewById(R.id.btn_filter_cleaning);
		mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
		mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
		
		mTimer2Button = (Button) findViewById(R.id.btn_timer4);

		mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
		mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
		mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);

		mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
		mLightCheckBox = (Button) findViewById(R.id.btn_light);
		mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
		mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
		mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);

		mCloseFloatView = findViewById(R.id.close_float_view);
	}

	private void setListener() {
		// The more-function panel is sized to the control panel's height minus 37 dp once the
		// height is known. Example: a 600 px panel on a 2x density screen gives 600 - 74 = 526 px.
		// The listener removes itself, so the size is set only once.
		mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int moreFunctionHeight = mLayoutControl.getHeight()
						- CommonUnit.dip2px(GreeDomesticCJHomeActivity.this, 37);
				mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, moreFunctionHeight));
				mLayoutControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		mIVSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this handler a scroll position of 0 means the panel is collapsed; any other
				// position is treated as expanded.
				if (mLayoutGreeac.getScrollY() == 0) {
					// Scrolls by the panel height minus the current offset, so the panel ends
					// fully open whatever the starting offset.
					mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
					currentY = 1;
				} else {
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
					currentY = 0;
				}
			}
		});

		mWindButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Checks run in order, and the first blocking condition shows its toast: energy
				// saving, then eight-degree heating, then dry mode (mode 2). The wind screen opens
				// only when none applies.
				if(mGreeAcInfo != null){
					if(mGreeAcInfo.getEnergySaving() == 1){ // 节能模式下无法设置风速
						CommonUnit.toastShow(GreeDomesticCJHomeActivity.this, R.string.energy_saving_can_not_set_wind);
					}else if(mGreeAcInfo.getSetEightTempHeat() == 1){
						CommonUnit.toastShow(GreeDomesticCJHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
					}else if(mGreeAcInfo.getMode() == 2){ 	// 除湿模式无法设置风速
						CommonUnit.toastShow(GreeDomesticCJHomeActivity.this, R.string.mode_dry_can_not_set_wind);
					}else{		
						toActivity(GreeDomesticCJWindSetActivity.class);
					}
				}
			}
		});
		
		mCleanButton.setOnClickListener(new OnSingleClickListener() {
		
			@Override
			public void doOnClick(View v) {
				// A nonzero filter-clean flag asks for confirmation. Button index 0 sends Dfltr =
				// 0. On success only the cached flag is cleared, and the icon follows on the next
				// initView. On failure the view is redrawn from the unchanged state.
				if(mGreeAcInfo.getDfltr()!=0){
					BLAlert.showAlert(GreeDomesticCJHomeActivity.this, R.string.hint,
							R.string.clean_hint, R.string.confim,
							R.string.cancel, new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 0) {
										DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
										params.getOpt().add(GreeAcFieldInfo.Dfltr);
										params.getP().add(0);	
										mGreeControlUnit.accesser(manageDevice, params,
												null, new GreeNewProtocolPackControlUnit.ControlLister() {
													
													@Override
													public <T> void success(T pResultParam) {
														mGreeAcInfo.setDfltr(0);
													}
													
													@Override
													public void fail() {
														initView();
													}
												});
									}
								}
							});
				}else{
					// With the flag already 0 no command is sent; only the button icon and the
					// small indicator are reset.
					mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clean_off, 0, 0);
					cleanIcon.setVisibility(View.GONE);
				}
	
			}
		});
		

		mModeText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){
					toActivity(GreeDomesticCJModeSetActivity.class);
				}				
			}
		});
		
		mLeftRightButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){
					DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
					params.getOpt().add(GreeAcFieldInfo.SwUpDn);
					// Sends the opposite of the current swing value. The cached value flips only
					// after the device accepts it; on failure the icon is redrawn from the
					// unchanged value.
					params.getP().add(mGreeAcInfo.getUpdownWind() == 1 ? 0 : 1);
					mGreeControlUnit.accesser(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T pResultParam) {
							mGreeAcInfo.setUpdownWind(mGreeAcInfo.getUpdownWind() == 0 ? 1 : 0);
							initSwingView();
						}

						@Override
						public void fail() {
							initSwingView();
						}
					});
				}
				
			}
		});
		
		
		mTemTextView.setOnClickListener(new OnSingleClickListener() {			
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticCJHomeActivity.this, mGreeAcInfo)) {
						toActivity(GreeDomesticCJTempSetActivity.class);
					}
				}
			}

		});
		
		mTemAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// The range check uses the stored Celsius value even when the display is in
					// Fahrenheit. Example: a stored 30 blocks any further increase; a stored 29
					// lets setTem step on from its own value.
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticCJHomeActivity.this, mGreeAcInfo)) {
						if (mGreeAcInfo.getTem() < MAX_TEM) {
							setTem(true);
						}
					}

			}
		});

		mTemSubtractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeDomesticCJHomeActivity.this, mGreeAcInfo)) {
						if (mGreeAcInfo.getTem() > MIN_TEM) {
							setTem(false);
						}
					}

			}
		});

		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticCJTimerListActivity.class);
			}
		});
		
		mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){
					// Optimistic toggle: the cached flag flips and the switch redraws before the
					// send. On failure it is flipped back, so the view matches the device again.
					mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
					params.getOpt().add(GreeAcFieldInfo.Health);
					params.getP().add(mGreeAcInfo.getHealth());
					
					mGreeControlUnit.accesser(mSubDevice, params,null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T pResultParam) {
							
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		
		mSleepCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){
					// Sleep runs only if the mutual-exclusion check allows it. The new value goes
					// to both SwhSlp and SlpMod, so turning sleep on sends 1 and 1, and turning it
					// off sends 0 and 0. Failure flips the cached value back.
					if(GreeAcEmutualExclusionUnit.checkCJSetSleep(GreeDomesticCJHomeActivity.this, mGreeAcInfo)){
						mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 1 ? 0:1);
						initView();
						DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
						params.getOpt().add(GreeAcFieldInfo.SwhSlp);
						params.getP().add(mGreeAcInfo.getSleep());
						params.getOpt().add(GreeAcFieldInfo.SlpMod);
						params.getP().add(mGreeAcInfo.getSleep());
						mGreeControlUnit.accesser(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {
							
							@Override
							public <T> void success(T pResultParam) {
							}
							
							@Override
							public void fail() {
								mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 1 ? 0:1);
								initView();
							}
						});
					}
				}
			}
		});
		
		mLightCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){	
					// Same optimistic pattern as health: flip, redraw, send Lig, and revert on
					// failure.
					mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
					params.getOpt().add(GreeAcFieldInfo.Lig);
					params.getP().add(mGreeAcInfo.getLight());
					mGreeControlUnit.accesser(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						@Override
						public <T> void success(T pResultParam) {
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 1 ? 0 : 1);
							initView();
						}
					});
				}			
			}
		});

		mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {		
			@Override
			public void doOnClick(View v) {
				toActivity(GreeAcSleepLineEditActivity.class);		
			}
		});
		
	
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// The views switch to the target power state at once, but the cached power
					// flips only on success. Turning the unit off also collapses the sliding
					// panel.
					if (mGreeAcInfo.getPower() == 1) {
						mVAcOpen.setVisibility(View.GONE);
						mVAcClose.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
						if (mLayoutGreeac.getScrollY() != 0) {					
							mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
							mIVSlide.setImageResource(R.drawable.slide_up);			
						}
					} else {
						mVAcOpen.setVisibility(View.VISIBLE);
						mVAcClose.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
					}
					
					// Opt and P are parallel lists, so values must be added in the same order as
					// their options. Example for the window model: opt [Pow, Mod, SwhSlp, SlpMod]
					// with P [newPower, 5, 0, 0]. Other models send [Pow, SwhSlp, SlpMod] with
					// [newPower, 0, 0]. Either way sleep is cleared with each power change.
					DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
					params.getOpt().add(GreeAcFieldInfo.Pow);
					if(manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)){
						 params.getOpt().add(GreeAcFieldInfo.Mod);
					}
					params.getOpt().add(GreeAcFieldInfo.SwhSlp);
					params.getOpt().add(GreeAcFieldInfo.SlpMod);
					params.getP().add(mGreeAcInfo.getPower() == 1 ? 0 : 1);
					if(manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)){
						params.getP().add(5);
					}
					params.getP().add(0);
					params.getP().add(0);
				
					mGreeControlUnit.accesser(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T pResultParam) {
							// Only the window model also stores mode 5 locally, matching the Mod
							// value it sent. On failure the views are redrawn from the unchanged
							// state, which undoes the early switch.
							mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0 : 1);
							if(manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)){
								mGreeAcInfo.setMode(5);							// 模式设置为节能
							}
						}

						@Override
						public void fail() {
							initView();
							initSwingView();
						}
					});
				}
			}
		});

	}


	/**
	 * Steps the edited temperature by one degree and restarts a 600 ms timer, so a burst of taps
	 * produces one command. Example: three quick taps up from 24 °C show 25, 26, 27, and one send
	 * of SetTem 27 happens 600 ms after the last tap.
	 */
	private void setTem(boolean isAdd) {
		// Only the first tap of a burst loads from the device state. In Fahrenheit the stored
		// Celsius value plus TemRec is converted, and later taps keep stepping mTemp.
		if (!mInControlTemp) {
			if (mGreeAcInfo.getTemUn() == 0) {
				mIsCelsius = true;
				mTemp = mGreeAcInfo.getTem();
			} else {
				mIsCelsius = false;
				mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec());
			}
		}
		if (isAdd) {
			mTemp += 1;	
		} else {
			mTemp -= 1;
		}
		// The clamp is 16–30 in Celsius and 61–86 in Fahrenheit. Example: 86 °F plus one stays at
		// 86.
		if (mIsCelsius) {
			if (mTemp < MIN_TEM) {
				mTemp = MIN_TEM;
			} else if (mTemp > MAX_TEM) {
				mTemp = MAX_TEM;
			}
		} else {
			if (mTemp < 61) {
				mTemp = 61;
			} else if (mTemp > 86) {
				mTemp = 86;
			}
		}
		mTemTextView.setValue(mTemp);
		mInControlTemp = true;
		if (mTimerTemp != null) {
			// Cancelling the previous timer drops its pending send, so only the last timer in a
			// burst fires.
			mTimerTemp.cancel();// 每设置一次都重新计时
		}
		final Timer timerTemp = new Timer();
		mTimerTemp = timerTemp;
		mTimerTemp.schedule(new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer thread.
				final DeviceControlParam<Integer> params = new DeviceControlParam<Integer>();
				// Celsius sends TemUn 0 and SetTem. Fahrenheit sends TemUn 1 plus the Celsius
				// value and TemRec that tempF2C returns as a two-element array, so the device can
				// restore the exact Fahrenheit figure.
				if (mIsCelsius) {
					params.getOpt().add(GreeAcFieldInfo.TemUn);
					params.getP().add(0);
					params.getOpt().add(GreeAcFieldInfo.SetTem);
					params.getP().add(mTemp);
				} else {
					params.getOpt().add(GreeAcFieldInfo.TemUn);
					params.getP().add(1);
					int[] temp = GreeAcTool.tempF2C(mTemp);
					params.getOpt().add(GreeAcFieldInfo.SetTem);
					params.getP().add(temp[0]);
					params.getOpt().add(GreeAcFieldInfo.TemRec);
					params.getP().add(temp[1]);
				}

				// The send and its callbacks run on the UI thread, which they share with initView
				// and the tap handlers.
				GreeDomesticCJHomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The reference is cleared only if a newer tap has not replaced it.
						if (mTimerTemp == timerTemp) {
							mTimerTemp = null;
						}
						mGreeControlUnit.accesserDialog(mSubDevice, params, null, new GreeNewProtocolPackControlUnit.ControlLister() {
									
									@Override
									public <T> void success(T pResultParam) {
										// Success saves the sent values into the cached state in
										// the same form they were sent. Either callback clears
										// mInControlTemp, so the next tap reloads from the device
										// state.
										mInControlTemp = false;
										if (mIsCelsius) {
											mGreeAcInfo.setTemUn(0);
											mGreeAcInfo.setTem(mTemp);
										} else {
											mGreeAcInfo.setTemUn(1);
											int[] temp = GreeAcTool.tempF2C(mTemp);
											mGreeAcInfo.setTem(temp[0]);
											mGreeAcInfo.setTemRec(temp[1]);
										}
									}
									
									@Override
									public void fail() {
										mInControlTemp = false;
										if (mIsCelsius) {
											// On failure the display returns to the cached
											// temperature, converted to Fahrenheit when that unit
											// is in use.
											mTemTextView.setValue(mGreeAcInfo.getTem());
										} else {
											mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(),
													mGreeAcInfo.getTemRec()));
										}
									}
								});
					}
				});

			}
		}, 600);
	}
	
	/**
	 * Starts the given activity with no extras.
	 */
	private <T> void toActivity(Class<T> pClass){
		Intent mInt = new Intent();
		mInt.setClass(GreeDomesticCJHomeActivity.this, pClass);
		startActivity(mInt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the cached state before polling starts, so changes made on a sub-screen
		// show at once.
		initView();
		initSwingView();
		startRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRefreshGreeAcInfoTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here drops a temperature send that has not fired yet, so none runs after the
		// screen is gone.
		if (mTimerTemp != null) {
			mTimerTemp.cancel();
			mTimerTemp = null;
		}
	}
	
	private void initSwingView(){
		// The pressed icon shows whenever the up/down swing value is anything other than 1.
		if(mGreeAcInfo.getUpdownWind() != 1){
			mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_swing_press, 0, 0);		
		}else{
			mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_swing, 0, 0);
		}		
	}
	
	private void initView() {
	
		// Redraws every control from the cached state. The poll thread, resume and the failure
		// callbacks call it, so it must stay side-effect free apart from view changes.
		setTitle(mSubDevice.getDeviceName());
		if (mGreeAcInfo != null) {
			mHeathCheckBox.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
			mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);
			
			mSleepCheckBox.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
			mSleepEnableLayout.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);
			
			mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
			mLightLayout.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconLightSmall.setVisibility(mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);
			
			
			mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);
			
			// The unit icon and the value are skipped during an edit, so a poll cannot overwrite
			// the number the user is stepping.
			if (!mInControlTemp) {
				if (mGreeAcInfo.getTemUn() == 0) {
					mTemUintView.setImageResource(R.drawable.icon_celsius);
				} else {
					mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
				}
				
				// Energy saving shows an image instead of a number. A stored temperature outside
				// 16–30 leaves whatever value was last shown.
				if(mGreeAcInfo.getEnergySaving() == 1){		// 节能模式无需显示温度
					mTemTextView.setRes(R.drawable.res_se);  //  显示SE
				}else if (mGreeAcInfo.getTem() >= MIN_TEM && mGreeAcInfo.getTem() <= MAX_TEM) {
					// 显示机上温度的处理
					int showTemp = mGreeAcInfo.getTem();
					if (mGreeAcInfo.getTemUn() == 1) { // 华氏度
						showTemp = GreeAcTool.tempC2F(showTemp, mGreeAcInfo.getTemRec());
					}
					mTemTextView.setValue(showTemp);
				}
			}

			if(mGreeAcInfo.getMode() == 4){			//   制热的背景需要换种颜色	
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
			}else {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
			}
			
			
			// Modes 0–5 each set a label and icon. Any other value leaves the previous text in
			// place. Mode 0 also hides the temperature and its unit below.
			switch (mGreeAcInfo.getMode()) {

			case 0:
				mModeText.setText(R.string.mode_auto);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_auto_gray, 0, 0, 0);
				break;
			case 1:
				mModeText.setText(R.string.mode_cool);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_cool_gray, 0, 0, 0);
				break;
			case 2:
				mModeText.setText(R.string.mode_dry);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_dry_gray, 0, 0, 0);
				break;
			case 3:
				mModeText.setText(R.string.mode_blast);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_blast_gray, 0, 0, 0);
				break;
			case 4:
				mModeText.setText(R.string.mode_heat);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_heat_gray, 0, 0, 0);
				break;
			case 5:
				mModeText.setText(R.string.save_energy);
				mModeText
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ac_mode_energy, 0, 0, 0);
				break;
			}
			if(mGreeAcInfo.getMode() == 0){
				
				mTemTextView.setVisibility(View.INVISIBLE);
				mTemUintView.setVisibility(View.INVISIBLE);
			}else{
				mTemTextView.setVisibility(View.VISIBLE);
				mTemUintView.setVisibility(View.VISIBLE);
			}	
			
			// The filter reminder and its icon show only when Dfltr is exactly 1.
			if(mGreeAcInfo.getDfltr()!=1){
				mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clean_off, 0, 0);
				cleanIcon.setVisibility(View.GONE);
			}else{				
				mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clean_on, 0, 0);
				cleanIcon.setVisibility(View.VISIBLE);
			}
	
			// Power 0 shows the closed layout and collapses the sliding panel if it is open. Any
			// other value shows the open layout.
			if (mGreeAcInfo.getPower() == 0) {
				mVAcOpen.setVisibility(View.GONE);
				mVAcClose.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
				if (mLayoutGreeac.getScrollY() != 0) {
					mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
				}
			} else {
				mVAcOpen.setVisibility(View.VISIBLE);
				mVAcClose.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			initWind();
		
		}
	}
	
	private void initWind(){
		// Only speeds 0, 1, 3 and 5 have icons. Any other value leaves the button as it was.
		switch (mGreeAcInfo.getWind()) {
		case 0:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.windspeed_auto, 0, 0);
			mWindButton.setText(R.string.auto);
			break;
		case 1:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.windspeed_midlow, 0, 0);
			mWindButton.setText(R.string.low_wind); 
			break;
		case 3:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.windspeed_midhigh, 0, 0);
			mWindButton.setText(R.string.mid_wind);
			break;
		case 5:
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.high_wind);
			break;
		}

	}
	
	private void startRefreshGreeAcInfoTimer() {
		// The null check keeps repeated resumes from starting a second poller while one is
		// running.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			// The flag is cleared before the interrupt, so a thread woken from its sleep sees
			// false and leaves its loop. Nulling the reference also makes the old thread exit even
			// if a new one has already started.
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	/**
	 * Polls device state until mShouldRefresh is false or it is no longer the current polling
	 * thread, and copies the result into mGreeAcInfo and
	 * mSubDevice.
	 */
	private class RefreshGreeAcInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The query is built and encrypted once and then resent unchanged on each pass. It
			// asks for every field that initView, initWind and initSwingView read.
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
			queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
			queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
			queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
			queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeAcFieldInfo.Air);
			queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);

			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
			queryStateParam.getCols().add(GreeAcFieldInfo.Dfltr);	
			
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);

			String mCryptStr = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(mCryptStr);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			try {
				// A short delay before the first query. An interrupt here is swallowed, and the
				// loop condition still decides whether polling starts.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult packInfoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
							mSubDevice.getDeviceType(), packInfoParam, PackInfoResult.class);
					if (packInfoResult != null) {
						String rS = null;
						if (packInfoResult.getI() == 0) {
							rS = DecryptUnit.Decrypt(packInfoResult.getPack(), mSubDevice.getPublicKey());
						} else {
							rS = DecryptUnit.Decrypt(packInfoResult.getPack(), "GENERIC_KEY_HERE");
						}
						Log.e("查询设备状态结果", rS + "");
						if (rS != null) { // 返回结果不为空，解析结果为实体类
							QueryDeviceStateResult<?> temp = JSON.parseObject(rS, QueryDeviceStateResult.class);
							if (temp != null) {
								// 不在控制中时才用查询结果更新状态
								if (!mGreeControlUnit.mInControl) {
									// The reply's column names and values are merged into the
									// existing state object. The result is also stored on the
									// shared device.
									mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(temp.getCols(),
											temp.getDat(), mGreeAcInfo);
									mSubDevice.setGreeAcInfo(mGreeAcInfo);
									if (!mGreeControlUnit.mInControl) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												initView();
												initSwingView();
											}
										});
									}
								}
							}
						}
					}
					// Polls every 3000 ms. An interrupt during the sleep ends the wait early, and
					// the loop condition then decides whether to stop.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 重写触摸事件监听函数，为了实现滑动布局控件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The drag limit is the more-function panel's height. A fling handled by the gesture
			// detector skips the manual drag handling.
			int maxMoveHeight = mLayoutMoreFunction.getHeight();
			if (!mGestureDetector.onTouchEvent(event)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					int rawY = (int) event.getRawY();
					// Moving the finger up scrolls the panel open. Example: scroll 0, currentY
					// 800, rawY 700 gives 100. The result is clamped to 0 to maxMoveHeight, so
					// with a 400 px panel a value of 450 becomes 400.
					int moveHeight = mLayoutGreeac.getScrollY() + currentY - rawY;
					if (moveHeight < 0) {
						moveHeight = 0;
					}
					if (moveHeight > maxMoveHeight) {
						moveHeight = maxMoveHeight;
					}
					mLayoutGreeac.scrollTo(0, moveHeight);
					currentY = rawY;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release the panel snaps to the nearer end. Example: with a 400 px panel,
					// scroll 150 is below 200 and collapses, while 250 opens fully.
					if (mLayoutGreeac.getScrollY() < maxMoveHeight / 2) {
						mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
						mIVSlide.setImageResource(R.drawable.slide_up);
					} else {
						mLayoutGreeac.smoothScrollBy(maxMoveHeight - mLayoutGreeac.getScrollY());
						mIVSlide.setImageResource(R.drawable.slide_down);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			Log.i("SJ",e.toString());
		}
		// Always returns true, so the activity keeps receiving the whole touch sequence;
		// exceptions during handling are logged and dropped.
		return true;
	}
	
	// 手势检查类
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;
			// Velocity is in pixels per second and negative means upward. Faster than 1500 upward
			// opens the panel fully, faster than 1500 downward closes it, and slower flings fall
			// through to the drag logic in onTouchEvent.
			if (velocityY < -1500) {
				mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_down);
				result = true;
			} else if (velocityY > 1500) {
				mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_up);
				result = true;
			}
			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Records the press point that the first ACTION_MOVE measures from. Returning false
			// lets onTouchEvent still handle the event.
			currentY = (int) e.getRawY();
			return false;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}

}
