/*
 * Calls f's methods in a fixed order and checks what comes back. Four records are made by f() and
 * passed to a(b). Successive e() calls are expected to return them as three, then one, then null,
 * with the first result writing to at most 375 bytes in Thrift's compact protocol. After a(1) and
 * a 1.1-second wait, e() is expected to give null again even with a fifth record passed in.
 */
package com.xiaomi.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.thrift.b;
import com.xiaomi.push.thrift.c;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsPackerTest {
    private final f stats = f.a();

    private b queue(int code) {
        b record = stats.f();
        record.c(code);
        // Replacing the NUL chars of a fresh char array gives 80 x characters, so every record
        // carries the same sizeable text.
        record.c(new String(new char[80]).replace('\0', 'x'));
        stats.a(record);
        return record;
    }

    private static int size(c packet) throws Exception {
        // TMemoryBuffer grows past its starting 64 bytes, and length gives the bytes written, so
        // the result is the packet's full serialized size.
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        packet.b(new TCompactProtocol(buffer));
        return buffer.length();
    }

    @Test
    public void packsQueuedEntriesInOrderUnderTheLimitWhileTheWindowIsOpen() throws Exception {
        stats.a(Robolectric.setupService(XMPushService.class));
        stats.a(60);
        List<b> queued = new ArrayList<b>();
        for (int i = 1; i <= 4; i++) queued.add(queue(i));

        c first = stats.e();
        assertEquals(queued.subList(0, 3), first.stats);
        int bytes = size(first);
        // The message shows the actual size if the check fails.
        assertTrue(bytes + " bytes", bytes <= 375);

        assertEquals(queued.subList(3, 4), stats.e().stats);
        assertNull(stats.e());

        queue(5);
        stats.a(1);
        Thread.sleep(1100);
        assertNull(stats.e());
        assertFalse(stats.c());
        assertEquals(1, com.xiaomi.channel.commonutils.f.a.a().b());
    }
}
