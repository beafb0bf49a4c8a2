package com.zennora.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zennora.smarthome.R;

/**
 * Two-button alerts. Button 0 is the confirm (positive) button and button 1 the cancel (negative)
 * one; the chosen index goes to OnAlertSelectId.onClick. Every showAlert shows the dialog itself.
 */
public final class BLAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	private BLAlert() {
	}

	/**
	 * Message only: the title is R.string.hint and the buttons are R.string.confim and
	 * R.string.cancel.
	 */
	public static Dialog showAlert(Context context, int msgId, OnAlertSelectId alertDo) {
		return showAlert(context, R.string.hint, msgId, R.string.confim, R.string.cancel, alertDo);
	}

	public static Dialog showAlert(Context context, int titleId, int msgId, int okId, int cancelId,
			OnAlertSelectId alertDo) {
		return showAlert(context, context.getString(titleId), context.getString(msgId),
				context.getString(okId), context.getString(cancelId), alertDo);
	}

	public static Dialog showAlert(Context context, String title, String msg, String ok, String cancel,
			OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		setButtons(builder, alertDo, ok, cancel);
		return builder.show();
	}

	/**
	 * Shows view as the content under the title titleId. showButton0 and showButton1 say whether
	 * button 0 (label button0) and button 1 (label button1) are shown.
	 */
	public static Dialog showAlert(Context context, int titleId, View view, OnAlertSelectId alertDo,
			boolean showButton0, boolean showButton1, String button0, String button1) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId);
		builder.setView(view);
		setButtons(builder, alertDo, showButton0 ? button0 : null, showButton1 ? button1 : null);
		return builder.show();
	}

	/** A null label leaves that button out. */
	private static void setButtons(AlertDialog.Builder builder, final OnAlertSelectId alertDo,
			String button0, String button1) {
		if (button0 != null) {
			builder.setPositiveButton(button0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDo.onClick(0);
				}
			});
		}
		if (button1 != null) {
			builder.setNegativeButton(button1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDo.onClick(1);
				}
			});
		}
	}

}
