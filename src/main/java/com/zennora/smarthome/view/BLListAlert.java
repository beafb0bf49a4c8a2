package com.zennora.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * List chooser. OnAlertSelectId.onClick receives the index of the chosen entry in items; the
 * dialog closes on the choice.
 */
public final class BLListAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private BLListAlert() {
	}

	public static Dialog showAlert(Context context, String title, String[] items, OnAlertSelectId alertDo) {
		return showAlert(context, title, items, null, alertDo, null);
	}

	/**
	 * A null or empty title shows no title. A non-empty exit adds a button with that label that
	 * only closes the dialog. cancelListener, if not null, is told when the dialog is cancelled
	 * (back key or a touch outside). The dialog is returned already shown.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDo.onClick(which);
			}
		});
		if (!TextUtils.isEmpty(exit)) {
			builder.setNegativeButton(exit, null);
		}
		builder.setOnCancelListener(cancelListener);
		return builder.show();
	}

}
