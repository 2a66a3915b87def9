/*
 * Stand-in for the HF SmartLink library's sender, bundled with the device SDK: it broadcasts the
 * home network's name and password over the phone's Wi-Fi radio for a module in airlink mode to
 * sniff (a radio these machines lack). Here no module hears it: a minute after start it reports
 * a timeout to its listener on the main looper, unless stopped first.
 */
package com.gizwits.thirdconfig.hf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SnifferSmartLinker {

    private static final String TAG = "SnifferSmartLinker";
    private static final SnifferSmartLinker INSTANCE = new SnifferSmartLinker();

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnSmartLinkListener listener;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "timeout");
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    public static SnifferSmartLinker getInstence() {
        return INSTANCE;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public void start(Context context, String key, String ssid) throws Exception {
        Log.d(TAG, "start " + ssid);
        // Only the ssid is logged here, and the context and key go unused, so nothing is
        // transmitted. In the library, start sends the network name and password for a module to
        // pick up until a module links, stop is called or the timeout comes.
        main.postDelayed(timeout, 60000);
    }

    public void stop() {
        Log.d(TAG, "stop");
        main.removeCallbacks(timeout);
    }
}
