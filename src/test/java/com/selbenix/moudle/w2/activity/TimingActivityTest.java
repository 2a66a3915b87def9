/*
 * Exercises the timer list and the timer editor. open builds a device whose four AutoSwitch points
 * hold the two timers its comment describes plus two zeroed slots, then starts TimingActivity; the
 * tests read rows, start the SetTimingActivity each click launched, change it with day and
 * W2.pick, and compare the AutoSwitch point written on save. The last test drives
 * WheelDateTimePicker directly, with one listener shared by two pickers.
 */
package com.selbenix.moudle.w2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.w1.datapick.DateWheelView;
import com.selbenix.moudle.w1.datapick.WheelDateTimePicker;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    private GizWifiDevice device;
    private TimingActivity timers;

    /** Two timers set (07:30 outlet 12 on Mon-Fri, 22:00 outlet 5 off Sun and Mon), two free. */
    private void open(String product) throws Exception {
        // Each AutoSwitch value is four bytes written as eight hex digits; the zeroed slots 3 and
        // 4 are the free ones, which is why the list has two rows and a new timer lands in
        // AutoSwitch3.
        device = W2.device(product, "Password", W2.hex("123456"), "Arm_Disarm", 1,
                "AutoSwitch1", W2.hex("07309F12"), "AutoSwitch2", W2.hex("22004105"),
                "AutoSwitch3", new byte[4], "AutoSwitch4", new byte[4]);
        timers = W2.start(TimingActivity.class, device);
    }

    private void day(SetTimingActivity editor, int cell) {
        GridView grid = (GridView) editor.findViewById(R.id.set_gvDateSelect);
        grid.performItemClick(null, cell, cell);
    }

    @Test
    public void listsTheTimersAndEditsOne() throws Exception {
        open("W2");
        ListView list = (ListView) timers.findViewById(R.id.lv_list);
        assertEquals(2, list.getCount());
        View first = W2.row(list, 0), second = W2.row(list, 1);
        assertEquals("07:30", W2.text(first, R.id.tv_time));
        assertEquals("Outlet 12", W2.text(first, R.id.tv_socketNum));
        assertEquals("On", W2.text(first, R.id.tv_switchStatus));
        // Day names come out in fixed Mon-to-Sun order, each followed by a space, so the
        // Sun-and-Mon timer reads "Mon Sun ".
        assertEquals("Mon Tue Wed Thu Fri ", W2.text(first, R.id.tv_week));
        assertEquals("Off", W2.text(second, R.id.tv_switchStatus));
        assertEquals("Mon Sun ", W2.text(second, R.id.tv_week));

        list.performItemClick(second, 1, 1);
        SetTimingActivity editor = W2.start(SetTimingActivity.class, W2.next(timers, SetTimingActivity.class));
        assertEquals("5", ((TextView) editor.findViewById(R.id.set_group_num)).getText().toString());
        assertEquals("22:00", ((TextView) editor.findViewById(R.id.set_tvTimingStart)).getText().toString());
        assertFalse(((ToggleButton) editor.findViewById(R.id.timing_tbTimingFlag)).isChecked());
        day(editor, 2);
        // Wheel index 11 saves outlet 12, as index 2 saves outlet 03 in the next test, so the
        // wheel starts at outlet 1.
        W2.pick(editor, R.id.set_group, R.id.number, 11);
        W2.click(editor, R.id.set_ib2);
        // Saving rewrites the slot the row came from, AutoSwitch2, rather than a free one.
        assertEquals("22004512", TestSupport.pointText(device, "AutoSwitch2"));
    }

    @Test
    public void addsATimerOnceOutletTimeAndDayAreChosen() throws Exception {
        open("K7");
        // Here the timer list is reached through the K7 panel's timing button, which checks that
        // link too.
        MainControlActivity_K7 panel = W2.start(MainControlActivity_K7.class, device);
        W2.click(panel, R.id.iv_main_dingshibcf);
        timers = W2.start(TimingActivity.class, W2.next(panel, TimingActivity.class));

        W2.click(timers, R.id.iv_add);
        SetTimingActivity editor = W2.start(SetTimingActivity.class, W2.next(timers, SetTimingActivity.class));
        // Saving checks outlet, then time, then weekdays, and each missing choice stops with its
        // own toast, so the three asserts must come in this order.
        W2.click(editor, R.id.set_ib2);
        assertEquals("Choose the outlet", W2.toast());
        W2.pick(editor, R.id.set_group, R.id.number, 2);
        W2.click(editor, R.id.set_ib2);
        assertEquals("Choose the time", W2.toast());
        W2.pick(editor, R.id.set_rlStartTimeSetting, R.id.hour, 6, R.id.minute, 5);
        W2.click(editor, R.id.set_ib2);
        assertEquals("Choose at least one weekday", W2.toast());
        day(editor, 0);
        day(editor, 6);
        W2.click(editor, R.id.timing_tbTimingFlag);
        W2.click(editor, R.id.set_ib2);
        // The timer goes into AutoSwitch3, the first zeroed slot, starting with 0605 from hour
        // index 6 and minute index 5.
        assertEquals("0605C103", TestSupport.pointText(device, "AutoSwitch3"));
    }

    /** Turns the latest picker's wheel to the item and presses OK. */
    private static void turn(int wheel, int item) {
        // ShadowDialog keeps only the dialog shown last, so turn must follow the matching show.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DateWheelView) picker.findViewById(wheel)).setCurrentChooseItem(item);
        W2.click(picker.findViewById(R.id.btnok));
    }

    @Test
    public void eachWheelPickerKeepsItsTypeAndAListPickerReturnsItsItem() throws Exception {
        open("W2");
        W2.click(timers, R.id.iv_add);
        SetTimingActivity editor = W2.start(SetTimingActivity.class, W2.next(timers, SetTimingActivity.class));
        final List<String> results = new ArrayList<String>();
        WheelDateTimePicker.OnDateSetListener listener = new WheelDateTimePicker.OnDateSetListener() {
            @Override
            public void onDateSet(String value) {
                results.add(value);
            }

            @Override
            public void onDateCancel(String value) {
                results.add("cancelled");
            }
        };
        // The third argument picks the kind of picker: the one given 6 is turned on its hour
        // wheel, the one given 5 on its otherone wheel holding the added items.
        WheelDateTimePicker time = new WheelDateTimePicker(editor, "", 6);
        WheelDateTimePicker rooms = new WheelDateTimePicker(editor, "", 5);
        time.setOnDateSetListener(listener);
        rooms.setOnDateSetListener(listener);
        rooms.getItems().addAll(Arrays.asList("Hall", "Yard"));
        time.show("");
        View content = (View) ShadowDialog.getLatestDialog().findViewById(R.id.title).getParent();
        // The picker dialog's content is laid out 20 pixels narrower than the screen.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels - 20, content.getLayoutParams().width);
        turn(R.id.hour, 6);
        rooms.show("");
        turn(R.id.otherone, 1);
        // The shared listener records both OK results in order: hour index 6 with the minute
        // untouched gives 06:00, and list index 1 gives Yard.
        assertEquals(Arrays.asList("06:00", "Yard"), results);
    }
}
