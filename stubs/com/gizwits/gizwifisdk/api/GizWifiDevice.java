/*
 * Stand-in for the device SDK's device (the alarm hosts, sockets and sensors are devices these
 * machines lack). A device keeps its data points in a map: write merges what it is sent and the
 * device then reports its whole map, as a device that took the new state; getDeviceStatus reports
 * the map. Answers come back on the main looper. There is one device per did: a device read back
 * from a Parcel is the one already known under that did, and an answer goes to the listener set
 * when it arrives.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {

    private static final Map<String, GizWifiDevice> DEVICES = new HashMap<String, GizWifiDevice>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String did;
    private final String macAddress;
    private final String productName;
    private String remark;
    private boolean bind;
    private boolean lan;
    private GizWifiDeviceNetStatus netStatus;
    private final ConcurrentHashMap<String, Object> dataPoints = new ConcurrentHashMap<String, Object>();
    private GizWifiDeviceListener listener;

    private GizWifiDevice(String macAddress, String productName, String remark, boolean bind,
            boolean online, boolean lan) {
        this.did = "did" + macAddress;
        this.macAddress = macAddress;
        this.productName = productName;
        this.remark = remark;
        this.bind = bind;
        this.lan = lan;
        this.netStatus = online ? GizWifiDeviceNetStatus.GizDeviceOnline : GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    /** The device of this MAC, made on first use, with the state given. */
    static synchronized GizWifiDevice obtain(String macAddress, String productName, String remark,
            boolean bind, boolean online, boolean lan) {
        GizWifiDevice device = DEVICES.get("did" + macAddress);
        if (device == null) {
            device = new GizWifiDevice(macAddress, productName, remark, bind, online, lan);
            DEVICES.put(device.did, device);
        } else if (device.bind != bind || device.isOnline() != online || device.lan != lan) {
            device.bind = bind;
            device.lan = lan;
            device.netStatus = online ? GizWifiDeviceNetStatus.GizDeviceOnline : GizWifiDeviceNetStatus.GizDeviceOffline;
        }
        return device;
    }

    public String getDid() {
        return did;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isBind() {
        return bind;
    }

    void setBind(boolean bind) {
        this.bind = bind;
    }

    public boolean isLAN() {
        return lan;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        return netStatus;
    }

    private boolean isOnline() {
        return netStatus != GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    public void setListener(GizWifiDeviceListener listener) {
        this.listener = listener;
    }

    public void setSubscribe(final boolean subscribed) {
        if (isOnline()) {
            netStatus = subscribed ? GizWifiDeviceNetStatus.GizDeviceControlled : GizWifiDeviceNetStatus.GizDeviceOnline;
        }
        final GizWifiErrorCode result = isOnline() ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSetSubscribe(result, GizWifiDevice.this, subscribed);
                }
            }
        });
    }

    public void setCustomInfo(String remark, String alias) {
        this.remark = remark;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this);
                }
            }
        });
    }

    /** Merges the data points into the device, which then reports its whole state. */
    public void write(ConcurrentHashMap<String, Object> data, int sn) {
        if (!isOnline()) {
            return;
        }
        dataPoints.putAll(data);
        report(sn);
    }

    public void getDeviceStatus() {
        if (isOnline()) {
            report(0);
        }
    }

    private void report(final int sn) {
        final ConcurrentHashMap<String, Object> state = new ConcurrentHashMap<String, Object>(dataPoints);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, state, sn);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(productName);
        dest.writeString(remark);
        dest.writeInt(bind ? 1 : 0);
        dest.writeInt(isOnline() ? 1 : 0);
        dest.writeInt(lan ? 1 : 0);
    }

    public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
        @Override
        public GizWifiDevice createFromParcel(Parcel source) {
            return obtain(source.readString(), source.readString(), source.readString(),
                    source.readInt() == 1, source.readInt() == 1, source.readInt() == 1);
        }

        @Override
        public GizWifiDevice[] newArray(int size) {
            return new GizWifiDevice[size];
        }
    };
}
