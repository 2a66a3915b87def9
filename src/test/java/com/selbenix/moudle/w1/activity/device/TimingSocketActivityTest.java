/*
 * Covers the outlet timer list and editor for a W1 device with four seven-byte AutoSwitch slots.
 * Byte 1 is the enabled flag, and bytes 2 and 3 are hour and minute written as hex digits. Byte 4
 * is a weekday mask with Monday in bit 0, byte 5 is on or off, and byte 6 is the outlet number. An
 * all-zero slot is not listed; deleting a timer zeroes its slot, and adding one writes to the
 * first such slot. The last test feeds parseTiming hex text directly to check each weekday bit.
 */
package com.selbenix.moudle.w1.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimingSocketActivityTest {

    /**
     * An all-zero record, the value a free or deleted slot holds; several tests share it and none
     * of them modify it.
     */
    private static final byte[] UNSET = new byte[7];

    private GizWifiDevice device;
    private TimingSocketActivity activity;
    private ListView list;

    private void start() throws Exception {
        // Slots 1 and 3 are set, so slot 2 is the first free one and receives the added timer.
        device = TestSupport.device("W1", "AutoSwitch1", new byte[] {1, 1, 0x08, 0x30, 0x41, 1, 3},
                "AutoSwitch2", UNSET, "AutoSwitch3", new byte[] {1, 0, 0x21, 0x05, 0x7F, 0, 8}, "AutoSwitch4", UNSET);
        activity = W1Tests.start(TimingSocketActivity.class, device);
        list = (ListView) activity.findViewById(R.id.timingw2_list);
    }

    private String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void timersAreListedSwitchedAndDeleted() throws Exception {
        start();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("08:30", text(0, R.id.item_time));
        // The outlet number from byte 6 and the on flag from byte 5 make up the status text.
        assertEquals("Outlet 3: On", text(0, R.id.item_status));
        // 0x41 sets bits 0 and 6, Monday and Sunday.
        assertEquals("Mon Sun ", text(0, R.id.item_week));
        assertEquals("Outlet 8: Off", text(1, R.id.item_status));
        assertEquals("Mon Tue Wed Thu Fri Sat Sun ", text(1, R.id.item_week));

        View second = list.getAdapter().getView(1, null, list);
        assertFalse(((ToggleButton) second.findViewById(R.id.timing_tbTimingFlag)).isChecked());
        second.findViewById(R.id.timing_tbTimingFlag).performClick();
        // Waits until the toggle reaches the bean; AutoSwitch3's new enabled byte is checked at
        // the end.
        TestSupport.waitFor(() -> ((TimingBean) list.getAdapter().getItem(1)).isEnable());
        // Long-pressing row 0 asks to delete AutoSwitch1; confirming removes the row and zeroes
        // the slot.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The former second row, AutoSwitch3, moves up to row 0.
        assertEquals("21:05", text(0, R.id.item_time));
        assertArrayEquals(UNSET, (byte[]) TestSupport.points(device).get("AutoSwitch1"));
        assertArrayEquals(new byte[] {1, 1, 0x21, 0x05, 0x7F, 0, 8}, (byte[]) TestSupport.points(device).get("AutoSwitch3"));
    }

    @Test
    public void timersAreEditedAndAddedToAFreeSlot() throws Exception {
        start();
        // Row 0 is AutoSwitch1, so the editor opens filled from it: outlet 3, 8 o'clock, Sunday
        // ticked and on.
        list.performItemClick(null, 0, 0);
        SetTimingActivity editor = W1Tests.start(SetTimingActivity.class, shadowOf(activity).getNextStartedActivity());
        NumberPicker number = (NumberPicker) editor.findViewById(R.id.numberPicker);
        ToggleButton on = (ToggleButton) editor.findViewById(R.id.timing_onoff);
        assertEquals(3, number.getValue());
        assertEquals(8, (int) ((TimePicker) editor.findViewById(R.id.timePicker)).getCurrentHour());
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_sun)).isChecked() && on.isChecked());
        number.setValue(4);
        on.setChecked(false);
        editor.findViewById(R.id.confirm).performClick();
        assertTrue(editor.isFinishing());
        // Only byte 5 becomes 0 and byte 6 becomes 4; the time and days are resent unchanged.
        assertArrayEquals(new byte[] {1, 1, 0x08, 0x30, 0x41, 0, 4}, (byte[]) TestSupport.points(device).get("AutoSwitch1"));

        activity.findViewById(R.id.timing_socket_bt).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add intent names the slot to write in its autoset extra, which is the first all-zero
        // slot.
        assertEquals("AutoSwitch2", add.getStringExtra("autoset"));
        editor = W1Tests.start(SetTimingActivity.class, add);
        TimePicker time = (TimePicker) editor.findViewById(R.id.timePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(45);
        editor.findViewById(R.id.confirm).performClick();
        // Without a weekday, the editor stays open and shows please_setweek.
        assertEquals(activity.getString(R.string.please_setweek), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((CheckBox) editor.findViewById(R.id.cb_tue)).setChecked(true);
        ((CheckBox) editor.findViewById(R.id.cb_sat)).setChecked(true);
        ((NumberPicker) editor.findViewById(R.id.numberPicker)).setValue(5);
        ((ToggleButton) editor.findViewById(R.id.timing_onoff)).setChecked(true);
        editor.findViewById(R.id.confirm).performClick();
        // 07:45 is written as 0x07 0x45; Tuesday is bit 1 and Saturday is bit 5, so the mask is
        // 0x22.
        assertArrayEquals(new byte[] {1, 1, 0x07, 0x45, 0x22, 1, 5}, (byte[]) TestSupport.points(device).get("AutoSwitch2"));
    }

    @Test
    public void timerRecordBytes() throws Exception {
        // All four slots are free, so the list starts empty.
        device = TestSupport.device("W1", "AutoSwitch1", UNSET, "AutoSwitch2", UNSET, "AutoSwitch3", UNSET, "AutoSwitch4", UNSET);
        activity = W1Tests.start(TimingSocketActivity.class, device);
        list = (ListView) activity.findViewById(R.id.timingw2_list);
        assertEquals(0, list.getAdapter().getCount());
        String[] days = {"Mon ", "Tue ", "Wed ", "Thu ", "Fri ", "Sat ", "Sun "};
        for (int bit = 0; bit < 7; bit++) {
            // Each pass sends one record as space-separated hex. Enabled and on are both bit % 2,
            // the mask is the single bit for one weekday, the time is 23:59 and the outlet field
            // is 12. For bit 3 the text is "01 01 23 59 08 01 12".
            activity.parseTiming("AutoSwitch1", String.format("01 %02d 23 59 %02X %02d 12", bit % 2, 1 << bit, bit % 2));
            // Each call adds a row even though the key repeats, so the row for this pass sits at
            // index bit.
            TimingBean bean = (TimingBean) list.getAdapter().getItem(bit);
            assertEquals(days[bit], bean.getWeeks());
            // getXingqi holds seven flag characters with Monday last, so bit b is at index 6 - b.
            assertEquals('1', bean.getXingqi().charAt(6 - bit));
            assertEquals("23:59 12", bean.getHour() + ":" + bean.getMin() + " " + bean.getNum());
            assertEquals(bit % 2 == 1, bean.isEnable());
            assertEquals(bit % 2 == 1 ? "On" : "Off", bean.getOnoff());
        }
        // A record whose first byte is 00 is not listed even with its enabled byte set, so the
        // count stays at seven.
        activity.parseTiming("AutoSwitch2", "00 01 23 59 7F 01 12");
        assertEquals(7, list.getAdapter().getCount());
    }
}
