/*
 * Shows a list of air-conditioner modes for the device held in GreeApplaction.mControlDevice and
 * sends a mode change when a row is tapped. onCreate reads the device's current mode, builds the
 * fixed mode list and then binds the adapter. The adapter highlights the row whose modeType equals
 * mModeType. The click handler changes that value at once, then restores it if the change is
 * refused or fails. A change is sent as parallel field and value lists that also reset settings
 * the new mode conflicts with; on success the same resets are applied to the cached device info
 * before back() is called.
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
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.List;

public class GreeDomesticAcModeSetActivity extends GreeAcBottomActivity {

	private ListView mModeListView;
	private ModeAdapter mModeAdapter;
	/**
	 * Row order fixes the list positions, and onItemClick maps the tapped position back into this
	 * list to find the mode code.
	 */
	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	/**
	 * modeType is the code sent with the Mod field, not the row index: the third row carries code
	 * 4.
	 */
	class ModeInfo{
		public int iconRes;
		public String modeName;
		public int modeType;
	}
	
	/**
	 * Code of the highlighted row; it stays 0, the first row's code, when the device has no cached
	 * info.
	 */
	private int mModeType;
	/**
	 * initMode reads only the first five icons; indexes 5 and 6 are not read by the code shown.
	 */
	private int[] mModeIconArrays ={R.drawable.mode_auto,R.drawable.mode_cool,
			R.drawable.mode_heat,R.drawable.mode_blast,
			R.drawable.mode_arefaction,R.drawable.mode_floor_heating,
			R.drawable.mode_3d_heat};
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private ManageDevice mSubDevice;
	private GreeNewProtocolPackControlUnit mControlUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);
		mSubDevice = (ManageDevice)GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// With no cached info the field keeps its default 0, and every click is then ignored.
		mModeType = mGreeAcInfo!=null?mGreeAcInfo.getMode():mModeType;
		mControlUnit = new GreeNewProtocolPackControlUnit(this);
		// initMode must run before the adapter is built, because the adapter wraps mModeList
		// itself.
		initMode();
		findView();
		setListener();
		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}
	
	private void findView(){
		mModeListView = (ListView)findViewById(R.id.mode_listview);
	}
	
	private void setListener(){
		
		mModeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(mGreeAcInfo == null){
					return;
				}
				// arg2 is the row position; for example, tapping the fourth row picks code 3.
				mModeType = mModeList.get(arg2).modeType;
				// Redraws now so the tapped row is highlighted before the device answers.
				mModeAdapter.notifyDataSetChanged();
				// Code 4 is refused when the heat-cool type is 1; nothing is sent and the
				// highlight returns to the current mode.
				if(mGreeAcInfo.getHeatCoolType() ==1 && mModeType == 4){
					mModeType = mGreeAcInfo.getMode();
					mModeAdapter.notifyDataSetChanged();
					CommonUnit.toastShow(GreeDomesticAcModeSetActivity.this, R.string.cool_machine_can_not_set_heat);
				}else{
					// getOpt and getP are filled in step, so each field name and its value share
					// an index.
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeAcFieldInfo.Mod);
					param.getP().add(mModeType);
					//模式改变，同时退出睡眠和节能
					if(mGreeAcInfo.getSleep()==1){
						param.getOpt().add(GreeAcFieldInfo.SwhSlp);
						param.getP().add(0);
						param.getOpt().add(GreeAcFieldInfo.SlpMod);
						param.getP().add(0);
					}
					if(mGreeAcInfo.getEnergySaving()==1 && (mModeType==2 || mModeType ==4)){
						param.getOpt().add(GreeAcFieldInfo.SvSt);
						param.getP().add(0);
					}
					//除湿模式下风速不是1时，风速调整为1
					if(mModeType==2 && mGreeAcInfo.getWind()!=1){
						param.getOpt().add(GreeAcFieldInfo.WdSpd);
						param.getP().add(1);
					}
					//非制热、非制冷模式下风速为6时，风速调整为5
					if(mModeType !=4 && mModeType !=1 && mGreeAcInfo.getWind()==6){
						param.getOpt().add(GreeAcFieldInfo.WdSpd);
						param.getP().add(5);
					}
					
					//非制冷模式下关闭SaveGuid
					if(mModeType !=1 && mGreeAcInfo.getSaveGuid()==1){
						param.getOpt().add(GreeAcFieldInfo.SaveGuid);
						param.getP().add(0);
					}
					//模式改变，关闭Emod
					param.getOpt().add(GreeAcFieldInfo.Emod);
					param.getP().add(0);
					// Sends the packed request; the outcome comes back through success or fail.
					mControlUnit.accesserDialog(mSubDevice, param,
							DeviceControlResult.class , new ControlLister() {
								
								@Override
								public <T> void success(T t) {
									// Applies the sent changes to the cached info so it matches
									// the device without a fresh read.
									mGreeAcInfo.setMode(mModeType);
									mGreeAcInfo.setEmod(0);
									mGreeAcInfo.setSleep(0);
									// getMode() already returns the new code here, so this test
									// matches the one on mModeType before sending.
									if(mGreeAcInfo.getEnergySaving()==1 && (mGreeAcInfo.getMode()==2 || mGreeAcInfo.getMode() ==4)){
										mGreeAcInfo.setEnergySaving(0);
									}
									//除湿模式下风速不是1时，风速调整为1
									if(mGreeAcInfo.getMode()==2 && mGreeAcInfo.getWind()!=1){
										mGreeAcInfo.setWind(1);
									}
									//非制热、非制冷模式下风速为6时，风速调整为5
									if(mModeType !=4 && mModeType !=1 && mGreeAcInfo.getWind()==6){
										mGreeAcInfo.setWind(5);
									}
									//非制冷模式下关闭SaveGuid
									if(mModeType !=1 && mGreeAcInfo.getSaveGuid()==1){
										mGreeAcInfo.setSaveGuid(0);
									}
									// Leaves the screen only after the cached info has been
									// updated.
									back();
								}
								
								@Override
								public void fail() {
									// The cached mode was not changed, so this moves the highlight
									// back to the device's current mode.
									mModeType = mGreeAcInfo.getMode();
									mModeAdapter.notifyDataSetChanged();
								}
							});
				}
			}
		});
	}
	
	private void initMode(){
		// Needs at least five names in the array; fewer would throw
		// ArrayIndexOutOfBoundsException.
		String[] modeArrays = getResources().getStringArray(R.array.gree_mode_array);
		ModeInfo info = new ModeInfo();
		info.iconRes = mModeIconArrays[0];
		info.modeName = modeArrays[0];
		info.modeType = 0;
		mModeList.add(info);
		info = new ModeInfo();
		info.iconRes = mModeIconArrays[1];
		info.modeName = modeArrays[1];
		info.modeType = 1;
		mModeList.add(info);
		info = new ModeInfo();
		info.iconRes = mModeIconArrays[2];
		info.modeName = modeArrays[2];
		info.modeType = 4;
		mModeList.add(info);
		info = new ModeInfo();
		info.iconRes = mModeIconArrays[3];
		info.modeName = modeArrays[3];
		info.modeType = 3;
		mModeList.add(info);
		info = new ModeInfo();
		info.iconRes = mModeIconArrays[4];
		info.modeName = modeArrays[4];
		info.modeType = 2;
		mModeList.add(info);
	}
	
	/**
	 * getView builds each row itself, so the zero layout and text ids given to super are not used
	 * for drawing.
	 */
	class ModeAdapter extends ArrayAdapter<ModeInfo>{
		
		public ModeAdapter(Context context,
                List<ModeInfo> objects) {
        super(context, 0, 0, objects);
		}

		class ViewHolder{
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
	        	holder=new ViewHolder();
	            convertView = getLayoutInflater().inflate(
	                    R.layout.gree_mode_item_layout, null);
	            holder.modeLayout = (LinearLayout)convertView.findViewById(R.id.mode_bg);
	            holder.modeIcon = (ImageView)convertView.findViewById(R.id.mode_icon);
	            holder.modeName = (TextView)convertView.findViewById(R.id.mode_name);
	            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
	            convertView.setTag(holder);
	        }else{
	        	holder = (ViewHolder)convertView.getTag();
	        }

	        holder.modeName.setText(getItem(position).modeName);
	        holder.modeIcon.setBackgroundResource(getItem(position).iconRes);
	        // Reads the activity's mModeType each time a row is drawn, so notifyDataSetChanged
	        // alone moves the highlight.
	        if(getItem(position).modeType == mModeType){
	        	holder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
	        }else{
	        	holder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
	        }
	        return convertView;
		}
	}

}
