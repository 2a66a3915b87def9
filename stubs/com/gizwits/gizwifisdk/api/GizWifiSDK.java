/*
 * Stand-in for the device SDK's account side (the IoT cloud is a host these machines lack).
 * The user's devices come from a text file named by the system property "gizwits.devices", one
 * line per device: MAC,product,remark,bound|unbound,online|lan|offline, read again when it changes. Lines
 * "wifi,<ssid>,<password>" name the home networks a device in AP mode can join. Binding lives in
 * memory. Answers come back on the main looper.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GizWifiSDK {

    private static final GizWifiSDK INSTANCE = new GizWifiSDK();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GizWifiSDKListener listener;
    private String loadedText;
    private final List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();
    private final Map<String, String> networks = new HashMap<String, String>();
    private boolean configRunning;

    public static GizWifiSDK sharedInstance() {
        return INSTANCE;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    /** Reads the devices file again when what it holds has changed. */
    private void load() {
        String file = System.getProperty("gizwits.devices");
        if (file == null) {
            return;
        }
        String text = "";
        try {
            text = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
        } catch (IOException e) {
            SDKLog.e("devices file " + file + ": " + e);
        }
        if (text.equals(loadedText)) {
            return;
        }
        loadedText = text;
        devices.clear();
        networks.clear();
        for (String line : text.split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length == 3 && fields[0].equals("wifi")) {
                networks.put(fields[1], fields[2]);
            } else if (fields.length == 5 && !line.startsWith("#")) {
                devices.add(GizWifiDevice.obtain(fields[0], fields[1], fields[2],
                        fields[3].equals("bound"), !fields[4].equals("offline"), fields[4].equals("lan")));
            }
        }
    }

    /** Answers didDiscovered with the user's devices. */
    public void getBoundDevices() {
        load();
        final List<GizWifiDevice> list = new ArrayList<GizWifiDevice>(devices);
        post(new Runnable() {
            @Override
            public void run() {
                listener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, list);
            }
        });
    }

    public void bindDevice(final GizWifiDevice device) {
        device.setBind(true);
        post(new Runnable() {
            @Override
            public void run() {
                listener.didBindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, device.getDid());
            }
        });
    }

    public void unbindDevice(final GizWifiDevice device) {
        device.setBind(false);
        devices.remove(device);
        post(new Runnable() {
            @Override
            public void run() {
                listener.didUnbindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, device.getDid());
            }
        });
    }

    /**
     * Hands the home network to the device in AP mode. The device joins it when the network is
     * one it can reach with that password, else it times out.
     */
    public void setDeviceOnboarding(String ssid, String key) {
        load();
        final GizWifiErrorCode result;
        if (configRunning) {
            result = GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING;
        } else {
            result = key != null && key.equals(networks.get(ssid))
                    ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT;
            configRunning = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (result != GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
                    configRunning = false;
                }
                listener.didSetDeviceOnboarding(result, null, null);
            }
        });
    }

    private void post(final Runnable answer) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    answer.run();
                }
            }
        });
    }
}
