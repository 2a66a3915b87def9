/*
 * Checks the two timer screens. Outlet timers are four-byte AutoSwitch points and arm timers are
 * three-byte AutoArm points. Time bytes are read as decimal digits written in hex, so 08 30 is
 * 08:30. The day byte keeps Monday to Sunday in bits 0 to 6 and the action in bit 7. Zeroed slots
 * are not listed, an added timer takes the first empty slot, and a deleted timer is written as
 * zeros.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timer screens as the K5 and W20 panels start them: "timingType" 0 outlets, 1 arm. */
@RunWith(RobolectricTestRunner.class)
public class TimingSwitchActivityTest {

    /**
     * Starts the screen the same way K5.start does, and also adds the timingType extra.
     */
    private static <T extends TimingSwitchActivity> T open(Class<T> screen, int type, GizWifiDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("currentDevice", device).putExtra("timingType", type);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        K5.idle();
        return activity;
    }

    private static void tick(AlertDialog dialog, String days) {
        // days is seven characters of 1 or 0, the first for k5_day1 and the last for k5_day7.
        int[] ids = { R.id.k5_day1, R.id.k5_day2, R.id.k5_day3, R.id.k5_day4, R.id.k5_day5, R.id.k5_day6,
                R.id.k5_day7 };
        for (int i = 0; i < 7; i++) {
            ((CheckBox) dialog.findViewById(ids[i])).setChecked(days.charAt(i) == '1');
        }
    }

    @Test
    public void outletTimersAreListedAddedAndDeleted() throws Exception {
        // 08309103 is 08:30 with day byte 91 (bit 7 set, Monday and Friday) for outlet 03.
        // 21457F05 is 21:45 with 7F (all days, bit 7 clear, so off) for outlet 05.
        GizWifiDevice device = K5.device("AutoSwitch1", K5.hex("08309103"), "AutoSwitch2", K5.hex("21457F05"),
                "AutoSwitch3", K5.hex("00000000"), "AutoSwitch4", K5.hex("00000000"));
        TimingSwitchActivity screen = open(TimingSwitchActivity.class, 0, device);

        View first = K5.row(screen, 0), second = K5.row(screen, 1);
        assertEquals("08:30", K5.text(first, R.id.tv_time));
        assertEquals("Outlet 03", K5.text(first, R.id.tv_socketNum));
        assertEquals("On", K5.text(first, R.id.tv_switchStatus));
        // Each listed day is followed by a space, and all seven day bits together show as Every
        // day.
        assertEquals("Mon Fri ", K5.text(first, R.id.tv_week));
        assertEquals("21:45", K5.text(second, R.id.tv_time));
        assertEquals("Off", K5.text(second, R.id.tv_switchStatus));
        assertEquals("Every day", K5.text(second, R.id.tv_week));

        screen.findViewById(R.id.iv_add).performClick();
        AlertDialog dialog = K5.dialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.k5_time);
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        tick(dialog, "0000001");
        ((ToggleButton) dialog.findViewById(R.id.k5_action)).setChecked(true);
        ((NumberPicker) dialog.findViewById(R.id.k5_outlet)).setValue(12);
        K5.ok(dialog);
        // 07:05 on day 7 only, with the action on, gives C0, and outlet 12 is written as the byte
        // 12. The new timer lands in AutoSwitch3, the first empty slot.
        assertEquals("0705C012", TestSupport.pointText(device, "AutoSwitch3"));
        assertEquals(3, ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount());

        ((ListView) screen.findViewById(R.id.lv_list)).getOnItemLongClickListener()
                .onItemLongClick(null, null, 1, 1);
        // The long-click listener was called with no parent or view, so it must rely only on
        // position 1. Confirming deletes that timer.
        K5.ok(K5.dialog());
        assertEquals("00000000", TestSupport.pointText(device, "AutoSwitch2"));
        // Once slot 2 is zeroed it leaves the list, and the new 07:05 timer moves up to row 1.
        assertEquals("07:05", K5.text(K5.row(screen, 1), R.id.tv_time));
    }

    @Test
    public void armTimersAreListedAndEdited() throws Exception {
        // 0700FE is 07:00 on Tuesday to Sunday with bit 7 set, shown as Disarm. 220001 is Monday
        // with bit 7 clear, shown as Arm.
        GizWifiDevice device = K5.device("AutoArm1", K5.hex("0700FE"), "AutoArm2", K5.hex("220001"),
                "AutoArm3", K5.hex("000000"), "AutoArm4", K5.hex("000000"));
        TimingBCFActivity screen = open(TimingBCFActivity.class, 1, device);

        assertEquals("07:00", K5.text(K5.row(screen, 0), R.id.tv_time));
        assertEquals("Disarm", K5.text(K5.row(screen, 0), R.id.tv_switchStatus));
        assertEquals("Tue Wed Thu Fri Sat Sun ", K5.text(K5.row(screen, 0), R.id.tv_week));
        assertEquals("Arm", K5.text(K5.row(screen, 1), R.id.tv_switchStatus));
        assertEquals("Mon ", K5.text(K5.row(screen, 1), R.id.tv_week));

        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        list.performItemClick(K5.row(screen, 0), 0, 0);
        AlertDialog dialog = K5.dialog();
        assertEquals(7, (int) ((TimePicker) dialog.findViewById(R.id.k5_time)).getCurrentHour());
        // Arm timers have no outlet, so the outlet row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.k5_outlet_row).getVisibility());
        ToggleButton action = (ToggleButton) dialog.findViewById(R.id.k5_action);
        assertTrue(action.isChecked());
        action.setChecked(false);
        K5.ok(dialog);
        // Unchecking the action clears bit 7, so FE becomes 7E and the row now reads Arm.
        assertEquals("07007E", TestSupport.pointText(device, "AutoArm1"));
        assertEquals("Arm", K5.text(K5.row(screen, 0), R.id.tv_switchStatus));
    }
}
