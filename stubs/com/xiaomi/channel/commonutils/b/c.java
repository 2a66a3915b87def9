/*
 * Stand-in for the push SDK's log: writes to the Android log.
 */
package com.xiaomi.channel.commonutils.b;

import android.util.Log;

public class c {
    public static void c(String msg) {
        Log.i("MiPush", msg);
    }
}
