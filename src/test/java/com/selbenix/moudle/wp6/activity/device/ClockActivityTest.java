/*
 * Drives the alarm-clock list screen against a fake WP6 device from TestSupport.device. Its
 * ClockAlarm1 and ClockAlarm2 points each hold three bytes: the hour and minute as decimal digits,
 * then a weekday mask. Each test opens the screen through open and waits for the adapter to fill.
 * It then taps rows or the add button and checks the started intents, toasts and the points that
 * TestSupport.points recorded as sent.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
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
public class ClockActivityTest {

    private GizWifiDevice device;
    private Activity activity;
    private ListView list;

    /**
     * Alarm 1 is always 07:30 with week byte 0x1F, shown as Mon to Fri, so only the second alarm
     * changes between tests and decides whether slot 2 is in use.
     */
    private void open(byte[] alarm2) throws Exception {
        device = TestSupport.device("WP6", "ClockAlarm1", new byte[] {0x07, 0x30, 0x1F}, "ClockAlarm2", alarm2);
        activity = Robolectric.buildActivity(ClockActivity.class, intent(ClockActivity.class, device)).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_list);
    }

    @Test
    public void listsAlarmsEditsOneAndDeletesAnother() throws Exception {
        // Week byte 0x7F covers all seven days and is shown as Every day.
        open(new byte[] {0x22, 0x15, 0x7F});
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Alarm clock", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("07:30", text(row(list, 0), R.id.tv_time));
        assertEquals("Mon Tue Wed Thu Fri", text(row(list, 0), R.id.tv_week));
        assertEquals("22:15", text(row(list, 1), R.id.tv_time));
        assertEquals("Every day", text(row(list, 1), R.id.tv_week));

        // Tapping a row opens SetTimeActivity with that row's point name as key; moving the hour
        // to 8 and confirming rewrites ClockAlarm1 as 0x08301F, keeping the minute and week bytes.
        list.performItemClick(row(list, 0), 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("ClockAlarm1", edit.getStringExtra("key"));
        Activity editor = Robolectric.buildActivity(SetTimeActivity.class, edit).setup().get();
        ((TimePicker) editor.findViewById(R.id.timePicker)).setHour(8);
        editor.findViewById(R.id.iv_confirm).performClick();

        // A long press asks before deleting; confirming writes ClockAlarm2 as zero and drops the
        // list to one row, which frees slot 2 so the add button then targets ClockAlarm2.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.iv_add).performClick();
        assertEquals("ClockAlarm2", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));

        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(0x08301F, value(sent.get("ClockAlarm1")));
        assertEquals(0, value(sent.get("ClockAlarm2")));
    }

    @Test
    public void addingAThirdAlarmIsRefused() throws Exception {
        open(new byte[] {0x06, 0x00, 0x01});
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        activity.findViewById(R.id.iv_add).performClick();
        assertEquals("At most 2 alarm clocks", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
