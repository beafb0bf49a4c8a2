/*
 * Renders a list of air conditioners as rows, where each item is either a ManageDevice or a
 * SubDevice, and lets each row's button switch the unit on or off. getView reuses a cached
 * ViewHolder and resets the row's widgets to a blank state. It then draws online or offline
 * status, power, temperature text and mode icon from the item's cached GreeDomesticDoAcInfo, and
 * loads the device icon from a file. A button click calls controlDomesticAcPower or contrlPower.
 * These build a command of field names and matching values and send it through
 * GreeNewProtocolPackControlUnit. On success they update the cached info and call
 * notifyDataSetChanged, so the next getView pass shows the new power state. The counter i and the
 * GreeApplaction edit-name flags are shared across all rows and all redraws.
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
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.LogUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Items are treated as ManageDevice when they are one, and are otherwise cast to SubDevice. The
 * layout resource id passed to super is 0 because getView inflates its own row layout.
 */
public class DeviceGreeAdapter extends ArrayAdapter<Object> {
	
    private Context mContext;
    private LayoutInflater mInflater;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;
    private FinalBitmap mBitmapUtils;
    /**
     * Counts redraws of the row whose name is being edited. It lives on the adapter, not per row,
     * and starts at 1.
     */
    int i=1;

	/**
	 * The control unit and bitmap loader are created once here and used by every row and every
	 * click.
	 */
	public DeviceGreeAdapter(Context context, List<Object> objects) {
		super(context, 0, 0, objects);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(mContext);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
	}

	
	/**
	 * Reuses the ViewHolder stored in a recycled view's tag, so findViewById runs only when a new
	 * row is inflated. The row is inflated with no parent.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		
        ViewHolder viewHolder = null;
        
        if (view == null) 
        {
        	viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
            
            viewHolder.deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.acState = (TextView) view.findViewById(R.id.ac_state);
            viewHolder.remoteIcon= (ImageView) view.findViewById(R.id.remote_icon);
            viewHolder.closeButton = (TextView) view.findViewById(R.id.btn_close);

            viewHolder.mainIcon= (ImageView) view.findViewById(R.id.main_icon);
            viewHolder.errIcon= (ImageView) view.findViewById(R.id.err_icon);
            
            viewHolder.remoteIcon_new= (ImageView) view.findViewById(R.id.remote_icon_new);
            viewHolder.claseFloatView= view.findViewById(R.id.close_float_view);
            
            viewHolder.onOffView= view.findViewById(R.id.on_off_view);
           
            
            view.setTag(viewHolder);
        } 
        else 
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        // A recycled row still shows the previous item's overlays, text and icon. These resets are
        // needed because the branches below only turn elements on or set text for the current
        // item.
        viewHolder.mainIcon.setVisibility(View.GONE);
        viewHolder.errIcon.setVisibility(View.GONE);
       
        viewHolder.onOffView.setVisibility(View.GONE);
        viewHolder.claseFloatView.setVisibility(View.GONE);
        viewHolder.acState.setText(null);
        viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        String iconName = null;
        try
        {

        	if (getItem(position) instanceof ManageDevice) {

        		final ManageDevice manageDevice = (ManageDevice) getItem(position);
        		iconName = manageDevice.getIcon();
        		LogUnit.e("......刷新。。。。。",manageDevice.getMac()+"...."+manageDevice.getDeviceName()+"......"+i+".........."+GreeApplaction.getIsEditName()+"......."+GreeApplaction.getEditDeviceMac());
        		
        		// While edit-name mode is on for this device's MAC, the name TextView is not
        		// written, so it keeps whatever text it already had.
        		if(GreeApplaction.getIsEditName()&&GreeApplaction.getEditDeviceMac().equals(manageDevice.getMac()))
        		{
	        			// Each redraw of the edited row raises i by one, so it takes 24 redraws to
	        			// go from 1 to 25. On the next redraw i is reset to 1 and edit mode is
	        			// cleared, after which the name is written normally.
	        			if(i==25)
	        			{
		        			i=1;
		        			
		        			GreeApplaction.setIsEditName(false);
	        			}
	        			else
	        			{
	        				i++;
	        				
	        			}
        		}
        		else
        		{
        			viewHolder.deviceName.setText(manageDevice.getDeviceName());
        		}
        		
                // The listener is set again on every bind so that it captures this row's device.
                // The click uses the cached power value and sends nothing when there is no cached
                // info.
                viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
					
					@Override
					public void doOnClick(View view) {
						if (manageDevice.getGreeAcInfo() != null) {
							controlDomesticAcPower(manageDevice, manageDevice.getGreeAcInfo().getPower());
						}
					}
				});
                
                Log.e("DEBUG-S", "name:"+manageDevice.getDeviceName()+" state:"+ manageDevice.getDeviceState());
                // Only states 1 and 2 count as reachable. Any other state shows the offline text
                // and the float overlay, and removes the button background.
                if (manageDevice.getDeviceState() != 1 && manageDevice.getDeviceState() != 2) {
                	viewHolder.closeButton.setText(R.string.list_item_offline);
                	viewHolder.closeButton.setBackgroundDrawable(null);
                	viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                	viewHolder.acState.setText(null);
                	viewHolder.remoteIcon_new.setVisibility(View.GONE);
                	viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    
                } else {
                    viewHolder.closeButton.setText(null);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                    // State 2 shows remoteIcon_new; state 1 hides it.
                    if (manageDevice.getDeviceState() == 2) {
                    	viewHolder.remoteIcon_new.setVisibility(View.VISIBLE);
                    } else {
                    	viewHolder.remoteIcon_new.setVisibility(View.GONE);
                    }


					LogUnit.e("........adapter....",manageDevice.getGreeAcInfo()+"....."+(manageDevice.getGreeAcInfo() != null ? manageDevice.getGreeAcInfo().getTem() : null));

                    // The state block runs if info exists and the temperature is in 16..30. It
                    // also runs, at any temperature, for a mid outside the five listed types. For
                    // a listed type with an out-of-range temperature the block is skipped, so
                    // acState stays blank from the reset.
                    if ((manageDevice.getGreeAcInfo() != null&&manageDevice.getGreeAcInfo().getTem()>=16&&manageDevice.getGreeAcInfo().getTem()<=30)
                            ||(manageDevice.getGreeAcInfo() != null
                    		&&!manageDevice.getMid().equals(DeviceType.GREE_DOMESTIC_AC_MID)&&!manageDevice.getMid().equals(DeviceType.GREE_OTHER_WINDOW_MID)&&!manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)&&!manageDevice.getMid().equals(DeviceType.GREE_RV_MID)&&!manageDevice.getMid().equals(DeviceType.GREE_AC_MID))
							) 
                    {
						// Power 1 hides the onOffView overlay and uses the open background. Any
						// other value shows the overlay and uses the close background.
						if (manageDevice.getGreeAcInfo().getPower() == 1) {
							viewHolder.onOffView.setVisibility(View.GONE);
	                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
						} else {
							viewHolder.onOffView.setVisibility(View.VISIBLE);
	                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
						}
// 8度制热时显示固定温度：
						if (manageDevice.getGreeAcInfo().getSetEightTempHeat() == 1
								&&!manageDevice.getMid().equals(DeviceType.GREE_RV_MID)
								&&!manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)
								&&!manageDevice.getMid().equals(DeviceType.GREE_OTHER_WINDOW_MID)
								&&manageDevice.getGreeAcInfo().getHeatCoolType()!=1)
						{
							// This branch is reached only when the eight-degree heat flag is 1,
							// the mid is not one of the three excluded types, and heatCoolType is
							// not 1. temUn 0 prints 8 in Celsius; any other unit prints a fixed
							// Fahrenheit string.
							int acTemp = 8;
							if (manageDevice.getGreeAcInfo().getTemUn() == 0) {
								viewHolder.acState.setText(acTemp + "℃");
							} else {
								viewHolder.acState.setText("46℉");
							}

						}else{
							
							// When energy saving is on for types other than RV and window, the
							// text is "SE" instead of a temperature.
							if (manageDevice.getGreeAcInfo().getEnergySaving()==1
									&&!manageDevice.getMid().equals(DeviceType.GREE_RV_MID)
									&&!manageDevice.getMid().equals(DeviceType.GREE_WINDOW_MID)
									&&!manageDevice.getMid().equals(DeviceType.GREE_OTHER_WINDOW_MID)) {
								viewHolder.acState.setText("SE");
							} else {
								
								// Auto mode shows no temperature, only the auto icon; the switch
								// below sets the same icon again.
								if (manageDevice.getGreeAcInfo().getMode() == 0) {
									viewHolder.acState.setText("");
									viewHolder.acState
											.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
								} else {
									
									// The temperature is clamped to 16..30 before display. For
									// example, 35 shows as 30 and 10 shows as 16.
									int acTemp = manageDevice.getGreeAcInfo().getTem();
									
									if(acTemp<16)
									{
										acTemp = 16;
									}
									else  if (acTemp > 30)
									{
										acTemp = 30;
									}
									// With temUn 1, the clamped Celsius value is converted by
									// GreeAcTool.tempC2F together with temRec. Otherwise Celsius
									// is shown, with ".5" appended when add0_5 is 1; for example,
									// 24 becomes "24.5℃".
									if (manageDevice.getGreeAcInfo().getTemUn() == 1) {
										acTemp = GreeAcTool.tempC2F(acTemp,
												manageDevice.getGreeAcInfo().getTemRec());
										viewHolder.acState.setText(acTemp + "℉");
									} else {
										if (manageDevice.getGreeAcInfo().getAdd0_5() == 1) {
											viewHolder.acState.setText(acTemp + ".5" + "℃");
										} else {
											viewHolder.acState.setText(acTemp + "℃");
										}
									}
								}
							}
						}

						// This switch runs after the text is chosen, including the "SE" and
						// eight-degree cases, so the icon always follows the mode. A mode outside
						// 0..5 clears the icon.
						switch (manageDevice.getGreeAcInfo().getMode()) {
							case 0:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
								break;
							case 1:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
								break;
							case 2:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
								break;
							case 3:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
								break;
							case 4:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
								break;
							case 5:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_mode_energy_gray, 0, 0, 0);
								break;
							default:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
										0);
								break;
						}
					}
                    

                    
                  //查询失败计数达到2次，就显示离线
					if (manageDevice.getDeviceState() == 2&&manageDevice.queryErrCount>=2) {
						// These checks run after the normal rendering. Two or more failed queries
						// therefore overwrite the button, overlay and temperature with the offline
						// look. In state 2 the remote icon is left as it was.
						viewHolder.closeButton.setText(R.string.list_item_offline);
						viewHolder.closeButton.setBackgroundDrawable(null);
						viewHolder.claseFloatView.setVisibility(View.VISIBLE);
						viewHolder.acState.setText(null);
						viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				// The same offline override for state 1, which also hides the remote icon.
				if (manageDevice.getDeviceState() == 1&&manageDevice.queryErrCount>=2) {
						viewHolder.closeButton.setText(R.string.list_item_offline);
						viewHolder.closeButton.setBackgroundDrawable(null);
						viewHolder.remoteIcon_new.setVisibility(View.GONE);
						viewHolder.claseFloatView.setVisibility(View.VISIBLE);
						viewHolder.acState.setText(null);
						viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
                    
                   
                }
        		
        	}
        	else
        	{
        		// An item of any other type throws a ClassCastException here. The catch at the end
        		// absorbs it, and the row is returned with only the resets applied.
        		SubDevice subDevice = (SubDevice) getItem(position);
        		Log.d("DEBUG-S", subDevice.getMac()+":"+subDevice.queryErrCount);
        		iconName = subDevice.getIcon();
        		
        		viewHolder.deviceName.setText(subDevice.getSubDeviceName());
        		
        		// A final reference is needed for the anonymous click listener.
        		final SubDevice subDevice1 = subDevice;
        		
                viewHolder.closeButton.setOnClickListener(new OnSingleClickListener() {
					
					@Override
					public void doOnClick(View view) {
						// The toggle is sent only when info exists and getEr is 0, so a sub-device
						// with the error flag set ignores clicks.
						if (subDevice1.getGreeAcInfo() != null && subDevice1.getGreeAcInfo().getGetEr() == 0) {
							contrlPower(subDevice1, subDevice1.getGreeAcInfo().getPower());
						}
					}
				});
        		
        		Log.d("DEBUG-S", "name:"+subDevice.getSubDeviceName()+"state:"+subDevice.getMainDevice().getDeviceState());
                // A sub-device has no reachability state of its own; its main device's state
                // decides offline and remote display.
                if (subDevice.getMainDevice().getDeviceState() != 1 && subDevice.getMainDevice().getDeviceState() != 2) {
                	viewHolder.closeButton.setText(R.string.list_item_offline);
                	viewHolder.closeButton.setBackgroundDrawable(null);
                	viewHolder.remoteIcon_new.setVisibility(View.GONE);
                	viewHolder.claseFloatView.setVisibility(View.VISIBLE);
                	viewHolder.acState.setText(null);
                	viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    
                } else {
                	viewHolder.closeButton.setText(null);
                    viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
                    if (subDevice.getMainDevice().getDeviceState() == 2) {
                    	viewHolder.remoteIcon_new.setVisibility(View.VISIBLE);
                    } else {
                    	viewHolder.remoteIcon_new.setVisibility(View.GONE);
                    }

                    if ((subDevice.getGreeAcInfo() != null)) 
                    {

                    	// masSub 1 shows the main-unit marker and getEr 1 shows the error marker.
                    	// Both were hidden by the reset, so they appear only for rows that set
                    	// them.
                    	if(subDevice.getGreeAcInfo().getMasSub()==1)
                        {
                        	viewHolder.mainIcon.setVisibility(View.VISIBLE);
                        }
                        if(subDevice.getGreeAcInfo().getGetEr()==1)
                        {
                        	viewHolder.errIcon.setVisibility(View.VISIBLE);
                        }


                        
                    	viewHolder.closeButton.setText(null);
                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
						if (subDevice.getGreeAcInfo().getPower() == 1) {
							viewHolder.onOffView.setVisibility(View.GONE);
	                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_open);
						} else {
							viewHolder.onOffView.setVisibility(View.VISIBLE);
	                        viewHolder.closeButton.setBackgroundResource(R.drawable.btn_list_item_close);
						}
						
						// Sub-devices are clamped to 12..30, for example 8 shows as 12. The value
						// is formatted through the format_tem_unit string resource with no unit
						// switch and no half-degree suffix.
						int acTemp = subDevice.getGreeAcInfo().getTem();
						if(acTemp<12)
						{
							acTemp = 12;
						}
						else if(acTemp>30)
						{
							acTemp = 30;
						}
						viewHolder.acState.setText(mContext.getString(R.string.format_tem_unit, acTemp));
						
						// Uses the same mode-to-icon mapping as main devices.
						switch (subDevice.getGreeAcInfo().getMode()) {
							case 0:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_auto_gray, 0, 0, 0);
								break;
							case 1:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_cool_gray, 0, 0, 0);
								break;
							case 2:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_dry_gray, 0, 0, 0);
								break;
							case 3:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_blast_gray, 0, 0, 0);
								break;
							case 4:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_list_mode_heat_gray, 0, 0, 0);
								break;
							case 5:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ac_mode_energy_gray, 0, 0, 0);
								break;
							default:
								viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
										0);
								break;
						}
						
					
                    }
                    
                    
                    
                  //查询失败计数达到2次，就显示离线
  					if (subDevice.getMainDevice().getDeviceState() == 2&&subDevice.queryErrCount>=2) {
  						// The offline overrides here use the sub-device's own queryErrCount but
  						// the main device's state.
  						viewHolder.closeButton.setText(R.string.list_item_offline);
  						viewHolder.closeButton.setBackgroundDrawable(null);
  						viewHolder.claseFloatView.setVisibility(View.VISIBLE);
  						viewHolder.acState.setText(null);
  						viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  					}
  					
					if (subDevice.getMainDevice().getDeviceState() == 1&&subDevice.queryErrCount>=2) {
  						viewHolder.closeButton.setText(R.string.list_item_offline);
  						viewHolder.closeButton.setBackgroundDrawable(null);
  						viewHolder.remoteIcon_new.setVisibility(View.GONE);
  						viewHolder.claseFloatView.setVisibility(View.VISIBLE);
  						viewHolder.acState.setText(null);
  						viewHolder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  					}
                    
                    
                }
        	}
           
            // A null icon name gives a path ending in "null". If the file is missing, the default
            // icon is shown and written to that path; a later redraw finds the file and shows it.
            File image = new File(Settings.DEVICE_ICON_PATH+File.separator+iconName);
            
            if(image.exists())
            	mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH+File.separator+iconName);
            else
            {
            viewHolder.deviceIcon.setImageResource(R.drawable.icon_default);
            FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), Settings.DEVICE_ICON_PATH+File.separator+iconName);
            }
        	
        } catch ( Exception ex )
        {
        	
        	 
        	 
        }
        
          // The view is returned even if an exception stopped the binding partway through, so the
          // row shows whatever was set up to that point.
          return view;
    }
	
    /**
     * Builds a command as two parallel lists: getOpt holds the field names and getP holds their
     * values, matched by index, so both lists must be appended in the same order. Pow gets the
     * opposite of the current power, for example 1 sends 0. SwhSlp, SlpMod and Air are each sent
     * as 0. Window-type units also send Mod as 5.
     */
    private void controlDomesticAcPower(final ManageDevice device, final int power) {

        DeviceControlParam<Integer> reqParam = new DeviceControlParam<Integer>();

        reqParam.getOpt().add(GreeAcFieldInfo.Pow);
        reqParam.getOpt().add(GreeAcFieldInfo.SwhSlp);
        reqParam.getOpt().add(GreeAcFieldInfo.SlpMod);
        reqParam.getOpt().add(GreeAcFieldInfo.Air);
       
        Log.e("CJMID", device.getMid());
        if (device.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
        	  reqParam.getOpt().add(GreeAcFieldInfo.Mod);
      	}
		
        reqParam.getP().add(power == 1 ? 0 : 1);
        reqParam.getP().add(0);
        reqParam.getP().add(0);
        reqParam.getP().add(0);
        if (device.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
        	  reqParam.getP().add(5);
        }

        // On success the cached info is updated to match what was sent: power is flipped, sleep is
        // set to 0, and for window units mode is set to 5. The redraw then shows the change
        // without waiting for a new query. On failure nothing is changed, so the row keeps its old
        // state.
        mGreeControlUnit.accesserDialog(
                device,
                reqParam,
                DeviceControlResult.class,
                new GreeNewProtocolPackControlUnit.ControlLister() {
                    @Override
                    public <T> void success(T result) {
                        device.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
                        device.getGreeAcInfo().setSleep(0);
                        
                        if (device.getMid().equals(DeviceType.GREE_WINDOW_MID)) {
                        	device.getGreeAcInfo().setMode(5);
                      	}
                        
                        notifyDataSetChanged();
                    }

                    @Override
                    public void fail() {

                    }
                });
    }


