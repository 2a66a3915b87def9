/*
 * Reports true when there is no active network, or when it is in any detailed state other than
 * CONNECTED, such as authenticating or obtaining an address.
 */
package com.selbenix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiStateChecker {

	/** True while the phone's network link is not yet usable (still joining, blocked, checked). */
	public static boolean isBlocked(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null || info.getDetailedState() != NetworkInfo.DetailedState.CONNECTED;
	}
}
