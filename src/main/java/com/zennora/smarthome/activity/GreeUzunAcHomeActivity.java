/*
 * Shows one air conditioner's state on a home screen and lets the user change it. onCreate takes
 * the device's cached state object, initView redraws every widget from it, and while the screen is
 * resumed a background thread polls the device every 5 s and replaces that object. Most switch
 * buttons change the local state first, redraw, send the field through the control unit, and undo
 * the change if the send fails. Temperature taps are batched by a 600 ms timer into a single send.
 * Several buttons first query extra fields in an AsyncTask, merge them into the same state object
 * and then open a detail screen.
 */
package com.zennora.smarthome.activity;

import static com.zennora.smarthome.common.GreeAcEmutualExclusionUnit.checkDomesticAcSetDry;
import static com.zennora.smarthome.common.GreeAcEmutualExclusionUnit.checkDomesticAcSetHEAT;
import static com.zennora.smarthome.common.GreeAcEmutualExclusionUnit.checkDomesticAcSetTem;
import static com.zennora.smarthome.common.GreeAcEmutualExclusionUnit.checkDomesticUZunAcSetSE;
import static com.zennora.smarthome.common.GreeAcEmutualExclusionUnit.checkDomesticUZunAcSetTem;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.GreeAcLayout;
import com.zennora.smarthome.view.MyProgressDialog;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

public class GreeUzunAcHomeActivity extends TitleActivity {
	private RelativeLayout mLayoutControl;
	private FrameLayout mLayoutInfo, mLayoutMoreFunction;
	private ImageView mIVSlide, mTemHalfView, mTemUintView, mIconEnergySavingSmall, mIconAerationSmall,
			mIconDrySmall, mIconHeathSmall, mIconLightSmall, mIconEightHeatingSmall, mIconSaveGuideSmall,
			mIconSleepSmall;
	private GreeAcLayout mLayoutGreeac;
	/**
	 * mTem8_SE only shows the digit-8 image. initView shows either it or mTemTextView, never both,
	 * depending on unit and flags.
	 */
	private TemTextView mTemTextView, mTem8_SE;
	private View mVAcOpen, mVAcClose;
	private TextView mModeText, mEnergySavingValue, mTvAerationValue, mTvNoiseValue, mTvSleepValue, mTvHumidifyValue;
	private RelativeLayout mSaveGuidLayout, mAerationLayout, mDryLayout, mHeathLayout, mLightLayout, mNoiseLayout,
			mAreaFanLayout, mPurifyLayout, mEightHeatingLayout, mSleepLayout, mHumidifyLayout,
			mDomesticEnergyLayout;
	private Button  mTemAddButton,
			mTemSubtractButton, mWindButton, mUpDownWindButton, mLeftRightButton, mTimer2Button,
			mSaveGuidCheckBox, mDryCheckBox, mHeathCheckBox, mLightCheckBox, mPurifyCheckBox,
			mEightHeatingCheckBox, mEnergyCheckBox;
	private View mCloseFloatView;
	/**
	 * Last raw screen Y of the finger. onDown sets it and each ACTION_MOVE advances it, so every
	 * move scrolls by the difference from the previous point. The slide button also writes 1 or 0
	 * here, and the next onDown replaces that.
	 */
	private int currentY;
	private GestureDetector mGestureDetector;

	/**
	 * Loop flag for the polling thread. It is set true just before the thread starts and false
	 * when the thread is stopped.
	 */
	private boolean mShouldRefresh;
	private ManageDevice mSubDevice;
	/**
	 * Device state shared by the UI listeners, the polling thread and the three query tasks. Each
	 * poll or query replaces it with the object returned by parseDataToAcInfo and also stores it
	 * on mSubDevice.
	 */
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * The current poll thread, or null when polling is stopped. The thread compares itself with
	 * this field on every loop, so an old thread exits once a newer one has been started.
	 */
	private RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
	
	/**
	 * Celsius limits for the set temperature. In Fahrenheit, setTem clamps to 61..86 instead.
	 */
	private final int MIN_TEM = 16;
	private final int MAX_TEM = 30;
	/**
	 * Temperature being stepped by the +/- buttons. It holds whole degrees Celsius, with mAddHalf
	 * marking the .5 step, or whole degrees Fahrenheit when mIsCelsius is false.
	 */
	private int mTemp;
	/**
	 * mInControlTemp stays true from the first tap until the send's success or fail callback.
	 * While it is set, setTem keeps stepping mTemp instead of reloading it from the model, and
	 * initView leaves the digits alone, so a poll cannot overwrite the value being edited.
	 */
	private boolean mAddHalf, mIsCelsius, mInControlTemp = false;
	
