/*
 * Stand-in for the camera SDK's database of AP-mode cameras. No camera has been joined in AP mode
 * on this machine, so none is found.
 */
package com.jwkj.data;

import android.content.Context;

public class DataManager {

    public static APContact findAPContact(Context context, String userId, String contactId) {
        return null;
    }
}
