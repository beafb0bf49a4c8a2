package com.zennora.smarthome.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.FileUtils;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubDevice;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Home list of the ACs behind a gateway (main device type 20053). Items are SubDevices, and any
 * item that is not a ManageDevice is read as one. A row shows the icon, the name, the set
 * temperature with the mode icon, the master and error badges and the power state; a sub device
 * is offline when its gateway is. Unlike the router list, the row has no power button.
 */
public class DeviceGatewayListAdapter extends ArrayAdapter<Object> {

	/** Left icon of the state line for modes 0 auto, 1 cool, 2 dry, 3 fan, 4 heat. */
	private static final int[] MODE_ICONS = { R.drawable.ac_list_mode_auto_gray, R.drawable.ac_list_mode_cool_gray,
			R.drawable.ac_list_mode_dry_gray, R.drawable.ac_list_mode_blast_gray, R.drawable.ac_list_mode_heat_gray };

	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap mBitmapUtils;

	public DeviceGatewayListAdapter(Context context, List<Object> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.device_gree_ac_list_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.acState = (TextView) convertView.findViewById(R.id.ac_state);
			holder.closeButton = (TextView) convertView.findViewById(R.id.btn_close);
			holder.mainIcon = (ImageView) convertView.findViewById(R.id.main_icon);
			holder.errIcon = (ImageView) convertView.findViewById(R.id.err_icon);
			holder.claseFloatView = convertView.findViewById(R.id.close_float_view);
			holder.onOffView = convertView.findViewById(R.id.on_off_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so everything the branches below may switch on is reset first.
		holder.mainIcon.setVisibility(View.GONE);
		holder.errIcon.setVisibility(View.GONE);
		holder.onOffView.setVisibility(View.GONE);
		holder.closeButton.setBackgroundDrawable(null);
		holder.acState.setText(null);
		holder.acState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		String icon;
		int state;
		GreeDomesticDoAcInfo info;
		if (getItem(position) instanceof ManageDevice) {
			ManageDevice device = (ManageDevice) getItem(position);
			icon = device.getIcon();
			holder.deviceName.setText(device.getDeviceName());
			state = device.getDeviceState();
			info = device.getGreeAcInfo();
		} else {
			SubDevice subDevice = (SubDevice) getItem(position);
			icon = subDevice.getIcon();
			holder.deviceName.setText(subDevice.getSubDeviceName());
			state = subDevice.getMainDevice().getDeviceState();
			info = subDevice.getGreeAcInfo();
		}

		if (state == 1 || state == 2) {
			holder.closeButton.setText(null);
			holder.claseFloatView.setVisibility(View.GONE);
			if (info != null) {
				if (info.getMasSub() == 1) {
					holder.mainIcon.setVisibility(View.VISIBLE);
				}
				if (info.getGetEr() == 1) {
					holder.errIcon.setVisibility(View.VISIBLE);
				}
				if (info.getPower() != 1) {
					holder.onOffView.setVisibility(View.VISIBLE);
				}
				// Units behind a gateway are set between 12 and 30 degrees.
				holder.acState.setText(mContext.getString(R.string.format_tem_unit, Math.max(12, Math.min(30, info.getTem()))));
				if (info.getMode() >= 0 && info.getMode() < MODE_ICONS.length) {
					holder.acState.setCompoundDrawablesWithIntrinsicBounds(MODE_ICONS[info.getMode()], 0, 0, 0);
				}
			}
		} else {
			holder.closeButton.setText(R.string.list_item_offline);
			holder.claseFloatView.setVisibility(View.VISIBLE);
		}

		String path = Settings.DEVICE_ICON_PATH + File.separator + icon;
		if (new File(path).exists()) {
			mBitmapUtils.display(holder.deviceIcon, path);
		} else {
			// The default icon is also saved under the device's icon name for the edit screen.
			holder.deviceIcon.setImageResource(R.drawable.icon_default);
			FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), path);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
		TextView acState;
		TextView closeButton;
		ImageView mainIcon;
		ImageView errIcon;
		View claseFloatView;
		View onOffView;
	}
}
