/*
 * Controls one air-conditioner device, the one held in GreeApplaction.mControlDevice. The screen
 * shows its power, mode, temperature, fan, swing, sleep, light, LED and filter-clean state, and
 * sends changes through GreeNewProtocolPackControlUnit. mGreeAcInfo is the shared model: click
 * handlers edit it, initView redraws the controls from it, and a RefreshGreeAcInfoThread runs from
 * onResume to onPause, polling the device about once a second and merging results into it. Sleep,
 * light and LED update the model before sending and undo on failure, while power, swing and
 * filter-clean change the model only after success. Temperature presses are batched by a 600 ms
 * Timer, and a slide-out panel is opened and closed by scrolling mLayoutGreeac through the slide
 * button, drags and flings.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.LogUnit;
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
 * mImageRightButton, setBackVisible, setTitle and setControlButtonOnClick are not declared here
 * and come from the TitleActivity hierarchy.
 */
public class GreeRecreationalVehicleActivity extends TitleActivity
{

    private RelativeLayout mLayoutControl;

    /**
     * Sized once after the first layout; its height is the maximum scroll offset used by the slide
     * button, drag and fling code.
     */
    private FrameLayout mLayoutMoreFunction;

    private ImageView mIVSlide;

    /**
     * Gets the first look at every touch in onTouchEvent, so a handled fling bypasses the drag and
     * snap logic.
     */
    private GestureDetector mGestureDetector;

    /**
     * Scroll container whose scrollY is how far the more-function panel is revealed: 0 is closed
     * and the panel's height is fully open. Every open and close path reads and scrolls this
     * offset.
     */
    private GreeAcLayout mLayoutGreeac;

    /**
     * onDown and ACTION_MOVE store the last raw touch Y in it. The slide button also writes 0/1
     * here, but decides open or closed from the panel's scroll offset.
     */
    private int currentY;

    private FrameLayout mLayoutInfo;

    /**
     * mSubDevice and manageDevice are both casts of the same GreeApplaction.mControlDevice, so
     * commands sent through either go to the same device.
     */
    private ManageDevice mSubDevice;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;
    /**
     * Current polling thread, or null when stopped. It is volatile because the thread itself
     * compares against this field on each loop to check that it is still the current one.
     */
    private volatile RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;
    private boolean mShouldRefresh;
    /**
     * Read by initView and written by click handlers on the UI thread, and also by the polling
     * thread, which replaces the reference with parseDataToAcInfo's result.
     */
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private ManageDevice manageDevice;

    private TemTextView mTemTextView;
    private TextView mModeText;
    private ImageView mTemUintView;
    private Button mTemAddButton;
    private Button mTemSubtractButton;
    private Button mWindButton;
    private Button mCleanButton;
    private Button mLeftRightButton;
    private Button mUpDownButton;
    private Button mSleepCheckBox;
    private Button mTimer2Button;
    private Button mHeathCheckBox;
    private Button mLightCheckBox;
    private Button mLedCheckBox;
    private ImageView mIconLightSmall;
    private ImageView mIconSleepSmall;
    private ImageView mIconLedSmall;
    private ImageView mIconHeathSmall;
    private ImageView cleanIcon;
    private View mVAcOpen;
    private View mVAcClose;
    /**
     * Celsius limits that the add and subtract buttons check against the stored temperature.
     * setTem clamps to the same range in Celsius and to 61–86 in Fahrenheit.
     */
    private final int MIN_TEM = 16;
    private final int MAX_TEM = 30;
    /**
     * Debounce timer for temperature presses. Each press cancels and replaces it, so only the last
     * press in a burst sends a command.
     */
    private Timer mTimerTemp;
    /**
     * Pending target temperature, in the unit given by mIsCelsius, built up across presses while
     * mInControlTemp is true.
     */
    private int mTemp;
    private boolean mIsCelsius;
    /**
     * True from the first temperature press until the command's success or failure callback. While
     * it is set, setTem keeps working on mTemp instead of re-reading the model, and initView
     * leaves the temperature display alone so a poll result cannot replace the value being
     * adjusted.
     */
    private boolean mInControlTemp = false;
    private View mCloseFloatView;

