/*
 * Fills the rows of a learned IR remote list. The constructor uses the given database helper to
 * build a ManageDeviceDao and to look up the mac column of SubIRTableData. getView reads each
 * row's mac through that column and queries the owning device by it. It then shows the device's
 * name and loads the icon from a folder named after the mac.
 */
package com.zennora.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.field.FieldType;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.db.dao.ManageDeviceDao;
import com.zennora.smarthome.db.dao.SubIRTableDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SubIRTableData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Lists learned IR remotes (SubIRTableData rows). A row shows the remote's icon,
 * IR_DATA_PATH/&lt;mac of the owning device&gt;/&lt;icon&gt;, and the name of the owning device,
 * which is looked up in the database.
 */
public class RmTempAdapter extends ArrayAdapter<SubIRTableData> {

	private LayoutInflater mInflater;
	private FinalBitmap mBitmapUtils;
	/**
	 * Queried once per drawn row in getView, on the UI thread.
	 */
	private ManageDeviceDao mManageDeviceDao;
	/** The mac column of SubIRTableData, which has no getter for it. */
	private FieldType mMacField;

	/**
	 * The helper has to stay open while the list is shown, because every getView queries through
	 * it.
	 */
	public RmTempAdapter(Context context, List<SubIRTableData> objects, DatabaseHelper helper) {
		super(context, 0, 0, objects);
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
		// Errors here are only printed; the rows are still created.
		try {
			mManageDeviceDao = new ManageDeviceDao(helper);
			mMacField = new SubIRTableDataDao(helper).getTableInfo().getFieldTypeByColumnName("mac");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.unbind_device_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SubIRTableData data = getItem(position);
		// Recycled rows would otherwise keep the previous name and icon; when no device is found,
		// the name stays blank.
		holder.name.setText(null);
		holder.icon.setImageDrawable(null);
		try {
			// Reads the mac field from the row object itself; the column holds a String.
			String mac = (String) mMacField.extractJavaFieldValue(data);
			// The mac serves as the id of the ManageDevice table.
			ManageDevice device = mManageDeviceDao.queryForId(mac);
			if (device != null) {
				holder.name.setText(device.getDeviceName());
			}
			// The icon is loaded even when no device matched; for an icon a.png the path is
			// IR_DATA_PATH/<mac>/a.png.
			mBitmapUtils.display(holder.icon, Settings.IR_DATA_PATH + File.separator + mac + File.separator + data.getIcon());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
