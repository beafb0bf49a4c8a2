/*
 * Shows and changes which louvers blow air (upper, lower or automatic sweep), and opens finer
 * direction screens for each louver. onCreate takes the shared control device and its cached
 * state. getOpenClose turns the stored UDFanPort code into three 0/1 flags (UpOC, DownOC and
 * auto), and initWindSweep draws them. Each of the three toggle clicks flips a flag, setSweep
 * folds the flags back into one code, and that code is sent as a UDFanPort command. The cache and
 * the screen change only when the command succeeds; on failure the flags are reloaded from the
 * cache.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;

public class GreeDomesticAftSweepActivity extends TitleActivity {
    /**
     * Louver flags, each 0 or 1. getOpenClose sets them from the cached UDFanPort and the setters
     * flip them; they stay at 0 until a known code is read.
     */
    private int UpOC;
    private int DownOC;
    private int auto;
    private TextView mUpSweep;
    private TextView mDownSweep;
    private TextView mAutoSweep;
    private Button mUpUDSweep;
    private Button mUpLRSweep;
    private Button mDownLLRSweep;
    private Button mDownRLRSweep;
    private Button mDownUDSweep;

    /**
     * Code sent as UDFanPort and recomputed by setSweep from the flags; it keeps its previous
     * value when the flags match none of setSweep's cases, such as all three at 0.
     */
    private int sweep;

    /**
     * Taken from the application-wide control device in onCreate; the cast requires that device to
     * be a ManageDevice.
     */
    private ManageDevice mSubDevice;
    /**
     * Cached device state; it seeds the flags and is written only after a command succeeds.
     */
    private GreeDomesticDoAcInfo mGreeAcInfo;

    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_aft_sweep);
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        setTitle(R.string.aft_sweep);
        setBackVisible();
        // findview must run before initView and setListener, which both use the views it looks up.
        findview();
        initView();
        setListener();
    }

    private void findview() {
        mUpSweep = (TextView) findViewById(R.id.tv_up_sweep);
        mDownSweep = (TextView) findViewById(R.id.tv_down_sweep);
        mAutoSweep = (TextView) findViewById(R.id.tv_auto_sweep);

        mUpUDSweep = (Button) findViewById(R.id.btn_up_updown_sweep);
        mUpLRSweep = (Button) findViewById(R.id.btn_up_leftright_sweep);
        mDownLLRSweep = (Button) findViewById(R.id.btn_down_left_sweep);
        mDownRLRSweep = (Button) findViewById(R.id.btn_down_right_sweep);
        mDownUDSweep = (Button) findViewById(R.id.btn_down_updown_sweep);
    }

    private void initView() {
        // The flags must be loaded before initWindSweep draws them.
        getOpenClose();
        initWindSweep();

    }

    private void setListener() {
        mUpSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With auto off and only the upper louver open, turning it off would leave nothing
                // blowing, so a toast is shown and no command is sent.
                if (auto == 0 && UpOC == 1 && DownOC == 0) {
                    CommonUnit
                            .toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // The flags change before the command so that sweep holds the requested code;
                    // for example Up=1, Down=1 becomes Up=0 and setSweep gives 3.
                    setUpOC();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    // The cache is written and the screen redrawn only on success, so until then
                    // the drawn state still matches the cache.
                    mGreeControlUnit
                            .accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                                @Override
                                public <T> void success(T t) {
                                    mGreeAcInfo.setUDFanPort(sweep);
                                    initWindSweep();
                                }

                                @Override
                                public void fail() {
                                    // revert the local toggle
                                    getOpenClose();
                                    setSweep();
                                }
                            });
                }

            }
        });

        mDownSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the upper guard: closing the only open lower louver is refused.
                if (auto == 0 && UpOC == 0 && DownOC == 1) {
                    CommonUnit
                            .toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // Example: starting in auto (code 0), setDownOC sets Down=1 and clears auto,
                    // so setSweep gives 3.
                    setDownOC();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit
                            .accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                                @Override
                                public <T> void success(T t) {
                                    mGreeAcInfo.setUDFanPort(sweep);
                                    initWindSweep();
                                }

                                @Override
                                public void fail() {
                                    getOpenClose();
                                    setSweep();
                                }
                            });
                }

            }
        });

        mAutoSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Auto cannot be switched off directly. With auto on, both louvers are already 0,
                // so turning it off would close everything; the user leaves auto by opening a
                // louver instead.
                if (auto == 1 && UpOC == 0 && DownOC == 0) {
                    CommonUnit
                            .toastShow(GreeDomesticAftSweepActivity.this, R.string.aft_sweep_can_not_close_all);
                } else {
                    // Turning auto on clears both louver flags, so setSweep gives 0.
                    setAuto();
                    setSweep();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.UDFanPort);
                    param.getP().add(sweep);
                    mGreeControlUnit
                        .accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                mGreeAcInfo.setUDFanPort(sweep);
                                initWindSweep();
                            }

                            @Override
                            public void fail() {
                                getOpenClose();
                                setSweep();
                            }
                        });
                }

            }
        });

        // initWindSweep disables the direction buttons while their louver is off or auto is on, so
        // these screens open only when the matching louver is in use.
        mUpUDSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAcWindUpDownActivity.class);

            }
        });

        mUpLRSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAcWindLeftRightActivity.class);

            }
        });

        mDownUDSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindUpDownActivity.class);

            }
        });

        mDownLLRSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindLeftLeftRightActivity.class);

            }
        });

        mDownRLRSweep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(GreeDomesticAftWindRightLeftRightActivity.class);

            }
        });
    }

    /**
     * Starts the given screen with an explicit intent and does not finish this one, so returning
     * comes back here.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(GreeDomesticAftSweepActivity.this, clazz);
        startActivity(intent);
    }

    /**
     * Each louver's icon shows on or off; when a louver is off, its direction buttons get the
     * pressed background and are disabled. The auto branch runs last, so it wins over the
     * per-louver drawing.
     */
    private void initWindSweep() {
        if (UpOC == 0) {
            mUpSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_up_off, 0, 0);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mUpUDSweep.setEnabled(false);
            mUpLRSweep.setEnabled(false);
        } else {
            mUpSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_up_on, 0, 0);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mUpUDSweep.setEnabled(true);
            mUpLRSweep.setEnabled(true);
        }

        if (DownOC == 0) {
            mDownSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_down_off, 0, 0);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownUDSweep.setEnabled(false);
            mDownLLRSweep.setEnabled(false);
            mDownRLRSweep.setEnabled(false);
        } else {
            mDownSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_down_on, 0, 0);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection);
            mDownUDSweep.setEnabled(true);
            mDownLLRSweep.setEnabled(true);
            mDownRLRSweep.setEnabled(true);
        }

        // auto sweep overrides both the upper and lower louver controls
        if (auto == 1) {
            mAutoSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_auto_on, 0, 0);
            mUpSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_up_off, 0, 0);
            mUpUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mUpLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_down_off, 0, 0);
            mDownUDSweep.setBackgroundResource(R.drawable.icon_wind_updown_direction_press);
            mDownLLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mDownRLRSweep.setBackgroundResource(R.drawable.icon_wind_leftright_wndirection_press);
            mUpUDSweep.setEnabled(false);
            mUpLRSweep.setEnabled(false);
            mDownUDSweep.setEnabled(false);
            mDownLLRSweep.setEnabled(false);
            mDownRLRSweep.setEnabled(false);
        } else {
            // With auto off, the per-louver drawing above stays as drawn.
            mAutoSweep.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_auto_off, 0, 0);
        }
    }

    // UDFanPort: 0 = auto, 1 = upper only, 2 = upper and lower, 3 = lower only
    private void getOpenClose() {
        // Codes outside 0 to 3 hit default and leave the flags unchanged, so on first load all
        // three stay 0.
        switch (mGreeAcInfo.getUDFanPort()) {
        case 0:
            UpOC = 0;
            DownOC = 0;
            auto = 1;
            break;
        case 1:
            UpOC = 1;
            DownOC = 0;
            auto = 0;
            break;
        case 2:
            UpOC = 1;
            DownOC = 1;
            auto = 0;
            break;
        case 3:
            UpOC = 0;
            DownOC = 1;
            auto = 0;
            break;
        default:
            break;
        }
    }

    public int getUpOC() {
        return UpOC;
    }

    /**
     * Toggle: opening the upper louver also clears auto, while closing it leaves auto as it is.
     */
    public void setUpOC() {
        if (UpOC == 1) {
            UpOC = 0;
        } else {
            UpOC = 1;
            auto = 0;
        }
    }

    public int getDownOC() {
        return DownOC;
    }

    /**
     * Same toggle for the lower louver; opening it clears auto.
     */
    public void setDownOC() {
        if (DownOC == 1) {
            DownOC = 0;
        } else {
            DownOC = 1;
            auto = 0;
        }
    }

    public int getAuto() {
        return auto;
    }

    /**
     * Turning auto on closes both louvers; turning it off leaves them closed, a state the auto
     * click guard keeps from being sent.
     */
    public void setAuto() {
        if (auto == 1) {
            auto = 0;
        } else {
            auto = 1;
            UpOC = 0;
            DownOC = 0;
        }
    }

    /**
     * These are separate ifs, not else-if, yet at most one matches: the Up/Down pairs differ and
     * the first case needs both at 0. Example: Up=1, Down=0 gives 1 whatever auto is.
     */
    private void setSweep() {
        if (UpOC == 0 && DownOC == 0 && auto == 1) {
            sweep = 0;
        }

        if (UpOC == 1 && DownOC == 0) {
            sweep = 1;
        }

        if (UpOC == 1 && DownOC == 1) {
            sweep = 2;
        }

        if (UpOC == 0 && DownOC == 1) {
            sweep = 3;
        }
    }
}
