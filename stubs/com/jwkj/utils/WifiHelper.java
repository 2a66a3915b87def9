/*
 * Stand-in for the camera SDK's Wi-Fi helper.
 */
package com.jwkj.utils;

import com.selbenix.MyApplication;
import com.selbenix.util.NetworkUtils;

public class WifiHelper {

    private static final WifiHelper INSTANCE = new WifiHelper();

    public static WifiHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the phone is on the Wi-Fi network of that name. */
    public boolean isConnectedTo(String ssid) {
        return ssid != null && ssid.equals(NetworkUtils.getConnectedSsid(MyApplication.instance));
    }
}
