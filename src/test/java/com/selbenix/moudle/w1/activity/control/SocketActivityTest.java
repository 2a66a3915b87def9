/*
 * Drives the outlet screen under Robolectric with a fake W1 device whose data points are eight
 * outlets and a relay. It checks that each point becomes one list row showing its on/off state,
 * and that toggling a row writes that point back. It also checks that a renamed row keeps its name
 * on the phone in SensorNameStore rather than on the device. Every check reads rows through the
 * row helper, so it sees the adapter's current data.
 */
package com.selbenix.moudle.w1.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocketActivityTest {

    /**
     * Builds a new row view with nothing to recycle, so the result reflects the adapter's data at
     * the moment of the call rather than an earlier rendering.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void outletsSwitchAndAreNamedOnThePhone() throws Exception {
        GizWifiDevice device = TestSupport.device("W1", "Outlet1", true, "Outlet2", false, "Outlet3", false,
                "Outlet4", false, "Outlet5", false, "Outlet6", false, "Outlet7", false, "Outlet8", true, "Relay", false);
        SocketActivity activity = W1Tests.start(SocketActivity.class, device);
        ListView list = (ListView) activity.findViewById(R.id.socket_lv);
        // Nine points give nine rows in point order: Outlet1 to Outlet8 at rows 0 to 7 and Relay
        // at row 8, so rows 0 and 7 start on.
        assertEquals(9, list.getAdapter().getCount());
        assertTrue(((ToggleButton) row(list, 0).findViewById(R.id.tb_onoff)).isChecked());
        assertFalse(((ToggleButton) row(list, 1).findViewById(R.id.tb_onoff)).isChecked());
        assertTrue(((ToggleButton) row(list, 7).findViewById(R.id.tb_onoff)).isChecked());

        row(list, 8).findViewById(R.id.tb_onoff).performClick();
        TestSupport.waitFor(() -> ((ToggleButton) row(list, 8).findViewById(R.id.tb_onoff)).isChecked());
        row(list, 2).findViewById(R.id.iv_edit).performClick();
        W1Tests.enter("Lamp");
        assertEquals("Lamp", ((TextView) row(list, 2).findViewById(R.id.tv_socketName)).getText().toString());
        // Row 2 is Outlet3, so the name is stored under index 3, one more than the row.
        assertEquals("Lamp", new SensorNameStore(activity).getName(device.getMacAddress(), 3));
        Map<String, Object> points = TestSupport.points(device);
        // There are still nine points, so the rename wrote nothing to the device; Relay changed
        // while Outlet1 kept its value.
        assertEquals(9, points.size());
        assertEquals(true, points.get("Relay"));
        assertEquals(true, points.get("Outlet1"));
    }
}
