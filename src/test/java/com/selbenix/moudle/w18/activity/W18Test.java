/*
 * Drives the W18 panel through the W2 helpers on a device with a password, stay mode, alarm and
 * SMS number slots, and two AutoArm timers. Number slots are 34-character hex strings built by
 * number, and a slot equal to EMPTY counts as free. A new number goes into the first free slot,
 * with at most three per list. Timer records pack arm time, disarm time and a weekday mask as hex
 * digits. Each test calls open first, then reaches a screen with go.
 */
package com.selbenix.moudle.w18.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.W2;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class W18Test {

    /**
     * The value a free number slot holds; deleting a number writes it back.
     */
    private static final String EMPTY = "000000000000000000000000000000000001";

    /** A number field as the W18 writes it: digit count, digits (+ as A, * as B) padded to 32. */
    private static String number(String digits) {
        // "A8613" gives "05A8613" followed by zeros up to 34 characters. The count is the length
        // of the text passed in, so "+8613", stored as "A8613", counts 5.
        return (String.format("%02X", digits.length()) + digits + "00000000000000000000000000000000").substring(0, 34);
    }

    private GizWifiDevice device;
    private MainControlActivity_W18 panel;

    private void open() throws Exception {
        // Alarm slots 1 and 3 and SMS slot 1 hold numbers, and the rest are free. AutoArm1 arms at
        // 22:00 and disarms at 06:30 on mask 1F, Monday to Friday; AutoArm2 is not counted as a
        // timer.
        device = W2.device("W18", "Password", W2.hex("1234"), "Arm_Disarm", 2,
                "AlarmNum1", W2.hex(number("A8613")), "AlarmNum2", W2.hex(EMPTY), "AlarmNum3", W2.hex(number("123")),
                "SMSNum1", W2.hex(number("555")), "SMSNum2", W2.hex(EMPTY), "SMSNum3", W2.hex(EMPTY),
                "AutoArm1", W2.hex("220006301F"), "AutoArm2", W2.hex("FFFFFFFF00"));
        panel = W2.start(MainControlActivity_W18.class, device);
    }

    private <T extends android.app.Activity> T go(int link, Class<T> screen) {
        // Clicks the link on the panel, then starts the screen whose intent the panel last issued
        // for that class.
        W2.click(panel, link);
        return W2.start(screen, W2.next(panel, screen));
    }

    /** Types the number into the number dialog on screen and confirms it. */
    private void enter(String number) {
        // The number dialog is taken as the latest one shown, so this must follow the click that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_change_num)).setText(number);
        W2.click(dialog.findViewById(R.id.btn_change_confirm));
    }

    @Test
    public void showsStateAndCountsArmsAndOpensItsScreens() throws Exception {
        open();
        // Arm_Disarm 2 shows the stay icon.
        assertEquals(R.drawable.new_stay, W2.image(panel, R.id.main_liushou));
        assertEquals("2 numbers", W2.text(panel.getWindow().getDecorView(), R.id.iv_edit1));
        assertEquals("1 numbers", W2.text(panel.getWindow().getDecorView(), R.id.iv_edit2));
        // The counts are two alarm numbers, one SMS number and one timer, from AutoArm1.
        assertEquals("1 timers", W2.text(panel.getWindow().getDecorView(), R.id.iv_edit4));
        assertFalse(W2.asksPassword());

        W2.click(panel, R.id.main_cefang);
        // Tapping disarm writes 1.
        assertEquals("1", TestSupport.pointText(device, "Arm_Disarm"));
        assertEquals(R.drawable.new_disarm, W2.image(panel, R.id.main_cefang));

        W2.click(panel, R.id.main_rl_03);
        assertEquals("W18", W2.next(panel, FangquActivity.class).getStringExtra("deviceType"));
        W2.click(panel, R.id.tv_bianji);
        assertEquals("W18", W2.next(panel, DeviceManageDetailActivity.class).getStringExtra("deviceType"));
    }

    @Test
    public void alarmNumbersAreListedAddedEditedAndDeleted() throws Exception {
        open();
        AlarmNumActivity numbers = go(R.id.main_rl_01, AlarmNumActivity.class);
        ListView list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
        assertEquals(2, list.getCount());
        assertEquals("Number 1", W2.text(W2.row(list, 0), R.id.item_alarmnum));
        assertEquals("+8613", W2.text(W2.row(list, 0), R.id.item_alarm_nums));
        assertEquals("123", W2.text(W2.row(list, 1), R.id.item_alarm_nums));

        W2.click(numbers, R.id.iv_add);
        // A blank entry sets an error on the field and leaves the dialog open for the next entry.
        enter(" ");
        assertEquals("Enter a number", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_change_num)).getError());
        // The dash is dropped and * becomes B; the number lands in slot 2, the first free one.
        enter("*55-1");
        assertEquals(number("B551"), TestSupport.pointText(device, "AlarmNum2"));
        assertEquals(3, list.getCount());
        W2.click(numbers, R.id.iv_add);
        // All three slots are filled, so add only shows a toast.
        assertEquals("At most 3 numbers", W2.toast());

        // Rows follow slot order, so row 2 is slot 3.
        list.performItemClick(null, 2, 2);
        enter("+44");
        assertEquals(number("A44"), TestSupport.pointText(device, "AlarmNum3"));
        View first = W2.row(list, 0);
        // The delete control is the first child of the row's first child; slot 1 goes back to
        // EMPTY.
        W2.click(((ViewGroup) ((ViewGroup) first).getChildAt(0)).getChildAt(0));
        assertEquals(EMPTY, TestSupport.pointText(device, "AlarmNum1"));
    }

    /** Taps add and confirms the number, the device not having answered yet. */
    private void addUnanswered(android.app.Activity numbers, String number) {
        numbers.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_change_num)).setText(number);
        dialog.findViewById(R.id.btn_change_confirm).performClick();
    }

    @Test
    public void addsTheDeviceHasNotAnsweredFillTheFreeSlots() throws Exception {
        open();
        AlarmNumActivity numbers = go(R.id.main_rl_01, AlarmNumActivity.class);
        addUnanswered(numbers, "555");
        // The pending add took slot 2, so with slots 1 and 3 already set the list is full before
        // the device confirms.
        numbers.findViewById(R.id.iv_add).performClick();
        assertEquals("At most 3 numbers", W2.toast());

        AlarmSmsActivity sms = go(R.id.main_rl_02, AlarmSmsActivity.class);
        // Clears the earlier toast, so the next check sees only the SMS screen's toast.
        ShadowToast.reset();
        addUnanswered(sms, "556");
        addUnanswered(sms, "557");
        sms.findViewById(R.id.iv_add).performClick();
        assertEquals("At most 3 numbers", W2.toast());
        W2.idle();
        // The two pending adds took slots 2 and 3 in order, and after idling slot 3 holds the
        // second number.
        assertEquals(number("557"), TestSupport.pointText(device, "SMSNum3"));
    }

    @Test
    public void smsNumbersAreListedAndAdded() throws Exception {
        open();
        AlarmSmsActivity numbers = go(R.id.main_rl_02, AlarmSmsActivity.class);
        assertEquals("SMS numbers", W2.text(numbers.getWindow().getDecorView(), R.id.tvTitle));
        ListView list = (ListView) numbers.findViewById(R.id.lv_alarmnum);
        assertEquals("555", W2.text(W2.row(list, 0), R.id.item_alarm_nums));
        W2.click(numbers, R.id.iv_add);
        // The space is dropped and + becomes A.
        enter("+86 10");
        assertEquals(number("A8610"), TestSupport.pointText(device, "SMSNum2"));
        assertEquals("+8610", W2.text(W2.row(list, 1), R.id.item_alarm_nums));
    }

    @Test
    public void armTimersAreListedEditedAndAdded() throws Exception {
        open();
        TimingArmDisarmActivity timers = go(R.id.main_rl_04, TimingArmDisarmActivity.class);
        ListView list = (ListView) timers.findViewById(R.id.lv_list);
        assertEquals(1, list.getCount());
        // There is one row per set timer, showing arm and disarm times from the record and the
        // weekdays from mask 1F.
        assertEquals("Arm 22:00   Disarm 06:30\nMon Tue Wed Thu Fri ", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        SetTimingDisarmActivity editor = W2.start(SetTimingDisarmActivity.class, W2.next(timers, SetTimingDisarmActivity.class));
        assertEquals("06:30", ((TextView) editor.findViewById(R.id.set_tv_time_cf)).getText().toString());
        ((GridView) editor.findViewById(R.id.set_gvDateSelect_bcf)).performItemClick(null, 6, 6);
        W2.pick(editor, R.id.set_rl_time_cf, R.id.hour, 7, R.id.minute, 15);
        W2.click(editor, R.id.set_ib2);
        // Arm stays 22:00, disarm becomes 07:15, and the mask is 5F.
        assertEquals("220007155F", TestSupport.pointText(device, "AutoArm1"));

        W2.click(timers, R.id.iv_add);
        editor = W2.start(SetTimingDisarmActivity.class, W2.next(timers, SetTimingDisarmActivity.class));
        assertNull(editor.getIntent().getSerializableExtra("bean"));
        W2.click(editor, R.id.set_ib2);
        // Confirming with no times picked shows the time toast; once the times are set, confirming
        // with no days shows the weekday toast.
        assertEquals("Choose the time", W2.toast());
        W2.pick(editor, R.id.set_rl_time_bf, R.id.hour, 23, R.id.minute, 0);
        W2.pick(editor, R.id.set_rl_time_cf, R.id.hour, 5, R.id.minute, 45);
        W2.click(editor, R.id.set_ib2);
        assertEquals("Choose at least one weekday", W2.toast());
        ((GridView) editor.findViewById(R.id.set_gvDateSelect_bcf)).performItemClick(null, 5, 5);
        W2.click(editor, R.id.set_ib2);
        // Arm 23:00, disarm 05:45 and mask 20 are written to AutoArm2, the slot that was not
        // counted as a timer.
        assertEquals("2300054520", TestSupport.pointText(device, "AutoArm2"));
    }
}
