/*
 * Used by DialogUtils to pass on confirmed input. onAction must be implemented; onResult has an
 * empty default, so a one-field caller need not override it.
 */
package com.selbenix.util;

import android.content.DialogInterface;

/**
 * Receives the text a dialog's user confirmed.
 */
public interface DialogCallback {

	void onAction(String value, DialogInterface dialog);

	/** Receives the two texts of a two-field dialog (the K5 user dialog: name and pin). */
	default void onResult(String first, String second, DialogInterface dialog) {
	}
}
