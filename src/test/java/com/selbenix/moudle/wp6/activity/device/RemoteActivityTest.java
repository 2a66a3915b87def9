/*
 * Checks the remote list screen, which has four rows. Each row's added status and its two toggles
 * come from bits 0 to 3 of SensorFlag, SensorSwitch and PushSwitch, and its name comes from
 * SensorNameStore keyed by row plus one. Taps on a row send delete, switch or QR-add commands, and
 * renames are written to the store.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

    @Test
    public void listsRemotesAndSendsTheirCommands() throws Exception {
        // Bit 0 of SensorFlag marks remote 1 as added, and the value 2 in SensorSwitch and
        // PushSwitch turns on both toggles of remote 2.
        GizWifiDevice device = TestSupport.device("WP6", "PushSwitch", new byte[] {0, 0, 2},
                "SensorSwitch", new byte[] {0, 2}, "SensorFlag", new byte[] {0, 1});
        SensorNameStore store = new SensorNameStore(org.robolectric.RuntimeEnvironment.getApplication());
        store.setName(device.getMacAddress(), 3, "Car key");
        Activity activity = Robolectric.buildActivity(RemoteActivity.class, intent(RemoteActivity.class, device)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> "Added".equals(text(row(list, 0), R.id.tv_status)));
        assertEquals("Remotes", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Remote 1", text(row(list, 0), R.id.tv_name));
        assertEquals("Car key", text(row(list, 2), R.id.tv_name));
        assertEquals("Not added", text(row(list, 1), R.id.tv_status));
        assertTrue(((CompoundButton) row(list, 1).findViewById(R.id.tb_switch)).isChecked());
        assertTrue(((CompoundButton) row(list, 1).findViewById(R.id.tb_push)).isChecked());

        // Remote 1 is added, so its status icon sends DelSensor 1; the switch on row 2 adds bit 2
        // to the existing 0x0002, giving 0x0006.
        row(list, 0).findViewById(R.id.iv_status).performClick();
        row(list, 2).findViewById(R.id.tb_switch).performClick();
        row(list, 3).findViewById(R.id.tv_name).performClick();
        enter("Gate");
        // The scan is started with request code 203; the scanned hex 0a0b0c is packed under a top
        // byte equal to the row index 3, giving 0x030A0B0C.
        row(list, 3).findViewById(R.id.iv_addQr).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "0a0b0c"));

        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(1, value(sent.get("DelSensor")));
        assertEquals(0x0006, value(sent.get("SensorSwitch")));
        assertEquals(0x030A0B0C, value(sent.get("QCodeAdd")));
        assertEquals("Gate", store.getName(device.getMacAddress(), 4));
    }
}
