/*
 * Singleton that starts and stops a third-party WifiConfigHelper broadcast of an SSID and key. An
 * isRunning flag guards both calls, so a repeated start or stop does nothing.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;

import com.gizwits.gizwifisdk.log.SDKLog;
import com.yytx.samrtcloudsdk.tools.wifi.WifiConfigHelper;

public class LSFSKSetConfigManager {
    private String TAG = "LSFSKSetConfigManager";
    private static LSFSKSetConfigManager mLSFSKSetConfigManager = new LSFSKSetConfigManager() {
    };
    private Context mContext;
    private boolean isRunning = false;

    protected static LSFSKSetConfigManager sharedInstance() {
        return mLSFSKSetConfigManager;
    }

    /**
     * timeout is not used. The context is stored because stop needs it to look up the same helper.
     */
    protected void start(String ssid, String key, int timeout, Context context) {
        if (!isRunning) {
            SDKLog.d("=====> Start LSFSK config: ssid = " + ssid + ", key = " + Utils.dataMasking(key));
            mContext = context;
            isRunning = true;
            WifiConfigHelper.getInstance(mContext).startConfig(ssid, key);
        }
    }

    protected void stop() {
        if (isRunning) {
            SDKLog.d("=====> Stop LSFSK config");
            isRunning = false;
            // mContext has been set here, because isRunning can only be true after start has
            // stored it.
            WifiConfigHelper.getInstance(mContext).stopConfig();
        }
    }

    protected boolean isRunning() {
        return isRunning;
    }

}
