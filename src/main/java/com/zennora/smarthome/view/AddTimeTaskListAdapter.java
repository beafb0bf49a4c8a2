/*
 * Shows a list of timer kinds. Each row has a label from the given array, an icon picked by the
 * row's position, and an info button that opens an explanation alert for that same position. The
 * constructor builds the label list and can append one extra entry at the end. getView reuses row
 * views through a ViewHolder kept in the view's tag. The info button passes the row index to
 * showInfoDialog, which uses the same position numbering, 0 to 5, to choose a layout and a title.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;

import java.util.ArrayList;
import java.util.List;

class AddTimeTaskListAdapter extends BaseAdapter {

	private Context context;

	private List<String> items;

	public AddTimeTaskListAdapter(Context context, String[] items,
			String exit) {
		// A null or empty array starts an empty ArrayList, so the exit entry can still be added.
		// Otherwise the labels come from CommonUnit.stringsToList.
		if (items==null||items.length==0) {
			this.items = new ArrayList<String>();
		} else {
			this.items = CommonUnit.stringsToList(items);
		}
		this.context = context;
		// A non-empty exit string becomes the last row: six labels plus an exit string give a
		// getCount of 7.
		if (exit != null && !exit.equals("")) {
			this.items.add(exit);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are not used, and every position reports 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its three child views are stored in the tag. A recycled
		// row reads them back from the tag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.add_timer_type_list_item_layout, null);
			holder.timerImg = (TextView) convertView
					.findViewById(R.id.timer_img);
			holder.timerType = (TextView) convertView
					.findViewById(R.id.timer_type);
			holder.timerInfo = (ImageButton) convertView
					.findViewById(R.id.timer_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timerType.setText(items.get(position));
		// The icon follows the position, not the label text. Positions past 5 get no
		// setBackgroundResource call, so such a row keeps the layout's background or the one a
		// recycled view last had.
		switch (position) {
		case 0:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_delay);
			break;
		case 1:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_timer);
			break;
		case 2:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_period);
			break;
		case 3:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_circel);
			break;
		case 4:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_random);
			break;
		case 5:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_phone);
			break;
		}
		// A new listener is set on every bind, so the captured position matches the row now shown
		// rather than the row the recycled view first held.
		holder.timerInfo.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				showInfoDialog(context, position);
			}
		});
		return convertView;
	}

	static class ViewHolder {

		TextView timerType;

		TextView timerImg;

		ImageButton timerInfo;

	}

	/**
	 * The position picks both the content layout and the title string. Any position outside 0 to 5
	 * falls back to the period explanation, the same as position 2.
	 */
	private void showInfoDialog(Context context, int postion) {
		View contentView = null;
		int id = R.string.what_is_period;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (postion) {
		case 0:
			contentView = inflater.inflate(
					R.layout.bl_spmini_delay_alert_content_layout, null);
			id = R.string.what_is_delay;
			break;
		case 1:
			contentView = inflater.inflate(
					R.layout.bl_spmini_timer_alert_content_layout, null);
			id = R.string.what_is_timer;
			break;
		case 2:
			contentView = inflater.inflate(
					R.layout.bl_spmini_peroid_alert_content_layout, null);
			id = R.string.what_is_period;
			break;
		case 3:
			contentView = inflater.inflate(
					R.layout.bl_spmini_circle_alert_content_layout, null);
			id = R.string.what_is_circle;
			break;
		case 4:
			contentView = inflater.inflate(
					R.layout.bl_spmini_random_alert_content_layout, null);
			id = R.string.what_is_random;
			break;
		case 5:
			contentView = inflater.inflate(
					R.layout.bl_spmini_phone_charge_alert_content_layout, null);
			id = R.string.what_is_phone_charge;
			break;
		default:
			contentView = inflater.inflate(
					R.layout.bl_spmini_peroid_alert_content_layout, null);
			id = R.string.what_is_period;
		}

		// Both buttons are labelled with the same got_it text, and the click callback does nothing
		// beyond what BLAlert itself does.
		BLAlert.showAlert(context, id, contentView,
				new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {

					}
				}, false, true,
				context.getString(R.string.got_it),
				context.getString(R.string.got_it)
		);

	}

}
