package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The K5 panel as the device list opens it. The host's admin password is 123456; user 1 (pin 1111)
 * may arm zones 1 and 3, user 2 (pin 2222) is disabled; zone 3 is armed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_K5Test {

    private GizWifiDevice device;
    private MainControlActivity_K5 panel;

    @Before
    public void setUp() throws Exception {
        // User 1 gets pin 1111 and zone word 8005, and user 2 gets pin 2222 and 0001. Users 3 to 8
        // get 0000 from K5.users.
        List<Object> points = new ArrayList<Object>(Arrays.asList(K5.users("1111", "8005", "2222", "0001")));
        // SingleZoneArm 0004 is what leaves zone 3 ticked for user 1, and Status 1 shows as
        // disarmed. ArmDelay 1E and AlarmDelay 0A are hex for the 30s and 10s the panel shows.
        points.addAll(Arrays.asList("Password", K5.hex("123456"), "SingleZoneArm", K5.hex("0004"), "Status", 1,
                "OpenZone", 0, "ArmDelay", K5.hex("1E"), "AlarmDelay", K5.hex("0A"), "Version", K5.hex("14")));
        device = K5.device(points.toArray());
        panel = K5.start(MainControlActivity_K5.class, "GizWifiDevice", device);
    }

    private void logIn(String password) {
        // Each attempt types into whichever dialog was shown last, so a refused login must leave
        // or reopen the login dialog for the next try.
        AlertDialog dialog = K5.dialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(password);
        K5.ok(dialog);
    }

    private boolean checked(int id) {
        return ((CheckBox) panel.findViewById(id)).isChecked();
    }

    @Test
    public void theAdminLogsInSeesTheHostAndArmsIt() throws Exception {
        assertEquals("Admin password, or user number and pin", shadowOf(K5.dialog()).getTitle().toString());
        logIn("123456");
        // A successful login saves the typed password under the device's did.
        assertEquals("123456", K5.store().getPassword(device.getDid()));
        assertEquals("Administrator", K5.text(panel, R.id.tv_mode));
        assertEquals(View.GONE, panel.findViewById(R.id.ll_user).getVisibility());
        assertTrue(((RadioButton) panel.findViewById(R.id.rb_disarm)).isChecked());
        assertEquals("30s", K5.text(panel, R.id.tv_delay));
        assertEquals("10s", K5.text(panel, R.id.tv_delayAlarm));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_changeMode).getVisibility());

        // The admin's mode buttons write Status directly: arm writes 0 and stay writes 2, against
        // the disarmed 1 set up above.
        panel.findViewById(R.id.rb_arm).performClick();
        K5.idle();
        assertEquals("0", TestSupport.pointText(device, "Status"));
        panel.findViewById(R.id.rb_stay).performClick();
        K5.idle();
        assertEquals("2", TestSupport.pointText(device, "Status"));
        assertTrue(((RadioButton) panel.findViewById(R.id.rb_stay)).isChecked());
    }

    @Test
    public void anOpenZoneIsWarnedOfWhenArming() throws Exception {
        logIn("123456");
        // The device now reports zone 5 open. The panel must take this in before arming, which is
        // why the looper is drained first.
        device.write(new ConcurrentHashMap<String, Object>(Collections.singletonMap("OpenZone", 5)), 0);
        K5.idle();
        panel.findViewById(R.id.rb_arm).performClick();
        K5.idle();
        // Arming still writes Status 0; the open zone is only reported in a dialog.
        assertEquals("Zone 5 is open", shadowOf(K5.dialog()).getMessage().toString());
        assertEquals("0", TestSupport.pointText(device, "Status"));
    }

    @Test
    public void theDelaysArePickedFromAList() throws Exception {
        logIn("123456");
        panel.findViewById(R.id.ll_delay).performClick();
        // The list index is the delay in seconds. Item 45 writes 2D and shows 45s, and item 255
        // writes FF.
        shadowOf(K5.dialog()).clickOnItem(45);
        K5.idle();
        assertEquals("2D", TestSupport.pointText(device, "ArmDelay"));
        assertEquals("45s", K5.text(panel, R.id.tv_delay));
        panel.findViewById(R.id.ll_delayAlarm).performClick();
        shadowOf(K5.dialog()).clickOnItem(255);
        K5.idle();
        assertEquals("FF", TestSupport.pointText(device, "AlarmDelay"));
    }

    @Test
    public void aUserLogsInAndArmsDisarmsAndPicksZones() throws Exception {
        // Five digits are a user number followed by that user's pin, here user 1 and pin 1111.
        logIn("11111");
        assertEquals("User 1", K5.text(panel, R.id.tv_mode));
        assertEquals(View.GONE, panel.findViewById(R.id.ll_00).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_user).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.rb_stay).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.tv_settings).getVisibility());
        assertTrue(checked(R.id.cb_zone3));
        assertFalse(checked(R.id.cb_zone1));

        // A user's arm, disarm and zone picks go to NoUse, not to Status. Arm gives 100000, disarm
        // gives 140000, and then adding zone 1 gives 1E8000.
        panel.findViewById(R.id.rb_arm).performClick();
        K5.idle();
        assertEquals("100000", TestSupport.pointText(device, "NoUse"));
        panel.findViewById(R.id.rb_disarm).performClick();
        K5.idle();
        assertEquals("140000", TestSupport.pointText(device, "NoUse"));
        K5.press(panel.findViewById(R.id.cb_zone1));
        assertEquals("1E8000", TestSupport.pointText(device, "NoUse"));
        // Zone 2 is not among user 1's zones, so pressing it leaves NoUse as it was.
        K5.press(panel.findViewById(R.id.cb_zone2));
        assertEquals("1E8000", TestSupport.pointText(device, "NoUse"));
    }

    @Test
    public void eachRowOpensItsScreenWithTheDevice() throws Exception {
        logIn("123456");
        int[] rows = { R.id.ll_status, R.id.ll_alarmNum, R.id.ll_outlet, R.id.ll_autoSwitch, R.id.ll_autoArm,
                R.id.ll_ringTime, R.id.ll_alarmTime, R.id.tv_bianji };
        String[] screens = { "ZoneStatusActivity", "AlarmNumActivity", "RelayActivity", "TimingSwitchActivity",
                "TimingBCFActivity", "ZoneNameActivity", "RemoteNameActivity",
                "com.selbenix.moudle.w20.device.DeviceInfoActivity" };
        for (int i = 0; i < rows.length; i++) {
            panel.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the screen its
            // own click started.
            Intent started = shadowOf(panel).getNextStartedActivity();
            String name = screens[i].contains(".") ? screens[i] : "com.selbenix.moudle.k5.device." + screens[i];
            assertEquals(name, started.getComponent().getClassName());
            // Every screen receives the device under currentDevice, although the panel itself was
            // started with it under GizWifiDevice.
            assertEquals(device.getDid(), ((GizWifiDevice) started.getParcelableExtra("currentDevice")).getDid());
        }
    }

    @Test
    public void theLoginTellsEachMistakeApart() throws Exception {
        // In order, the inputs are a wrong admin password, user 9, the disabled user 2, user 1
        // with a wrong pin, and only four digits.
        String[] inputs = { "654321", "91111", "22222", "11234", "1234" };
        String[] toasts = { "Wrong password", "The user number must be 1 to 8", "This user is disabled",
                "Wrong password", "Enter 6 digits, or 5 as a user" };
        for (int i = 0; i < inputs.length; i++) {
            logIn(inputs[i]);
            assertEquals(inputs[i], toasts[i], ShadowToast.getTextOfLatestToast());
            // A refused login saves nothing, and the store answers with an empty string rather
            // than null.
            assertEquals("", K5.store().getPassword(device.getDid()));
        }
        logIn("11111");
        assertEquals("11111", K5.store().getPassword(device.getDid()));
        assertEquals("User 1", K5.text(panel, R.id.tv_mode));
    }
}
