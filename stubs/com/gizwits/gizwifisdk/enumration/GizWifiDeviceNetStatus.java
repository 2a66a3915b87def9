/*
 * Stand-in for the device SDK's network states of a device.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline,
    GizDeviceOnline,
    GizDeviceControlled,
}
