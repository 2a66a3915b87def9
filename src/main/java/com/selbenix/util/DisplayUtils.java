/*
 * Sets an activity's status bar to the app's main background colour, which is read from resources
 * on every call.
 */
package com.selbenix.util;

import android.app.Activity;

import com.selbenix.w18.R;

public class DisplayUtils {

	/** Colours the status bar as the screen's title bar. */
	public static void initWindow(Activity activity) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.main_bg_color));
	}
}
