/*
 * Tests the K5 zone screen, which shows one arm switch per zone read from the bits of the
 * SingleZoneArm word, plus a final "Zones 10-99" row. Pressing a switch writes the word back with
 * that bit flipped. Zone names come from the local store, keyed by MAC and a 1-based zone number.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneStatusActivityTest {

    @Test
    public void showsEachZonesArmStateAndTogglesIt() throws Exception {
        // 0x0045 has bits 0, 2 and 6 set, so rows 0, 2 and 6 are armed and row 1 is not, as the
        // asserts expect.
        GizWifiDevice device = K5.device("SingleZoneArm", K5.hex("0045"));
        K5.store().setZoneName(device.getMacAddress(), 1, "Front door");
        K5.store().setZoneName(device.getMacAddress(), 2, "Hall");
        ZoneStatusActivity screen = K5.start(ZoneStatusActivity.class, "currentDevice", device);

        View first = K5.row(screen, 0), second = K5.row(screen, 1);
        assertEquals("Front door", K5.text(first, R.id.item_name));
        assertTrue(((ToggleButton) first.findViewById(R.id.item_tb_status)).isChecked());
        assertEquals("Hall", K5.text(second, R.id.item_name));
        assertFalse(((ToggleButton) second.findViewById(R.id.item_tb_status)).isChecked());
        assertTrue(((ToggleButton) K5.row(screen, 6).findViewById(R.id.item_tb_status)).isChecked());
        // Row 9 covers every zone from 10 to 99 under one label rather than a stored name.
        assertEquals("Zones 10-99", K5.text(K5.row(screen, 9), R.id.item_name));

        // Arming row 1 adds bit 1, and 0045 becomes 0047.
        K5.press(second.findViewById(R.id.item_tb_status));
        assertEquals("0047", TestSupport.pointText(device, "SingleZoneArm"));
    }

    @Test
    public void aReportWithoutTheZoneWordShowsNoZoneToToggle() throws Exception {
        // A report that has only a Status point has no SingleZoneArm word, so the adapter is
        // expected to build no rows at all.
        ZoneStatusActivity screen = K5.start(ZoneStatusActivity.class, "currentDevice", K5.device("Status", 1));
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount());
    }
}
