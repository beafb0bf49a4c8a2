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
import com.zennora.smarthome.db.data.ManageDevice;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Home list of the Gree air treaters (type 20002). A row shows the icon and the name, marks a
 * device reached through the server, and shows "offline" when the device is unreachable or its
 * last two state queries failed. Tapping a row opens the device (HomeFragment).
 */
public class DeviceGreeAirAdapter extends ArrayAdapter<ManageDevice> {

	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap mBitmapUtils;

	public DeviceGreeAirAdapter(Context context, List<ManageDevice> objects) {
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
			holder.remoteIconNew = (ImageView) convertView.findViewById(R.id.remote_icon_new);
			holder.claseFloatView = convertView.findViewById(R.id.close_float_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ManageDevice device = getItem(position);
		holder.deviceName.setText(device.getDeviceName());
		holder.acState.setText(null);
		holder.closeButton.setBackgroundDrawable(null);
		// State 2 means the device answers through the server, not on the local network.
		holder.remoteIconNew.setVisibility(device.getDeviceState() == 2 ? View.VISIBLE : View.GONE);
		if ((device.getDeviceState() == 1 || device.getDeviceState() == 2) && device.queryErrCount < 2) {
			holder.closeButton.setText(null);
			holder.claseFloatView.setVisibility(View.GONE);
		} else {
			holder.closeButton.setText(R.string.list_item_offline);
			holder.claseFloatView.setVisibility(View.VISIBLE);
		}

		String path = Settings.DEVICE_ICON_PATH + File.separator + device.getIcon();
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
		ImageView remoteIconNew;
		View claseFloatView;
	}
}
