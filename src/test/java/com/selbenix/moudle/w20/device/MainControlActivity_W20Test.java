/*
 * Drives the W20 control panel against a fake disarmed host. The tests cover the status labels,
 * the arm, disarm and stay buttons, the delay pickers, the arming countdown, and the password
 * prompt that follows a changed device password. setUp saves 123456 in SensorNameStore before it
 * starts the panel under the "GizWifiDevice" extra, so the stored and reported passwords match at
 * the start. Device reports go through W20.report, which writes the point and idles the looper, so
 * the panel has redrawn before each check.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The W20 panel as the device list opens it; the host's password is 123456, it is disarmed on USB power. */
@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_W20Test {

    private GizWifiDevice device;
    private MainControlActivity_W20 panel;

    @Before
    public void setUp() throws Exception {
        // The hex delays read as decimal values: 1E is 30 ("30s"), 0A is 10 ("10s"), and AlarmTime
        // 05 is "5m". Status 1 is the disarmed state.
        device = W20.device("Password", W20.hex("123456"), "Status", 1, "OpenZone", 0, "ArmDelay", W20.hex("1E"),
                "AlarmDelay", W20.hex("0A"), "AlarmTime", W20.hex("05"), "Battery", W20.hex("80"),
                "ArmDelaying", W20.hex("00"));
        W20.store().savePassword(device.getDid(), "123456");
        panel = W20.start(MainControlActivity_W20.class, "GizWifiDevice", device);
    }

    @Test
    public void showsTheHostAndArmsDisarmsAndStays() throws Exception {
        assertEquals("W20", W20.text(panel, R.id.tvTitle_name));
        // Battery byte 80 shows as "USB power", while 4B (75), reported later, shows "75%".
        assertEquals("USB power", W20.text(panel, R.id.tv_power));
        assertEquals("30s", W20.text(panel, R.id.tv_delay));
        assertEquals("10s", W20.text(panel, R.id.tv_delayAlarm));
        assertEquals("5m", W20.text(panel, R.id.tv_alarmTime));
        assertTrue(((RadioButton) panel.findViewById(R.id.rb_disarm)).isChecked());
        W20.click(panel, R.id.rb_arm);
        // Arm writes Status 0 and stay writes 2, which completes the mapping with the disarmed 1
        // from setUp.
        assertEquals("0", TestSupport.pointText(device, "Status"));
        W20.report(device, "Battery", W20.hex("4B"));
        assertEquals("75%", W20.text(panel, R.id.tv_power));
        // With zone 3 reported open, stay still writes Status 2 and its button stays checked. The
        // open zone only raises a dialog that names it.
        W20.report(device, "OpenZone", 3);
        W20.click(panel, R.id.rb_stay);
        assertEquals("Zone 3 is open", shadowOf(W20.dialog()).getMessage().toString());
        assertEquals("2", TestSupport.pointText(device, "Status"));
        assertTrue(((RadioButton) panel.findViewById(R.id.rb_stay)).isChecked());
    }

    @Test
    public void delaysAndSirenTimeArePickedFromLists() throws Exception {
        W20.click(panel, R.id.ll_delay);
        // Each picked item is sent as its own value: item 200 sends C8 and shows "200s", 15 sends
        // 0F, and 20 sends 14 and shows "20m".
        W20.pick(200);
        assertEquals("C8", TestSupport.pointText(device, "ArmDelay"));
        assertEquals("200s", W20.text(panel, R.id.tv_delay));
        W20.click(panel, R.id.ll_delayAlarm);
        W20.pick(15);
        assertEquals("0F", TestSupport.pointText(device, "AlarmDelay"));
        W20.click(panel, R.id.ll_alarmTime);
        W20.pick(20);
        assertEquals("14", TestSupport.pointText(device, "AlarmTime"));
        assertEquals("20m", W20.text(panel, R.id.tv_alarmTime));
    }

    @Test
    public void theArmDelayCountsDown() throws Exception {
        // A nonzero ArmDelaying starts a local countdown, so after two simulated seconds the label
        // drops from 5 to 3 with no new report. A later report of 00 hides the label.
        W20.report(device, "ArmDelaying", W20.hex("05"));
        assertEquals("Arming in 5 s", W20.text(panel, R.id.tv_status_delay));
        W20.later(2);
        assertEquals("Arming in 3 s", W20.text(panel, R.id.tv_status_delay));
        W20.report(device, "ArmDelaying", W20.hex("00"));
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.tv_status_delay).getVisibility());
    }

    @Test
    public void aChangedDevicePasswordMustBeEnteredRight() throws Exception {
        // Reporting a new Password raises a prompt. The old 123456 no longer matches, so it is
        // refused and the store keeps it.
        W20.report(device, "Password", W20.hex("654321"));
        W20.enter("123456");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", W20.store().getPassword(device.getDid()));
        // After the tap on disarm, entering the new password replaces the stored one, and after
        // the next Status report the latest dialog is not showing.
        W20.click(panel, R.id.rb_disarm);
        W20.enter("654321");
        assertEquals("654321", W20.store().getPassword(device.getDid()));
        W20.report(device, "Status", 1);
        assertFalse(W20.dialog().isShowing());
    }

    @Test
    public void eachRowOpensItsScreenWithTheDevice() throws Exception {
        // The arrays are parallel as in the settings test. ll_ringTime leads to the K5 push
        // settings screen, and tv_bianji leads to the W20 settings.
        int[] rows = { R.id.ll_alarmNum, R.id.ll_outlet, R.id.ll_autoSwitch, R.id.ll_autoArm, R.id.ll_ringTime,
                R.id.tv_bianji };
        String[] screens = { "k5.device.AlarmNumActivity", "k5.device.RelayActivity",
                "k5.device.TimingSwitchActivity", "k5.device.TimingBCFActivity", "k5.device.PushSetActivity",
                "w20.device.DeviceInfoActivity" };
        for (int i = 0; i < rows.length; i++) {
            W20.click(panel, rows[i]);
            Intent started = shadowOf(panel).getNextStartedActivity();
            assertEquals("com.selbenix.moudle." + screens[i], started.getComponent().getClassName());
            assertEquals(device.getDid(), ((GizWifiDevice) started.getParcelableExtra("currentDevice")).getDid());
            // The two timing rows also pass timingType: 0 for ll_autoSwitch and 1 for ll_autoArm.
            if (i == 2 || i == 3) {
                assertEquals(i - 2, started.getIntExtra("timingType", -1));
            }
        }
    }
}
