package com.zennora.smarthome.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.net.data.GreeIftttInfo;
import com.zennora.smarthome.util.IftttTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the IFTTT (linkage) rules the app knows, each described by IftttTool.getOrderName. Nothing
 * in the app fetches or stores such rules yet, so the list starts empty and shows its hint.
 */
public class GreeIftttListActivity extends TitleActivity {

	private ListView mIftttListView;
	private List<GreeIftttInfo> mIftttList = new ArrayList<GreeIftttInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ifttt_list_layout);
		setTitle(R.string.ifttt_list_title);
		setBackVisible();
		mIftttListView = (ListView) findViewById(R.id.ifttt_list);
		mIftttListView.setEmptyView(findViewById(R.id.ifttt_empty));
		mIftttListView.setAdapter(new IftttAdapter(this, mIftttList));
	}

	class IftttAdapter extends ArrayAdapter<GreeIftttInfo> {

		public IftttAdapter(Context context, List<GreeIftttInfo> list) {
			super(context, android.R.layout.simple_list_item_1, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setText(IftttTool.getOrderName(getContext(), getItem(position)));
			return view;
		}
	}

}