    private RelativeLayout mLightLayout, mLedLayout;
    private RelativeLayout mSleepLineLayout;
    private RelativeLayout mSleepEnableLayout;
    private RelativeLayout mHeathLayout;
    private ImageView control_voicebtn_layer2, control_voicebtn_layer3;
    private ImageView control_voicebtn_logo, control_voicebtn_layer1;
    private Animation animation, animation1, animation2, animation11,
            animation12, animation13;
    private long ANIMATIONEACHOFFSET = 1000;
    private RelativeLayout mCloseVoiceLayout;
    private ImageView mCloseWater, mCloseWater1, mCloseWater2, mCloseVoice;
    private RelativeLayout mVoiceFrameLayout;

    public GreeRecreationalVehicleActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_recreational_vehicle_layout);
        setBackVisible();
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        // The device comes from the static GreeApplaction.mControlDevice; manageDevice below is
        // the same object.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mSubDevice.lockInfo = false;
        // Starts as the device's cached info. The poll thread later replaces it and writes it back
        // with setGreeAcInfo.
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        manageDevice = (ManageDevice) GreeApplaction.mControlDevice;
        manageDevice.lockInfo = false;

        findView();

        setListener();
        // Sets the initial title-button icon from the cached power state. initView in onResume
        // sets it again from the same field.
        if (mGreeAcInfo.getPower() == 1)
        {
            mImageRightButton.setImageResource(R.drawable.btn_open);

        }
        else
        {
            mImageRightButton.setImageResource(R.drawable.btn_add_white);

        }

    }

    private void findView()
    {
        mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mIVSlide = (ImageView) findViewById(R.id.iv_slide);
        cleanIcon = (ImageView) findViewById(R.id.icon_filter_cleaning_small);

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
        mUpDownButton = (Button) findViewById(R.id.btn_up_down_wind);
        mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
        mTimer2Button = (Button) findViewById(R.id.btn_timer4);
        mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
        mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
        mLedLayout = (RelativeLayout) findViewById(R.id.led_layout);
        mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
        mLightCheckBox = (Button) findViewById(R.id.btn_light);
        mLedCheckBox = (Button) findViewById(R.id.btn_led);
        mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
        mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
        mIconLedSmall = (ImageView) findViewById(R.id.icon_led_small);
        mCloseFloatView = findViewById(R.id.close_float_view);

        mVoiceFrameLayout = (RelativeLayout) findViewById(R.id.frame_voice);

        control_voicebtn_logo = (ImageView) findViewById(R.id.control_voicebtn_logo);
        control_voicebtn_layer1 = (ImageView) findViewById(R.id.control_voicebtn_layer1);
        control_voicebtn_layer2 = (ImageView) findViewById(R.id.control_voicebtn_layer2);
        control_voicebtn_layer3 = (ImageView) findViewById(R.id.control_voicebtn_layer3);
        mCloseVoiceLayout = (RelativeLayout) findViewById(R.id.rlayout_voice);
        mCloseWater = (ImageView) findViewById(R.id.iv_control_voice1);
        mCloseWater1 = (ImageView) findViewById(R.id.iv_control_voice2);
        mCloseWater2 = (ImageView) findViewById(R.id.iv_control_voice3);
        mCloseVoice = (ImageView) findViewById(R.id.iv_close_control_voice);

    }


    private void setListener()
    {
        mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // Panel height is the control area's height minus 37dp, converted to pixels by
                // dip2px. For example, a 900px area where 37dp maps to 111px gives 789px.
                int height = mLayoutControl.getHeight()
                        - CommonUnit.dip2px(GreeRecreationalVehicleActivity.this, 37);
                LogUnit.i("_broadlink", "main:" + height);
                mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                // Removed after the first run so later layouts do not reset the panel height. The
                // deprecated removal call is why SuppressWarnings is on the method.
                mLayoutControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mIVSlide.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A zero scroll offset means closed. Any other offset takes the close branch.
                if (mLayoutGreeac.getScrollY() == 0)
                {
                    // Opening scrolls by the remaining distance to the panel height, which is the
                    // full height when starting from 0.
                    mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight()
                            - mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_down);
                    // onDown overwrites currentY at the start of every touch, so the 1 and 0
                    // written here do not affect dragging.
                    currentY = 1;
                }
                else
                {
                    mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_up);
                    currentY = 0;
                }
            }
        });

        mWindButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // Mode 2 is drawn as dry by initView's mode switch. In that mode a toast is
                    // shown instead of opening the wind screen.
                    if (mGreeAcInfo.getMode() == 2)
                    {
                        CommonUnit.toastShow(GreeRecreationalVehicleActivity.this, R.string.rv_mode_dry_can_not_set_wind);
                    } else
                    {
                        toActivity(GreeRecreationalVehicleWindSetActivity.class);
                    }

                }
            }
        });

        mCleanButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                // Any nonzero Dfltr asks for confirmation before sending Dfltr 0, although
                // initView shows the cleaning-on state only for exactly 1.
                if (mGreeAcInfo.getDfltr() != 0)
                {
                    BLAlert.showAlert(GreeRecreationalVehicleActivity.this, R.string.hint, R.string.clean_hint, R.string.confim, R.string.cancel, new BLAlert.OnAlertSelectId()
                    {
                        @Override
                        public void onClick(int whichButton)
                        {
                            // Only button index 0, the confirm choice, sends the command; other
                            // indexes do nothing here.
                            if (whichButton == 0)
                            {
                                DeviceControlParam<Integer> controlParam = new DeviceControlParam<>();
                                controlParam.getOpt().add(GreeAcFieldInfo.Dfltr);
                                controlParam.getP().add(0);
                                mGreeControlUnit.accesser(manageDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                                {
                                    @Override
                                    public <T> void success(T resultData)
                                    {
                                        // Success updates only the model. The button and icon
                                        // change on the next initView, which runs from onResume or
                                        // after a poll.
                                        mGreeAcInfo.setDfltr(0);

                                    }

                                    @Override
                                    public void fail()
                                    {
                                        // Failure redraws from the unchanged model, so the
                                        // cleaning state stays as the device last reported it.
                                        initView();

                                    }
                                });
                            }
                        }
                    });
                }
                else
                {
                    // With Dfltr already 0, no command is sent and the button is just drawn in its
                    // off state.
                    mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.clean_off), 0, 0);
                    cleanIcon.setVisibility(View.GONE);
                }
            }
        });
        mModeText.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    toActivity(GreeRecreationalVehicleModeSetActivity.class);
                }
            }
        });

        mLeftRightButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    toActivity(GreeRecreationalVehicleWindLeftRightActivity.class);
                }
            }
        });

        mUpDownButton.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    DeviceControlParam<Integer> controlParam = new DeviceControlParam<>();
                    controlParam.getOpt().add(GreeAcFieldInfo.SwUpDn);
                    // Sends the inverse of the current swing value: 0 becomes 1, and any other
                    // value becomes 0. The model is not touched until success.
                    controlParam.getP().add(mGreeAcInfo.getUpdownWind() == 0 ? 1 : 0);
                    mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                    {
                        @Override
                        public <T> void success(T resultData)
                        {
                            // Flips the model by the same rule used for the sent value, then
                            // redraws only the swing button.
                            mGreeAcInfo.setUpdownWind(mGreeAcInfo.getUpdownWind() == 0 ? 1 : 0);
                            initSwingView();
                        }

                        @Override
                        public void fail()
                        {
                            initSwingView();
                        }
                    });
                }
            }
        });

        mTemTextView.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // The temperature screen opens only when checkDomesticRVAcSetTem passes; the
                    // same check guards the add and subtract buttons.
                    if (GreeAcEmutualExclusionUnit.checkDomesticRVAcSetTem(GreeRecreationalVehicleActivity.this, mGreeAcInfo))
                    {
                        toActivity(GreeRecreationalVehicleTempSetActivity.class);
                    }
                }
            }
        });

        // Unlike most buttons here, these use a plain View.OnClickListener. Repeated taps each
        // reach setTem, which batches them into one send.
        mTemAddButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (GreeAcEmutualExclusionUnit.checkDomesticRVAcSetTem(GreeRecreationalVehicleActivity.this, mGreeAcInfo))
                {
                    // Skips the call when the stored temperature already equals MAX_TEM. setTem
                    // still clamps, so a pending value cannot pass the limit either.
                    if (mGreeAcInfo.getTem() != MAX_TEM)
                    {
                        setTem(true);
                    }
                }
            }
        });
        mTemSubtractButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (GreeAcEmutualExclusionUnit.checkDomesticRVAcSetTem(GreeRecreationalVehicleActivity.this, mGreeAcInfo))
                {
                    if (mGreeAcInfo.getTem() != MIN_TEM)
                    {
                        setTem(false);
                    }
                }
            }
        });

        mTimer2Button.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                toActivity(GreeRecreationalVehicleTimerListActivity.class);
            }
        });

        mSleepCheckBox.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // Sleep changes only when checkRVSetSleep allows it. The model is flipped and
                    // redrawn first, then SwhSlp and SlpMod are both sent with the new value; for
                    // example, going from 0 to 1 sends 1 for each.
                    if (GreeAcEmutualExclusionUnit.checkRVSetSleep(GreeRecreationalVehicleActivity.this, mGreeAcInfo))
                    {
                        mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 0 ? 1 : 0);
                        initView();

                        DeviceControlParam<Integer> controlParam = new DeviceControlParam<Integer>();
                        controlParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
                        controlParam.getP().add(mGreeAcInfo.getSleep());
                        controlParam.getOpt().add(GreeAcFieldInfo.SlpMod);
                        controlParam.getP().add(mGreeAcInfo.getSleep());
                        mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                        {
                            @Override
                            public <T> void success(T resultData)
                            {
                            }

                            @Override
                            public void fail()
                            {
                                // Undoes the optimistic flip. After a failure getSleep holds the
                                // new value, so inverting it restores the old one.
                                mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 1 ? 0 : 1);
                                initView();
                            }
                        });
                    }
                }
            }
        });

        mLightCheckBox.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // Optimistic toggle: the model and view change before the command, and fail()
                    // inverts the value back and redraws.
                    mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
                    initView();

                    DeviceControlParam<Integer> controlParam = new DeviceControlParam<Integer>();
                    controlParam.getOpt().add(GreeAcFieldInfo.Lig);
                    controlParam.getP().add(mGreeAcInfo.getLight());
                    mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                    {
                        @Override
                        public <T> void success(T resultData)
                        {
                        }

                        @Override
                        public void fail()
                        {
                            mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });

        mLedCheckBox.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // Follows the same pattern as light: flip, redraw, send Led, and revert on
                    // failure.
                    mGreeAcInfo.setLed(mGreeAcInfo.getLed() == 0 ? 1 : 0);
                    initView();

                    DeviceControlParam<Integer> controlParam = new DeviceControlParam<Integer>();
                    controlParam.getOpt().add(GreeAcFieldInfo.Led);
                    controlParam.getP().add(mGreeAcInfo.getLed());
                    mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                    {
                        @Override
                        public <T> void success(T resultData)
                        {
                        }

                        @Override
                        public void fail()
                        {
                            mGreeAcInfo.setLed(mGreeAcInfo.getLed() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });

        mSleepLineLayout.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                toActivity(GreeAcSleepLineEditActivity.class);
            }
        });

        setControlButtonOnClick(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                if (mGreeAcInfo != null)
                {
                    // The branch follows the current power value, so power 1 draws the off state
                    // at once, before the device replies.
                    if (mGreeAcInfo.getPower() == 1)
                    {
                        mVAcOpen.setVisibility(View.GONE);
                        mVAcClose.setVisibility(View.VISIBLE);
                        mCloseFloatView.setVisibility(View.VISIBLE);
                        mImageRightButton.setImageResource(R.drawable.btn_close_white);

                        // When CommonUnit.isZh is true, the voice layout keeps its space
                        // (INVISIBLE); otherwise it is removed from layout (GONE).
                        if (CommonUnit.isZh(GreeRecreationalVehicleActivity.this))
                        {
                            mCloseVoiceLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            mCloseVoiceLayout.setVisibility(View.GONE);
                        }

                        // Turning off also collapses the slide panel if it is open.
                        if (mLayoutGreeac.getScrollY() != 0)
                        {
                            mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_up);

                        }
                    }
                    else
                    {
                        mVAcOpen.setVisibility(View.VISIBLE);
                        mVAcClose.setVisibility(View.GONE);
                        mCloseFloatView.setVisibility(View.GONE);
                        mImageRightButton.setImageResource(R.drawable.btn_open);

                        mCloseVoiceLayout.setVisibility(View.GONE);

                    }

                    // One command carries three fields, paired with their values by position: Pow
                    // set to the inverse of the current power, then SwhSlp 0 and SlpMod 0. Any
                    // power change therefore also sends sleep off.
                    DeviceControlParam<Integer> controlParam = new DeviceControlParam<Integer>();
                    controlParam.getOpt().add(GreeAcFieldInfo.Pow);
                    controlParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
                    controlParam.getOpt().add(GreeAcFieldInfo.SlpMod);
                    controlParam.getP().add(mGreeAcInfo.getPower() == 1 ? 0 : 1);
                    controlParam.getP().add(0);
                    controlParam.getP().add(0);

                    mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister()
                    {
                        @Override
                        public <T> void success(T resultData)
                        {
                            // Local state flips only after acknowledgement.
                            mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0 : 1);

                        }

                        @Override
                        public void fail()
                        {
                            // On failure, initView redraws from the unchanged power value,
                            // reverting the overlay and title icon drawn above.
                            initView();
                        }
                    });
                }
            }
        });

    }

    /**
     * Moves the pending temperature one step and schedules a single delayed send. Example in
     * Celsius with a stored 25: three quick add presses show 26, 27 and 28. Each press restarts
     * the 600 ms timer, so one command with SetTem 28 goes out 600 ms after the last press.
     */
    private void setTem(boolean isAdd)
    {
        // Only the first press of a burst reads the model and fixes the unit; later presses keep
        // working on mTemp.
        if (!mInControlTemp)
        {
            if (mGreeAcInfo.getTemUn() == 0)
            {
                mIsCelsius = true;
                mTemp = mGreeAcInfo.getTem();
            }
            else
            {
                mIsCelsius = false;
                // In Fahrenheit the starting value is derived from the stored temperature plus
                // TemRec through tempC2F.
                mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec());
            }
        }

        if (isAdd)
        {
            mTemp++;
        }
        else
        {
            mTemp--;
        }

        // Clamps to the unit's range, 16–30 Celsius or 61–86 Fahrenheit; for example, subtracting
        // at 61°F stays at 61.
        if (mIsCelsius)
        {
            if (mTemp < 16)
            {
                mTemp = 16;
            }
            else if (mTemp > 30)
            {
                mTemp = 30;
            }
        }
        else
        {
            if (mTemp < 61)
            {
                mTemp = 61;
            }
            else if (mTemp > 86)
            {
                mTemp = 86;
            }
        }

        mTemTextView.setValue(mTemp);

        // Set before scheduling so that initView and further presses treat the value as pending.
        mInControlTemp = true;
        if (mTimerTemp != null)
        {
            mTimerTemp.cancel();
        }

        mTimerTemp = new Timer();
        mTimerTemp.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the Timer thread. The reference is left for the next press to
                // cancel, which is harmless once this task has finished.

                final DeviceControlParam<Integer> controlParam = new DeviceControlParam<>();

                // mTemp and mIsCelsius are read when the timer fires, so the command carries the
                // final value of the burst.
                if (mIsCelsius)
                {
                    controlParam.getOpt().add(GreeAcFieldInfo.TemUn);
                    controlParam.getP().add(0);
                    controlParam.getOpt().add(GreeAcFieldInfo.SetTem);
                    controlParam.getP().add(mTemp);
                }
                else
                {
                    // Fahrenheit sends TemUn 1 and converts with tempF2C. Its two results go to
                    // SetTem and TemRec, the same pair tempC2F reads back for display.
                    controlParam.getOpt().add(GreeAcFieldInfo.TemUn);
                    controlParam.getP().add(1);
                    int[] fTemp = GreeAcTool.tempF2C(mTemp);
                    controlParam.getOpt().add(GreeAcFieldInfo.SetTem);
                    controlParam.getP().add(fTemp[0]);
                    controlParam.getOpt().add(GreeAcFieldInfo.TemRec);
                    controlParam.getP().add(fTemp[1]);
                }

                // The command is built on the Timer thread but sent from the UI thread, where its
                // callbacks also update views.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mGreeControlUnit.accesserDialog(mSubDevice, controlParam, null,
                                new GreeNewProtocolPackControlUnit.ControlLister()
                                {
                                    @Override
                                    public <T> void success(T resultData)
                                    {
                                        // Success clears the pending flag and writes the sent
                                        // values into the model in the same form they were sent.
                                        mInControlTemp = false;
                                        if (mIsCelsius)
                                        {
                                            mGreeAcInfo.setTemUn(0);
                                            mGreeAcInfo.setTem(mTemp);
                                        }
                                        else
                                        {
                                            mGreeAcInfo.setTemUn(1);
                                            int[] fTemp = GreeAcTool.tempF2C(mTemp);
                                            mGreeAcInfo.setTem(fTemp[0]);
                                            mGreeAcInfo.setTemRec(fTemp[1]);
                                        }
                                    }

                                    @Override
                                    public void fail()
                                    {
                                        // Failure clears the flag and redraws the display from the
                                        // model, dropping the pending value.
                                        mInControlTemp = false;
                                        if (mIsCelsius)
                                        {
                                            mTemTextView.setValue(mGreeAcInfo.getTem());
                                        }
                                        else
                                        {
                                            mTemTextView.setValue(GreeAcTool.tempC2F(
                                                    mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                                        }
                                    }
                                });

                    }
                });
            }
        }, 600);
    }

    /**
     * Opens another screen with an explicit intent and no extras.
     */
    private <T> void toActivity(Class<T> cls)
    {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws from the current model each time the screen returns, then starts polling.
        initView();
        startRefreshGreeAcInfoTimer();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Polling runs only between onResume and onPause.
        stopRefreshGreeAcInfoTimer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling drops any temperature send still waiting on the timer.
        if (mTimerTemp != null)
        {
            mTimerTemp.cancel();
            mTimerTemp = null;
        }
    }

    private void initSwingView()
    {
        // isClose is true for 0 and for 2–6, which draw the pressed swing icon; 1 and any other
        // value draw the normal icon.
        if (isClose(mGreeAcInfo.getUpdownWind()))
        {
            mUpDownButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.icon_wind_swing_press), 0, 0);
        }
        else
        {
            mUpDownButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.icon_wind_swing), 0, 0);
        }
    }

    private boolean isClose(int mod)
    {
        return mod == 0
                || mod == 2
                || mod == 3
                || mod == 4
                || mod == 5
                || mod == 6;
    }


    /**
     * Redraws the controls from mGreeAcInfo. It is called on resume, after optimistic toggles,
     * after failed commands and after each poll. When the model is null, it only sets the title.
     */
    private void initView()
    {
        setTitle(mSubDevice.getDeviceName());
        if (mGreeAcInfo != null)
        {
            mSleepCheckBox.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mSleepEnableLayout.setBackgroundResource(mGreeAcInfo.getSleep() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);

            mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mLightLayout.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconLightSmall.setVisibility(mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);

            mLedCheckBox.setBackgroundResource(mGreeAcInfo.getLed() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mLedLayout.setBackgroundResource(mGreeAcInfo.getLed() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconLedSmall.setVisibility(mGreeAcInfo.getLed() == 1 ? View.VISIBLE : View.GONE);

            mIconSleepSmall.setVisibility(mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);
            // Skipped while a temperature change is pending, so a poll result cannot replace the
            // value being adjusted.
            if (!mInControlTemp)
            {
                if (mGreeAcInfo.getTemUn() == 0)
                {
                    mTemUintView.setImageResource(R.drawable.icon_celsius);
                }
                else
                {
                    mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
                }

                // Stored values outside 16–30 leave the previous number on screen. Within range,
                // Fahrenheit mode converts the stored value with TemRec before showing it.
                if (mGreeAcInfo.getTem() >= 16 && mGreeAcInfo.getTem() <= 30)
                {
                    int tem = mGreeAcInfo.getTem();
                    if (mGreeAcInfo.getTemUn() == 1)
                    {
                        tem = GreeAcTool.tempC2F(tem, mGreeAcInfo.getTemRec());
                    }

                    mTemTextView.setValue(tem);
                }
            }


            // Mode 4, drawn as heat below, switches the info background.
            if (mGreeAcInfo.getMode() == 4)
            {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
            }
            else
            {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
            }

            // Power 0 shows the closed overlay and collapses the panel if it is open, the same
            // drawing as the power button's off branch.
            if (mGreeAcInfo.getPower() == 0)
            {
                mVAcOpen.setVisibility(View.GONE);
                mVAcClose.setVisibility(View.VISIBLE);
                mCloseFloatView.setVisibility(View.VISIBLE);
                mImageRightButton.setImageResource(R.drawable.btn_close_white);
                if (CommonUnit.isZh(GreeRecreationalVehicleActivity.this))
                {
                    mCloseVoiceLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mCloseVoiceLayout.setVisibility(View.GONE);
                }

                if (mLayoutGreeac.getScrollY() != 0)
                {
                    mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_up);
                }
            }
            else
            {
                mVAcOpen.setVisibility(View.VISIBLE);
                mVAcClose.setVisibility(View.GONE);
                mCloseFloatView.setVisibility(View.GONE);
                mImageRightButton.setImageResource(R.drawable.btn_open);

                mCloseVoiceLayout.setVisibility(View.GONE);

            }
            // Modes outside 0–4 leave the mode text and icon as they were.
            switch (mGreeAcInfo.getMode())
            {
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
            }
            // Mode 0, drawn as auto, hides the temperature and unit with INVISIBLE, which keeps
            // their space.
            if (mGreeAcInfo.getMode() == 0)
            {
                mTemTextView.setVisibility(View.INVISIBLE);
                mTemUintView.setVisibility(View.INVISIBLE);
            }
            else
            {
                mTemTextView.setVisibility(View.VISIBLE);
                mTemUintView.setVisibility(View.VISIBLE);
            }
            // Only a Dfltr of exactly 1 shows the cleaning-on state.
            if (mGreeAcInfo.getDfltr() != 1)
            {
                mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.clean_off), 0, 0);
                cleanIcon.setVisibility(View.GONE);
            }
            else
            {
                mCleanButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.clean_on), 0, 0);
                cleanIcon.setVisibility(View.VISIBLE);
            }
            initWind();
        }
    }

    private void inintDomesticView()
    {
        mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.icon_wind_leftright_wndirection), 0, 0);
        mLightLayout.setVisibility(View.VISIBLE);
        //语音
        if (CommonUnit.isZh(GreeRecreationalVehicleActivity.this))
        {
            mVoiceFrameLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mVoiceFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Speeds 1, 3 and 5 map to low, mid and high; other values leave the button unchanged. TurWind
     * 1 is checked last and overrides with the high icon and the best-wind text.
     */
    private void initWind()
    {
        switch (mGreeAcInfo.getWind())
        {
            case 1:
                mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.windspeed_low_rv1), 0, 0);
                mWindButton.setText(R.string.low_wind);
                break;
            case 3:
                mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.windspeed_mid_rv1), 0, 0);
                mWindButton.setText(R.string.mid_wind);
                break;
            case 5:
                mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.windspeed_high_rv1), 0, 0);
                mWindButton.setText(R.string.high_wind);
                break;
        }
        if (mGreeAcInfo.getTurWind() == 1)
        {
            mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, (R.drawable.windspeed_high_rv1), 0, 0);
            mWindButton.setText(R.string.wind_best);
        }
    }

    private void startRefreshGreeAcInfoTimer()
    {
        // Starts only when no thread is recorded, so repeated resumes do not stack pollers.
        if (mRefreshGreeAcInfoThread == null)
        {
            mShouldRefresh = true;
            mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
            mRefreshGreeAcInfoThread.start();
        }
    }

    private void stopRefreshGreeAcInfoTimer()
    {
        if (mRefreshGreeAcInfoThread != null)
        {
            // Clearing the flag, interrupting and nulling the field together end the loop. Because
            // the thread also checks that it is still the current one, it exits even if a new
            // thread starts before it sees the flag.
            mShouldRefresh = false;
            mRefreshGreeAcInfoThread.interrupt();
            mRefreshGreeAcInfoThread = null;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Handles dragging the slide panel. Activity.onTouchEvent receives only touches that no
        // view consumed.
        try
        {
            int y;
            int maxHeight = mLayoutMoreFunction.getHeight();
            // If the detector handled the event, meaning a fling past the threshold, the drag and
            // snap logic is skipped for it.
            if (!mGestureDetector.onTouchEvent(event))
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing snaps to the nearer end. With maxHeight 400, a scrollY of 150
                        // closes (scroll by −150) and 250 opens (scroll by +150); exactly 200
                        // opens.
                        if (mLayoutGreeac.getScrollY() < maxHeight / 2)
                        {
                            mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_up);
                        }
                        else
                        {
                            mLayoutGreeac.smoothScrollBy(maxHeight - mLayoutGreeac.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_down);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y = (int) event.getRawY();
                        // Moving the finger up lowers rawY and raises the offset: scrollY 100,
                        // last Y 800 and new Y 780 give 120. The result is clamped to 0…maxHeight.
                        int offSet = mLayoutGreeac.getScrollY() + currentY - y;
                        if (offSet < 0)
                        {
                            offSet = 0;
                        }
                        if (offSet > maxHeight)
                        {
                            offSet = maxHeight;
                        }
                        mLayoutGreeac.scrollTo(0, offSet);
                        currentY = y;
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged, and the event still counts as handled.
            Log.i("SJ", e.toString());
        }
        return true;
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY)
        {
            boolean result = false;
            // Flings faster than 1500 px/s open the panel (upward, negative velocity) or close it
            // (downward). Slower flings return false, so onTouchEvent's snap on release applies.
            if (velocityY < -1500)
            {
                mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight()
                        - mLayoutGreeac.getScrollY());
                mIVSlide.setImageResource(R.drawable.slide_down);
                result = true;
            }
            else if (velocityY > 1500)
            {
                mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                mIVSlide.setImageResource(R.drawable.slide_up);
                result = true;
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Records the touch start for ACTION_MOVE deltas. Returning false keeps the detector
            // from claiming the down event.
            currentY = (int) e.getRawY();
            return false;
        }
    }

    /**
     * Polls device state about once a second while mShouldRefresh is true and this is still the
     * current polling thread. Results are merged into
     * mGreeAcInfo and redrawn on the UI thread.
     */
    private class RefreshGreeAcInfoThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            // The state query is built, serialized and encrypted with the device's public key
            // once, and the same packet is resent on every loop.
            QueryDeviceStateParam param = new QueryDeviceStateParam();
            param.setMac(mSubDevice.getMac());
            param.getCols().add(GreeAcFieldInfo.Pow);//开关 0:关 1:开
            param.getCols().add(GreeAcFieldInfo.HeatCoolType);//冷热型
            param.getCols().add(GreeAcFieldInfo.Mod);//模式:0 自动,1 制冷,2 抽湿,3 送风,4 制热
            param.getCols().add(GreeAcFieldInfo.TemUn);//温度单位 0:摄氏度 1:华氏度
            param.getCols().add(GreeAcFieldInfo.SetTem);//设置温度
            param.getCols().add(GreeAcFieldInfo.TemRec);
            param.getCols().add(GreeAcFieldInfo.WdSpd);//风速
            param.getCols().add(GreeAcFieldInfo.Air);
            param.getCols().add(GreeAcFieldInfo.Blo);
            param.getCols().add(GreeAcFieldInfo.SwhSlp);//睡眠:0 关闭,1 开启
            param.getCols().add(GreeAcFieldInfo.SvSt);
            param.getCols().add(GreeAcFieldInfo.Lig);//灯光
            param.getCols().add(GreeAcFieldInfo.Led);
            param.getCols().add(GreeAcFieldInfo.SwUpDn);//上下摆风
            param.getCols().add(GreeAcFieldInfo.Tur);
            param.getCols().add(GreeAcFieldInfo.Dfltr);//清洁
            param.getCols().add(GreeAcFieldInfo.StHt);
            param.getCols().add(GreeAcFieldInfo.host);
            String s = JSON.toJSONString(param);
            s = DecryptUnit.Encrypt(s, mSubDevice.getPublicKey());
            PackInfoParam infoParam = new PackInfoParam();
            infoParam.setPack(s);
            infoParam.setI(0);
            infoParam.setTcid(mSubDevice.getCid());
            infoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            infoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            try
            {
                // Short delay before the first query. An interrupt here is only logged, and the
                // loop condition then decides whether to run.
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            while (mShouldRefresh && mRefreshGreeAcInfoThread == this)
            {
                try
                {
                    // sendData returns the reply directly on this thread. A null result skips the
                    // update and waits for the next round.
                    PackInfoResult infoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getDeviceType(), infoParam, PackInfoResult.class);
                    if (infoResult != null)
                    {
                        String resultString;
                        if (infoResult.getI() == 0)
                        {
                            resultString = DecryptUnit.Decrypt(infoResult.getPack(), mSubDevice.getPublicKey());
                        }
                        else
                        {
                            resultString = DecryptUnit.Decrypt(infoResult.getPack(), "DEFAULT_PACK_KEY");
                        }

                        LogUnit.e("inqure equipment state result", resultString + "");

                        if (resultString != null)
                        {
                            QueryDeviceStateResult<?> stateResult = JSON.parseObject(resultString, QueryDeviceStateResult.class);
                            // Results are ignored while the control unit reports a command in
                            // progress, so a reading taken mid-command does not overwrite the
                            // model.
                            if (stateResult != null && !mGreeControlUnit.mInControl)
                            {
                                // parseDataToAcInfo takes the current model as its base. Its
                                // result replaces mGreeAcInfo and is stored back on the device.
                                mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), mGreeAcInfo);
                                mSubDevice.setGreeAcInfo(mGreeAcInfo);
                                // Checked again before posting, so no redraw is queued if a
                                // command began during parsing.
                                if (!mGreeControlUnit.mInControl)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Redraws both the main controls and the swing button,
                                            // which initView does not cover.
                                            initView();
                                            initSwingView();
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The sleep is inside the try, so an interrupt skips it and the loop rechecks
                    // at once.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
