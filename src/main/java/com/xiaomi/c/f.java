/*
 * Buffers stats records in a queue and, while a timed window is open, packs them into a packet
 * serialized with TCompactProtocol under a byte limit. The single instance is held by the nested
 * class a. a(XMPushService) must run first, because f(), e() and pack read serviceContext. a(int)
 * opens the window, d() closes it once expired and reports pending work, and e() builds a packet
 * only then.
 */
package com.xiaomi.c;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.t;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;

public class f {
    private e serviceContext;

    private com.xiaomi.channel.commonutils.f.a queue = com.xiaomi.channel.commonutils.f.a.a();

    private boolean enabled = false;

    private int duration;

    /**
     * Start of the window in epoch milliseconds; zero until opened and again after expiry.
     */
    private long startTime;
    private String packetId;

    public static f a() {
        return a.a;
    }

    private com.xiaomi.push.thrift.b toStats(
            com.xiaomi.channel.commonutils.f.a.a_2 from) {
        com.xiaomi.push.thrift.b stats = null;
        // An entry with a == 0 carries a ready record in c; if c holds anything else the result is
        // null and pack drops the entry.
        if (from.a == 0) {
            if (from.c instanceof com.xiaomi.push.thrift.b) {
                stats = (com.xiaomi.push.thrift.b) from.c;
            }
        } else {
            stats = f();
            stats.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
            stats.c(from.a);
            stats.c(from.b);
        }
        return stats;
    }

    static class a {
        static final f a = new f();
    }

    public static e b() {
        // Locks the same singleton monitor as the synchronized a(XMPushService), so this read sees
        // a context set there.
        synchronized (a()) {
            return a().serviceContext;
        }
    }

    private com.xiaomi.push.thrift.c pack(int limit) {
        List<com.xiaomi.push.thrift.b> records =
                new ArrayList<com.xiaomi.push.thrift.b>();

        com.xiaomi.push.thrift.c packet =
                new com.xiaomi.push.thrift.c(packetId, records);

        if (!com.xiaomi.channel.commonutils.d.d.f(serviceContext.a_3)) {
            packet.a(com.xiaomi.channel.commonutils.android.e.f(serviceContext.a_3));
        }

        com.xiaomi.push.thrift.b stats;
        org.apache.thrift.transport.b transport = new org.apache.thrift.transport.b(limit);

        TCompactProtocol.Factory factory = new TCompactProtocol.Factory();
        TProtocol protocol = factory.getProtocol(transport);
        // Called before any record on the same transport, so whatever it writes counts toward
        // limit as well.
        try {
            packet.b(protocol);
        } catch (TException ignore) {}

        LinkedList<com.xiaomi.channel.commonutils.f.a.a_2> list = queue.c();
        // take entries from the tail until the serialized size exceeds the limit
        while (list.size() > 0) {
            try {
                // Reading getLast without removing it lets the loop leave the entry queued when it
                // does not fit.
                stats = toStats(list.getLast());
                if (stats != null) stats.b(protocol);
                // An entry that pushes the size past limit stays queued for the next packet; null
                // conversions are dropped from the queue.
                if (transport.b_() > limit) break;
                if (stats != null) records.add(stats);
                list.removeLast();
            } catch (NoSuchElementException ignore) {
                break;
            } catch (TException ignore) {
                break;
            }
        }
        return packet;
    }

    private void closeExpiredWindow() {
        // Closes the window once duration milliseconds have passed since startTime.
        if (enabled && System.currentTimeMillis() - startTime > duration) {
            enabled = false;
            startTime = 0;
        }
    }

    public void a(int i) {
        if (i > 0) {
            // duration is given in seconds and capped at seven days
            i = i > 604800 ? 604800000 : i * 1000;
            // A call with the current duration while the window is open returns without moving
            // startTime; a different duration restarts the window.
            if (duration != i) enabled = false;
            if (enabled) return;

            enabled = true;
            startTime = System.currentTimeMillis();
            duration = i;
            com.xiaomi.channel.commonutils.b.c.c("enable dot duration = " + i + " start = " + startTime);
        }
    }

    public synchronized void a(XMPushService context) {
        this.serviceContext = new e(context);
        this.packetId = "";
        t.a().a(new g(this));
    }

    synchronized void a(com.xiaomi.push.thrift.b stats) {
        queue.a(stats);
    }

    public boolean c() {
        return enabled;
    }

    boolean d() {
        closeExpiredWindow();
        return enabled && queue.b() > 0;
    }

    synchronized com.xiaomi.push.thrift.c e() {
        if (!d()) return null;
        // The smaller limit of 375 is used in exactly the case where pack also adds the extra
        // field taken from serviceContext.a_3; otherwise the limit is 750.
        return pack(!com.xiaomi.channel.commonutils.d.d.f(serviceContext.a_3) ? 375 : 750);
    }

    /**
     * Also reached from pack through toStats while e() holds the lock; Java monitors are
     * reentrant, so this does not block.
     */
    synchronized com.xiaomi.push.thrift.b f() {
        com.xiaomi.push.thrift.b stats = new com.xiaomi.push.thrift.b();
        stats.a(com.xiaomi.channel.commonutils.d.d.k(serviceContext.a_3));
        stats.a_3 = 0;
        stats.c = 1;
        stats.d((int) (System.currentTimeMillis() / 1000));

        if (serviceContext.b != null) stats.e(serviceContext.b.f());
        return stats;
    }

}
