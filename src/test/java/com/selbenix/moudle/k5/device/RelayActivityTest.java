/*
 * Checks the outlet list. One Outlet point per row drives that row's toggle, and SensorNameStore
 * supplies the name by MAC and outlet number. A toggle press writes its point, and a tap on the
 * name renames the outlet.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RelayActivityTest {

    @Test
    public void showsTheOutletsAndSwitchesAndRenamesOne() throws Exception {
        Object[] outlets = new Object[40];
        for (int i = 0; i < 20; i++) {
            // Names run from Outlet01 to Outlet20, and only Outlet01 starts on.
            outlets[2 * i] = String.format("Outlet%02d", i + 1);
            outlets[2 * i + 1] = i == 0;
        }
        GizWifiDevice device = K5.device(outlets);
        // Outlet numbers in the store start at 1, so name 1 belongs to row 0.
        K5.store().setSocketName(device.getMacAddress(), 1, "Lamp");
        RelayActivity screen = K5.start(RelayActivity.class, "currentDevice", device);

        View first = K5.row(screen, 0), second = K5.row(screen, 1);
        assertEquals("Lamp", K5.text(first, R.id.item_repeat_name));
        assertTrue(((ToggleButton) first.findViewById(R.id.item_timing_tbTimingFlag)).isChecked());
        assertFalse(((ToggleButton) second.findViewById(R.id.item_timing_tbTimingFlag)).isChecked());

        K5.press(second.findViewById(R.id.item_timing_tbTimingFlag));
        assertEquals("true", TestSupport.pointText(device, "Outlet02"));

        second.findViewById(R.id.item_repeat_name).performClick();
        ((EditText) Shadows.shadowOf(K5.dialog()).getView()).setText("Fan");
        K5.ok(K5.dialog());
        // Row 1's new name is saved as outlet 2, and a freshly built row shows it.
        assertEquals("Fan", K5.store().getSocketName(device.getMacAddress(), 2));
        assertEquals("Fan", K5.text(K5.row(screen, 1), R.id.item_repeat_name));
    }
}
