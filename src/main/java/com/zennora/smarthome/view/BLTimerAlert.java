package com.zennora.smarthome.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.zennora.smarthome.R;

/**
 * Picks a number from min to max in steps of step. On confirm OnAlertClick.onClick receives the
 * chosen number as text that Float.parseFloat reads back, e.g. "2.5".
 */
public final class BLTimerAlert {

	public interface OnAlertClick {
		void onClick(String text);
	}

	private BLTimerAlert() {
	}

	public static Dialog showAlert(Context context, float current, float min, float max, float step,
			final OnAlertClick alertClick) {
		int count = Math.round((max - min) / step) + 1;
		final String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = String.valueOf(min + i * step);
		}
		final NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(count - 1);
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The picker clamps a value outside the range to its nearest end.
		picker.setValue(Math.round((current - min) / step));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(picker);
		builder.setPositiveButton(R.string.confim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertClick.onClick(values[picker.getValue()]);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		return builder.show();
	}

}
