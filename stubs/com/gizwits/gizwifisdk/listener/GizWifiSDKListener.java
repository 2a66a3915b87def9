/*
 * Stand-in for the device SDK's account listener: device list, binding and onboarding answers.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiSDKListener {

    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didBindDevice(GizWifiErrorCode result, String did) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }

    public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did) {
    }
}
