/*
 * Checks the power alarm screen, where the four power events share the single PowerAlarm word.
 * Each row lists the actions whose bits are set for its event. Each row edits only its own bits
 * through a dialog of four checkboxes.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PowerAlarmActivityTest {

    private static ViewGroup form() {
        return (ViewGroup) Shadows.shadowOf(K5.dialog()).getView();
    }

    @Test
    public void eachRowShowsAndEditsItsOwnActions() throws Exception {
        GizWifiDevice device = K5.device("PowerAlarm", K5.hex("C021"));
        PowerAlarmActivity screen = K5.start(PowerAlarmActivity.class, "currentDevice", device);

        // From C021, the AC-off row shows phone call and SMS, AC-on shows nothing, sensor low
        // shows siren and host low shows voice call.
        assertEquals("Phone call\nSMS", K5.text(screen, R.id.tv_ac_off_info));
        assertEquals("", K5.text(screen, R.id.tv_ac_on_info));
        assertEquals("Siren", K5.text(screen, R.id.tv_sensor_low_info));
        assertEquals("Voice call", K5.text(screen, R.id.tv_host_low_info));

        screen.findViewById(R.id.rl_alarm_sensor_low).performClick();
        assertTrue(((CheckBox) form().getChildAt(2)).isChecked());
        assertFalse(((CheckBox) form().getChildAt(3)).isChecked());
        // Dismissing without confirming writes nothing, so the next edit still starts from C021.
        K5.dialog().dismiss();

        screen.findViewById(R.id.rl_alarm_host_low).performClick();
        assertTrue(((CheckBox) form().getChildAt(3)).isChecked());
        ((CheckBox) form().getChildAt(0)).setChecked(true);
        K5.ok(K5.dialog());
        // Adding phone call to host low sets 08, so C021 becomes C029.
        assertEquals("C029", TestSupport.pointText(device, "PowerAlarm"));
        assertEquals("Phone call\nVoice call", K5.text(screen, R.id.tv_host_low_info));

        screen.findViewById(R.id.rl_alarm_ac_on).performClick();
        ((CheckBox) form().getChildAt(1)).setChecked(true);
        K5.ok(K5.dialog());
        // SMS for AC on sets 0400, so C029 becomes C429 and no other row's bits change.
        assertEquals("C429", TestSupport.pointText(device, "PowerAlarm"));
        assertEquals("SMS", K5.text(screen, R.id.tv_ac_on_info));
    }
}
