/*
 * Stand-in for the push SDK's device-info helper: the mobile network operator (MCC+MNC, "" when
 * unknown).
 */
package com.xiaomi.channel.commonutils.android;

import android.content.Context;
import android.telephony.TelephonyManager;

public class e {
    public static String f(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }
}
