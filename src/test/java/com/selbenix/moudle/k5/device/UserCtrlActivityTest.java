/*
 * Tests the K5 user screen: it lists one row per user, showing the PIN, name, enable switch and
 * zones read from each user's control word, and writes the PIN, the stored name and the control
 * word back to the device. The device and its report come from K5 helpers. Edits go through
 * dialogs found with form(), whose children are addressed by index, so the dialog layout order is
 * part of what these tests pin down. Across the tables below, zone n maps to bit n-1 for zones 1
 * to 9, bit 9 means "10-99", and bit 15 is the enable flag.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserCtrlActivityTest {

    /**
     * Arguments alternate PIN and zone word per user, so users("1111", "8005") describes one user
     * with PIN 1111 and control word 8005.
     */
    private static GizWifiDevice users(String... pinsAndZones) throws Exception {
        return K5.device(K5.users(pinsAndZones));
    }

    /**
     * Returns the content view of the latest dialog as a ViewGroup, so callers can reach its
     * inputs by child index.
     */
    private static ViewGroup form() {
        return (ViewGroup) Shadows.shadowOf(K5.dialog()).getView();
    }

    @Test
    public void showsTheUsersAndEditsTheirNamePinEnableAndZones() throws Exception {
        // User 1 gets word 8005, which has bits 15, 2 and 0 set: enabled, zones 1 and 3. User 2
        // gets word 0000, which is disabled with no zones.
        GizWifiDevice device = users("1111", "8005", "2222", "0000");
        // Names are kept in the local store under the MAC and a 1-based user number, not in the
        // device report.
        K5.store().setUserName(device.getMacAddress(), 2, "Bob");
        UserCtrlActivity screen = K5.start(UserCtrlActivity.class, "currentDevice", device);

        assertEquals("Users", K5.text(screen, R.id.tv_title));
        View first = K5.row(screen, 0), second = K5.row(screen, 1);
        assertEquals("1111", K5.text(first, R.id.item_user_pwd));
        assertEquals("1, 3 zones", K5.text(first, R.id.item_user_ctrl));
        assertTrue(((ToggleButton) first.findViewById(R.id.tb_enable)).isChecked());
        assertEquals("Bob", K5.text(second, R.id.item_user_name));
        assertFalse(((ToggleButton) second.findViewById(R.id.tb_enable)).isChecked());

        // Turning on user 2 sets only bit 15 on its word 0000, which gives 8000.
        K5.press(second.findViewById(R.id.tb_enable));
        assertEquals("8000", TestSupport.pointText(device, "User2CtrlZone"));

        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // Clicking the row opens the zone dialog, and child i there stands for bit i. Clearing
        // child 2 turns 8005 into 8001, and setting child 9 turns it into 8201, which reads as "1,
        // 10-99".
        list.performItemClick(first, 0, 0);
        ((CheckBox) form().getChildAt(2)).setChecked(false);
        ((CheckBox) form().getChildAt(9)).setChecked(true);
        // Confirming the dialog writes the word to User1CtrlZone and redraws the row. Both are
        // checked next.
        K5.ok(K5.dialog());
        assertEquals("8201", TestSupport.pointText(device, "User1CtrlZone"));
        assertEquals("1, 10-99 zones", K5.text(K5.row(screen, 0), R.id.item_user_ctrl));

        // The name button opens a second form, with the name at child 0 and the PIN at child 1.
        // Confirming it saves the name locally and writes the PIN to the device point.
        K5.row(screen, 0).findViewById(R.id.item_edit_name).performClick();
        ((EditText) form().getChildAt(0)).setText("Alice");
        ((EditText) form().getChildAt(1)).setText("4321");
        K5.ok(K5.dialog());
        assertEquals("Alice", K5.store().getUserName(device.getMacAddress(), 1));
        assertEquals("4321", TestSupport.pointText(device, "User1Password"));
        assertEquals("4321", K5.text(K5.row(screen, 0), R.id.item_user_pwd));
    }

    @Test
    public void aPinOfThreeDigitsIsRefused() throws Exception {
        GizWifiDevice device = users("1111", "8005");
        UserCtrlActivity screen = K5.start(UserCtrlActivity.class, "currentDevice", device);

        K5.row(screen, 0).findViewById(R.id.item_edit_name).performClick();
        ((EditText) form().getChildAt(0)).setText("Alice");
        ((EditText) form().getChildAt(1)).setText("432");
        // The three-digit PIN is rejected with a toast. Neither the device password nor the stored
        // name changes, so the name still reads back as empty.
        K5.ok(K5.dialog());
        assertEquals("The password must have the digits asked for", ShadowToast.getTextOfLatestToast());
        assertEquals("1111", TestSupport.pointText(device, "User1Password"));
        assertEquals("", K5.store().getUserName(device.getMacAddress(), 1));
    }

    @Test
    public void userWordsGiveTheEnableFlagAndZones() throws Exception {
        // Each word is traced through the bit map. 0200 has only bit 9 ("10-99"), 83FF has bits 0
        // to 9 plus 15, 0040 is bit 6 (zone 7), and 8100 is bit 8 (zone 9) plus enable.
        String[] words = { "0000", "8001", "0200", "83FF", "0040", "8100" };
        String[] zones = { "No zones", "1 zones", "10-99 zones", "1, 2, 3, 4, 5, 6, 7, 8, 9, 10-99 zones",
                "7 zones", "9 zones" };
        boolean[] enabled = { false, true, false, true, false, true };
        UserCtrlActivity screen = K5.start(UserCtrlActivity.class, "currentDevice",
                users("1", words[0], "2", words[1], "3", words[2], "4", words[3], "5", words[4], "6", words[5]));
        for (int i = 0; i < words.length; i++) {
            View row = K5.row(screen, i);
            // The word is used as the assertion message, so a failure names the word that was
            // decoded wrongly.
            assertEquals(words[i], zones[i], K5.text(row, R.id.item_user_ctrl));
            assertEquals(words[i], enabled[i], ((ToggleButton) row.findViewById(R.id.tb_enable)).isChecked());
        }
    }

    @Test
    public void aReportWithoutAUserWordListsTheUsersBeforeIt() throws Exception {
        // Arrays.copyOf cuts or pads the report to 18 entries. The screen is expected to stop at
        // the first missing user word, giving four rows.
        GizWifiDevice device = K5.device(Arrays.copyOf(K5.users("1111", "8005"), 18));
        UserCtrlActivity screen = K5.start(UserCtrlActivity.class, "currentDevice", device);
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_list)).getCount());
    }
}
