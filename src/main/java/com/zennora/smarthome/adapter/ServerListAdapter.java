package com.zennora.smarthome.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talveren.net.lib.data.ServerBean;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;

import java.util.List;

/**
 * Rows of the server chooser popup: one per server, showing its region. A row's position is its
 * index in the list given, which is the caller's own list.
 */
public class ServerListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ServerBean> mServerList;

	public ServerListAdapter(Context context, List<ServerBean> serverList) {
		mContext = context;
		mServerList = serverList;
	}

	@Override
	public int getCount() {
		return mServerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			// The popup has a transparent background, so each row brings its own.
			textView = new TextView(mContext);
			int padding = CommonUnit.dip2px(mContext, 16);
			textView.setPadding(padding, padding / 2, padding, padding / 2);
			textView.setMinHeight(CommonUnit.dip2px(mContext, 44));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(mContext.getResources().getColor(R.color.eair_text_black));
			textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		textView.setText(mServerList.get(position).getRegion());
		return textView;
	}
}
