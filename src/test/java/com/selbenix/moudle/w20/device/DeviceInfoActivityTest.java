/*
 * Drives the W20 settings screen under Robolectric against a fake device built by W20.device. Each
 * test checks what a row shows, what it writes back to the device's data points, or which screen
 * it opens. setUp fills every data point the screen reads, then starts the screen with the device
 * under the "currentDevice" extra, so each test begins from the same values. Writes are read back
 * through TestSupport.pointText, which gives byte points as hex text and other points as their
 * string value. Taps go through W20 helpers that idle the main looper, so queued work has finished
 * before each assertion.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The W20 settings as the panel's edit button opens them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    private GizWifiDevice device;
    private DeviceInfoActivity info;

    @Before
    public void setUp() throws Exception {
        // The fixture values give each label a distinct expected text: hex 50 is 80, shown as
        // "80%"; 0C is 12 sensors; ArmSMS 05 sets bits 0 and 2, shown as "Arm\nStay". The five
        // switch points alternate true and false, so a tap on each one flips it to a value the
        // switch test can predict.
        device = W20.device("Password", W20.hex("123456"), "UserPassword", W20.hex("1234"), "AlarmVol", 3,
                "VoiceVol", 7, "RemoteNum", W20.hex("02"), "SensorNum", W20.hex("0C"), "RFIDNum", W20.hex("01"),
                "Battery", W20.hex("50"), "RingerNum", W20.hex("05"), "Version", W20.hex("0C"), "ArmSMS",
                W20.hex("05"), "ArmCID", W20.hex("02"), "Siren", true, "Relay", false, "ReadyToArm", true,
                "LockKey", false, "SMSReply", true);
        info = W20.start(DeviceInfoActivity.class, "currentDevice", device);
    }

    private boolean on(int id) {
        return ((ToggleButton) info.findViewById(id)).isChecked();
    }

    @Test
    public void showsEveryFieldOfTheHost() {
        // ids and texts are parallel, so entry i of texts is the label expected at ids[i] and both
        // arrays must change together. The version byte 0C (12) reads "V1.2", and ArmCID 02 (bit 1
        // only) reads "Disarm".
        int[] ids = { R.id.tv_deviceName, R.id.tv_password, R.id.tv_user_pwd, R.id.tv_volume, R.id.tv_volume_host,
                R.id.tv_remoteNum, R.id.tv_sensorNum, R.id.tv_rfid, R.id.tv_power, R.id.tv_ringtime, R.id.tv_version,
                R.id.tv_sms_info, R.id.tv_cid_info };
        String[] texts = { "W20", "123456", "1234", "3", "7", "2", "12", "1", "80%", "5", "V1.2", "Arm\nStay",
                "Disarm" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], W20.text(info, ids[i]));
        }
        // The host slider starts at VoiceVol 7, the same value as its label.
        assertEquals(7, ((SeekBar) info.findViewById(R.id.seekBar_host)).getProgress());
        // ReadyToArm drives tb_illegal_switch, Relay drives tb_linkble_switch and LockKey drives
        // tb_screenOff_switch, the same pairing as the points array in
        // volumesRingerCountAndSwitchesAreSent.
        assertTrue(on(R.id.tb_siren_switch) && on(R.id.tb_illegal_switch) && on(R.id.tb_smsReply_switch));
        assertFalse(on(R.id.tb_linkble_switch) || on(R.id.tb_screenOff_switch));
    }

    @Test
    public void theDevicePasswordMustHaveSixDigits() throws Exception {
        // A five-digit entry is refused with a toast and nothing is written, so Password keeps its
        // fixture value. Each entry needs a fresh dialog, so the row is clicked again.
        W20.click(info, R.id.rl_pwd);
        W20.enter("65432");
        assertEquals("The password must have 6 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", TestSupport.pointText(device, "Password"));
        W20.click(info, R.id.rl_pwd);
        W20.enter("654321");
        // An accepted six-digit password reaches three places: the device point, the
        // SensorNameStore entry for the device's did, and the label.
        assertEquals("654321", TestSupport.pointText(device, "Password"));
        assertEquals("654321", W20.store().getPassword(device.getDid()));
        assertEquals("654321", W20.text(info, R.id.tv_password));
    }

    @Test
    public void theUserPasswordHasFourDigitsAndLeavesTheDevicePassword() throws Exception {
        // The store is seeded first, so the last assertion can show that a user-password change
        // leaves the saved device password untouched.
        W20.store().savePassword(device.getDid(), "123456");
        W20.click(info, R.id.rl_user_set);
        W20.enter("987");
        assertEquals("The password must have 4 digits", ShadowToast.getTextOfLatestToast());
        W20.click(info, R.id.rl_user_set);
        W20.enter("9876");
        assertEquals("9876", TestSupport.pointText(device, "UserPassword"));
        assertEquals("123456", W20.store().getPassword(device.getDid()));
    }

    @Test
    public void aK5HostOpensItsEightUsersInstead() throws Exception {
        // Built through TestSupport with product K5 rather than through W20.device. On this device
        // the user row opens the K5 user control screen instead of the four-digit prompt.
        GizWifiDevice k5 = TestSupport.device("K5", "Password", W20.hex("123456"));
        DeviceInfoActivity k5Info = W20.start(DeviceInfoActivity.class, "currentDevice", k5);
        W20.click(k5Info, R.id.rl_user_set);
        Intent started = shadowOf(k5Info).getNextStartedActivity();
        assertEquals("com.selbenix.moudle.k5.device.UserCtrlActivity", started.getComponent().getClassName());
        assertEquals(k5.getDid(), ((GizWifiDevice) started.getParcelableExtra("currentDevice")).getDid());
    }

    @Test
    public void theHostIsRenamedButNotWithAPoint() throws Exception {
        W20.click(info, R.id.rl_deviceName);
        // "Hall.1" is refused because of its point, and nothing is renamed until the second entry.
        W20.enter("Hall.1");
        assertEquals("The name is empty or holds . - ! ( )", ShadowToast.getTextOfLatestToast());
        W20.click(info, R.id.rl_deviceName);
        W20.enter("Hall");
        assertEquals("Device renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Hall", W20.text(info, R.id.tv_deviceName));
        // The new name reaches the device's remark as well as the label.
        assertEquals("Hall", device.getRemark());
    }

    @Test
    public void volumesRingerCountAndSwitchesAreSent() throws Exception {
        SeekBar alarm = (SeekBar) info.findViewById(R.id.seekBar);
        // Setting the progress does not fire onStopTrackingTouch, so the test calls it by hand to
        // mimic the end of a drag before it checks AlarmVol.
        alarm.setProgress(9);
        shadowOf(alarm).getOnSeekBarChangeListener().onStopTrackingTouch(alarm);
        W20.idle();
        assertEquals("9", TestSupport.pointText(device, "AlarmVol"));
        W20.click(info, R.id.rl_ringTime);
        // List item 12 sends RingerNum as 0C (12) and shows "12".
        W20.pick(12);
        assertEquals("0C", TestSupport.pointText(device, "RingerNum"));
        assertEquals("12", W20.text(info, R.id.tv_ringtime));
        int[] switches = { R.id.tb_siren_switch, R.id.tb_linkble_switch, R.id.tb_illegal_switch,
                R.id.tb_screenOff_switch, R.id.tb_smsReply_switch };
        String[] points = { "Siren", "Relay", "ReadyToArm", "LockKey", "SMSReply" };
        for (int i = 0; i < switches.length; i++) {
            W20.click(info, switches[i]);
            // Each tap flips its switch from the fixture: even indices start true and must read
            // "false", odd ones start false and must read "true". The point name doubles as the
            // assertion message, so a failure names the point.
            assertEquals(points[i], String.valueOf(i % 2 == 1), TestSupport.pointText(device, points[i]));
        }
    }

    @Test
    public void theSmsAndCidFlagsAreTickedPerState() throws Exception {
        // The SMS dialog has one checkbox per bit of ArmSMS, so with 05 boxes 0 and 2 are ticked.
        W20.click(info, R.id.rl_sms_set);
        List<CheckBox> boxes = W20.views(W20.dialog().getWindow().getDecorView(), CheckBox.class);
        assertTrue(boxes.get(0).isChecked() && !boxes.get(1).isChecked() && boxes.get(2).isChecked());
        boxes.get(0).setChecked(false);
        boxes.get(1).setChecked(true);
        // Unticking box 0 and ticking box 1 turns 05 into 06 (bits 1 and 2), shown as
        // "Disarm\nStay".
        W20.ok(W20.dialog());
        assertEquals("06", TestSupport.pointText(device, "ArmSMS"));
        assertEquals("Disarm\nStay", W20.text(info, R.id.tv_sms_info));
        // The CID dialog starts from the latest reported value. F8 has bits 3 to 7 set, and
        // ticking box 2 adds bit 2, which gives FC, so the upper bits are kept.
        W20.report(device, "ArmCID", W20.hex("F8"));
        W20.click(info, R.id.rl_cid_set);
        W20.views(W20.dialog().getWindow().getDecorView(), CheckBox.class).get(2).setChecked(true);
        W20.ok(W20.dialog());
        assertEquals("FC", TestSupport.pointText(device, "ArmCID"));
    }

    @Test
    public void eachRowOpensItsScreenWithTheDevice() throws Exception {
        // rows and screens are parallel, and each entry of screens is the class name after
        // "com.selbenix.moudle.", which is why some rows open K5 screens.
        int[] rows = { R.id.rl_network_set, R.id.rl_alarm_set, R.id.rl_push_set, R.id.rl_remote_num,
                R.id.rl_sensor_num, R.id.rl_push_msg, R.id.rl_zone_attr, R.id.rl_push_ring };
        String[] screens = { "k5.device.NetSetActivity", "k5.device.PowerAlarmActivity", "k5.device.PushSetActivity",
                "w20.device.ZoneAccessoriesActivity", "w20.device.ZoneAccessoriesActivity",
                "w20.device.PushMsg1Activity", "w20.device.ZoneAttrActivity", "w20.device.RingtoneActivity" };
        for (int i = 0; i < rows.length; i++) {
            W20.click(info, rows[i]);
            Intent started = shadowOf(info).getNextStartedActivity();
            assertEquals("com.selbenix.moudle." + screens[i], started.getComponent().getClassName());
            assertEquals(device.getDid(), ((GizWifiDevice) started.getParcelableExtra("currentDevice")).getDid());
            // The remote and sensor rows (indices 3 and 4) both open ZoneAccessoriesActivity and
            // differ only by extras: type 0 with RemoteNum 2, and type 1 with SensorNum 12.
            if (i == 3 || i == 4) {
                assertEquals(i - 3, started.getIntExtra("type", -1));
                assertEquals(i == 3 ? 2 : 12, started.getIntExtra("number", -1));
            }
        }
    }
}
