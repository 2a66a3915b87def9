/*
 * Checks the timed arm/disarm screen against four six-byte AutoArm records. Byte 1 is the enabled
 * flag, and bytes 2 and 3 are hour and minute written as hex digits, so 06:30 is 0x06 0x30. Byte 4
 * is a weekday mask with Monday in bit 0, and byte 5 is the status: 0 arm, 1 disarm, 2 stay. The
 * list shows only set records, and the editor differs by product: W10 picks a status from a radio
 * group, while W1 hides it and shows an on/off switch. Every change writes the whole record back
 * to its slot.
 */
package com.selbenix.moudle.w1.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimingBuCheFangActivityTest {

    private GizWifiDevice device;
    private TimingBuCheFangActivity activity;
    private ListView list;

    private void start(String product) throws Exception {
        // AutoArm4 is all zeros and is the only free slot, so the add button in the W1 test writes
        // there.
        device = TestSupport.device(product, "AutoArm1", new byte[] {1, 1, 0x22, 0, 0x7F, 0},
                "AutoArm2", new byte[] {1, 0, 0x06, 0x30, 0x1F, 1}, "AutoArm3", new byte[] {1, 1, 0x12, 0, 0x40, 2},
                "AutoArm4", new byte[6]);
        activity = W1Tests.start(TimingBuCheFangActivity.class, device);
        list = (ListView) activity.findViewById(R.id.timing_bcf_lv);
    }

    /**
     * Builds a new row view with nothing to recycle, so the text reflects the adapter's current
     * data.
     */
    private String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void armTimersAreListedAndSwitched() throws Exception {
        start("W1");
        // Three of the four records are listed; the all-zero AutoArm4 is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Arm", text(0, R.id.item_status));
        assertEquals("Disarm", text(1, R.id.item_status));
        assertEquals("Stay", text(2, R.id.item_status));
        assertEquals("06:30", text(1, R.id.item_time));
        // Mask 0x1F sets bits 0 to 4, Monday to Friday, and each day name is followed by a space.
        assertEquals("Mon Tue Wed Thu Fri ", text(1, R.id.item_week));

        View second = list.getAdapter().getView(1, null, list);
        assertFalse(((ToggleButton) second.findViewById(R.id.timing_tbTimingFlag)).isChecked());
        second.findViewById(R.id.timing_tbTimingFlag).performClick();
        // getEnable reads back as the two-digit string "01" once the toggle has gone through.
        TestSupport.waitFor(() -> "01".equals(((TimingBuCheFangBean) list.getAdapter().getItem(1)).getEnable()));
        // Only byte 1 flips from 0 to 1; the time, days and status are resent unchanged.
        assertArrayEquals(new byte[] {1, 1, 0x06, 0x30, 0x1F, 1}, (byte[]) TestSupport.points(device).get("AutoArm2"));
    }

    @Test
    public void w10TimerPicksArmDisarmOrStay() throws Exception {
        start("W10");
        // Row 2 is AutoArm3: status 2 selects the third radio, and mask 0x40 ticks Sunday.
        list.performItemClick(null, 2, 2);
        SetTimingBuCheFangActivity editor = W1Tests.start(SetTimingBuCheFangActivity.class,
                shadowOf(activity).getNextStartedActivity());
        assertFalse(editor.findViewById(R.id.set_rlOnOffSetting).isShown());
        RadioGroup status = (RadioGroup) editor.findViewById(R.id.rg_status);
        assertTrue(((RadioButton) status.getChildAt(2)).isChecked());
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_sun)).isChecked());
        status.check(R.id.rb_timing_disarm);
        editor.findViewById(R.id.confirm).performClick();
        // Choosing disarm changes only the last byte, from 2 to 1.
        assertArrayEquals(new byte[] {1, 1, 0x12, 0, 0x40, 1}, (byte[]) TestSupport.points(device).get("AutoArm3"));
    }

    @Test
    public void w1TimerSwitchesArmAndNeedsAWeekday() throws Exception {
        start("W1");
        activity.findViewById(R.id.timing_bcf_bt).performClick();
        SetTimingBuCheFangActivity editor = W1Tests.start(SetTimingBuCheFangActivity.class,
                shadowOf(activity).getNextStartedActivity());
        assertFalse(editor.findViewById(R.id.ll_status).isShown());
        TimePicker time = (TimePicker) editor.findViewById(R.id.timePicker);
        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        ((ToggleButton) editor.findViewById(R.id.timing_onoff)).setChecked(true);
        editor.findViewById(R.id.confirm).performClick();
        // With no weekday ticked, confirm shows please_setweek.
        assertEquals(activity.getString(R.string.please_setweek), ShadowToast.getTextOfLatestToast());

        ((CheckBox) editor.findViewById(R.id.cb_mon)).setChecked(true);
        editor.findViewById(R.id.confirm).performClick();
        // 23:59 is written as 0x23 0x59, Monday alone as mask 1 and the on switch as byte 1, while
        // the status byte stays 0.
        assertArrayEquals(new byte[] {1, 1, 0x23, 0x59, 1, 0}, (byte[]) TestSupport.points(device).get("AutoArm4"));
    }
}
