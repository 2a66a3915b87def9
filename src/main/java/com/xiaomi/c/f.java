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

/**
 * Single shared instance, created lazily by the holder class a; queues stats and packs them into
 * size-limited packets while a timed window is open.
 */
public class f {
    private e e_3;

    private com.xiaomi.channel.commonutils.f.a f_3 = com.xiaomi.channel.commonutils.f.a.a();

    private boolean b = false;

    private int c_3;

    private long d_3;
    private String a_3;

    public static f a() {
        return a.a;
    }

    private com.xiaomi.push.thrift.b a(
            com.xiaomi.channel.commonutils.f.a.a_2 from) {
        com.xiaomi.push.thrift.b stats = null;
        // Entries with a == 0 must carry a ready record in c, else null is returned; other entries
        // become a counter record.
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
        synchronized (a()) {
            return a().e_3;
        }
    }

    private com.xiaomi.push.thrift.c b(int i) {
        List<com.xiaomi.push.thrift.b> water =
                new ArrayList<com.xiaomi.push.thrift.b>();

        com.xiaomi.push.thrift.c packet =
                new com.xiaomi.push.thrift.c(a_3, water);

        if (!com.xiaomi.channel.commonutils.d.d.f(e_3.a_3)) {
            packet.a(com.xiaomi.channel.commonutils.android.e.f(e_3.a_3));
        }

        com.xiaomi.push.thrift.b preStats;
        org.apache.thrift.transport.b transport = new org.apache.thrift.transport.b(i);

        TCompactProtocol.Factory factory = new TCompactProtocol.Factory();
        TProtocol protocol = factory.getProtocol(transport);
        // The header is written first so its bytes count against the size limit.
        try {
            packet.b(protocol);
        } catch (TException ignore) {}

        LinkedList<com.xiaomi.channel.commonutils.f.a.a_2> list = f_3.c();
        // take entries from the tail until the serialized size exceeds the limit
        while (list.size() > 0) {
            try {
                preStats = a(list.getLast());
                if (preStats != null) preStats.b(protocol);
                // An entry that pushes the size past i stays queued for the next packet; null
                // conversions are dropped from the queue.
                if (transport.b_() > i) break;
                if (preStats != null) water.add(preStats);
                list.removeLast();
            } catch (NoSuchElementException ignore) {
                break;
            } catch (TException ignore) {
                break;
            }
        }
        return packet;
    }

    private void g() {
        // Closes the window once c_3 milliseconds have passed since d_3.
        if (b && System.currentTimeMillis() - d_3 > c_3) {
            b = false;
            d_3 = 0;
        }
    }

    public void a(int i) {
        if (i > 0) {
            // duration is given in seconds and capped at seven days
            i = i > 604800 ? 604800000 : i * 1000;
            // Example: a(3600) gives 3,600,000 ms; repeating it while open is a no-op, a different
            // value restarts the window.
            if (c_3 != i) b = false;
            if (b) return;

            b = true;
            d_3 = System.currentTimeMillis();
            c_3 = i;
            com.xiaomi.channel.commonutils.b.c.c("enable dot duration = " + i + " start = " + d_3);
        }
    }

    public synchronized void a(XMPushService context) {
        this.e_3 = new e(context);
        this.a_3 = "";
        t.a().a(new g(this));
    }

    synchronized void a(com.xiaomi.push.thrift.b stats) {
        f_3.a(stats);
    }

    public boolean c() {
        return b;
    }

    boolean d() {
        g();
        return b && f_3.b() > 0;
    }

    synchronized com.xiaomi.push.thrift.c e() {
        // Null when the window is closed or nothing is queued.
        if (!d()) return null;
        return b(!com.xiaomi.channel.commonutils.d.d.f(e_3.a_3) ? 375 : 750);
    }

    synchronized com.xiaomi.push.thrift.b f() {
        com.xiaomi.push.thrift.b preStats = new com.xiaomi.push.thrift.b();
        preStats.a(com.xiaomi.channel.commonutils.d.d.k(e_3.a_3));
        preStats.a_3 = 0;
        preStats.c = 1;
        // Seconds since the epoch, cast to int.
        preStats.d((int) (System.currentTimeMillis() / 1000));

        if (e_3.b != null) preStats.e(e_3.b.f());
        return preStats;
    }

}
