/*
 * Process-wide singleton over the Wi-Fi manager. It classifies a scan result into a security type,
 * finds a saved network by SSID or removes one by id, and adds and enables a new network set up
 * according to that type. The numbers getSecurityType returns are the ones connect expects.
 */
package com.selbenix.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network. Security types: 1 open, 2 WEP, 3 WPA/WPA2 personal,
 * 4 enterprise.
 */
public class WifiHelper {

	/**
	 * Created on the first getInstance call and kept for the life of the process; any context
	 * passed on later calls is ignored.
	 */
	private static WifiHelper instance;

	private final WifiManager wifiManager;

	private WifiHelper(Context context) {
		// Uses the application context, so the singleton holds no reference to an activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static WifiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WifiHelper(context);
		}
		return instance;
	}

	public int getSecurityType(ScanResult result) {
		// The checks run in order, so capabilities naming both WEP and PSK count as WEP. Anything
		// that matches none of them counts as open (1).
		if (result.capabilities.contains("WEP")) {
			return 2;
		} else if (result.capabilities.contains("PSK")) {
			return 3;
		} else if (result.capabilities.contains("EAP")) {
			return 4;
		}
		return 1;
	}

	/** The network saved on the phone under this SSID, null if none. */
	public WifiConfiguration findConfiguredNetwork(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved configurations keep the SSID in double quotes, so the plain name is
				// wrapped in quotes before comparing.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	public void forgetNetwork(int networkId) {
		wifiManager.removeNetwork(networkId);
	}

	/** Saves the network with the password and joins it; false if the phone refused it. */
	public boolean connect(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// Types 1 and 2 use no key management. Every other value, 4 included, is set up as a
		// pre-shared key.
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			// A quoted WEP key is taken as ASCII text rather than hex.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns -1 when the phone refuses the network. The true flag asks
		// enableNetwork to disable the other networks so the phone joins this one.
		return networkId != -1 && wifiManager.enableNetwork(networkId, true);
	}
}
