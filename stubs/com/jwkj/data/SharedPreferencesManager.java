/*
 * Stand-in for the camera SDK's settings store (SharedPreferences).
 */
package com.jwkj.data;

import android.content.Context;

public class SharedPreferencesManager {

    private static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();

    public static SharedPreferencesManager getInstance() {
        return INSTANCE;
    }

    public void putData(Context context, String prefName, String key, String value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** 1: the last login was by e-mail address. */
    public void putRecentLoginType(Context context, int type) {
        context.getSharedPreferences("gwell", Context.MODE_PRIVATE).edit().putInt("recentLoginType", type).commit();
    }

    /** Whether the camera has been logged in from this phone (P2PManager.loginDevice). */
    public boolean containsContact(Context context, String contactId) {
        return context.getSharedPreferences("contacts", Context.MODE_PRIVATE).contains(contactId);
    }
}
