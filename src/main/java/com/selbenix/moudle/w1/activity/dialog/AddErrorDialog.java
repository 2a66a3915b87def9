/*
 * Builds, but does not show, a one-button dialog titled with the product name and filled with the
 * error code; the caller calls show().
 */
package com.selbenix.moudle.w1.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.w18.R;

/**
 * Tells the user that the host did not take the remote or sensor just added, with the code of
 * the host's AddError data point.
 */
public class AddErrorDialog extends AlertDialog {

	public AddErrorDialog(Context context, GizWifiDevice device, String addError) {
		super(context);
		setTitle(device.getProductName());
		setMessage(context.getString(R.string.w1_add_error, addError));
		// The cast picks the listener overload, and a null listener lets OK just dismiss the
		// dialog.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
	}
}