	/**
	 * Pending debounce timer for the temperature send. Both setTem and the timer thread read and
	 * replace it, so every access holds the activity's lock.
	 */
	private Timer mTimerTemp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_uzun_ac_home_layout);
		setBackVisible();
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// The device to control comes from a static field on the application and is cast to
		// ManageDevice. It must be set before this screen starts, or the cast or the next line
		// fails.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mSubDevice.lockInfo = false;
		// mGreeAcInfo can be null. initView and several listeners skip their work in that case.
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// findView must run first, because setListener and inintDomesticView both use the views it
		// looks up.
		findView();
		setListener();
		inintDomesticView();
	}
	
	private void findView() {
		mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
		mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
		mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
		mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
		mIVSlide = (ImageView) findViewById(R.id.iv_slide);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mVAcClose = findViewById(R.id.v_ac_close);
		mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
		mTem8_SE = (TemTextView) findViewById(R.id.ac_se);
		mModeText = (TextView) findViewById(R.id.ac_mode);
		mTemHalfView = (ImageView) findViewById(R.id.ac_tem_half);
		mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
		mEnergySavingValue = (TextView) findViewById(R.id.energy_saving_value);
		mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
		mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
		mWindButton = (Button) findViewById(R.id.btn_wind);
		mUpDownWindButton = (Button) findViewById(R.id.btn_up_down_wind);
		mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);
		mSaveGuidLayout = (RelativeLayout) findViewById(R.id.save_guide_layout);
		mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
		mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
		mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
		mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		mNoiseLayout = (RelativeLayout) findViewById(R.id.noise_layout);
		mAreaFanLayout = (RelativeLayout) findViewById(R.id.area_fan_layout);
		mPurifyLayout = (RelativeLayout) findViewById(R.id.purify_layout);
		mEightHeatingLayout = (RelativeLayout) findViewById(R.id.eight_heating_layout);
		mSleepLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
		mHumidifyLayout = (RelativeLayout) findViewById(R.id.humidify_layout);

		mDomesticEnergyLayout = (RelativeLayout) findViewById(R.id.domestic_energy_saing_layout);
		mEnergyCheckBox = (Button) findViewById(R.id.btn_energy_saing_switch);
		
		mTvNoiseValue = (TextView) findViewById(R.id.tv_noise_value);
		mTvAerationValue = (TextView) findViewById(R.id.tv_aeration_value);
		mTvHumidifyValue = (TextView) findViewById(R.id.tv_humidify_value);
		mTvSleepValue = (TextView) findViewById(R.id.tv_sleep_value);
		mSaveGuidCheckBox = (Button) findViewById(R.id.btn_save_guide);
		mDryCheckBox = (Button) findViewById(R.id.btn_dry);
		mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
		mLightCheckBox = (Button) findViewById(R.id.btn_light);
		mPurifyCheckBox = (Button) findViewById(R.id.btn_purify);
		mEightHeatingCheckBox = (Button) findViewById(R.id.btn_eight_heating);
		mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_save_guid_small);
		mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
		mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
		mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
		mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
		mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
		mIconEightHeatingSmall = (ImageView) findViewById(R.id.icon_eight_heating_small);
		mIconSaveGuideSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
		mCloseFloatView = findViewById(R.id.close_float_view);
	}

	private void setListener() {
		// Waits for the first layout so the control area's height is known. It then sizes the
		// extra-function panel to that height minus 37 dp: if 37 dp converts to 74 px, a 600 px
		// control area gives a 526 px panel.
		mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				LinearLayout.LayoutParams lp;
				int height = mLayoutControl.getHeight() - CommonUnit.dip2px(GreeUzunAcHomeActivity.this, 37);
				Log.i("_broadlink", "main:" + height);
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				mLayoutMoreFunction.setLayoutParams(lp);
				// Removing the listener keeps the panel from being resized again, because setting
				// the layout params triggers another layout pass.
				mLayoutControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		mIVSlide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A scroll of 0 means the panel is closed, and this tap opens it. Any other scroll
				// takes the closing branch.
				if (mLayoutGreeac.getScrollY() == 0) {
					// From a scroll of 0, this moves the content up by the panel's full height so
					// the panel ends fully open.
					mLayoutGreeac.smoothScrollBy(
							mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
					currentY = 1;
				} else {
					// Scrolling by the negative of the current offset brings the panel back to 0
					// from any position.
					mLayoutGreeac.smoothScrollBy(0 - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
					currentY = 0;
				}
			}
		});
		
		mWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Wind speed cannot be set while energy saving is on, while the SetEightTempHeat
				// flag is on, or in mode 2. The checks run in that order, so only the first
				// matching reason is toasted.
				if (mGreeAcInfo != null) {
					if(mGreeAcInfo.getEnergySaving() == 1){
						CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.energy_saving_can_not_set_wind);
					}else if(mGreeAcInfo.getSetEightTempHeat() == 1){
						CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
					}
					else if(mGreeAcInfo.getMode() == 2){
						CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.mode_dry_can_not_set_wind);
					}
					else{
						toActivity(GreeUzunWindSetActivity.class);
					}
				}
			}
		});
		mModeText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					toActivity(GreeDomesticAcModeSetActivity.class);
				}
			}
		});

		mLeftRightButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticAcWindLeftRightActivity.class);
			}
		});
		mUpDownWindButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new ToGreeUzunWindUpDownActivityTask().execute();
			}
		});
		mTemTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// checkDomesticAcSetTem decides whether the temperature screen may open for the
				// current state. A null model never reaches it.
				if (mGreeAcInfo != null && checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
					toActivity(GreeUzunAcTempSetActivity.class);
				}
			}
		});
		
		mTemAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkDomesticUZunAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)){
					// This limit is checked against the model's stored value, not the pending
					// mTemp, so several taps in one batch can pass it. setTem itself clamps at 30
					// °C or 86 °F.
					if(mGreeAcInfo.getTem() != MAX_TEM) {
						setTem(true);
					}
				}
			}
		});
		

		
		mTemSubtractButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkDomesticUZunAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)){
					// In Celsius, 16.5 may still step down to 16, so taps are blocked only at
					// exactly 16 with no half step. Otherwise only the stored value is compared
					// with 16.
					if(mGreeAcInfo.getTemUn() == 0) {
						if(mGreeAcInfo.getTem() != MIN_TEM || mGreeAcInfo.getAdd0_5() != 0) {
							setTem(false);
						}
					}
					else {
						if(mGreeAcInfo.getTem() != MIN_TEM) {
							setTem(false);
						}
					}
				}
			}
		});
		
		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GreeDomesticAcTimerListActivity.class);
			}
		});
		mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null && checkDomesticAcSetDry(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
					// Optimistic toggle: the flag is flipped and drawn at once, then sent. fail()
					// flips it back and redraws; success() has nothing to do because the model
					// already holds the new value.
					mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					// Field constants and their values are appended in matching order, so every
					// value added must follow its own field at the same position.
					param.getOpt().add(GreeAcFieldInfo.Blo);
					param.getP().add(mGreeAcInfo.getDry());
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		
		mEnergyCheckBox.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mGreeAcInfo != null){
					// Energy saving can only be switched in mode 1, which initView labels as cool.
					// In any other mode the user gets a toast and nothing is sent.
					if(mGreeAcInfo.getMode() != 1){
						CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.dry_heat_disable_energysaving);
						return;
					}
					mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.SvSt);
					param.getP().add(mGreeAcInfo.getEnergySaving());
					
					// Turning energy saving on also sends WdSpd, Quiet and Tur as 0. It sends
					// SwhSlp and SlpMod as 0 when sleep is on, and SaveGuid as 0 when that is on,
					// so one command clears all of them. Turning it off sends SvSt alone.
					if(mGreeAcInfo.getEnergySaving() == 1){
						param.getOpt().add(GreeAcFieldInfo.WdSpd);
						param.getOpt().add(GreeAcFieldInfo.Quiet);
						param.getOpt().add(GreeAcFieldInfo.Tur);

						param.getP().add(0);
						param.getP().add(0);
						param.getP().add(0);
						
						if(mGreeAcInfo.getSleep() == 1){
							param.getOpt().add(GreeAcFieldInfo.SwhSlp);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.SlpMod);
							param.getP().add(0);
						}
						if(mGreeAcInfo.getSaveGuid() == 1){
							param.getOpt().add(GreeAcFieldInfo.SaveGuid);
							param.getP().add(0);
						}
					}

					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							// The local copies of the cleared fields are reset only after the
							// device accepts the command, and then the view is redrawn. On failure
							// only the energy-saving flag is flipped back.
							if(mGreeAcInfo.getEnergySaving() == 1){
								if(mGreeAcInfo.getSleep() == 1){
									mGreeAcInfo.setSleep(0);
									mGreeAcInfo.setSlpMod(0);
								}
								if(mGreeAcInfo.getSaveGuid() == 1){
									mGreeAcInfo.setSaveGuid(0);
								}
								
								mGreeAcInfo.setTurWind(0);
								mGreeAcInfo.setMute(0);
								mGreeAcInfo.setWind(0);
							}
							initView();
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		
		mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// Same flip, send and revert pattern as the dry switch, for the Health field.
					mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Health);
					param.getP().add(mGreeAcInfo.getHealth());
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							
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
		mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// Same flip, send and revert pattern, for the Lig field.
					mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
					initView();
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Lig);
					param.getP().add(mGreeAcInfo.getLight());
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							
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
		mEightHeatingCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// checkDomesticAcSetHEAT must allow the change first. The command then works like
				// energy saving: turning the StHt flag on also zeroes WdSpd, Quiet and Tur, plus
				// both sleep fields when sleep is on, but leaves SaveGuid alone.
				if (mGreeAcInfo != null && checkDomesticAcSetHEAT(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
					mGreeAcInfo.setSetEightTempHeat(mGreeAcInfo.getSetEightTempHeat() == 0 ? 1 : 0);
					initView();
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.StHt);
					param.getP().add(mGreeAcInfo.getSetEightTempHeat());
					if(mGreeAcInfo.getSetEightTempHeat() == 1){
						param.getOpt().add(GreeAcFieldInfo.WdSpd);
						param.getOpt().add(GreeAcFieldInfo.Quiet);
						param.getOpt().add(GreeAcFieldInfo.Tur);

						param.getP().add(0);
						param.getP().add(0);
						param.getP().add(0);
						
						if(mGreeAcInfo.getSleep() == 1){
							param.getOpt().add(GreeAcFieldInfo.SwhSlp);
							param.getP().add(0);
							param.getOpt().add(GreeAcFieldInfo.SlpMod);
							param.getP().add(0);
						}
						
					}
					
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							// After success the model mirrors the fields zeroed in the command.
							// Nothing is cleared when the flag was turned off.
							if(mGreeAcInfo.getSetEightTempHeat() == 1){
								if(mGreeAcInfo.getSleep() == 1){
									mGreeAcInfo.setSleep(0);
									mGreeAcInfo.setSlpMod(0);
								}
								mGreeAcInfo.setTurWind(0);
								mGreeAcInfo.setMute(0);
								mGreeAcInfo.setWind(0);
							}
							initView();
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setSetEightTempHeat(mGreeAcInfo.getSetEightTempHeat() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		mNoiseLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The noise screen opens only in modes 1 and 4, which initView labels cool and
				// heat. Other modes get a toast.
				if (mGreeAcInfo.getMode() == 1 || mGreeAcInfo.getMode() == 4) {
					toActivity(GreeUzunNoiseSetActivity.class);
				} else {
					CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.cannot_set_noise);
				}
			}
		});
		mSaveGuidCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Sending SaveGuid in either direction also sends sleep off when sleep is on, and
				// SvSt 0 when energy saving is on. On success the model drops those flags but is
				// not redrawn here, so the next initView from a poll or resume shows the change.
				if (mGreeAcInfo != null && checkDomesticUZunAcSetSE(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
					mGreeAcInfo.setSaveGuid(mGreeAcInfo.getSaveGuid() == 0 ? 1 : 0);
					initView();
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.SaveGuid);
					param.getP().add(mGreeAcInfo.getSaveGuid());
					
					if(mGreeAcInfo.getSleep() == 1){
						param.getOpt().add(GreeAcFieldInfo.SwhSlp);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfo.SlpMod);
						param.getP().add(0);
					}
					if(mGreeAcInfo.getEnergySaving() == 1 ){
						param.getOpt().add(GreeAcFieldInfo.SvSt);
						param.getP().add(0);
					}
					
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							if(mGreeAcInfo.getSleep() == 1){
								mGreeAcInfo.setSleep(0);
								mGreeAcInfo.setSlpMod(0);
							}
							
							if(mGreeAcInfo.getEnergySaving() == 1){
								mGreeAcInfo.setEnergySaving(0);
							}
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setSaveGuid(mGreeAcInfo.getSaveGuid() == 1 ? 0 : 1);
							initView();
						}
					});
					
				}
			}
		});
		mPurifyCheckBox.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					// Same flip, send and revert pattern, for the Purify field.
					mGreeAcInfo.setPurify(mGreeAcInfo.getPurify() == 0 ? 1 : 0);
					initView();
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Purify);
					param.getP().add(mGreeAcInfo.getPurify());
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							
						}
						
						@Override
						public void fail() {
							mGreeAcInfo.setPurify(mGreeAcInfo.getPurify() == 1 ? 0 : 1);
							initView();
						}
					});
				}
			}
		});
		mAerationLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(GreeUzunAerationActivity.class);
			}
		});
		mAreaFanLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new ToAreaFanActivityTask().execute();
			}
		});
		mSleepLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Sleep is blocked in modes 0, 2 and 3. Otherwise the sleep curve fields are
				// queried before the sleep screen opens.
				if(mGreeAcInfo.getMode() == 0 || mGreeAcInfo.getMode() == 3 || mGreeAcInfo.getMode() == 2){
					CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.mode_auto_bleast_can_not_set_sleep);
				}else{
					new ToSleepActivityTask().execute();
				}
			}
		});
		mHumidifyLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mGreeAcInfo != null) {
					toActivity(GreeUzunHumidifyActivity.class);
				}
			}
		});
		setControlButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The on/off views switch at once based on the current flag, but the model's power
				// flag flips only in success(). fail() redraws from the unchanged model, which
				// restores the earlier views.
				if (mGreeAcInfo != null) {
					if (mGreeAcInfo.getPower() == 1) {
						mVAcOpen.setVisibility(View.GONE);
						mVAcClose.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);

						// Switching off also slides the extra panel shut.
						if (mLayoutGreeac.getScrollY() != 0) {
							mLayoutGreeac.smoothScrollBy(0 - mLayoutGreeac.getScrollY());
							mIVSlide.setImageResource(R.drawable.slide_up);
						}
					} else {
						mVAcOpen.setVisibility(View.VISIBLE);
						mVAcClose.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
					}
					
					// Every power command also sends the sleep switch and sleep mode as 0.
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Pow);
					param.getOpt().add(GreeAcFieldInfo.SwhSlp);
					param.getOpt().add(GreeAcFieldInfo.SlpMod);

					param.getP().add(mGreeAcInfo.getPower() == 1? 0 : 1);
					param.getP().add(0);
					param.getP().add(0);
					
					mGreeControlUnit.accesser(mSubDevice, param, null, new ControlLister() {
						
						@Override
						public <T> void success(T t) {
							mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1? 0 : 1);
						}
						
						@Override
						public void fail() {
							initView();
						}
					});
				} 
			}
		});
	}

	/**
	 * Steps the pending temperature by one tap and schedules the send. On the first tap of a batch
	 * it loads the start value from the model: Celsius plus the half flag, or Fahrenheit converted
	 * from the stored Celsius and TemRec fields. Later taps keep stepping the fields. In Celsius,
	 * 25 up gives 25.5 and then 26; 25 down gives 24.5 and then 24.
	 */
	private void setTem(boolean add) {
		if (!mInControlTemp) {
			mIsCelsius = mGreeAcInfo.getTemUn() == 0;
			if (mIsCelsius) {
				mTemp = mGreeAcInfo.getTem();
				mAddHalf = mGreeAcInfo.getAdd0_5() == 1;
			} else {
				mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec());
			}
		}
		
		if(mIsCelsius) {
			if (add) {
				if (mAddHalf) {
					mAddHalf = false;
					mTemp++;
				} else {
					mAddHalf = true;
				}
				// At the top, 29.5 up gives 30, and 30 up would give 30.5, which this clamp turns
				// back into 30 with no half step.
				if (mTemp >= MAX_TEM) {
					mTemp = MAX_TEM;
					mAddHalf = false;
				}
			} else {
				if (!mAddHalf) {
					mAddHalf = true;
					mTemp--;
				} else {
					mAddHalf = false;
				}
				// At the bottom, 16 down would give 15.5, which this clamp turns into 16 with no
				// half step. 16.5 down gives 16 normally.
				if (mTemp < 16) {
					mTemp = 16;
					mAddHalf = false;
				}
			}
		}
		else {
			// Fahrenheit moves in whole degrees, clamped to 61..86. It has no half step, so
			// mAddHalf is not used.
			if(add) {
				mTemp += 1;
			}
			else {
				mTemp -= 1;
			}
			if (mTemp < 61) {
				mTemp = 61;
			}
			else if(mTemp > 86) {
				mTemp = 86;
			}
		}
		
		mTemTextView.setValue(mTemp);
		// The half marker is only updated in Celsius; in Fahrenheit it keeps whatever state it
		// had.
		if(mIsCelsius) {
			mTemHalfView.setVisibility(mAddHalf ? View.VISIBLE : View.GONE);
		}
		
		mInControlTemp = true;
		// Each tap cancels the previous timer and installs its own, so only the timer from a tap
		// not followed by another within 600 ms runs its task. A cancelled Timer never runs its
		// scheduled task.
		final Timer timer = new Timer();
		synchronized (this) {
			if (mTimerTemp != null) {
				mTimerTemp.cancel();
			}
			
			// send the new temperature only after the user stops tapping for a moment
			mTimerTemp = timer;
		}
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				synchronized (GreeUzunAcHomeActivity.this) {
					// Clears the field only if no newer tap has replaced it, so a later timer can
					// still be cancelled by the next tap or by onDestroy.
					if (mTimerTemp == timer) {
						mTimerTemp = null;
					}
				}
				// mTemp and mAddHalf are read when the timer fires, so the command carries the
				// value reached by the last tap.
				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				
				if (GreeUzunAcHomeActivity.this.mIsCelsius) {
					// 摄氏度
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(0);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(mTemp);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(mAddHalf ? 1 : 0);
					
				} else {
					// 华氏度
					param.getOpt().add(GreeAcFieldInfo.TemUn);
					param.getP().add(1);
					// tempF2C returns the Celsius set point in index 0 and the TemRec value in
					// index 1. Both are sent with TemUn 1, and the half flag is sent as 0.
					int[] cCode = GreeAcTool.tempF2C(mTemp);
					param.getOpt().add(GreeAcFieldInfo.SetTem);
					param.getP().add(cCode[0]);
					param.getOpt().add(GreeAcFieldInfo.TemRec);
					param.getP().add(cCode[1]);
					param.getOpt().add(GreeAcFieldInfo.Add0_5);
					param.getP().add(0);
					LogUnit.e("XiaFaTem", cCode[0] + "....." + cCode[1]);
				}
				// The timer thread only builds the command. The control call is made on the UI
				// thread, where its callbacks change views.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mGreeControlUnit.accesserDialog(mSubDevice, param, null, new ControlLister() {
							
							@Override
							public <T> void success(T t) {
								// Success copies the sent values into the model and ends the
								// batch, so the next tap reloads its start value from the model.
								mInControlTemp = false;
								
								if(mIsCelsius) {
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setTemUn(0);
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setTem(mTemp);
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setAdd0_5(mAddHalf ? 1 : 0);
								}
								else {
									
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setTemUn(1);
									int[] cCode = GreeAcTool.tempF2C(mTemp);
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setTem(cCode[0]);
									GreeUzunAcHomeActivity.this.mGreeAcInfo.setTemRec(cCode[1]);
								}
							}
							
							@Override
							public void fail() {
								// Failure ends the batch and redraws the digits from the model,
								// which still holds the last accepted temperature.
								mInControlTemp = false;
								
								if(mIsCelsius) {
									mTemTextView.setValue(mGreeAcInfo.getTem());
									mTemHalfView.setVisibility(mGreeAcInfo.getAdd0_5() == 1 ? View.VISIBLE : View.GONE);
								}
								else {
									mTemTextView.setValue(GreeAcTool.tempC2F(GreeUzunAcHomeActivity.this.mGreeAcInfo.getTem(), 
											GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemRec()));
								}
							}
						});
					}
				});
			}
		}, 600);
	}
	
	/**
	 * Opens the given activity class with an intent that carries no extras.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(GreeUzunAcHomeActivity.this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current model, then starts the 5 s poll. onPause stops the poll, so it
		// does not run while another screen is in front.
		initView();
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
		// Cancels a pending temperature send so it cannot fire after the activity is destroyed. It
		// uses the same lock as setTem and the timer task.
		synchronized (this) {
			if (mTimerTemp != null) {
				mTimerTemp.cancel();
				mTimerTemp = null;
			}
		}
	}

	/**
	 * Redraws the whole screen from mGreeAcInfo: feature rows get a white or gray background and
	 * their switch image from their flags, then the temperature area, mode label, power views and
	 * wind button are set. Only the title is set when the model is null. Called from the
	 * listeners, onResume, control callbacks and, through runOnUiThread, the polling thread.
	 */
	private void initView() {
		setTitle(mSubDevice.getDeviceName());
		if (mGreeAcInfo != null) {
			
			// Aeration 0 shows closed and a gray row. A value of 1 shows the inhale text, and any
			// other nonzero value shows the exhaust text.
			if (mGreeAcInfo.getAeration() == 0) {
				mAerationLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
				mTvAerationValue.setText(String.format("/%s", getString(R.string.close)));
				mIconAerationSmall.setVisibility(View.GONE);
			} else {
				mAerationLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				if (mGreeAcInfo.getAeration() == 1) {
					mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_inhale)));
				} else {
					mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_exhaust)));
				}
				mIconAerationSmall.setVisibility(View.VISIBLE);
			}

			// Humidify values 3 to 6 map to 40%, 50%, 60% and 70%. A nonzero value outside 1..6
			// turns the row white but keeps the previous text.
			if (mGreeAcInfo.getWet() == 0) {
				mHumidifyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
				mTvHumidifyValue.setText(String.format("/%s", getString(R.string.close)));
			} else {
				mHumidifyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				if (mGreeAcInfo.getWet() == 1) {
					mTvHumidifyValue.setText(String.format("/%s", getString(R.string.uzun_humidify_continuous)));
				} else if (mGreeAcInfo.getWet() == 2) {
					mTvHumidifyValue.setText(String.format("/%s", getString(R.string.uzun_humidify_intelligent)));
				} else if (mGreeAcInfo.getWet() == 3) {
					mTvHumidifyValue.setText("/40%");
				} else if (mGreeAcInfo.getWet() == 4) {
					mTvHumidifyValue.setText("/50%");
				} else if (mGreeAcInfo.getWet() == 5) {
					mTvHumidifyValue.setText("/60%");
				} else if (mGreeAcInfo.getWet() == 6) {
					mTvHumidifyValue.setText("/70%");
				}
			}
			
			if (mGreeAcInfo.getSaveGuid() == 1) {
				mSaveGuidLayout.setBackgroundResource(R.drawable.list_item_white_selector);
				mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_on);
				mIconEnergySavingSmall.setVisibility(View.VISIBLE);
			} else {
				mSaveGuidLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
				mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_off);
				mIconEnergySavingSmall.setVisibility(View.GONE);
			}
			
			mPurifyCheckBox.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mPurifyLayout.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mDryCheckBox.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mDryLayout.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconDrySmall.setVisibility(mGreeAcInfo.getDry() == 1 ? 
					View.VISIBLE : View.GONE);			
			mHeathCheckBox.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth() == 1 ? 
					View.VISIBLE : View.GONE);
			mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mLightLayout.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconLightSmall.setVisibility(mGreeAcInfo.getLight() == 1 ? 
					View.VISIBLE : View.GONE);
			mEightHeatingCheckBox.setBackgroundResource(mGreeAcInfo.getSetEightTempHeat() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mEightHeatingLayout.setBackgroundResource(mGreeAcInfo.getSetEightTempHeat() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mIconEightHeatingSmall.setVisibility(mGreeAcInfo.getSetEightTempHeat() == 1 ? 
					View.VISIBLE : View.GONE);
			
			mIconSaveGuideSmall.setVisibility(mGreeAcInfo.getEnergySaving() == 1 ? 
					View.VISIBLE : View.GONE);
			mEnergyCheckBox.setBackgroundResource(mGreeAcInfo.getEnergySaving() == 1 ? 
					R.drawable.switch_on : R.drawable.switch_off);
			mDomesticEnergyLayout.setBackgroundResource(mGreeAcInfo.getEnergySaving() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			
			mNoiseLayout.setBackgroundResource(mGreeAcInfo.getNoiseSet() == 1 ? 
					R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
			mTvNoiseValue.setText("/" + (mGreeAcInfo.getNoiseSet() == 1 ? getString(R.string.on) : getString(R.string.off)));
			// The sleep row is driven by SlpMod, not by the SwhSlp switch field.
			if (mGreeAcInfo.getSlpMod() == 0) {
				mTvSleepValue.setText("/" + getString(R.string.off));
				mIconSleepSmall.setVisibility(View.GONE);
			} else {
				mTvSleepValue.setText("/" + getString(R.string.on));
				mIconSleepSmall.setVisibility(View.VISIBLE);
			}
			
			// 摄氏度、华氏度显示
			if (!mInControlTemp) {
				// Skipped while a temperature batch is pending. The half marker is hidden first
				// and shown again only for a Celsius value whose half flag is 1.
				mTemHalfView.setVisibility(View.GONE);
				if (GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemUn() == 0) {
					mTemUintView.setImageResource(R.drawable.icon_celsius);
				} else {
					mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
				}
				
				// With the SetEightTempHeat flag on and HeatCoolType not 1, Celsius shows the
				// digit-8 image in mTem8_SE, while Fahrenheit shows the number 46 in the normal
				// field.
				if (mGreeAcInfo.getSetEightTempHeat() == 1 && mGreeAcInfo.getHeatCoolType() != 1) {	
					 if (GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemUn() == 0) {
						 mTemTextView.setVisibility(View.GONE);
						 mTem8_SE.setVisibility(View.VISIBLE);
						 mTem8_SE.setRes(R.drawable.num_8);
					 } else {
						 mTemTextView.setVisibility(View.VISIBLE);
						 mTem8_SE.setVisibility(View.GONE);
						 mTemTextView.setValue(46);
					 }
				
				} else if (mGreeAcInfo.getEnergySaving() == 1) {
					 // With energy saving on in mode 1, the digits are replaced by the res_se
					 // image and the unit is hidden. In other modes the set temperature is drawn
					 // as usual.
					 if (mGreeAcInfo.getMode() == 1) {
	                        mTem8_SE.setVisibility(View.GONE);
	                        mTemTextView.setVisibility(View.VISIBLE);
	                        mTemTextView.setRes(R.drawable.res_se);
	                        mTemUintView.setVisibility(View.INVISIBLE);
	                    } else {
	                        mTem8_SE.setVisibility(View.GONE);
	                        mTemTextView.setVisibility(View.VISIBLE);
	                        mTemUintView.setVisibility(View.VISIBLE);
	                        // Set temperatures outside 16..30 are not drawn, so the field keeps
	                        // whatever it showed before.
	                        if (mGreeAcInfo.getTem() >= MIN_TEM && mGreeAcInfo.getTem() <= MAX_TEM) {
	                            if (GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemUn() == 0) {
	                                mTemTextView.setValue(mGreeAcInfo.getTem());
	                                if (mGreeAcInfo.getAdd0_5() == 1) {
	                                    mTemHalfView.setVisibility(View.VISIBLE);
	                                }
	                            } else {
	                                mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
	                                mTemHalfView.setVisibility(View.GONE);
	                            }
	                        }
	                    }
                    
				} else {
					mTem8_SE.setVisibility(View.GONE);
					mTemTextView.setVisibility(View.VISIBLE);
					if (mGreeAcInfo.getTem() >= MIN_TEM && mGreeAcInfo.getTem() <= MAX_TEM) {
						if (GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemUn() == 0) {
							mTemTextView.setValue(mGreeAcInfo.getTem());
							if (mGreeAcInfo.getAdd0_5() == 1) {
								mTemHalfView.setVisibility(View.VISIBLE);
							}
						} else {
							// tempC2F rebuilds the Fahrenheit value from the stored Celsius value
							// and TemRec, and Fahrenheit never shows the half marker.
							mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
							mTemHalfView.setVisibility(View.GONE);
						}
					}
				}
			}
			
			// Mode 4, labeled heat below, switches the info area to the yellow background; every
			// other mode uses the normal one. Unknown modes keep the previous mode label.
			if (mGreeAcInfo.getMode() == 4) {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
			} else {
				mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
			}
			switch (mGreeAcInfo.getMode()) {
			case 0:
				mModeText.setText(R.string.mode_auto);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);
				break;
			case 1:
				mModeText.setText(R.string.mode_cool);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);
				break;
			case 2:
				mModeText.setText(R.string.mode_dry);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_dry_gray, 0, 0, 0);
				break;
			case 3:
				mModeText.setText(R.string.mode_blast);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);
				break;
			case 4:
				mModeText.setText(R.string.mode_heat);
				mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_heat_gray, 0, 0, 0);
				break;
			default:
				break;
			}
			
			// This pass runs after the block above, even while a batch is pending, so its rules
			// win. Mode 0 hides the whole temperature area. The eight-degree flag picks the
			// digit-8 image or the number field by unit. Energy saving hides the unit and the half
			// marker.
			if (mGreeAcInfo.getMode() == 0) {
				mTemTextView.setVisibility(View.INVISIBLE);
				mTemUintView.setVisibility(View.INVISIBLE);
				mTemHalfView.setVisibility(View.GONE);
				mTem8_SE.setVisibility(View.GONE);
			} else if (mGreeAcInfo.getSetEightTempHeat()==1) {
				if (GreeUzunAcHomeActivity.this.mGreeAcInfo.getTemUn() == 0) {
					mTemTextView.setVisibility(View.GONE);
					mTemHalfView.setVisibility(View.GONE);
					mTemUintView.setVisibility(View.VISIBLE);
					mTem8_SE.setVisibility(View.VISIBLE);
				} else {
					mTemTextView.setVisibility(View.VISIBLE);
					mTemHalfView.setVisibility(View.GONE);
					mTemUintView.setVisibility(View.VISIBLE);
					mTem8_SE.setVisibility(View.GONE);
				}
			} else if (mGreeAcInfo.getEnergySaving() == 1){
				mTemTextView.setVisibility(View.VISIBLE);
				mTemHalfView.setVisibility(View.GONE);
				mTemUintView.setVisibility(View.GONE);
				mTem8_SE.setVisibility(View.GONE);
			} else {
				mTemTextView.setVisibility(View.VISIBLE);
				mTemUintView.setVisibility(View.VISIBLE);
				mTem8_SE.setVisibility(View.GONE);
			}

			// Power 0 shows the closed views and scrolls the extra panel shut; any other value
			// shows the open views.
			if (mGreeAcInfo.getPower() == 0) {// 关闭
				mVAcOpen.setVisibility(View.GONE);
				mVAcClose.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);

				if (mLayoutGreeac.getScrollY() != 0) {
					mLayoutGreeac.smoothScrollBy(0 - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
				}
			} else {
				mVAcOpen.setVisibility(View.VISIBLE);
				mVAcClose.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			
			if (mGreeAcInfo.getEnergySaving() == 1) {
				mDomesticEnergyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
			} else {
				mDomesticEnergyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
			}
			// initWind reads mGreeAcInfo without a null check, so it must stay inside this guard.
			initWind();
		}
	}

	/**
	 * One-time setup from onCreate: sets the two swing button icons and makes the light row
	 * visible. initView does not touch these icons or the row's visibility.
	 */
	private void inintDomesticView() {
		mUpDownWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_updown_direction, 0, 0);
		mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_leftright_wndirection, 0, 0);

		mLightLayout.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Picks the wind button by priority. Tur 1 shows super wind. Otherwise a mute value of 1 or 2
	 * shows mute. Otherwise wind levels 0 to 7 show auto, low, mid-low, mid, mid-high, high, super
	 * and mute. Any other level leaves the button as it was.
	 */
	private void initWind() {
		if (mGreeAcInfo.getTurWind() == 1) {
			mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
			mWindButton.setText(R.string.super_wind);
		} else {
			if ((mGreeAcInfo.getMute() == 2) || (mGreeAcInfo.getMute() == 1)) {
				mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
				mWindButton.setText(R.string.mute);
			} else {
				switch (mGreeAcInfo.getWind()) {
				case 0:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_auto, 0, 0);
					mWindButton.setText(R.string.auto);
					break;
				case 1:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
					mWindButton.setText(R.string.low_wind);
					break;
				case 2:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
					mWindButton.setText(R.string.mid_low_wind);
					break;
				case 3:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
					mWindButton.setText(R.string.mid_wind);
					break;
				case 4:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
					mWindButton.setText(R.string.mid_high_wind);
					break;
				case 5:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
					mWindButton.setText(R.string.high_wind);
					break;
				case 6:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
					mWindButton.setText(R.string.super_wind);
					break;
				case 7:
					mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
					mWindButton.setText(R.string.mute);
					break;
				default:
					break;
				}
			}
		}
	}

	private void startRefreshGreeAcInfoTimer() {
		// Starts a poll thread only when none is running, so repeated resumes do not stack
		// threads.
		if (mRefreshGreeAcInfoThread == null) {
			mShouldRefresh = true;
			mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
			mRefreshGreeAcInfoThread.start();
		}
	}

	/**
	 * Clears the flag, interrupts the thread and drops the reference. The thread then leaves its
	 * loop because the flag is false and it is no longer the current thread.
	 */
	private void stopRefreshGreeAcInfoTimer() {
		if (mRefreshGreeAcInfoThread != null) {
			mShouldRefresh = false;
			mRefreshGreeAcInfoThread.interrupt();
			mRefreshGreeAcInfoThread = null;
		}
	}

	/**
	 * Turns fast vertical flings into a full open or close of the extra panel. Returning true
	 * consumes the event, so onTouchEvent skips its own snap logic for it.
	 */
	class MyOnGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A negative Y velocity is an upward fling, which opens the panel. The threshold is
			// 1500 px/s either way; slower flings return false and fall through to the drag
			// handling.
			if (velocityY < -1500) {
				mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_down);
				result = true;
			} else if (velocityY > 1500) {
				mLayoutGreeac.smoothScrollBy(0 - mLayoutGreeac.getScrollY());
				mIVSlide.setImageResource(R.drawable.slide_up);
				result = true;
			}
			return result;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Records where the finger went down, so the first ACTION_MOVE scrolls by the distance
			// from this point. Returning false leaves the down event unconsumed.
			currentY = (int) e.getRawY();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Moves the panel by hand for touches the gesture detector does not consume, and always
		// reports the event as handled.
		int tmiddle = mLayoutMoreFunction.getHeight();
		if (!mGestureDetector.onTouchEvent(event)) {
			switch (event.getAction()) {
			// On release the panel snaps to the nearer end. With a 500 px panel, scrollY 200 is
			// under 250 and snaps back to 0, while scrollY 260 scrolls 240 more to open fully.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 手指离开释放的时候
				// 超过y轴中间值 向下滑动 否则 向上滑动
				if (mLayoutGreeac.getScrollY() < tmiddle / 2) {
					mLayoutGreeac.smoothScrollBy(0 - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_up);
				} else {
					mLayoutGreeac.smoothScrollBy(tmiddle - mLayoutGreeac.getScrollY());
					mIVSlide.setImageResource(R.drawable.slide_down);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指移动的时候
				int y = (int) event.getRawY();
				// Moving the finger up lowers the raw Y and raises the scroll, so the content
				// follows the finger; the result is clamped to 0..panel height. Example: scrollY
				// 100, last Y 800 and new Y 760 give 140.
				int dy = mLayoutGreeac.getScrollY() + currentY - y;
				if (dy < 0)
					dy = 0;
				if (dy > tmiddle)
					dy = tmiddle;

				mLayoutGreeac.scrollTo(0, dy);
				currentY = y;
				break;
			}
		}
		return true;
	}

	/**
	 * Shows a progress dialog and queries FbidBloPer and EnvArea1St to EnvArea9St on a worker
	 * thread. Back on the UI thread it merges them into the model and opens the up-down swing
	 * screen, or shows a network error toast when the query returned nothing.
	 */
	private class ToGreeUzunWindUpDownActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult>{

		private MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();
		}
		
		@Override
		protected QueryDeviceStateResult doInBackground(Void... params) {
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(mSubDevice.getMac());
			queryStateParam.getCols().add(GreeAcFieldInfo.FbidBloPer);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea1St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea2St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea3St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea4St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea5St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea6St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea7St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea8St);
			queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea9St);
			// The query is serialized to JSON, encrypted with the device's public key and wrapped
			// in a PackInfoParam. The device cid and the user's id and cid go into that wrapper
			// before the network helper sends it and returns the reply.
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),
					mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
					mSubDevice.getDeviceType(), packInfoParam,
					PackInfoResult.class);
			if (result != null) {
				String data;
				// When result.getI() returns 0 the reply is decrypted with the device's public
				// key; otherwise the fixed key string is used. A null reply or a null plaintext
				// makes the task return null.
				if (result.getI() == 0) {
					data = DecryptUnit.Decrypt(result.getPack(),
							mSubDevice.getPublicKey());
				} else {
					data = DecryptUnit.Decrypt(result.getPack(), "DEVICE_GENERIC_KEY_PLACEHOLDER");
				}		
				if (data != null) {
					return JSON.parseObject(data, QueryDeviceStateResult.class);
				}	
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(QueryDeviceStateResult result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result != null) {
				// parseDataToAcInfo gets the current model, and its return value replaces
				// mGreeAcInfo. That value is then stored on mSubDevice before the next screen
				// starts.
				mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(result.getCols(), result.getDat(), mGreeAcInfo);
				mSubDevice.setGreeAcInfo(mGreeAcInfo);
				toActivity(GreeUzunWindUpDownActivity.class);
			}
			else {
	            CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
	        }
		}
		
	}
	 /**
	  * Same query-then-open flow for the area fan screen. Besides the nine area fields it reads
	  * ACStupPos, RoomLen, RoomWid, RoomHigh and FbidBloPer.
	  */
	 private class ToAreaFanActivityTask extends AsyncTask<Void, Void, Void> {

	        private MyProgressDialog myProgressDialog;
	        /**
	         * Written on the worker thread and read in onPostExecute, because doInBackground
	         * returns Void. It stays null when the query or decryption gave nothing.
	         */
	        QueryDeviceStateResult<?> stateResult;

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
	            myProgressDialog.setMessage(R.string.querying);
	            myProgressDialog.show();
	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
	            queryStateParam.setMac(mSubDevice.getMac());
	            queryStateParam.getCols().add(GreeAcFieldInfo.ACStupPos);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea1St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea2St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea3St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea4St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea5St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea6St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea7St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea8St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea9St);
	            queryStateParam.getCols().add(GreeAcFieldInfo.RoomLen);
	            queryStateParam.getCols().add(GreeAcFieldInfo.RoomWid);
	            queryStateParam.getCols().add(GreeAcFieldInfo.RoomHigh);
	            queryStateParam.getCols().add(GreeAcFieldInfo.FbidBloPer);
	            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),
	                    mSubDevice.getPublicKey());
	            PackInfoParam packInfoParam = new PackInfoParam();
	            packInfoParam.setPack(pack);
	            packInfoParam.setI(0);
	            packInfoParam.setTcid(mSubDevice.getCid());
	            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
	            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
	            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
	                    mSubDevice.getDeviceType(), packInfoParam,
	                    PackInfoResult.class);
	            if (result != null) {
	                String data;
	                if (result.getI() == 0) {
	                    data = DecryptUnit.Decrypt(result.getPack(),
	                            mSubDevice.getPublicKey());
	                } else {
	                    data = DecryptUnit.Decrypt(result.getPack(), "DEVICE_GENERIC_KEY_PLACEHOLDER");
	                }
	                if (data != null) {
	                    stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
	                }
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            myProgressDialog.dismiss();
	            if (stateResult != null) {
	                mGreeAcInfo = GreeAcFieldInfo
	                        .parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(),
	                                mGreeAcInfo);
	                mSubDevice.setGreeAcInfo(mGreeAcInfo);
	                toActivity(GreeUzunAreaFanActivity.class);
	            } else {
	                CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
	            }
	        }
	    }
	 /**
	  * Same query-then-open flow for the sleep curve screen. It reads SlpMod and the sixteen
	  * DIYGra1 low and high fields for curve points 1 to 8.
	  */
	 private class ToSleepActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult>{

			private MyProgressDialog myProgressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			
			@Override
			protected QueryDeviceStateResult doInBackground(Void... params) {
				QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
				queryStateParam.setMac(mSubDevice.getMac());
				queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm1TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm1TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm2TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm2TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm3TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm3TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm4TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm4TemH);
				
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm5TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm5TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm6TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm6TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm7TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm7TemH);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm8TemL);
				queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm8TemH);
				
				String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),
						mSubDevice.getPublicKey());
				PackInfoParam packInfoParam = new PackInfoParam();
				packInfoParam.setPack(pack);
				packInfoParam.setI(0);
				packInfoParam.setTcid(mSubDevice.getCid());
				packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
				packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
				PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
						mSubDevice.getDeviceType(), packInfoParam,
						PackInfoResult.class);
				if (result != null) {
					String data;
					if (result.getI() == 0) {
						data = DecryptUnit.Decrypt(result.getPack(),
								mSubDevice.getPublicKey());
					} else {
						data = DecryptUnit.Decrypt(result.getPack(), "DEVICE_GENERIC_KEY_PLACEHOLDER");
					}		
					if (data != null) {
						return JSON.parseObject(data, QueryDeviceStateResult.class);
					}	
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(QueryDeviceStateResult result) {
				super.onPostExecute(result);
				myProgressDialog.dismiss();
				if (result != null) {
					mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(result.getCols(), result.getDat(), mGreeAcInfo);
					mSubDevice.setGreeAcInfo(mGreeAcInfo);
					toActivity(GreeUzunSleepLineActivity.class);
				}
				else {
		            CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
		        }
			}
			
		}
	/**
	 * Polls the device's main state fields while the activity is resumed, then applies each reply
	 * to the shared model and redraws.
	 */
	private class RefreshGreeAcInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The query and its encrypted pack are built once and the same pack is resent on every
			// poll.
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
			queryStateParam.getCols().add(GreeAcFieldInfo.Health);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
			queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
			queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
			queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
			queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
			queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
			queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
			queryStateParam.getCols().add(GreeAcFieldInfo.NoiseSet);
			queryStateParam.getCols().add(GreeAcFieldInfo.CoolNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.HeatNoise);
			queryStateParam.getCols().add(GreeAcFieldInfo.Purify);
			queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
			queryStateParam.getCols().add(GreeAcFieldInfo.Wet);
			queryStateParam.getCols().add(GreeAcFieldInfo.SaveGuid);
			queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);

			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam),
					mSubDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mSubDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try {
				// Short delay before the first poll. An interrupt here is only logged, and the
				// loop condition then decides whether polling starts.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// stopRefreshGreeAcInfoTimer clears the flag and interrupts the thread. The interrupt
			// cuts the 5 s sleep short and ends the loop, as does the cleared flag or a newer
			// polling thread.
			while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
				try {
					PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(),
							mSubDevice.getDeviceType(), packInfoParam,
							PackInfoResult.class);
					if (result != null) {
						String data;
						if (result.getI() == 0) {
							data = DecryptUnit.Decrypt(result.getPack(),
									mSubDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(result.getPack(), "DEVICE_GENERIC_KEY_PLACEHOLDER");
						}
						Log.e("UZunState", data + "");
						if (data != null) {
							QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							// A reply is dropped while mGreeControlUnit.mInControl is true. The
							// flag is checked again before posting the redraw because it can
							// change while the reply is being parsed.
							if (stateResult != null && !mGreeControlUnit.mInControl){
								// The model is replaced here on the polling thread; only initView
								// is posted to the UI thread.
								mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(
										stateResult.getCols(), stateResult.getDat(),
										mGreeAcInfo);
								mSubDevice.setGreeAcInfo(mGreeAcInfo);
								if(!mGreeControlUnit.mInControl){
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											initView();
										}
									});
								}
							}
						}
					}
					// Because the wait comes after the work, the first poll runs right after the
					// 300 ms delay, and later polls are 5 s plus the round-trip time apart.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
}
