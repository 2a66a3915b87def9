/*
 * Reads connectivity and Wi-Fi state through system services: whether any active network is
 * connected, whether that network is Wi-Fi, the current SSID, and the last scan's results. Each
 * call fetches the services again and keeps no state between calls.
 */
package com.selbenix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The SSID of the Wi-Fi network the phone is on, without quotes; "" if none. */
	public static String getConnectedSsid(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The platform reports UNKNOWN_SSID when no SSID can be read, so that value is treated the
		// same as having no network.
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		// The platform wraps a UTF-8 SSID in double quotes. Removing every quote turns
		// "\"HomeNet\"" into HomeNet, but it also strips any quotes inside the name.
		return ssid.replace("\"", "");
	}

	/** The networks of the last Wi-Fi scan. */
	public static ArrayList<ScanResult> getScanResults(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifi.getScanResults();
		// Always returns a new, modifiable list, empty when the manager gives null. Callers can
		// change it without affecting the manager's list.
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}
}
