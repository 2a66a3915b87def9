/*
 * Stand-in for Realtek's SimpleConfig library (and its native libsimpleconfiglib.so) the device
 * SDK bundles: it encodes the home network's name and password into Wi-Fi packets the phone's
 * radio sends for a Realtek module (a radio these machines lack). Here the phone's Wi-Fi address
 * is read as the real library does, and sending only logs.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

public class SimpleConfigLib {

    private static final String TAG = "SimpleConfigLib";

    public static int configTimeMs;
    public static int packetIntervalMs;
    public static int roundIntervalMs;
    public static int packetCount;

    public Handler msgHandler;

    private WifiManager wifiManager;
    private String ssid;

    public void resetControl() {
        ssid = null;
    }

    public void initWifi(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID of the network the phone is on. */
    public String getWifiInfo() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }

    /** The phone's IPv4 address on Wi-Fi, 0 while it has none. */
    public int getAllocatedIp() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public void clearConfig() {
    }

    public void setPin(String pin) {
    }

    public void setDeviceName(String name) {
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setKey(String key) {
    }

    public void setIp(int ip) {
    }

    public void buildProfile() {
    }

    public void startSending() {
        Log.d(TAG, "startSending " + ssid);
    }

    public void stopSending() {
        Log.d(TAG, "stopSending");
    }
}
