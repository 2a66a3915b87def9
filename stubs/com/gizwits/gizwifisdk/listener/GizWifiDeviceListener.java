/*
 * Stand-in for the device SDK's device listener: the answers a device gives to its screen.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

public abstract class GizWifiDeviceListener {

    /** A status report: dataMap holds the device's data points, key to value. */
    public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
            ConcurrentHashMap<String, Object> dataMap, int sn) {
    }

    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
    }

    public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
    }
}
