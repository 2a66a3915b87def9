/*
 * Singleton holder whose one method builds an explicit intent for a screen class and starts it
 * from the given context.
 */
package com.selbenix.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public class Navigator {

	private static final Navigator INSTANCE = new Navigator();

	public static Navigator getInstance() {
		return INSTANCE;
	}

	/** Opens the screen with no extras. */
	public void startActivity(Context context, Class<?> screen) {
		context.startActivity(new Intent(context, screen));
	}
}
