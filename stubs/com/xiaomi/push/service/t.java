/*
 * Stand-in for the push SDK's registry of service-configuration listeners: keeps the listeners
 * registered with it.
 */
package com.xiaomi.push.service;

import com.xiaomi.c.g;

import java.util.ArrayList;
import java.util.List;

public class t {
    private static final t INSTANCE = new t();

    private final List<g> listeners = new ArrayList<g>();

    public static t a() {
        return INSTANCE;
    }

    public synchronized void a(g listener) {
        listeners.add(listener);
    }
}
