/*
 * Stand-in for the push SDK's statistics queue: one shared list of entries. New entries go in at
 * the head, so f, which takes them from the tail, packs the oldest first. An entry with a == 0
 * holds a ready record in c; any other a is a counter id with the text b.
 */
package com.xiaomi.channel.commonutils.f;

import java.util.LinkedList;

public class a {
    private static final a INSTANCE = new a();

    private final LinkedList<a_2> queue = new LinkedList<a_2>();

    public static class a_2 {
        public int a;
        public String b;
        public Object c;
    }

    public static a a() {
        return INSTANCE;
    }

    public synchronized void a(com.xiaomi.push.thrift.b stats) {
        a_2 entry = new a_2();
        entry.c = stats;
        queue.addFirst(entry);
    }

    public int b() {
        return queue.size();
    }

    public LinkedList<a_2> c() {
        return queue;
    }
}
