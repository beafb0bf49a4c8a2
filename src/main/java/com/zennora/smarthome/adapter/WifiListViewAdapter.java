package com.zennora.smarthome.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;

import java.util.List;

/**
 * Scanned Wi-Fi networks, one row per network showing its SSID; the selected row is highlighted.
 * Callers replace the list with setData about once a second and keep the selection on the chosen
 * network with setSelectPosition.
 */
public class WifiListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<ScanResult> mList;
	private int mSelectPosition = -1;

	public WifiListViewAdapter(Context context, List<ScanResult> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Shows list instead of the current one.
	 */
	public void setData(List<ScanResult> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Highlights the row at position (and no other).
	 */
	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			int padding = CommonUnit.dip2px(mContext, 16);
			textView.setPadding(padding, padding / 2, padding, padding / 2);
			textView.setMinHeight(CommonUnit.dip2px(mContext, 48));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(mContext.getResources().getColor(R.color.eair_text_black));
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		textView.setText(mList.get(position).SSID);
		// The selected row gets the app's "selected item" color; the others stay transparent.
		textView.setBackgroundColor(position == mSelectPosition
				? mContext.getResources().getColor(R.color.eair_item_press) : 0);
		return textView;
	}
}
