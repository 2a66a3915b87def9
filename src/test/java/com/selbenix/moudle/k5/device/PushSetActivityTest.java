/*
 * Checks that the four push toggles reflect bits of the PushSwitch word, and that pressing one
 * flips only its bit and writes the word back.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSetActivityTest {

    @Test
    public void showsThePushSwitchesAndTogglesOne() throws Exception {
        GizWifiDevice device = K5.device("PushSwitch", K5.hex("0205"));
        PushSetActivity screen = K5.start(PushSetActivity.class, "currentDevice", device);

        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_push_alarm)).isChecked());
        // In 0205 the arm bit, 02, is clear, while the alarm, disarm and power-off toggles are on.
        assertFalse(((ToggleButton) screen.findViewById(R.id.tb_push_arm)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_push_disarm)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_push_power_off)).isChecked());

        K5.press(screen.findViewById(R.id.tb_push_arm));
        // Turning arm on sets 02, so 0205 becomes 0207. Turning power off off clears 0200, which
        // gives 0007.
        assertEquals("0207", TestSupport.pointText(device, "PushSwitch"));
        K5.press(screen.findViewById(R.id.tb_push_power_off));
        assertEquals("0007", TestSupport.pointText(device, "PushSwitch"));
    }
}
