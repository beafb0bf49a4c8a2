/*
 * Builds the tip's view in code, a white vertical panel holding the server_europe title, a fixed
 * message and a got_it button. It sizes the popup from the screen width and shows it from the
 * constructor, so creating the object is what puts it on screen.
 */
package com.zennora.smarthome.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;

/**
 * A tip about the Europe server, shown in the middle of the screen as soon as it is created. It
 * closes with its button or a touch outside; callers act in their OnDismissListener.
 */
public class EuropeTipPopup extends PopupWindow {

	/** No string resource holds this tip yet. */
	private static final String TIP = "Logging in is not available on the Europe server.";

	public EuropeTipPopup(Context context, View parent) {
		super(context);
		// One padding value sets the panel's inner padding and the gap above and below the
		// message; four times it is the margin cut from the screen width.
		int padding = CommonUnit.dip2px(context, 16);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);
		content.setBackgroundColor(context.getResources().getColor(R.color.white));

		TextView title = new TextView(context);
		title.setText(R.string.server_europe);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(context.getResources().getColor(R.color.eair_text_black));
		content.addView(title);

		TextView message = new TextView(context);
		message.setText(TIP);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setTextColor(context.getResources().getColor(R.color.eair_text_black));
		message.setPadding(0, padding, 0, padding);
		content.addView(message);

		Button button = new Button(context);
		button.setText(R.string.got_it);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(content);
		// This leaves two paddings on each side: with 32px padding on a 1080px-wide screen the
		// popup is 1080 - 128 = 952px wide.
		setWidth(context.getResources().getDisplayMetrics().widthPixels - 4 * padding);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, here transparent, lets the PopupWindow react to the outside
		// touch; the white comes from the panel.
		setBackgroundDrawable(new ColorDrawable(0));
		// parent must already be attached to a window, since its window token is used to show the
		// popup.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
