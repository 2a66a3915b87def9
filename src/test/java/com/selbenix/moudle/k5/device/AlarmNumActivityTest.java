/*
 * Checks the screen for the K5's three alarm numbers. Each AlarmNum point is read into a number
 * and its options, and a tap edits the number in a dialog and writes the field back. A long tap
 * clears the field. A field confirmed without change must be written back exactly as it was.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AlarmNumActivityTest {

    /**
     * A cleared field is count 0, 32 zero digits and option byte 03, which is the value the
     * long-tap clear writes.
     */
    private static final String EMPTY = "00" + zeros(32) + "03";

    private static String zeros(int n) {
        return new String(new char[n]).replace('\0', '0');
    }

    /** A field as the device keeps it: count, the digits padded to 32, the option byte. */
    private static String field(String digits, String option) {
        // For example field("A8B", "04") gives 03, then A8B, then 29 zeros, then 04. The count is
        // the digit length as two hex digits. More than 32 digits would make zeros throw on a
        // negative array size.
        return String.format("%02X", digits.length()) + digits + zeros(32 - digits.length()) + option;
    }

    private static ViewGroup form(AlertDialog dialog) {
        return (ViewGroup) Shadows.shadowOf(dialog).getView();
    }

    @Test
    public void showsTheNumbersAndWritesANewOne() throws Exception {
        GizWifiDevice device = K5.device("AlarmNum1", K5.hex(field("13800138000", "03")),
                "AlarmNum2", K5.hex(field("A8B", "04")), "AlarmNum3", K5.hex(EMPTY));
        AlarmNumActivity screen = K5.start(AlarmNumActivity.class, "currentDevice", device);

        assertEquals("13800138000", K5.text(screen, R.id.tv_num1));
        assertEquals("Phone, SMS", K5.text(screen, R.id.tv_opt1));
        // Stored A and B digits are shown as * and +, so A8B reads as *8+. Option byte 03 reads
        // Phone, SMS and 04 reads CID.
        assertEquals("*8+", K5.text(screen, R.id.tv_num2));
        assertEquals("CID", K5.text(screen, R.id.tv_opt2));
        // A field with count 0 shows the empty row in place of the number row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_num3).getVisibility());

        screen.findViewById(R.id.rl_no3).performClick();
        ViewGroup form = form(K5.dialog());
        ((EditText) form.getChildAt(0)).setText("5550*1");
        ((CheckBox) form.getChildAt(2)).setChecked(false);
        K5.ok(K5.dialog());
        // Typing 5550*1 stores the * as A. With the form's second checkbox cleared, the option
        // byte becomes 01.
        assertEquals(field("5550A1", "01"), TestSupport.pointText(device, "AlarmNum3"));
        assertEquals("5550*1", K5.text(screen, R.id.tv_num3));

        screen.findViewById(R.id.rl_num1).performLongClick();
        K5.ok(K5.dialog());
        // A long tap followed by confirming writes the empty field and swaps the number row back
        // to the empty row.
        assertEquals(EMPTY, TestSupport.pointText(device, "AlarmNum1"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no1).getVisibility());
    }

    @Test
    public void aFieldReadAndConfirmedUnchangedIsWrittenBackAsItWas() throws Exception {
        String[] fields = { field("13800138000", "03"), field("A8B", "07"),
                field("12345678901234567890123456789012", "F8") };
        String[] shown = { "13800138000", "*8+", "12345678901234567890123456789012" };
        // F8 names none of the three options, yet it must come back as F8, so option bits the
        // screen does not show are kept. The 32-digit number fills the field with no padding.
        String[] options = { "Phone, SMS", "Phone, SMS, CID", "" };
        for (int i = 0; i < fields.length; i++) {
            GizWifiDevice device = K5.device("AlarmNum1", K5.hex(fields[i]), "AlarmNum2", K5.hex(EMPTY),
                    "AlarmNum3", K5.hex(EMPTY));
            AlarmNumActivity screen = K5.start(AlarmNumActivity.class, "currentDevice", device);
            assertEquals(shown[i], K5.text(screen, R.id.tv_num1));
            assertEquals(options[i], K5.text(screen, R.id.tv_opt1));

            screen.findViewById(R.id.rl_num1).performClick();
            assertEquals(shown[i], ((EditText) form(K5.dialog()).getChildAt(0)).getText().toString());
            K5.ok(K5.dialog());
            assertEquals(fields[i], TestSupport.pointText(device, "AlarmNum1"));
        }
    }
}
