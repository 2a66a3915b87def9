/*
 * Tests the W1 settings screen. Its first tab shows the device's remark and MAC and renames it,
 * the second lists boolean points as switches that write the device, and the third lists raw data
 * points in hex. A second test checks that with no device in the intent the screen still opens and
 * shows a no-response toast after ten seconds.
 */
package com.selbenix.moudle.w1.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String text(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.w1_settings_text)).getText().toString();
    }

    @Test
    public void threeTabsRenameShowAndWriteTheDevice() throws Exception {
        GizWifiDevice device = TestSupport.device("W1", "Outlet1", true, "Relay", false,
                "SensorStatus", new byte[] {0x05, 0x01});
        SettingsActivity activity = W1Tests.start(SettingsActivity.class, device);
        // The header starts with the remark, then a line with the product name and MAC, separated
        // by two spaces.
        assertTrue(text(activity).startsWith("W1\nW1  " + device.getMacAddress()));
        activity.findViewById(R.id.w1_settings_text).performClick();
        // Tapping the header opens an input dialog, and the new name is written to the device
        // remark as well as the header.
        W1Tests.enter("Shop");
        TestSupport.waitFor(() -> text(activity).startsWith("Shop\n"));
        assertEquals("Shop", device.getRemark());

        activity.findViewById(R.id.w1_tab1).performClick();
        // The wait is on tab 0 becoming enabled, which marks the switch away from it. This
        // suggests the selected tab is the disabled one.
        TestSupport.waitFor(() -> activity.findViewById(R.id.w1_tab0).isEnabled());
        ListView list = (ListView) activity.findViewById(R.id.w1_settings_list);
        // Only the two boolean points are listed. The byte array point belongs to the data tab.
        assertEquals(2, list.getAdapter().getCount());
        Switch relay = (Switch) list.getAdapter().getView(1, null, list);
        assertEquals("Relay", relay.getText().toString());
        // Clicking the relay switch turns it on and writes true to the Relay point.
        relay.performClick();
        assertEquals(true, TestSupport.points(device).get("Relay"));

        activity.findViewById(R.id.w1_tab2).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.w1_tab1).isEnabled());
        ListView data = (ListView) activity.findViewById(R.id.w1_settings_list);
        // Data rows show the point name followed by its bytes as two-digit hex values separated by
        // spaces.
        assertEquals("SensorStatus: 05 01", data.getAdapter().getItem(0));
    }

    @Test
    public void withoutADeviceTheScreenOpensAndTimesOut() throws Exception {
        SettingsActivity activity = W1Tests.start(SettingsActivity.class, new Intent());
        // Idling the main looper for ten seconds lets the screen's no-data timeout fire without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.no_data_response), ShadowToast.getTextOfLatestToast());
    }
}
