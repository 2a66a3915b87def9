/*
 * Static factories for AlertDialog-based dialogs, plus show and dismiss helpers. Each create
 * method builds its own views, loads the current value into them and on OK passes the result on as
 * text to a callback. The K5 and W20 dialogs map hex or binary strings onto check boxes by fixed
 * character positions and write those same positions back, keeping the other bits. Cancel always
 * just closes the dialog.
 */
package com.selbenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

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
		// A null dialog is ignored, and a dialog that is already showing is not shown twice.
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		// A finishing activity's window can no longer host a dialog, so showing one would fail.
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
		// checked is the index shown as selected; -1 selects nothing, as AlertDialog allows.
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the callback runs, because a single-choice list
						// has no OK button to close it.
						dialog.dismiss();
						callback.onItemSelected(which, items[which]);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** A text field with the value filled in; OK hands the text on. */
	public static Dialog createInputDialog(Context context, String title, String hint,
			String value, DialogCallback callback) {
		EditText input = new EditText(context);
		input.setHint(hint);
		input.setText(value);
		return textDialog(context, title, input, callback);
	}

	/**
	 * Asks for the device's password, at most length digits. Only the password the device holds
	 * is handed on; another one shows an error.
	 */
	public static Dialog createPasswordDialog(final Context context, final String devicePassword,
			final DialogCallback callback, int length) {
		final EditText input = new EditText(context);
		// Digits only, masked as they are typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		return new AlertDialog.Builder(context).setTitle(R.string.ple_device_pawd).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The builder's OK button closes the dialog in every case. A wrong entry
						// therefore shows its toast after the dialog is gone and must be tried
						// again from a new dialog.
						String password = input.getText().toString();
						if (password.equalsIgnoreCase(devicePassword)) {
							callback.onAction(password, dialog);
						} else {
							ToastUtil.showShort(context, R.string.password_error);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * The K5 alarm-number field. value is "digits,option" (the number as shown, * and + allowed,
	 * and the option byte in hex). Hands on the whole 36-hex-digit field: the count, 32 digit
	 * nibbles (* as A, + as B, padded with 0) and the option byte with bits 0, 1 and 2 set as
	 * phone, SMS and CID are ticked.
	 */
	public static Dialog createAlarmNumDialog(Context context, String title, String value,
			final DialogCallback callback) {
		// The -1 limit keeps an empty option part, so parts[1] exists even for "123,".
		String[] parts = value.split(",", -1);
		LinearLayout layout = verticalLayout(context);
		final EditText input = new EditText(context);
		// Only digits, * and + can be typed, at most 32 of them, one per nibble.
		input.setKeyListener(DigitsKeyListener.getInstance("0123456789*+"));
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		input.setText(parts[0]);
		layout.addView(input);
		// Kept as binary text in which charAt(7) is the lowest bit, so it needs 8 characters; the
		// bits not edited here are written back unchanged.
		final String option = HexUtil.toBinary(parts[1]);
		final CheckBox[] boxes = addCheckBoxes(layout, new String[] {
				context.getString(R.string.alarmnum_tel), context.getString(R.string.alarmnum_sms),
				context.getString(R.string.alarmnum_cid) }, new char[] { option.charAt(7),
				option.charAt(6), option.charAt(5) });
		return new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Example: "12*" becomes "12A", the count 3 goes in front in hex, and
						// zeros pad the field to 34 characters, the count digits plus 32 nibbles.
						String digits = input.getText().toString().replace("*", "A").replace("+", "B");
						StringBuilder field = new StringBuilder(HexUtil.intToHex(digits.length())).append(digits);
						while (field.length() < 34) {
							field.append('0');
						}
						// Starts from the loaded option, so bits 3 to 7 keep their values. Box i
						// sets character 7 - i: phone is bit 0, SMS bit 1, CID bit 2.
						StringBuilder bits = new StringBuilder(option);
						for (int i = 0; i < 3; i++) {
							bits.setCharAt(7 - i, boxes[i].isChecked() ? '1' : '0');
						}
						// The option byte goes after the 34 characters, which completes the
						// 36-hex-digit field.
						callback.onAction(field.append(HexUtil.binaryToHex(bits.toString())).toString(), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * The zones a K5 user may arm. value is "pin,bits": 16 bits, zone n at bit 16-n for zones 1 to
	 * 9 and bit 6 for zones 10-99. Hands on "pin,bits" with the ticked zones set; the other bits
	 * stay.
	 */
	public static Dialog createZoneDialog(Context context, String title, String value,
			final DialogCallback callback) {
		// Split without a limit. value must hold both parts, and the bits part must be 16
		// characters long for the index 15 - i to work.
		final String[] parts = value.split(",");
		String[] labels = new String[10];
		char[] checked = new char[10];
		for (int i = 0; i < 10; i++) {
			// Nine single zones, then one shared box for zones 10 to 99.
			labels[i] = i < 9 ? String.valueOf(i + 1) : "10-99";
			// Box i reads character 15 - i: zone 1 is character 15, zone 9 character 7, and the
			// 10-99 box character 6.
			checked[i] = parts[1].charAt(15 - i);
		}
		LinearLayout layout = verticalLayout(context);
		final CheckBox[] boxes = addCheckBoxes(layout, labels, checked);
		return new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only characters 6 to 15 are rewritten; characters 0 to 5 pass through as
						// they were loaded.
						StringBuilder bits = new StringBuilder(parts[1]);
						for (int i = 0; i < 10; i++) {
							bits.setCharAt(15 - i, boxes[i].isChecked() ? '1' : '0');
						}
						// The pin goes back unchanged in front of the new bits.
						callback.onAction(parts[0] + "," + bits, dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** A K5 user's name and 4-digit pin; OK hands both on to onResult(name, pin, dialog). */
	public static Dialog createUserDialog(Context context, String title, String hint, String name,
			String pin, final DialogCallback callback) {
		LinearLayout layout = verticalLayout(context);
		final EditText nameInput = new EditText(context);
		nameInput.setHint(hint);
		nameInput.setText(name);
		layout.addView(nameInput);
		final EditText pinInput = new EditText(context);
		// Digits only, cut at 4 characters. Nothing checks that all 4 were given, so the callback
		// gets whatever was typed.
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		pinInput.setText(pin);
		layout.addView(pinInput);
		return new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls onResult, not onAction, so the callback must override the default,
						// which does nothing.
						callback.onResult(nameInput.getText().toString(), pinInput.getText().toString(), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * The actions (phone, SMS, siren, voice call) of one K5 power alarm, returned unshown. type is
	 * the alarm as the rows pass it: 1 AC on, 2 AC off, 3 host battery low, 4 sensor battery low;
	 * each edits the four bits the screen shows for that alarm (AC off, AC on, sensor low, host low
	 * from the left). Hands on the whole new value in hex.
	 */
	public static Dialog createOptionDialog(Context context, int type, String value,
			final DialogCallback callback) {
		// Start of the 4-character group for each type, in the order AC off, AC on, sensor low,
		// host low. Type 1 (AC on) starts at 4, type 2 (AC off) at 0, type 3 (host low) at 12 and
		// type 4 (sensor low) at 8. Index 0 is not one of the listed types.
		final int first = new int[] { 0, 4, 0, 12, 8 }[type];
		int[] titles = { 0, R.string.k5_power_ac_on, R.string.k5_power_ac_off,
				R.string.k5_power_host_low, R.string.k5_power_sensor_low };
		// Padding on the left to 16 characters keeps the fixed offsets valid when the value
		// converts to fewer binary digits.
		StringBuilder bits = new StringBuilder(HexUtil.toBinary(value));
		while (bits.length() < 16) {
			bits.insert(0, '0');
		}
		final String current = bits.toString();
		LinearLayout layout = verticalLayout(context);
		final CheckBox[] boxes = addCheckBoxes(layout, new String[] {
				context.getString(R.string.alarm_type_tel), context.getString(R.string.alarm_type_sms),
				context.getString(R.string.alarm_type_siren),
				context.getString(R.string.alarm_type_voice) },
				current.substring(first, first + 4).toCharArray());
		return new AlertDialog.Builder(context).setTitle(titles[type]).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilt from the loaded bits, so only this alarm's group changes. For
						// example, type 2 with all four boxes ticked sets characters 0 to 3 to 1
						// and leaves 4 to 15 as loaded.
						StringBuilder bits = new StringBuilder(current);
						for (int i = 0; i < 4; i++) {
							bits.setCharAt(first + i, boxes[i].isChecked() ? '1' : '0');
						}
						// All 16 bits go back as hex text, the other alarms' groups included.
						callback.onAction(HexUtil.binaryToHex(bits.toString()), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** A number field of at most length digits; OK hands the text on. */
	public static Dialog createNumberDialog(Context context, String title, String hint,
			String value, DialogCallback callback, int length) {
		// The number is handed on as text, so leading zeros survive.
		EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		input.setHint(hint);
		input.setText(value);
		return textDialog(context, title, input, callback);
	}

	/** The K5 host's IP address, filled in with ip; OK hands the text on. */
	public static Dialog createIpDialog(Context context, String ip, DialogCallback callback) {
		EditText input = new EditText(context);
		// Only digits and dots can be typed; the form of the address is not checked.
		input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		input.setText(ip);
		return textDialog(context, context.getString(R.string.host_ip), input, callback);
	}

	/**
	 * Shared by the single-field dialogs: OK hands on the field text as typed, without trimming.
	 */
	private static Dialog textDialog(Context context, String title, final EditText input,
			final DialogCallback callback) {
		return new AlertDialog.Builder(context).setTitle(title).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAction(input.getText().toString(), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	private static LinearLayout verticalLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	/** One check box per label, ticked where the flag is '1'. */
	private static CheckBox[] addCheckBoxes(LinearLayout layout, String[] labels, char[] flags) {
		// flags needs at least as many entries as labels, since box i follows flags[i]; callers
		// pass the flags in label order.
		CheckBox[] boxes = new CheckBox[labels.length];
		for (int i = 0; i < labels.length; i++) {
			boxes[i] = new CheckBox(layout.getContext());
			boxes[i].setText(labels[i]);
			boxes[i].setChecked(flags[i] == '1');
			layout.addView(boxes[i]);
		}
		return boxes;
	}

	/**
	 * The W20 SMS (type 1) or CID (type 2) arm flags: bits 0, 1 and 2 of value (hex) are arm,
	 * disarm and stay. Hands on the new value in hex; the other bits stay.
	 */
	public static Dialog createArmDialog(Context context, int type, String value,
			final DialogCallback callback) {
		// The OK handler edits this builder directly. Like the option in the alarm-number dialog,
		// it needs 8 binary characters, with charAt(7) as bit 0.
		final StringBuilder bits = new StringBuilder(HexUtil.toBinary(value));
		LinearLayout layout = verticalLayout(context);
		final CheckBox[] boxes = addCheckBoxes(layout, new String[] { context.getString(R.string.arm),
				context.getString(R.string.disarm), context.getString(R.string.stay) }, new char[] {
				bits.charAt(7), bits.charAt(6), bits.charAt(5) });
		// Any type other than 1 gets the CID title.
		return new AlertDialog.Builder(context).setTitle(type == 1 ? R.string.w20_arm_sms : R.string.w20_arm_cid)
				.setView(layout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < 3; i++) {
							// Box 0 (arm) sets bit 0, box 1 (disarm) bit 1 and box 2 (stay) bit 2.
							// For example, 00000001 with disarm also ticked becomes 00000011.
							bits.setCharAt(7 - i, boxes[i].isChecked() ? '1' : '0');
						}
						callback.onAction(HexUtil.binaryToHex(bits.toString()), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