    /**
     * Toggles only the Pow field of one sub-device, for example power 0 sends 1. setSub carries
     * the sub-device's MAC inside the command.
     */
    private void contrlPower(final SubDevice device, final int power) {

        DeviceControlParam<Integer> reqParam = new DeviceControlParam<Integer>();
        reqParam.setSub(device.getSubMac());

        reqParam.getOpt().add(GreeAcFieldInfo.Pow);
        reqParam.getP().add(power == 1 ? 0 : 1);

        // The command is sent to the main device, which carries the sub-device MAC set above.
        mGreeControlUnit.accesserDialog(
        		device.getMainDevice(),
                reqParam,
                DeviceControlResult.class,
                new GreeNewProtocolPackControlUnit.ControlLister() {
                    @Override
                    public <T> void success(T result) {


                        // The cached power is updated and the list redrawn only when the
                        // sub-device still has info; otherwise success changes nothing on screen.
                        if (device.getGreeAcInfo() != null) {
                        	device.getGreeAcInfo().setPower(power == 1 ? 0 : 1);
                            notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void fail() {

                    }
                });
    }
	
	/**
	 * Holds the row's child views after the first lookup. It is stored in the row view's tag so
	 * that recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		ImageView deviceIcon;
		TextView deviceName;
		TextView acState;
		ImageView remoteIcon;
        TextView closeButton;
        ImageView mainIcon;
        ImageView errIcon;
        
        View claseFloatView;
        ImageView remoteIcon_new;
        

        View onOffView;
	}
}
