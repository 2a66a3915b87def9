/*
 * Tests the time editor shared by alarm clocks (type 0) and arming timers (type 1). It packs the
 * picked time, repeat days and arm or disarm choice into a three-byte point named by the key
 * extra, and refuses to save when no day is chosen. The second test reads the timers back through
 * TimingActivity and flips their switches.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetTimeActivityTest {

    /**
     * Week string 01111111 has all seven days set, so clicking these five unchecks them.
     */
    private static final int[] DAYS = {R.id.cb_tue, R.id.cb_wed, R.id.cb_thi, R.id.cb_fri, R.id.cb_sat};

    /** Opens the editor as the add buttons do, sets the time, leaves Monday and Sunday and saves. */
    private Activity save(GizWifiDevice device, int type, String key, int hour, int minute, boolean disarm) {
        Activity editor = Robolectric.buildActivity(SetTimeActivity.class, intent(SetTimeActivity.class, device)
                .putExtra("type", type).putExtra("key", key).putExtra("hour", "").putExtra("minute", "")
                .putExtra("week", "01111111")).setup().get();
        ((TimePicker) editor.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) editor.findViewById(R.id.timePicker)).setMinute(minute);
        for (int day : DAYS) {
            editor.findViewById(day).performClick();
        }
        if (disarm) {
            ((RadioGroup) editor.findViewById(R.id.rg_status)).getChildAt(1).performClick();
        }
        editor.findViewById(R.id.iv_confirm).performClick();
        return editor;
    }

    @Test
    public void noWeekdayIsRefused() throws Exception {
        GizWifiDevice device = TestSupport.device("WP6", "ClockAlarm1", new byte[3]);
        // Week 00000001 must set only Monday, because clicking cb_mon leaves no day: the save is
        // refused with a toast, ClockAlarm1 stays 0 and the editor stays open.
        Activity editor = Robolectric.buildActivity(SetTimeActivity.class, intent(SetTimeActivity.class, device)
                .putExtra("type", 0).putExtra("key", "ClockAlarm1").putExtra("hour", "07")
                .putExtra("minute", "30").putExtra("week", "00000001")).setup().get();
        editor.findViewById(R.id.cb_mon).performClick();
        editor.findViewById(R.id.iv_confirm).performClick();
        assertEquals("Choose the days to repeat", ShadowToast.getTextOfLatestToast());
        assertEquals(0, value(TestSupport.points(device).get("ClockAlarm1")));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void timerBytesAreDecimalDigitsThenTheWeekByte() throws Exception {
        GizWifiDevice device = TestSupport.device("WP6", "AutoArm1", new byte[3], "AutoArm2", new byte[3],
                "AutoArm3", new byte[3], "AutoArm4", new byte[3], "PushSwitch", new byte[3]);
        save(device, 0, "ClockAlarm1", 9, 5, false);
        save(device, 1, "AutoArm1", 23, 59, false);
        save(device, 1, "AutoArm2", 0, 0, true);
        // Each time digit fills a nibble, so 9:05 becomes 0x09 0x05 and 23:59 becomes 0x23 0x59.
        // Monday plus Sunday gives week byte 0x41, and choosing disarm adds 0x80, giving 0xC1.
        assertEquals(0x090541, value(TestSupport.points(device).get("ClockAlarm1")));
        assertEquals(0x235941, value(TestSupport.points(device).get("AutoArm1")));
        assertEquals(0x0000C1, value(TestSupport.points(device).get("AutoArm2")));

        Activity timers = Robolectric.buildActivity(TimingActivity.class, intent(TimingActivity.class, device)).setup().get();
        ListView list = (ListView) timers.findViewById(R.id.lv_list);
        // Only AutoArm1 and AutoArm2 hold values, and the list shows two rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Arm, Mon Sun", text(row(list, 0), R.id.tv_week));
        // Each row's switch changes only the first byte, 0x23 to 0x73 and 0x00 to 0x50, leaving
        // the minute and week bytes alone.
        row(list, 0).findViewById(R.id.tb_timing_switch).performClick();
        row(list, 1).findViewById(R.id.tb_timing_switch).performClick();
        assertEquals(0x735941, value(TestSupport.points(device).get("AutoArm1")));
        assertEquals(0x5000C1, value(TestSupport.points(device).get("AutoArm2")));
    }
}
