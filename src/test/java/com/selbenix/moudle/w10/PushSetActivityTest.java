/*
 * Opens the W10 push settings from the hub and checks that ten toggle rows mirror the two-byte
 * PushSwitch point. It also checks that flipping a row sets that row's bit in the point.
 */
package com.selbenix.moudle.w10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSetActivityTest {

    @Test
    public void pushSwitchesShowAndWriteTheirBits() throws Exception {
        GizWifiDevice device = TestSupport.device("W10", "PushSwitch", new byte[] {(byte) 0x81, 0x01});
        MainControlActivity_W1 hub = W1Tests.start(MainControlActivity_W1.class, device);
        // The push entry is shown for a W10 device.
        assertTrue(hub.findViewById(R.id.w1_push).isShown());
        hub.findViewById(R.id.w1_push).performClick();
        PushSetActivity activity = W1Tests.start(PushSetActivity.class, shadowOf(hub).getNextStartedActivity());
        ListView list = (ListView) activity.findViewById(R.id.lv_push);
        assertEquals(10, list.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(((ToggleButton) row.findViewById(R.id.tb_push)).isChecked() ? "1" : "0");
        }
        // Rows 0 to 7 are bits 0 to 7 of byte 0, and rows 8 and 9 are bits 0 and 1 of byte 1. So
        // 0x81 turns on rows 0 and 7, and 0x01 turns on row 8.
        assertEquals("1000000110", shown.toString());
        assertEquals("Alarm", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_push)).getText().toString());

        list.getAdapter().getView(1, null, list).findViewById(R.id.tb_push).performClick();
        list.getAdapter().getView(9, null, list).findViewById(R.id.tb_push).performClick();
        // Row 1 adds bit 1 to byte 0, turning 0x81 into 0x83; row 9 adds bit 1 to byte 1, turning
        // 0x01 into 0x03.
        assertArrayEquals(new byte[] {(byte) 0x83, 0x03}, (byte[]) TestSupport.points(device).get("PushSwitch"));
    }
}
