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
 * Home list of the devices that are neither Gree ACs, air treaters, water heaters nor gateways.
 * The app cannot control them from this list, so a row shows the icon, the name and, when the
 * device is unreachable, "offline".
 */
public class DeviceListAdapter extends ArrayAdapter<ManageDevice> {

	private Context mContext;
	private LayoutInflater mInflater;
	private FinalBitmap mBitmapUtils;

	public DeviceListAdapter(Context context, List<ManageDevice> objects) {
		// getView inflates its own row layout, so ArrayAdapter's resource ids stay 0.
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
			holder.claseFloatView = convertView.findViewById(R.id.close_float_view);
			holder.remoteIconNew = (ImageView) convertView.findViewById(R.id.remote_icon_new);
			holder.onOffView = convertView.findViewById(R.id.on_off_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ManageDevice device = getItem(position);
		holder.deviceName.setText(device.getDeviceName());
		holder.acState.setText(null);
		holder.closeButton.setBackgroundDrawable(null);
		boolean online = isOnline(device);
		if (online) {
			holder.closeButton.setText(null);
			holder.claseFloatView.setVisibility(View.GONE);
		} else {
			holder.closeButton.setText(R.string.list_item_offline);
			holder.claseFloatView.setVisibility(View.VISIBLE);
		}
		holder.remoteIconNew.setVisibility(View.GONE);
		holder.onOffView.setVisibility(View.GONE);
		showState(holder.remoteIconNew, holder.onOffView, device, online);

		showIcon(holder.deviceIcon, device.getIcon());
		return convertView;
	}

	/** States 1 (local) and 2 (through the server) are reachable. */
	protected boolean isOnline(ManageDevice device) {
		return device.getDeviceState() == 1 || device.getDeviceState() == 2;
	}

	/**
	 * Shows what a family marks on its rows besides the name and "offline": the remote mark and
	 * the switched-off shade, both hidden before this is called. This list marks nothing.
	 */
	protected void showState(View remoteIcon, View onOffView, ManageDevice device, boolean online) {
	}

	/**
	 * Shows DEVICE_ICON_PATH/icon. A missing file gets the default icon, which is also saved
	 * under that name so the edit screen finds it.
	 */
	private void showIcon(ImageView view, String icon) {
		String path = Settings.DEVICE_ICON_PATH + File.separator + icon;
		if (new File(path).exists()) {
			mBitmapUtils.display(view, path);
		} else {
			view.setImageResource(R.drawable.icon_default);
			FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_default), path);
		}
	}

	private class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
		TextView acState;
		TextView closeButton;
		View claseFloatView;
		ImageView remoteIconNew;
		View onOffView;
	}
}
