/*
 * Stand-in for the push SDK's network helper: whether the active network is Wi-Fi, and the
 * active network's type name ("" when there is none).
 */
package com.xiaomi.channel.commonutils.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class d {
    public static boolean f(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String k(Context context) {
        NetworkInfo info = active(context);
        return info == null ? "" : info.getTypeName();
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
