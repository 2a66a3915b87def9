/*
 * Stand-in for the device SDK's result codes (the IoT cloud SDK is not served): the codes the
 * app and the stand-in SDK use.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
    GIZ_SDK_SUCCESS,
    GIZ_SDK_DEVICE_CONFIG_IS_RUNNING,
    GIZ_SDK_DEVICE_CONFIG_TIMEOUT,
    GIZ_SDK_DEVICE_NOT_READY,
}
