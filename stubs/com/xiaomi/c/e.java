/*
 * Stand-in for the push SDK's statistics context: the service's context (a_3) and its current
 * server connection (b, null while there is none, as here), whose f() gives the connected host.
 */
package com.xiaomi.c;

import android.content.Context;

import com.xiaomi.push.service.XMPushService;

public class e {
    public interface a {
        String f();
    }

    Context a_3;
    a b;

    public e(XMPushService service) {
        a_3 = service;
    }
}
