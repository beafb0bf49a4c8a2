/*
 * Builds its layout in code: a horizontal row holding a spinner and then a text view, with 16 dp
 * padding. Both setMessage overloads write to that text view.
 */
package com.zennora.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled dialog with a spinning progress bar and a message beside it.
 */
public class MyProgressDialog extends Dialog {

	private TextView mMessageView;

	public MyProgressDialog(Context context) {
		super(context);
		// Must run before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		// Left padding only, so the text is spaced from the spinner.
		mMessageView.setPadding(padding, 0, 0, 0);
		layout.addView(mMessageView);
		setContentView(layout);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}

	public void setMessage(int resId) {
		mMessageView.setText(resId);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

}
