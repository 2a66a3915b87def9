/*
 * Drives the WP6 timer screen against a device whose timer points start as raw three-byte values.
 * Each test checks what the rows show and which points end up recorded for the device, and the
 * assertions read those points as what the screen sent. Every test first calls open, which starts
 * TimingActivity with the device in its intent and waits until the list reaches a given row count.
 * Timer edits happen in SetTimeActivity, which the test builds itself from the intent the timer
 * screen started.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    private GizWifiDevice device;
    private Activity activity;
    private ListView list;

    /**
     * Only AutoArm3 varies between tests, through timer3, and rows is the count the list must
     * reach before the test goes on. All-zero bytes there leave three rows; the non-zero value of
     * the last test gives four.
     */
    private void open(byte[] timer3, int rows) throws Exception {
        // These are the starting values the expectations compare against. AutoArm1 08 00 7F shows
        // as 08:00 and Arm Every day. AutoArm2 72 30 81 shows as 22:30, Disarm, Mon, with its
        // switch off. PushSwitch 00 20 00 leaves the screen's push switch on.
        device = TestSupport.device("WP6", "AutoArm1", new byte[] {0x08, 0x00, 0x7F},
                "AutoArm2", new byte[] {0x72, 0x30, (byte) 0x81}, "AutoArm3", timer3,
                "AutoArm4", new byte[] {0x21, 0x00, 0x01}, "PushSwitch", new byte[] {0, 0x20, 0});
        activity = Robolectric.buildActivity(TimingActivity.class, intent(TimingActivity.class, device)).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void listsTimersAndSendsTheirChanges() throws Exception {
        open(new byte[3], 3);
        assertEquals("08:00", text(row(list, 0), R.id.tv_time));
        assertEquals("Arm Every day", text(row(list, 0), R.id.tv_week));
        assertEquals("22:30", text(row(list, 1), R.id.tv_time));
        assertEquals("Disarm, Mon", text(row(list, 1), R.id.tv_week));
        assertFalse(((CompoundButton) row(list, 1).findViewById(R.id.tb_timing_switch)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_push).getVisibility());
        assertTrue(((CompoundButton) activity.findViewById(R.id.tb_timing_switch)).isChecked());

        // Four changes are made before any value is checked: row 1's switch is turned on, the push
        // switch is turned off, row 0 is deleted through its long-press dialog, and a new timer is
        // added.
        row(list, 1).findViewById(R.id.tb_timing_switch).performClick();
        activity.findViewById(R.id.tb_timing_switch).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.iv_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // AutoArm3 is all zero here, so the new timer is expected to go into that empty slot
        // rather than after AutoArm4.
        assertEquals("AutoArm3", add.getStringExtra("key"));
        Activity editor = Robolectric.buildActivity(SetTimeActivity.class, add).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_status).getVisibility());
        ((RadioGroup) editor.findViewById(R.id.rg_status)).getChildAt(1).performClick();
        editor.findViewById(R.id.cb_sat).performClick();
        editor.findViewById(R.id.iv_confirm).performClick();

        Map<String, Object> sent = TestSupport.points(device);
        // The four changes are read big-endian through value. AutoArm2 goes from 72 30 81 to 22 30
        // 81, and PushSwitch and the deleted AutoArm1 become zero. Of the new AutoArm3, only the
        // last byte is checked, as DF.
        assertEquals(0x223081, value(sent.get("AutoArm2")));
        assertEquals(0, value(sent.get("PushSwitch")));
        assertEquals(0, value(sent.get("AutoArm1")));
        assertEquals(0xDF, value(sent.get("AutoArm3")) & 0xFF);
    }

    @Test
    public void aDisabledTimerStaysDisabledWhenItsTimeIsChanged() throws Exception {
        open(new byte[3], 3);
        // A plain tap on a row, unlike a long press, opens the editor for that timer, which is
        // expected to start from its stored hour of 22.
        list.performItemClick(row(list, 1), 1, 1);
        Activity editor = Robolectric.buildActivity(SetTimeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(22, (int) ((TimePicker) editor.findViewById(R.id.timePicker)).getHour());
        ((TimePicker) editor.findViewById(R.id.timePicker)).setHour(21);
        editor.findViewById(R.id.iv_confirm).performClick();
        // From 72 30 81 only the first byte is expected to change, to 71; the rest of what the
        // timer held is kept.
        assertEquals(0x713081, value(TestSupport.points(device).get("AutoArm2")));
    }

    @Test
    public void aFifthTimerIsRefused() throws Exception {
        // A non-zero AutoArm3 fills all four slots, so adding is refused with a toast and no
        // editor is started.
        open(new byte[] {0x05, 0x00, 0x40}, 4);
        activity.findViewById(R.id.iv_add).performClick();
        assertEquals("At most 4 timers", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
