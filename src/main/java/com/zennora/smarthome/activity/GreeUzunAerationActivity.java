/*
 * Presents an aeration setting for a controlled device: an on/off switch plus a two-row mode list,
 * all driven by one int, mModeType, where 0 means off. The value is seeded from the device's
 * cached info and changed locally by the switch and by row taps. Each change redraws the switch
 * image, the close overlay and the row highlight. Only the confirm button sends the value to the
 * device, and the cache is updated only after the control call succeeds.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class GreeUzunAerationActivity extends GreeAcBottomActivity {
    /**
     * Holds the single selected value shared by the switch, the list highlight and the confirm
     * request; 0 is off, and the list rows carry 2 and 1.
     */
    private int mModeType;
    private View mVClose;
    private ImageView mIvSwitch;
    private ListView mModeListView;
    private Button mConfimButton;
    private Button mCancelButton;
    private ModeAdapter mAdapter;

    private ManageDevice mSubDevice;
    private GreeNewProtocolPackControlUnit mControlUnit;
    private GreeDomesticDoAcInfo mGreeAcInfo;

    /**
     * Filled once by initMode; a row's position picks the entry used by the item click and by
     * ModeAdapter.
     */
    private List<ModeInfo> mModeList = new ArrayList<>();
    private int[] mModeIconArrays = new int[]{R.drawable.aeration_exhaust, R.drawable.aeration_inhale};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_aeration_layout);

        // Reads the device from a static application field, so an instance must be set there
        // before this screen starts, or the cast and the getGreeAcInfo call fail.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // If no cached info exists, mModeType keeps its default of 0, so the screen opens in the
        // off state.
        mModeType = mGreeAcInfo != null ? mGreeAcInfo.getAeration() : mModeType;
        mControlUnit = new GreeNewProtocolPackControlUnit(this);

        // The list must be filled before the adapter wraps it, and views must be found before
        // listeners attach to them.
        initMode();
        findView();
        setListener();

        mAdapter = new ModeAdapter(this, mModeList);
        mModeListView.setAdapter(mAdapter);
        // Runs last because initView calls mAdapter.notifyDataSetChanged, which needs the adapter
        // created just above.
        initView();
    }

    /**
     * @Title: findView
     * @Description:  获取布局文件中ID
     */
    private void findView() {
        mModeListView = (ListView) findViewById(R.id.aeration_listview);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mVClose = findViewById(R.id.v_close);
        mConfimButton = (Button) findViewById(R.id.bn_confim);
        mCancelButton = (Button) findViewById(R.id.bn_cancel);
    }

    /**
     * @Title: setListener
     * @Description: 设置监听
     */
    private void setListener() {
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

            }
        });

        mConfimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a one-field request: the Air field paired with the current mModeType,
                // including 0 when the switch is off.
                DeviceControlParam<Integer> param = new DeviceControlParam<>();
                param.getOpt().add(GreeAcFieldInfo.Air);
                param.getP().add(mModeType);

                mControlUnit.accesserDialog(mSubDevice, param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
                    @Override
                    public <T> void success(T result) {
                        if (mGreeAcInfo != null) {
                            // The cache is written only on success, so a failed send leaves the
                            // stored aeration value unchanged.
                            mGreeAcInfo.setAeration(mModeType);
                        }
                        back();
                    }

                    @Override
                    public void fail() {
                        // On failure the screen stays open and keeps the user's selection, so
                        // confirm can be pressed again.
                        CommonUnit.toastShow(GreeUzunAerationActivity.this, R.string.err_network);
                    }
                });
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        mVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initView shows this view only while mModeType is 0, so this prompt appears only
                // in the off state.
                CommonUnit.toastShow(GreeUzunAerationActivity.this, R.string.please_turn_on_switch);
            }
        });

        mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row selects its mode; for example, row 0 sets mModeType to 2, and the
                // redraw highlights that row. The switch image is not refreshed here.
                mModeType = mModeList.get(position).modeType;
                mAdapter.notifyDataSetChanged();
            }
        });

        mIvSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // 0 means aeration off; turning on defaults to mode 1
                if (mModeType != 0) {
                    mModeType = 0;
                    initView();
                } else {
                    // Turning on always picks 1, the second list row, even if mode 2 was chosen
                    // before switching off.
                    mModeType = 1;
                    initView();
                }
            }
        });
    }

    /**
     * @Title: initView
     * @Description: 初始化View
     */
    private void initView() {
        // Keeps the switch image and overlay in step with mModeType, then redraws the rows so the
        // highlight follows.
        if (mModeType == 0) {
            mIvSwitch.setImageResource(R.drawable.switch_off);
            mVClose.setVisibility(View.VISIBLE);
        } else {
            mIvSwitch.setImageResource(R.drawable.switch_on);
            mVClose.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: initMode
     * @Description: 初始化MODE选项列表
     */
    private void initMode() {
        // Indexes 0 and 1 are read, so the string array needs at least two entries.
        String[] modeArrays = getResources().getStringArray(R.array.gree_uzun_aeration_array);
        ModeInfo modeInfo;

        modeInfo = new ModeInfo();
        modeInfo.iconRes = mModeIconArrays[0];
        modeInfo.modeName = modeArrays[0];
        // Each row's modeType is set by hand rather than from its position: row 0 carries 2 and
        // row 1 carries 1.
        modeInfo.modeType = 2;
        mModeList.add(modeInfo);

        modeInfo = new ModeInfo();
        modeInfo.iconRes = mModeIconArrays[1];
        modeInfo.modeName = modeArrays[1];
        modeInfo.modeType = 1;
        mModeList.add(modeInfo);
    }

    class ModeAdapter extends ArrayAdapter<ModeInfo> {
        public ModeAdapter(Context context, List<ModeInfo> objects) {
            // The resource ids are 0 because getView is overridden and inflates its own row
            // layout.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Recycled rows reuse their ViewHolder from the tag instead of looking up the child
            // views again.
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
                vh.modeLayout = (LinearLayout)convertView.findViewById(R.id.mode_bg);
                vh.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
                vh.modeName = (TextView) convertView.findViewById(R.id.mode_name);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.modeName.setText(getItem(position).modeName);
            vh.modeIcon.setBackgroundResource(getItem(position).iconRes);

            // Compares each row's type with the shared mModeType; when it is 0, no row matches, so
            // none is highlighted.
            if (getItem(position).modeType == mModeType) {
                vh.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
            }
            else {
                // Clears the color explicitly so that a recycled row does not keep a highlight
                // from an earlier position.
                vh.modeLayout.setBackgroundColor(0);
            }

            return convertView;
        }

        class ViewHolder {
            LinearLayout modeLayout;
            ImageView modeIcon;
            TextView modeName;
        }
    }

    /**
     * One list row: the icon and label to show, plus the value copied into mModeType when the row
     * is tapped.
     */
    class ModeInfo {
        public int iconRes;
        public String modeName;
        public int modeType;
    }
}
