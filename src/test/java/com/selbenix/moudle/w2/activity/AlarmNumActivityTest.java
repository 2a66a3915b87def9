/*
 * Drives the alarm-number list and its editor for W19 and K7 devices through the W2 helpers. open
 * builds a device with three AlarmNum points in the layout that field produces, starts the main
 * panel, taps its alarm-number button and starts the screen that tap launched; edit clicks a row
 * and starts the SetAlarmActivity it opened. Each test compares what the rows show, or what a save
 * or delete wrote back, with field strings.
 */
package com.selbenix.moudle.w2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w19.MainControlActivity_W19;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmNumActivityTest {

    /** An alarm-number field: digit count, the digits padded to 32, the flag byte. */
    static String field(String digits, String flags) {
        // The digit count goes first as two upper-case hex digits: 11 digits give 0B, so
        // field("13800138000", "07") starts 0B13800138000, and an empty number gives 00.
        StringBuilder field = new StringBuilder(String.format("%02X", digits.length())).append(digits);
        // Pads with zero characters to 34, two for the count plus 32 for digits, so the flag byte
        // sits at characters 34 and 35; more than 32 digits skip the loop and push the flags
        // further out.
        while (field.length() < 34) {
            field.append('0');
        }
        return field.append(flags).toString();
    }

    private GizWifiDevice device;
    private AlarmNumActivity numbers;
    private ListView list;

    private void open(String product) throws Exception {
        // Slot 3 holds an empty number, which the list must still show as a row, marked unset.
        device = W2.device(product, "Password", W2.hex("123456"), "Arm_Disarm", 1,
                "AlarmNum1", W2.hex(field("13800138000", "07")), "AlarmNum2", W2.hex(field("B86A1", "0B")),
                "AlarmNum3", W2.hex(field("", "01")));
        MainControlActivity_W19 panel = W2.start(MainControlActivity_W19.class, device);
        W2.click(panel, R.id.iv_main_baojinghaoma);
        numbers = W2.start(AlarmNumActivity.class, W2.next(panel, AlarmNumActivity.class));
        list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
    }

    private SetAlarmActivity edit(int row) {
        list.performItemClick(null, row, row);
        return W2.start(SetAlarmActivity.class, W2.next(numbers, SetAlarmActivity.class));
    }

    private void type(SetAlarmActivity editor, String number) {
        ((EditText) editor.findViewById(R.id.set_alarm_edittext)).setText(number);
    }

    @Test
    public void listsTheNumbersDeletesAndEditsOne() throws Exception {
        open("W19");
        assertEquals(3, list.getCount());
        View first = W2.row(list, 0), second = W2.row(list, 1), third = W2.row(list, 2);
        assertEquals("Alarm number 1", W2.text(first, R.id.item_alarmnum));
        assertEquals("13800138000", W2.text(first, R.id.item_alarm_nums));
        // Flag 07 on a W19 lists all three ways including RFID; the same flag on a K7, in
        // alarmNumberFieldRules, shows only voice call and SMS.
        assertEquals("Alarm by：Voice call，SMS，RFID", W2.text(first, R.id.item_alarm_type));
        assertEquals("+86*1", W2.text(second, R.id.item_alarm_nums));
        assertEquals("Alarm by：CID", W2.text(second, R.id.item_alarm_type));
        assertEquals(View.VISIBLE, third.findViewById(R.id.item_weisz_alarm).getVisibility());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.alarm_llAppointment).getVisibility());

        // The delete control is reached by position, the first child of the row's first child;
        // deleting writes back an empty number with flag 01, the value the unused slot already
        // holds.
        W2.click(((ViewGroup) ((ViewGroup) second).getChildAt(0)).getChildAt(0));
        assertEquals(field("", "01"), TestSupport.pointText(device, "AlarmNum2"));

        SetAlarmActivity editor = edit(0);
        assertEquals("13800138000", ((EditText) editor.findViewById(R.id.set_alarm_edittext)).getText().toString());
        assertTrue(((ToggleButton) editor.findViewById(R.id.set_alarm_tbrfid_flag)).isChecked());
        // An empty number is refused with a toast before anything is written.
        type(editor, "");
        W2.click(editor, R.id.set_alarm_bt);
        assertEquals("Enter a number", W2.toast());
        type(editor, "13912345678");
        // Switching SMS off here turns the saved flag from 07 into 05.
        W2.click(editor, R.id.set_alarm_tbpsms_flag);
        W2.click(editor, R.id.set_alarm_bt);
        assertEquals(field("13912345678", "05"), TestSupport.pointText(device, "AlarmNum1"));
    }

    @Test
    public void aReportWithAShortSlotKeepsTheRowsOnTheirSlots() throws Exception {
        open("W19");
        ConcurrentHashMap<String, Object> report = new ConcurrentHashMap<String, Object>();
        // Only two bytes long, far short of a full field, this report must not shift or drop the
        // rows built from the other slots.
        report.put("AlarmNum2", W2.hex("0586"));
        device.write(report, 0);
        W2.idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("+86*1", W2.text(W2.row(list, 1), R.id.item_alarm_nums));
    }

    @Test
    public void alarmNumberFieldRules() throws Exception {
        open("K7");
        assertEquals("Alarm by：Voice call，SMS", W2.text(W2.row(list, 0), R.id.item_alarm_type));
        SetAlarmActivity editor = edit(0);
        // On K7 the whole row holding the RFID toggle is hidden, so saving row 0 writes flag 03
        // instead of keeping 07.
        assertEquals(View.GONE, ((View) editor.findViewById(R.id.set_alarm_tbrfid_flag).getParent()).getVisibility());
        // Spaces and brackets in the typed text are dropped, and the number is stored as B860A7
        // with a count of six.
        type(editor, "+86 (0)*7");
        W2.click(editor, R.id.set_alarm_bt);
        assertEquals(field("B860A7", "03"), TestSupport.pointText(device, "AlarmNum1"));

        editor = edit(1);
        W2.click(editor, R.id.set_alarm_tbcid_flag);
        W2.click(editor, R.id.set_alarm_bt);
        // With CID switched off the save is refused with this toast and nothing is written; only
        // after phone and CID are both toggled does the save go through, keeping the stored digits
        // B86A1.
        assertEquals("Choose how to alarm", W2.toast());
        W2.click(editor, R.id.set_alarm_tbphone_flag);
        W2.click(editor, R.id.set_alarm_tbcid_flag);
        W2.click(editor, R.id.set_alarm_bt);
        assertEquals(field("B86A1", "08"), TestSupport.pointText(device, "AlarmNum2"));
    }
}
