/*
 * Turns each SceneContentData into a row built in code rather than inflated, and reuses rows
 * through a ViewHolder kept in the row's tag. getView sets every view of the row on each call, so
 * a recycled row never keeps the state of the step it showed before.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.db.data.SceneContentData;

import java.util.List;

/**
 * Rows of a running scene: each step's name, the time left before it runs while it is running, and
 * its state: a spinner while running, a green mark on success, a red one on failure, nothing
 * before it starts.
 */
public class SceneContentAdapter extends ArrayAdapter<SceneContentData> {

	public SceneContentAdapter(Context context, List<SceneContentData> objects) {
		// The resource id 0 is never inflated, because getView builds its own rows.
		super(context, 0, objects);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the row's place in the list, not the step.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SceneContentData data = getItem(position);
		holder.name.setText(data.getName());

		int execution = data.getExecution();
		// The delay shows only while the step runs and only when positive; it is divided by 1000
		// before formatting, so 2500 becomes 2.5.
		if (execution == SceneContentData.EXECUT_ING && data.getDelay() > 0) {
			holder.delay.setText(getContext().getString(R.string.format_scene_time, data.getDelay() / 1000f));
		} else {
			holder.delay.setText("");
		}
		holder.running.setVisibility(execution == SceneContentData.EXECUT_ING ? View.VISIBLE : View.GONE);
		if (execution == SceneContentData.EXECUT_SUCCESS) {
			holder.result.setImageResource(android.R.drawable.presence_online);
			holder.result.setVisibility(View.VISIBLE);
		} else if (execution == SceneContentData.EXECUT_FIAL) {
			holder.result.setImageResource(android.R.drawable.presence_busy);
			holder.result.setVisibility(View.VISIBLE);
		} else {
			// Hiding matters on a recycled row that last showed a success or failure mark.
			holder.result.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View createRow(ViewHolder holder) {
		Context context = getContext();
		// 12 dp in pixels; at density 2.0 this is 24 px.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		holder.name = new TextView(context);
		// Width 0 with weight 1 gives the name all the space the other three views leave, which
		// keeps them at the right end.
		row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		holder.delay = new TextView(context);
		holder.delay.setPadding(padding, 0, padding, 0);
		row.addView(holder.delay);
		holder.running = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		row.addView(holder.running);
		holder.result = new ImageView(context);
		row.addView(holder.result);
		return row;
	}

	static class ViewHolder {
		TextView name;
		TextView delay;
		ProgressBar running;
		ImageView result;
	}

}
