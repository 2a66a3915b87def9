/*
 * Stand-in for the LSF smart-config library the device SDK bundles: it sends the home network's
 * name and password over the phone's Wi-Fi radio for a module to pick up (a radio these machines
 * lack). Here it only logs what it would send.
 */
package com.yytx.samrtcloudsdk.tools.wifi;

import android.content.Context;
import android.util.Log;

public class WifiConfigHelper {

    private static final String TAG = "WifiConfigHelper";
    private static final WifiConfigHelper INSTANCE = new WifiConfigHelper();

    public static WifiConfigHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void startConfig(String ssid, String key) {
        Log.d(TAG, "startConfig " + ssid);
    }

    public void stopConfig() {
        Log.d(TAG, "stopConfig");
    }
}
