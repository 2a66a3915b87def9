/*
 * Wraps a vendor SnifferSmartLinker so callers can start and stop a Wi-Fi credential broadcast and
 * ask whether one is in progress. sharedInstance has to be called before start or stop, because it
 * loads the vendor linker into the static field those methods use. start registers this object as
 * the vendor's listener. mIsRunning is set by start and cleared by stop or by the vendor's
 * completion and timeout callbacks. Modules reported as found are only logged.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;

import com.gizwits.gizwifisdk.log.SDKLog;
import com.gizwits.thirdconfig.hf.OnSmartLinkListener;
import com.gizwits.thirdconfig.hf.SmartLinkedModule;
import com.gizwits.thirdconfig.hf.SnifferSmartLinker;

/**
 * HFSnifferSmartLinker配置模式
 */
public class HFSnifferSmartLinker implements OnSmartLinkListener {
    private static final String TAG = "HFSnifferSmartLinkerManager";
    private static HFSnifferSmartLinker mHFSnifferSmartLinker = new HFSnifferSmartLinker();
    private static SnifferSmartLinker mSnifferSmartLinker;
    private boolean mIsRunning = false;

    public static HFSnifferSmartLinker sharedInstance() {
        mSnifferSmartLinker = SnifferSmartLinker.getInstence();
        return mHFSnifferSmartLinker;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * timeout is not used here. mIsRunning is set after the try block even when the vendor start
     * throws, so any later start is ignored until stop or a callback clears the flag.
     */
    public void start(String ssid, String key, int timeout, Context context) {
        if (!mIsRunning) {
            SDKLog.d("=====> Start HF config: ssid = " + ssid + ", password = " + Utils.dataMasking(key));
            try {
                mSnifferSmartLinker.setOnSmartLinkListener(this);
                mSnifferSmartLinker.start(context, key, ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsRunning = true;
        }
    }

    public void stop() {
        if (mIsRunning) {
            SDKLog.d("=====> Stop HF config");
            mSnifferSmartLinker.setOnSmartLinkListener(null);
            mSnifferSmartLinker.stop();
            mIsRunning = false;
        }
    }

    @Override
    public void onLinked(SmartLinkedModule module) {
        SDKLog.d("onLinked " + "hiflying_smartlinker_new_module_found: " + module.getMac() + ", " + module.getModuleIP());
    }

    @Override
    public void onCompleted() {
        SDKLog.d("onCompleted " + "hiflying_smartlinker_completed");
        // Completion and timeout clear only the flag and leave the listener registered, so a later
        // start sets it again before restarting.
        mIsRunning = false;
    }

    @Override
    public void onTimeOut() {
        SDKLog.d("onTimeOut " + "hiflying_smartlinker_timeout");
        mIsRunning = false;
    }

}
