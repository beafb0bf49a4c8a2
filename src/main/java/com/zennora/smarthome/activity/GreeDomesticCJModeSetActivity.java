/*
 * Shows the work modes of the device held in GreeApplaction.mControlDevice as a list, with the row
 * matching the current mode highlighted. Tapping a row moves the highlight to that mode at once
 * and sends a mode command through GreeNewProtocolPackControlUnit. On success the cached
 * GreeDomesticDoAcInfo is updated to match and back() is called. On failure, or when a
 * cooling-only unit picks heat, the highlight returns to the stored mode. mModeType is the state
 * shared by the click handler and the adapter.
 */
package com.zennora.smarthome.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.GreeAcEmutualExclusionUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.List;

/***
 * 
* 文件名： GreeDomesticCJModeSetActivity.java
* 功能说明  ： 工作模式设置
 */
public class GreeDomesticCJModeSetActivity extends GreeAcBottomActivity {

	/**
	 * Filled once by initMode. Row order is not modeType order: the rows carry types 0, 1, 5, 4,
	 * 3, 2.
	 */
	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	// 工作模式 列表
	private ListView mModeListView;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	/**
	 * Mode shown as selected. getView compares each row's modeType against it, so every change
	 * must be followed by notifyDataSetChanged.
	 */
	private int mModeType;
	private ModeAdapter mModeAdapter;
	private ManageDevice mSubDevice;
	// 工作模式 图标
	private int[] mModeIconArrays = new int[] { R.drawable.mode_auto, R.drawable.mode_cool, R.drawable.save_energy, R.drawable.mode_heat,
			R.drawable.mode_blast, R.drawable.mode_arefaction,  };
	private GreeNewProtocolPackControlUnit mControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);
		
		// Relies on the shared control device having been set to a ManageDevice before this screen
		// opens.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// 取出模式
		mModeType = mGreeAcInfo != null ? mGreeAcInfo.getMode() : mModeType;
		mControlUnit = new GreeNewProtocolPackControlUnit(this);
		// 初始模式
		initMode();
		findView();
		setListener();
		// The adapter wraps mModeList itself, so initMode must have filled it and findView must
		// have found the list before setAdapter.
		mModeAdapter = new ModeAdapter(GreeDomesticCJModeSetActivity.this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
		
		
	}

	/**
	 * 初始化相关的组件
	 * */
	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	/**
	 * 设置监听方法
	 * */
	private void setListener() {
		// 模式选择进行点击 进行相关的设置
		mModeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Without device info, taps do nothing and the highlight stays where it is.
				if (mGreeAcInfo == null) {
					return;
				}
				// arg2 is the row position, not the mode. For example, tapping the third row gives
				// modeType 5.
				mModeType = mModeList.get(arg2).modeType;
				// Highlights the choice before the device confirms it. Later branches may undo it.
				mModeAdapter.notifyDataSetChanged();
				// 制冷机 不能设置为 制热模式
				if (mGreeAcInfo.getHeatCoolType() == 1 && mModeType == 4) {
					// Heat-cool type 1 with heat mode 4 is refused locally, so no command is sent
					// and the old mode is restored.
					CommonUnit.toastShow(GreeDomesticCJModeSetActivity.this, R.string.cool_machine_can_not_set_heat);
					mModeType = mGreeAcInfo.getMode();
					mModeAdapter.notifyDataSetChanged();
				} else {
					// 根据互斥逻辑生成模式控制命令
					DeviceControlParam<Integer> param = GreeAcEmutualExclusionUnit.getCmdByLgc(mGreeAcInfo, GreeAcFieldInfo.Mod, mModeType);
					// The command param comes from the mutual-exclusion logic for the mode field,
					// so related fields may be adjusted in the same command.
					mControlUnit.accesserDialog(mSubDevice, param, DeviceControlResult.class, new ControlLister() {

						@Override
						public <T> void success(T t) {
							// The cache is changed only after the device accepts the command.
							// Switching mode also clears emod and sleep.
							mGreeAcInfo.setMode(mModeType);
							mGreeAcInfo.setEmod(0);
							mGreeAcInfo.setSleep(0);
							// Energy saving is dropped for modes 2 and 4. For example, saving 1
							// with new mode 4 becomes 0.
							if (mGreeAcInfo.getEnergySaving() == 1 && (mGreeAcInfo.getMode() == 2 || mGreeAcInfo.getMode() == 4)) {
								mGreeAcInfo.setEnergySaving(0);
							}
							// Mode 2 forces wind to 1 whatever it was before.
							if (mGreeAcInfo.getMode() == 2 && mGreeAcInfo.getWind() != 1) {
								mGreeAcInfo.setWind(1);
							}
							// Mode 3 clears turWind if it was set.
							if (mGreeAcInfo.getMode() == 3 && mGreeAcInfo.getTurWind() == 1) {
								mGreeAcInfo.setTurWind(0);
							}
							back();
						}

						@Override
						public void fail() {
							// Undoes the early highlight so the list again shows the mode the
							// device reports.
							mModeType = mGreeAcInfo.getMode();
							mModeAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});

	}

	/**
	 * 初始 模式
	 * 
	 * */

	private void initMode() {
		// Read by index 0 to 5, so the array must hold at least six names, in the same order as
		// mModeIconArrays.
		String [] modeArrays = getResources().getStringArray(R.array.cj_gree_mode_array);
		
		//自动
		ModeInfo info1 = new ModeInfo();
		info1.iconRes = mModeIconArrays[0];
		info1.modeName = modeArrays[0];
		info1.modeType = 0;
		mModeList.add(info1);
		
		//制冷
		ModeInfo info2 = new ModeInfo();
		info2.iconRes = mModeIconArrays[1];
		info2.modeName = modeArrays[1];
		info2.modeType = 1;
		mModeList.add(info2);
		
		//节能		
		ModeInfo info3 = new ModeInfo();
		info3.iconRes = mModeIconArrays[2];
		info3.modeName = modeArrays[2];
		info3.modeType = 5;
		mModeList.add(info3);
		
		//制热
		ModeInfo info4 = new ModeInfo();
		info4.iconRes = mModeIconArrays[3];
		info4.modeName = modeArrays[3];
		info4.modeType = 4;
		mModeList.add(info4);
		
		//送风		
		ModeInfo info5 = new ModeInfo();
		info5.iconRes = mModeIconArrays[4];
		info5.modeName = modeArrays[4];
		info5.modeType = 3;
		mModeList.add(info5);
		
		//除湿
		ModeInfo info6 = new ModeInfo();
		info6.iconRes = mModeIconArrays[5];
		info6.modeName = modeArrays[5];
		info6.modeType = 2;
		mModeList.add(info6);
		 

	}

	/**
	 * 模式 info 信息
	 * */
	class ModeInfo {
		public int iconRes;
		public String modeName;
		public int modeType;
	}

	/**
	 * 模式的适配器
	 * */
	class ModeAdapter extends ArrayAdapter<ModeInfo> {

		public ModeAdapter(Context context, List<ModeInfo> objects) {
			// Resource id 0 is passed because getView inflates its own item layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row reuses its ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout) convertView.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			// Background is set in both branches so a recycled row cannot keep an old highlight.
			if (getItem(position).modeType == mModeType) {
				viewHolder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			} else {
				viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;
		}

	}

}
