/*
 * Tests the zone attribute screen, whose SetZoneAttr point carries two bytes: the zone number and
 * the attribute. Picking a zone or pressing search writes that zone with attribute 00 as a query.
 * Picking an attribute writes it for the current zone, and each reply sets both labels. reply()
 * calls onReceiveData directly, so replies still reach the screen after the device's listener is
 * cleared.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/** The zone attributes of a W20 host as its settings open them. */
@RunWith(RobolectricTestRunner.class)
public class ZoneAttrActivityTest {

    private GizWifiDevice device;
    private ZoneAttrActivity screen;

    @Before
    public void setUp() throws Exception {
        device = W20.device("SetZoneAttr", W20.hex("0103"));
        // The device starts at 0103, and opening the screen overwrites it with 0100, a query for
        // zone 1.
        screen = W20.start(ZoneAttrActivity.class, "currentDevice", device);
    }

    private void reply(String hex) {
        // Skips device.write and its listener and hands the screen a one-entry map, the same shape
        // as a device report.
        screen.onReceiveData(device, new ConcurrentHashMap<String, Object>(
                Collections.singletonMap("SetZoneAttr", W20.hex(hex))));
        W20.idle();
    }

    @Test
    public void aZoneIsReadAndGetsAnAttribute() throws Exception {
        assertEquals("0100", TestSupport.pointText(device, "SetZoneAttr"));
        W20.click(screen, R.id.btn_zone);
        // Zone item 4 is zone 5, queried as 0500. The reply 0503 then shows attribute 3 as
        // "Smart".
        W20.pick(4);
        assertEquals("0500", TestSupport.pointText(device, "SetZoneAttr"));
        W20.report(device, "SetZoneAttr", W20.hex("0503"));
        assertEquals("Smart", W20.text(screen, R.id.btn_attr));
        W20.click(screen, R.id.btn_attr);
        // Attribute item 5 is sent as value 6 ("Doorbell") for zone 5, and the screen toasts
        // Saved.
        W20.pick(5);
        assertEquals("0506", TestSupport.pointText(device, "SetZoneAttr"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Doorbell", W20.text(screen, R.id.btn_attr));
        W20.click(screen, R.id.btn_search);
        assertEquals("0500", TestSupport.pointText(device, "SetZoneAttr"));
    }

    @Test
    public void theReplyTellsTheZoneAndAttributeAndWhetherTheSaveTook() {
        // After item 7 (attribute 8) is picked on zone 1, the hand-fed reply 0208 names zone 2.
        // That draws "Saving failed" and moves both labels to the values in the reply.
        device.setListener(null);
        W20.click(screen, R.id.btn_attr);
        W20.pick(7);
        reply("0208");
        assertEquals("Saving failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Zone 2", W20.text(screen, R.id.btn_zone));
        assertEquals("Elderly care", W20.text(screen, R.id.btn_attr));
        ShadowToast.reset();
        // A reply with attribute 00 changes only the zone label. Neither it nor 0301 raises a
        // toast, which the reset makes visible.
        reply("0300");
        assertEquals("Zone 3", W20.text(screen, R.id.btn_zone));
        assertEquals("Elderly care", W20.text(screen, R.id.btn_attr));
        reply("0301");
        assertEquals("Ordinary", W20.text(screen, R.id.btn_attr));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Pressing save after these replies shows no toast.
        W20.click(screen, R.id.btn_save);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
