package com.selbenix.util;

import android.content.DialogInterface;

/**
 * Receives the text a dialog's user confirmed.
 */
public interface DialogCallback {

	void onAction(String value, DialogInterface dialog);
}
