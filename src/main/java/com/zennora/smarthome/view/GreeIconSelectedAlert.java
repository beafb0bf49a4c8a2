package com.zennora.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennora.smarthome.R;

/**
 * Grid of the built-in device icons. OnAlertSelectId.onClick receives the drawable resource id of
 * the chosen icon; the icons are bitmaps, so the caller can read them back as a BitmapDrawable.
 */
public final class GreeIconSelectedAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private static final int[] ICONS = { R.drawable.icon_default };

	private GreeIconSelectedAlert() {
	}

	public static Dialog showAlert(final Context context, final OnAlertSelectId alertDo) {
		final int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(size);
		gridView.setStretchMode(GridView.STRETCH_SPACING);
		gridView.setPadding(size / 4, size / 4, size / 4, size / 4);
		gridView.setVerticalSpacing(size / 4);
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return ICONS.length;
			}

			@Override
			public Object getItem(int position) {
				return ICONS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(context);
					imageView.setLayoutParams(new GridView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				imageView.setImageResource(ICONS[position]);
				return imageView;
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(context).setView(gridView)
				.setNegativeButton(R.string.cancel, null).create();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				alertDo.onClick(ICONS[position]);
			}
		});
		dialog.show();
		return dialog;
	}

}
