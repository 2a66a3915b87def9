/*
 * Stand-in for the camera SDK's P2P connect service, started (action
 * com.selbenix.w18.N62ConnectService) after each camera-account login. The stand-in P2P core
 * needs no connection, so the service only runs.
 */
package com.p2p.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2PConnectService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
