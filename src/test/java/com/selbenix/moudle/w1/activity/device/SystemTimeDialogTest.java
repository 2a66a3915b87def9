/*
 * Walks the device clock flow from the W1 hub. The clock dialog shows a date and time, and each of
 * its buttons opens a DateTimePickerDialog whose wheels set that value. The sync button then
 * writes both values as one RTC string. The second test builds pickers directly, checking that
 * constructing one does not change another and that its listener hears both a confirm and a later
 * cancel.
 */
package com.selbenix.moudle.w1.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w1.datapick.DateTimePickerDialog;
import com.selbenix.moudle.w1.datapick.DateWheelView;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemTimeDialogTest {

    /**
     * Moves a picker wheel straight to an item index and returns it, so a test can drag it
     * afterwards.
     */
    private static DateWheelView wheel(Dialog picker, int id, int item) {
        DateWheelView wheel = (DateWheelView) picker.findViewById(id);
        wheel.setCurrentChooseItem(item);
        return wheel;
    }

    @Test
    public void deviceClockIsSetFromThePickedDateAndTime() throws Exception {
        GizWifiDevice device = TestSupport.device("W1");
        MainControlActivity_W1 hub = W1Tests.start(MainControlActivity_W1.class, device);
        hub.findViewById(R.id.w1_clock).performClick();
        Dialog clock = ShadowDialog.getLatestDialog();
        Button date = (Button) clock.findViewById(R.id.sysdate);
        Button time = (Button) clock.findViewById(R.id.systime);
        // The buttons start out formatted as yyyy-MM-dd and HH:mm:ss.
        assertTrue(date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View content = (View) picker.findViewById(R.id.title).getParent();
        // The picker's content is stretched to the screen width minus 20 pixels.
        assertEquals(hub.getResources().getDisplayMetrics().widthPixels - 20, content.getLayoutParams().width);
        // The year wheel counts from 1900, so item 131 is 2031; the month wheel is zero-based, so
        // item 1 is February.
        wheel(picker, R.id.year, 2031 - 1900);
        wheel(picker, R.id.month, 1);
        // Day item 25 is the 26th; the drag below moves it two items, to the 28th.
        DateWheelView day = wheel(picker, R.id.day, 25);
        // a drag up by two items turns the day wheel on by two
        TestSupport.waitFor(() -> day.getHeight() > 0);
        // Five items share the wheel's height, so one step is one item. Pressing at 3 steps and
        // releasing at 1 step moves the finger up two items.
        float step = day.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        day.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 3 * step, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, step, 0));
        day.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, step, 0));
        picker.findViewById(R.id.btnok).performClick();
        TestSupport.waitFor(() -> date.getText().toString().equals("2031-02-28"));

        time.performClick();
        picker = ShadowDialog.getLatestDialog();
        wheel(picker, R.id.hour, 13);
        wheel(picker, R.id.minute, 5);
        wheel(picker, R.id.seconds, 9);
        picker.findViewById(R.id.btnok).performClick();
        TestSupport.waitFor(() -> time.getText().toString().equals("13:05:09"));

        clock.findViewById(R.id.systimeSearch).performClick();
        // Both picked values go out as yyMMddHHmmss: 31, 02, 28, 13, 05, 09.
        assertEquals("310228130509", TestSupport.pointText(device, "RTC"));
    }

    @Test
    public void eachPickerKeepsItsTypeAndReportsALaterCancel() throws Exception {
        MainControlActivity_W1 hub = W1Tests.start(MainControlActivity_W1.class, TestSupport.device("W1"));
        final List<String> results = new ArrayList<String>();
        // Types 3 and 7 are passed as they stand. The second dialog is built only to show that it
        // leaves this one's type alone, which the plain date reported below confirms.
        DateTimePickerDialog date = new DateTimePickerDialog(hub, "", 3);
        new DateTimePickerDialog(hub, "", 7);
        date.setOnDateSetListener(new DateTimePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSelected(String result) {
                results.add(result);
            }

            @Override
            public void onDateCancelled(String result) {
                results.add("cancelled " + result);
            }
        });
        date.show("2030-01-15");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        TestSupport.waitFor(() -> true);
        date.show("2030-01-15");
        // a touch outside
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.waitFor(() -> true);
        // Confirm reports the date shown, and the later cancel reports the same date with the
        // prefix, in that order.
        assertEquals(Arrays.asList("2030-01-15", "cancelled 2030-01-15"), results);
    }
}
