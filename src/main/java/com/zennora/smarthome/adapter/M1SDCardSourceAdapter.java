/*
 * Lists SD-card paths in the shared source-item layout, using only the part after the last "/" as
 * each row's name. The drawable, icon and divider handling is the same as in the net source list:
 * the last row hides its divider and every other row shows it.
 */
package com.zennora.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.net.data.SDInfo;

import java.util.List;

public class M1SDCardSourceAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	private List<SDInfo> mSDCardPathList;
	private Context mContext;
	private LayoutInflater mInflater;

	public M1SDCardSourceAdapter(Context context, List<SDInfo> listName) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSDCardPathList = listName;
	}

	@Override
	public int getCount() {
		return mSDCardPathList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSDCardPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.m1_bind_soure_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.source_name);
			holder.bindName = (TextView) convertView
					.findViewById(R.id.bind_value);
			holder.bindIcon = (TextView) convertView
					.findViewById(R.id.source_icon);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "/mnt/sdcard/music" shows as "music". A path with no "/" gives lastIndexOf -1, so
		// substring(0) shows the whole path, and a path that ends in "/" shows an empty name.
		holder.name.setText(mSDCardPathList.get(position).getPath()
				.substring(mSDCardPathList.get(position).getPath().lastIndexOf("/")+1));
		holder.bindName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.bindIcon.setVisibility(View.INVISIBLE);
		// The else branch restores the divider on a recycled row that was the last one before.
		if(position == getCount() - 1){
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView bindName;
		TextView bindIcon;
		View lineView;
	}

}
