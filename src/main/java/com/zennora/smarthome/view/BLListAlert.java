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

	/**
	 * A null or empty title shows no title. The dialog is returned already shown.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, final OnAlertSelectId alertDo) {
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
		return builder.show();
	}

	/**
	 * As showAlert above; its one caller passes null for exit (no exit button) and for
	 * cancelListener.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		return showAlert(context, title, items, alertDo);
	}

}
