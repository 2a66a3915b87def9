/*
 * Drives a Realtek SimpleConfigLib to broadcast an SSID and key in two timed phases on a worker
 * thread. start resets the library, installs MsgHandler as its message handler and launches
 * Configure_action. stop posts a stopConfig message to that handler, which stops sending and sets
 * TimesupFlag_cfg. That flag is the shared running state: Configure_action clears it once sending
 * begins, and both wait loops check it each second. isRunning is therefore true only from that
 * point until a stop or a timeout.
 */
package com.gizwits.gizwifisdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.gizwits.gizwifisdk.log.SDKLog;
import com.realtek.simpleconfiglib.SimpleConfigLib;

/**
 * RTK Simple Config配置模式
 */
class RTKSimpleConfigManager {
    private String TAG = "RTKSimpleConfig";
    private static RTKSimpleConfigManager mRTKSimpleConfig;
    private SimpleConfigLib SCLib = null;
    private String ssid;
    private String key;
    private final static int stopConfig = 0;
    private int configTimeout;
    private Context mContext;
    // Written by the main thread's stop and read by the worker's loops.
    private volatile boolean TimesupFlag_cfg = true;

    private RTKSimpleConfigManager() {
        SCLib = new SimpleConfigLib();
    }

    static {
        // The native library is loaded before the singleton is built, because the constructor
        // creates a SimpleConfigLib.
        System.loadLibrary("simpleconfiglib");
        mRTKSimpleConfig = new RTKSimpleConfigManager();

    }

    public static RTKSimpleConfigManager sharedInstance() {
        return mRTKSimpleConfig;
    }

    protected boolean isRunning() {
        return !(TimesupFlag_cfg);
    }

    protected void stop() {
        if (isRunning()) {
            SDKLog.d("=====> Stop RTK");
            Message msg = Message.obtain();
            msg.obj = null;
            msg.what = stopConfig;
            // The stop is routed through the library's handler, so stopSending and the flag update
            // run on that handler's thread rather than on the caller's.
            sharedInstance().sendMessage(msg);
        }
    }

    @Deprecated
    protected SimpleConfigLib getSCLib(){
        return SCLib;
    }

    @Deprecated
    protected String initSCLib(Context context, Handler handler){
        SCLib.resetControl();
        SCLib.msgHandler = handler;
        SCLib.initWifi(context);
        return SCLib.getWifiInfo();
    }

    protected void sendMessage(Message message) {
        // msgHandler must already be set by start or initSCLib.
        SCLib.msgHandler.sendMessage(message);
    }
    protected void start(String ssid, String key, String flag, int timeout, Context context) {
        if (!isRunning()) {
            SDKLog.d("=====> Start RTK config: ssid = " + ssid + ", key = " + Utils.dataMasking(key));
            mContext = context;
            this.ssid = ssid;
            this.key = key;
            // Seconds are converted to milliseconds, e.g. 60 becomes 60000, which is the value the
            // second phase later compares against.
            configTimeout = timeout * 1000; //(second)
            SCLib.resetControl();
            SCLib.msgHandler = new MsgHandler();
            SCLib.initWifi(mContext);
            // A separate thread is needed because Configure_action sleeps in one-second steps for
            // up to the whole timeout.
            Thread t = new Thread() {
                public void run() {
                    Configure_action();
                }
            };
            t.start();
        }
    }

    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {

        /**
         * Runs on the thread whose Looper was current when start created this handler.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stopConfig:
                    SDKLog.d("Config stop");
                    SCLib.stopSending();
                    TimesupFlag_cfg = true;
                    break;

            }

        }

    }

    private void Configure_action() {
        int i = 0;
        // Asks the library up to 201 times (one call plus 200 retries, with no delay) for a
        // non-zero allocated IP, and gives up without sending if none arrives.
        int eui_Ip = SCLib.getAllocatedIp();
        while (i++ < 200 && eui_Ip == 0) {
            eui_Ip = SCLib.getAllocatedIp();
        }

        if (eui_Ip == 0) {
            SDKLog.e("Allocating IP is 0, cannot running simple config");
            return;
        }

        SCLib.clearConfig();
        SCLib.setPin("");
        SCLib.setDeviceName(null);
        SCLib.setSsid(ssid);
        SCLib.setKey(key);
        // The flag is cleared only after the IP check succeeds, so if no IP is found, isRunning
        // stays false and stop does nothing.
        TimesupFlag_cfg = false;
        SCLib.setIp(eui_Ip);
        SCLib.buildProfile();
        // Phase one sends one packet every 50 ms with no pause between rounds, except on the
        // listed Samsung models, which get a longer round interval.
        SimpleConfigLib.configTimeMs = configTimeout;//timeout是配置时间
        SimpleConfigLib.packetIntervalMs = 50;
        SimpleConfigLib.roundIntervalMs = 0;
        SimpleConfigLib.packetCount = 1;
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (android.os.Build.MODEL.equalsIgnoreCase("G9008")) {
                SimpleConfigLib.roundIntervalMs = 10;//s5

            }
            else if (android.os.Build.MODEL.contains("N900")) {
                SimpleConfigLib.roundIntervalMs = 5;//note3

            }else if (android.os.Build.MODEL.contains("SM-N910U")) {
                SimpleConfigLib.roundIntervalMs = 5;//note4

            }
        }

        // Phase one waits in one-second steps for up to 30 s, or until stop sets the flag. An
        // interrupt also ends the wait.
        int time_wait = 0;
        SCLib.startSending();
        do {
            try {
                Thread.sleep(1000);
                time_wait += 1000;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        } while (TimesupFlag_cfg == false && time_wait < 30000);

        // The second phase changes only the static send settings while sending continues; nothing
        // restarts the library.
        if (TimesupFlag_cfg == false) {
            // second phase with changed send parameters
            SimpleConfigLib.packetIntervalMs = 100;
            SimpleConfigLib.roundIntervalMs = 3;
            SimpleConfigLib.packetCount = 2;
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                if (android.os.Build.MODEL.equalsIgnoreCase("G9008")) {
                    SimpleConfigLib.roundIntervalMs = 10;//s5

                }
                else if (android.os.Build.MODEL.contains("N900")) {
                    SimpleConfigLib.roundIntervalMs = 5;//note3

                }else if (android.os.Build.MODEL.contains("SM-N910U")) {
                    SimpleConfigLib.roundIntervalMs = 5;//note4

                }
            }

            // Counts seconds against the time left after phase one. With a 60 s timeout, (60000 -
            // 30000) / 1000 = 30, so the loop breaks when the count reaches 31. With a 20 s
            // timeout the remainder is -10, so it breaks after the first second.
            int time_RunTime = 0;
            do {
                try {
                    Thread.sleep(1000);
                    time_RunTime += 1;
                    if (((configTimeout - 30000) / 1000 - time_RunTime) < 0) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } while (TimesupFlag_cfg == false);

            //force stop
            TimesupFlag_cfg = true;
            // The flag is set before stopSending so that isRunning already reports false.
            SCLib.stopSending();
        }
    }
}
