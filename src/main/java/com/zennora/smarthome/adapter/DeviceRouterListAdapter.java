/*
 * Binds a mixed list of ManageDevice and SubDevice items to air-conditioner rows, and lets the
 * button on each row toggle that unit's power. getView reuses rows through a ViewHolder tag and
 * fills the name, power look, temperature text and mode icon from the item's GreeAcInfo. It shows
 * an offline look instead when the device state is neither 1 nor 2. The row button calls
 * controlDomesticAcPower for a ManageDevice or contrlPower for a SubDevice; both send a power
 * request through the shared GreeNewProtocolPackControlUnit. On success they flip the cached power
 * value and call notifyDataSetChanged, so getView redraws from the updated data.
 */
package com.zennora.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DeviceRouterListAdapter extends ArrayAdapter<Object>{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * A single control unit is created per adapter and used by the power requests of every row.
	 */
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	/**
	 * Loads icon files from disk into the row ImageViews; it comes from BitMapHelpUnit in the
	 * constructor.
	 */
	private FinalBitmap mBitmapUtils;
	
	public DeviceRouterListAdapter(Context context ,List<Object> objects) {
		// Zero is passed as the resource ids because getView is overridden and inflates its own
		// layout, so the default ArrayAdapter row binding is never used.
		super(context, 0, 0, objects);
		this.mContext=context;
		mInflater=LayoutInflater.from(context);
		mGreeControlUnit=new GreeNewProtocolPackControlUnit(mContext);
		mBitmapUtils=BitMapHelpUnit.getBitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A newly inflated row stores its view lookups in a ViewHolder tag, so a recycled row
		// skips findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
			holder.deviceIcon=(ImageView)convertView.findViewById(R.id.device_icon);
			holder.deviceName=(TextView)convertView.findViewById(R.id.device_name);
			holder.acState=(TextView) convertView.findViewById(R.id.ac_state);
			holder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
			holder.mainIcon = (ImageView) convertView.findViewById(R.id.main_icon);
			holder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
			holder.claseFloatView =  convertView.findViewById(R.id.close_float_view);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The main and error badges are hidden first because a recycled row may still show them
		// from an earlier sub-device; only the SubDevice branch turns them back on.
		holder.mainIcon.setVisibility(View.GONE);
		holder.errIcon.setVisibility(View.GONE);
		// Any exception thrown while filling the row is caught and ignored, and the row is
		// returned as far as it was filled.
		try{
			String icon;
			// Any item that is not a ManageDevice is cast to SubDevice, so any other type throws
			// here and the row is left unfilled.
			if(getItem(position) instanceof ManageDevice) { //主设备
				final ManageDevice manageDevice=(ManageDevice)getItem(position);
				icon=manageDevice.getIcon();
				holder.deviceName.setText(manageDevice.getDeviceName());
				// A new listener is set on every bind so that a recycled row's button acts on the
				// item it now shows. The click passes the cached power, so the request asks for
				// the opposite state.
				holder.closeButton.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						if(manageDevice.getGreeAcInfo() != null){
							controlDomesticAcPower(manageDevice, manageDevice.getGreeAcInfo().getPower());
						}
					}
				});
				Log.d("_broadlink","name:"+manageDevice.getDeviceName()+"state:"+manageDevice.getDeviceState());
				// States 1 and 2 both count as reachable; any other state gets the offline look in
				// the else branch.
				if(manageDevice.getDeviceState() == 1 || manageDevice.getDeviceState() == 2){
					holder.closeButton.setText(null);
					holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
					// With no GreeAcInfo, the state text, mode icon and overlay keep whatever the
					// recycled row last showed.
					if(manageDevice.getGreeAcInfo() != null){
						// With a temperature outside 16..30 the state text and mode icon are
						// cleared and only the power state is shown.
						if((manageDevice.getGreeAcInfo().getTem() >= 16) && (manageDevice.getGreeAcInfo().getTem() <= 30)){//正常的温度范围：大于等于摄度16度，小于等于30度
							if(manageDevice.getGreeAcInfo().getPower() == 1){//设备是否开启状态
								// When power is 1, the overlay is hidden and the open background
								// is kept. Otherwise the overlay covers the row and the button
								// shows the close background.
								holder. claseFloatView.setVisibility(View.GONE);
								holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
							}else{
								holder.claseFloatView.setVisibility(View.VISIBLE);
								holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
							}
							
							// The anti-freeze flag wins over energy saving, which wins over the
							// set temperature. With TemUn 0 the anti-freeze label is 8℃, otherwise
							// 46℉.
							if(manageDevice.getGreeAcInfo().getSetEightTempHeat() == 1){//是否是防冻开启状态
								if(manageDevice.getGreeAcInfo().getTemUn() == 0){
									holder.acState.setText("8℃");
								}else{
									holder.acState.setText("46℉");
								}
							}else {
								if(manageDevice.getGreeAcInfo().getEnergySaving() == 1){//是否是节能模式开启状态
									holder.acState.setText("SE");
								}else{
									// Mode 0 shows no temperature text, only the auto icon chosen
									// by the switch below.
									if(manageDevice.getGreeAcInfo().getMode() != 0){ //是否是非自动模式状态
										
										int temTem = manageDevice.getGreeAcInfo().getTem();
										if(temTem < 16){//最小只能设置摄氏16度
											temTem = 16;
										}else if(temTem > 30){//最大只能设置摄氏30度
											temTem = 30;
										}	
										// With TemUn 1 the Celsius value is converted by
										// GreeAcTool.tempC2F, which also receives TemRec, before
										// the ℉ suffix is added. With TemUn 0 a set value of 24
										// shows as "24℃".
										if(manageDevice.getGreeAcInfo().getTemUn() == 1){//判断温度的单位 :0 摄氏  1：华氏
											temTem = GreeAcTool.tempC2F(temTem, manageDevice.getGreeAcInfo().getTemRec()); //转化为华氏温度
											holder.acState.setText(temTem+"℉");
										}else{
											holder.acState.setText(temTem+"℃");
										}
									}else{
										holder.acState.setText("");
									}
								}
							}
							
							// Modes 0 to 4 draw the auto, cool, dry, blast or heat icon to the
							// left of the state text, and any other mode clears it. A window unit
							// that was toggled successfully has its mode set to 5, so it lands in
							// default.
							switch (manageDevice.getGreeAcInfo().getMode()) {
							case 0:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_auto_gray, 0,  0,  0);
								break;

							case 1:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_cool_gray, 0,  0,  0);
								break;

							case 2:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_dry_gray, 0,  0,  0);
								break;

							case 3:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_blast_gray, 0,  0,  0);
								break;
								
							case 4:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_heat_gray, 0,  0,  0);
								break;

							default:
								holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0,  0);
								break;
							}
						}else{
							// When power is on here, only the overlay is hidden; the button keeps
							// the open background set at the start of this reachable branch.
							if(manageDevice.getGreeAcInfo().getPower() == 1){
								holder.claseFloatView.setVisibility(View.GONE);
							}else{
								holder.claseFloatView.setVisibility(View.VISIBLE);
								holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
							}
							holder.acState.setText(null);
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0,  0);
						}															
					}
				}else{
					// The button shows the offline text with no background, and the overlay covers
					// the row. The listener set above stays active, so a click still sends a
					// request.
					holder.closeButton.setText(R.string.list_item_offline);
					holder.closeButton.setBackgroundDrawable(null);
					holder.claseFloatView.setVisibility(View.VISIBLE);
					holder.acState.setText(null);
					holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0,  0);
				}
			}else{
				final SubDevice subDevice =(SubDevice)getItem(position);		
				// The reachability of a sub-device is read from its parent device, which
				// getMainDevice returns.
				icon=subDevice.getIcon();
				holder.deviceName.setText(subDevice.getSubDeviceName());
				holder.closeButton.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						// A click sends a request only when GreeAcInfo exists and GetEr is 0.
						// GetEr 1 also shows the error badge further down.
						if (subDevice.getGreeAcInfo() != null && subDevice.getGreeAcInfo().getGetEr() == 0) {
							contrlPower(subDevice, subDevice.getGreeAcInfo().getPower());
						}
					}
				});
				Log.d("_broadlink","name:"+subDevice.getSubDeviceName()+"state:"+subDevice.getMainDevice().getDeviceState());
				if(subDevice.getMainDevice().getDeviceState() == 1 || subDevice.getMainDevice().getDeviceState() == 2){
					
					holder.closeButton.setText(null);
					holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
					if(subDevice.getGreeAcInfo() != null){
						// MasSub 1 shows the main badge and GetEr 1 shows the error badge; both
						// were hidden at the top of getView.
						if(subDevice.getGreeAcInfo().getMasSub() == 1){
							holder.mainIcon.setVisibility(View.VISIBLE);
						}
						if (subDevice.getGreeAcInfo().getGetEr() == 1) {
							holder.errIcon.setVisibility(View.VISIBLE);
						}
						holder.closeButton.setText(null);
						holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
						if(subDevice.getGreeAcInfo().getPower() == 1){
							holder.claseFloatView.setVisibility(View.GONE);
							holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
						}else{
							holder.claseFloatView.setVisibility(View.VISIBLE);
							holder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
						}
						
						// Sub-device temperatures are clamped to the range 12 to 30 without a
						// prior range check, so 10 shows as 12 and 35 shows as 30. The value is
						// formatted by format_tem_unit with no unit conversion.
						int temTem = subDevice.getGreeAcInfo().getTem();
						if(temTem < 12){//最小只能设置摄氏12度
							temTem = 12;
						}else if(temTem > 30){//最大只能设置摄氏30度
							temTem = 30;
						}	
						holder.acState.setText(mContext.getString(R.string.format_tem_unit, temTem));
						// This uses the same mode-to-icon mapping as the main-device branch.
						switch (subDevice.getGreeAcInfo().getMode()) {
						case 0:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_auto_gray, 0,  0,  0);
							break;
						case 1:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_cool_gray, 0,  0,  0);
							break;
						case 2:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_dry_gray, 0,  0,  0);
							break;
						case 3:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_blast_gray, 0,  0,  0);
							break;
						case 4:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_list_mode_heat_gray, 0,  0,  0);
							break;
						default:
							holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0,  0);
							break;
						}															
					}                                                                                                          
				} else {
					holder.closeButton.setText(R.string.list_item_offline);
					holder.closeButton.setBackgroundDrawable(null);
					holder.claseFloatView.setVisibility(View.VISIBLE);
					holder.acState.setText(null);
					holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0,  0,  0);
				}
				
			}
			
			// The icon file is named by the item. When it is missing, the default bitmap is
			// written under that name so a later bind can load it; this bind shows the default
			// icon.
			File fileIcon=new File(Settings.DEVICE_ICON_PATH+File.separator+icon);
			// The icon field of the item is used directly as the file name inside
			// DEVICE_ICON_PATH.
			if(fileIcon.exists()){
				mBitmapUtils.display(holder.deviceIcon, Settings.DEVICE_ICON_PATH+File.separator+icon);
			}else{
				holder.deviceIcon.setImageResource(R.drawable.icon_default);
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), 
						Settings.DEVICE_ICON_PATH+File.separator+icon);
			}
			
		}catch(Exception e){
			
		}
		
		return convertView;
	}


	private void controlDomesticAcPower(final ManageDevice manageDevice ,final int power) {
    	// Values are added to getP in the same order as their field names in getOpt. For power 1
    	// the request is Pow=0, and for power 0 it is Pow=1. SwhSlp and SlpMod are both sent as 0.
    	DeviceControlParam<Integer> deviceControlParam  = new  DeviceControlParam<Integer>();
		deviceControlParam.getOpt().add(GreeAcFieldInfo.Pow);
		// Window units also get Mod, placed right after Pow in both lists and sent as 5.
		if(manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)){
			deviceControlParam.getOpt().add(GreeAcFieldInfo.Mod);
		}
		deviceControlParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
		deviceControlParam.getOpt().add(GreeAcFieldInfo.SlpMod);
		deviceControlParam.getP().add(power == 1 ? 0 : 1);	
		if(manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)){
			deviceControlParam.getP().add(5);
		}
		deviceControlParam.getP().add(0);
		deviceControlParam.getP().add(0);
		mGreeControlUnit.accesserDialog(manageDevice, deviceControlParam, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
           
            @Override
            public <T> void success(T object) {
                // On success, the cache stores the power value that was sent instead of a value
                // read back, and the list is redrawn. fail leaves both the cache and the row
                // unchanged.
                int afterPower = power == 1 ? 0:1;
                manageDevice.getGreeAcInfo().setPower(afterPower);
                if (manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
                	manageDevice.getGreeAcInfo().setMode(5);
                }
                DeviceRouterListAdapter.this.notifyDataSetChanged();
            }
            
            @Override
            public void fail() {
                
            }
        });
        
    }
	
	private void contrlPower(final SubDevice subDevice ,final int power) {
    	// This builds the same request as controlDomesticAcPower but without the mode field. It is
    	// addressed to the sub unit through setSub with the getSubMac value and sent through the
    	// parent device.
    	DeviceControlParam<Integer> deviceControlParam  = new  DeviceControlParam<Integer>();
    	deviceControlParam.setSub(subDevice.getSubMac());
		deviceControlParam.getOpt().add(GreeAcFieldInfo.Pow);
		deviceControlParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
		deviceControlParam.getOpt().add(GreeAcFieldInfo.SlpMod);
		deviceControlParam.getP().add(power == 1 ? 0 : 1);	
		deviceControlParam.getP().add(0);
		deviceControlParam.getP().add(0);
		mGreeControlUnit.accesserDialog(subDevice.getMainDevice(), deviceControlParam, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
           
            @Override
            public <T> void success(T object) {
                // Success checks GreeAcInfo for null before updating; if it is null, neither the
                // cache nor the list changes.
                if (subDevice.getGreeAcInfo() != null) {
                	int afterPower = power == 1 ? 0:1;
                	subDevice.getGreeAcInfo().setPower(afterPower);
                	DeviceRouterListAdapter.this.notifyDataSetChanged();
                }
            }
            
            @Override
            public void fail() {
                
            }
        });
        
    }
	
	/**
	 * claseFloatView is the overlay shown over rows that are switched off or offline; mainIcon and
	 * errIcon are the badges shown only for sub-devices.
	 */
	private class ViewHolder{
		ImageView deviceIcon;
		TextView deviceName;
		TextView acState;
		TextView closeButton;
		View claseFloatView;
		ImageView mainIcon;
		ImageView errIcon;
	}
}
