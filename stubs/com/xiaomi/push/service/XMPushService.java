/*
 * Stand-in for the push SDK's service (a host these machines lack: its server connection): a
 * plain Service that f takes as its context.
 */
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
