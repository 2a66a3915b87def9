package com.selbenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.selbenix.w18.R;

/**
 * The app's dialogs. The create methods return the dialog unshown.
 */
public class DialogUtils {

	/** Receives the item the user picked from a list dialog. */
	public interface ListSelectCallback {

		void onItemSelected(int index, String text);
	}

	/** Shows the dialog unless it is showing or its screen is closing. */
	public static void showDialog(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	/** Dismisses each dialog that is showing; null entries are skipped. */
	public static void dismissDialog(Dialog... dialogs) {
		for (Dialog dialog : dialogs) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/** A dialog with a message, an OK button that runs the listener and a cancel button. */
	public static Dialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onConfirm) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, onConfirm)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/** A single-choice list; picking an item closes the dialog and hands the item on. */
	public static Dialog createListDialog(Context context, String title, final String[] items,
			int checked, final ListSelectCallback callback) {
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callback.onItemSelected(which, items[which]);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** A text field with the value filled in; OK hands the text on. */
	public static Dialog createInputDialog(Context context, String title, String hint,
			String value, final DialogCallback callback) {
		final EditText input = new EditText(context);
		input.setHint(hint);
		input.setText(value);
		return new AlertDialog.Builder(context).setTitle(title).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(input.getText().toString(), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * Asks for the device's password, at most length digits. Only the password the device holds
	 * is handed on; another one shows an error.
	 */
	public static Dialog createPasswordDialog(final Context context, final String devicePassword,
			final DialogCallback callback, int length) {
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		return new AlertDialog.Builder(context).setTitle(R.string.ple_device_pawd).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = input.getText().toString();
						if (password.equalsIgnoreCase(devicePassword)) {
							callback.onAction(password, dialog);
						} else {
							ToastUtil.showShort(context, R.string.password_error);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
