/*
 * Drives the WM522 hub and its mute, alarm-settings, accessory and doorbell screens through the
 * shared helpers in Wm7Test, starting each activity with a device built by TestSupport. Each test
 * seeds the device's points as byte arrays, asserts what the screen shows, then taps, picks or
 * scans and checks the exact bytes written back, so the bit layouts of the attributes are pinned
 * here. Names typed into dialogs are checked in SensorNameStore, which tests also fill before a
 * screen opens so it has names to show. Screens reached from the hub are started from the intent
 * the hub launched, so the extras under test are the hub's own.
 */
package com.selbenix.moudle.wm522.activity;

import static com.selbenix.moudle.wm7.activity.Wm7Test.bytes;
import static com.selbenix.moudle.wm7.activity.Wm7Test.click;
import static com.selbenix.moudle.wm7.activity.Wm7Test.enter;
import static com.selbenix.moudle.wm7.activity.Wm7Test.pick;
import static com.selbenix.moudle.wm7.activity.Wm7Test.row;
import static com.selbenix.moudle.wm7.activity.Wm7Test.scan;
import static com.selbenix.moudle.wm7.activity.Wm7Test.start;
import static com.selbenix.moudle.wm7.activity.Wm7Test.text;
import static com.selbenix.moudle.wm7.activity.Wm7Test.with;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Wm522Test {

    /**
     * Checkbox ids from Monday to Sunday, so day(mute, i) indexes them and index i lines up with
     * bit i of the mute's last byte in the tests below.
     */
    private static final int[] DAYS = {R.id.cb_mon, R.id.cb_tue, R.id.cb_wed, R.id.cb_thi, R.id.cb_fri, R.id.cb_sat, R.id.cb_sun};

    private static SensorNameStore store() {
        return new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the hub and taps one of its buttons; gives the hub. */
    private static Activity hubTap(GizWifiDevice device, int button) throws Exception {
        // Returning the hub lets the caller take the next started intent from its shadow and pass
        // it to start, as mute and the alarm test do.
        Activity hub = start(MainControlActivity_wm522.class, with(device));
        hub.findViewById(button).performClick();
        return hub;
    }

    private static GizWifiDevice muteDevice() throws Exception {
        // The first four bytes are shown digit for digit as hours and minutes, so 0x22 0x30 0x07
        // 0x00 appears as 22:30 to 7:0, and the last byte 0x81 leaves only Monday ticked.
        return TestSupport.device("WM522", "Mutetime", bytes(0x22, 0x30, 0x07, 0x00, 0x81));
    }

    @Test
    public void hubOpensEachScreenWithItsExtras() throws Exception {
        GizWifiDevice device = muteDevice();
        Activity hub = hubTap(device, R.id.wm522_mute);
        Intent mute = shadowOf(hub).getNextStartedActivity();
        assertEquals(SetMuteActivity.class.getName(), mute.getComponent().getClassName());
        // The mute time travels as the hex text of the five bytes; the device goes under
        // currentDevice here but under GizWifiDevice for the other two screens.
        assertEquals("2230070081", mute.getStringExtra("muteTime"));
        assertEquals(device, mute.getParcelableExtra("currentDevice"));

        hub.findViewById(R.id.wm522_door_bell).performClick();
        // Each getNextStartedActivity call takes the oldest intent not yet read, so every tap is
        // checked before the next one is made.
        Intent bell = shadowOf(hub).getNextStartedActivity();
        assertEquals(DoorBellActivity.class.getName(), bell.getComponent().getClassName());
        assertEquals(device, bell.getParcelableExtra("GizWifiDevice"));
        hub.findViewById(R.id.wm522_alarm_settings).performClick();
        Intent alarm = shadowOf(hub).getNextStartedActivity();
        assertEquals(AlarmSettingsActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(device, alarm.getParcelableExtra("GizWifiDevice"));
    }

    @Test
    public void alarmSettingsShowTheDelaysAndOpenTheirScreens() throws Exception {
        GizWifiDevice device = TestSupport.device("WM522", "APPPush", true, "DelayArm", 30, "AlarmDelay", 15);
        Activity settings = start(AlarmSettingsActivity.class,
                shadowOf(hubTap(device, R.id.wm522_alarm_settings)).getNextStartedActivity());
        assertEquals("30", text(settings.getWindow().getDecorView(), R.id.tv_delay_arm));
        assertEquals("15", text(settings.getWindow().getDecorView(), R.id.tv_delay_alarm));
        settings.findViewById(R.id.rl_delay_alarm).performClick();
        // pick(20) taps list item 20 and AlarmDelay becomes 20, so in this list item n stands for
        // n.
        pick(20);
        assertEquals(20, TestSupport.points(device).get("AlarmDelay"));
        settings.findViewById(R.id.rl_sensor_settings).performClick();
        Intent sensors = shadowOf(settings).getNextStartedActivity();
        assertEquals(SensorActivity.class.getName(), sensors.getComponent().getClassName());
        assertEquals(device, sensors.getParcelableExtra("GizWifiDevice"));
        settings.findViewById(R.id.rl_timing_settings).performClick();
        Intent timing = shadowOf(settings).getNextStartedActivity();
        // The timing screen lives in another module's package and takes the device under
        // currentDevice, unlike the sensor screen.
        assertEquals(com.selbenix.moudle.wp6.activity.device.TimingActivity.class.getName(), timing.getComponent().getClassName());
        assertEquals(device, timing.getParcelableExtra("currentDevice"));
    }

    private static Activity mute(GizWifiDevice device) throws Exception {
        return start(SetMuteActivity.class, shadowOf(hubTap(device, R.id.wm522_mute)).getNextStartedActivity());
    }

    private static CheckBox day(Activity mute, int day) {
        return (CheckBox) mute.findViewById(DAYS[day]);
    }

    @Test
    public void muteShowsThePeriodAndSendsTheNewDays() throws Exception {
        GizWifiDevice device = muteDevice();
        Activity mute = mute(device);
        TimePicker from = (TimePicker) mute.findViewById(R.id.timePicker_start);
        TimePicker to = (TimePicker) mute.findViewById(R.id.timePicker_end);
        assertEquals("22:30 7:0", from.getCurrentHour() + ":" + from.getCurrentMinute() + " "
                + to.getCurrentHour() + ":" + to.getCurrentMinute());
        // Only Monday starts ticked, matching the low bit of 0x81.
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 0, day(mute, i).isChecked());
        }
        day(mute, 4).setChecked(true);
        day(mute, 6).setChecked(true);
        // Ticking Friday and Sunday sets bits 4 and 6, so 0x81 becomes 0xD1, and moving the end
        // hour to 6 turns the third byte into 0x06 while the start stays 0x22 0x30.
        to.setCurrentHour(6);
        mute.findViewById(R.id.iv_confirm).performClick();
        assertArrayEquals(bytes(0x22, 0x30, 0x06, 0x00, 0xD1), (byte[]) TestSupport.points(device).get("Mutetime"));
        // The screen is checked as finishing only after the main looper has run 500 ms, so a
        // delayed close still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(mute.isFinishing());
    }

    @Test
    public void muteWantsAWeekday() throws Exception {
        GizWifiDevice device = muteDevice();
        Activity mute = mute(device);
        // With no day ticked, confirm shows the week_repeate toast and writes nothing, so Mutetime
        // keeps its seeded bytes and the screen stays open.
        day(mute, 0).setChecked(false);
        mute.findViewById(R.id.iv_confirm).performClick();
        assertEquals(string(R.string.week_repeate), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes(0x22, 0x30, 0x07, 0x00, 0x81), (byte[]) TestSupport.points(device).get("Mutetime"));
        assertFalse(mute.isFinishing());
    }

    /** A WM522 whose accessories all hold 0 but those given as key, attribute pairs. */
    private static GizWifiDevice sensorDevice(Object... attrs) throws Exception {
        List<Object> points = new ArrayList<Object>();
        for (int i = 1; i <= 4; i++) {
            // Remote, PIR and Door attributes take one byte each and the Sensor attribute two,
            // four of each; the given pairs are appended after these defaults.
            points.addAll(Arrays.asList("Remote" + i + "Attr", bytes(0), "PIR" + i + "Attr", bytes(0),
                    "Door" + i + "Attr", bytes(0), "Sensor" + i + "Attr", bytes(0, 0)));
        }
        points.addAll(Arrays.asList(attrs));
        return TestSupport.device("WM522", points.toArray());
    }

    private static Activity sensors(GizWifiDevice device) throws Exception {
        return start(SensorActivity.class, with(device));
    }

    @Test
    public void accessoriesListBySectionAndPair() throws Exception {
        // The list runs in sections of five rows: rows 0, 5, 10 and 15 show the section type and
        // the four rows after each are accessories 1 to 4, so row 7 is PIR 2 and row 16 is sensor
        // 1.
        GizWifiDevice device = sensorDevice("Remote1Attr", bytes(0xE0));
        store().setPirName(device.getMacAddress(), 2, "Hall");
        Activity list = sensors(device);
        assertEquals(string(R.string.remote), text(row(list, R.id.lv_sensor, 0), R.id.tv_type));
        assertEquals(string(R.string.sensor_pir), text(row(list, R.id.lv_sensor, 5), R.id.tv_type));
        assertEquals(string(R.string.sensor_door), text(row(list, R.id.lv_sensor, 10), R.id.tv_type));
        assertEquals(string(R.string.sensor_other), text(row(list, R.id.lv_sensor, 15), R.id.tv_type));
        // Remote 1 at 0xE0 offers deletion, while remote 2 at 0 offers adding.
        assertEquals(string(R.string.sensor_del), text(row(list, R.id.lv_sensor, 1), R.id.tv_status));
        assertEquals(string(R.string.sensor_add), text(row(list, R.id.lv_sensor, 2), R.id.tv_status));
        assertEquals("Hall", text(row(list, R.id.lv_sensor, 7), R.id.tv_pirName));

        // Toggling push on remote 1 clears bit 0x20, so 0xE0 becomes 0xC0.
        click(row(list, R.id.lv_sensor, 1), R.id.tb_push_remote);
        assertArrayEquals(bytes(0xC0), (byte[]) TestSupport.points(device).get("Remote1Attr"));
        click(row(list, R.id.lv_sensor, 2), R.id.iv_status);
        // Adding remote 2 sends 0x22. The QR pairing on door 2 (row 12) uses request code 200 and
        // sends 0x42 followed by the scanned hex as bytes.
        assertArrayEquals(bytes(0x22), (byte[]) TestSupport.points(device).get("AddSensor"));
        assertEquals(string(R.string.add_sensor), ShadowToast.getTextOfLatestToast());
        click(row(list, R.id.lv_sensor, 12), R.id.iv_addQr);
        scan(list, 200, "A1B2C3");
        assertArrayEquals(bytes(0x42, 0xA1, 0xB2, 0xC3), (byte[]) TestSupport.points(device).get("QCodeAdd"));
        click(row(list, R.id.lv_sensor, 16), R.id.tv_otherName);
        enter("Cellar");
        // The name tapped on row 16 is stored as sensor 1 for this MAC address.
        assertEquals("Cellar", store().getSensorName(device.getMacAddress(), 1));
    }

    @Test
    public void accessoriesRefuseABadQrCode() throws Exception {
        GizWifiDevice device = sensorDevice();
        Activity list = sensors(device);
        // Row 6 is PIR 1; the scan fails because Z is not a hex digit, so no QCodeAdd point is
        // written and the code_error toast shows.
        click(row(list, R.id.lv_sensor, 6), R.id.iv_addQr);
        scan(list, 200, "A1B2CZ");
        assertEquals(string(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestSupport.points(device).get("QCodeAdd"));
    }

    @Test
    public void accessoryAttributeBits() throws Exception {
        // PIR 1: added, enabled, emergency, tone 01; sensor 1: model 0011, added, tone 10
        GizWifiDevice device = sensorDevice("PIR1Attr", bytes(0xD4), "Sensor1Attr", bytes(0x03, 0x88));
        Activity list = sensors(device);
        View pir = row(list, R.id.lv_sensor, 6), other = row(list, R.id.lv_sensor, 16);
        assertEquals(string(R.string.emergency), text(pir, R.id.cb_pirType));
        // Each label is its field plus one: tone 01 shows Tone 2, model 0011 shows Type 4 and tone
        // 10 shows Tone 3.
        assertEquals("Tone 2", text(pir, R.id.tv_pirTone));
        assertEquals("Type 4", text(other, R.id.tv_sensorModel));
        assertEquals("Tone 3", text(other, R.id.tv_otherTone));
        assertEquals(string(R.string.ordinary), text(other, R.id.cb_otherType));

        click(pir, R.id.cb_pirType);
        // Unticking emergency clears bit 0x10, so 0xD4 becomes 0xC4.
        assertArrayEquals(bytes(0xC4), (byte[]) TestSupport.points(device).get("PIR1Attr"));
        click(row(list, R.id.lv_sensor, 11), R.id.tv_pirTone);
        pick(3);
        // Tone item 3 on door 1 goes into bits 2 and 3, so 0 becomes 3 << 2 = 0x0C.
        assertArrayEquals(bytes(0x0C), (byte[]) TestSupport.points(device).get("Door1Attr"));
        click(row(list, R.id.lv_sensor, 16), R.id.tv_sensorModel);
        pick(8);
        // Model item 8 replaces the first byte of sensor 1 (0x03 to 0x08) and leaves the second
        // alone.
        assertArrayEquals(bytes(0x08, 0x88), (byte[]) TestSupport.points(device).get("Sensor1Attr"));
        click(row(list, R.id.lv_sensor, 16), R.id.tb_ctrl_other);
        // The control toggle then sets bit 0x40 in the second byte, so 0x88 becomes 0xC8.
        assertArrayEquals(bytes(0x08, 0xC8), (byte[]) TestSupport.points(device).get("Sensor1Attr"));
        click(row(list, R.id.lv_sensor, 3), R.id.tb_ctrl_remote);
        // The same control on remote 3 turns 0 into 0x40.
        assertArrayEquals(bytes(0x40), (byte[]) TestSupport.points(device).get("Remote3Attr"));
    }

    @Test
    public void doorbellButtonsShowNamesAndTunes() throws Exception {
        // Buttons 1 and 2 get their own attributes and the shared MusicIdx is 2; buttons 3 to 8
        // are zero pairs.
        List<Object> points = new ArrayList<Object>(Arrays.asList("MusicIdx", 2,
                "Button1Attr", bytes(0xF0, 5), "Button2Attr", bytes(0x80, 0)));
        for (int i = 3; i <= 8; i++) {
            points.addAll(Arrays.asList("Button" + i + "Attr", bytes(0, 0)));
        }
        GizWifiDevice device = TestSupport.device("WM522", points.toArray());
        store().setZoneName(device.getMacAddress(), 1, "Attic");
        Activity bell = start(DoorBellActivity.class, with(device));
        assertEquals(string(R.string.door_bell), text(bell.getWindow().getDecorView(), R.id.tvTitle_name));
        // Row 0 shows the fixed doorbell_home label. Row 5 takes zone 1's stored name and row 6
        // writes zone 2, so the zone is the row less four.
        assertEquals(string(R.string.doorbell_home), text(row(bell, R.id.lv_remote, 0), R.id.tv_remoteName1));
        assertEquals("Attic", text(row(bell, R.id.lv_remote, 5), R.id.tv_remoteName1));
        // Button 1, with 0xF0, shows its own second byte plus one, so 5 gives Tune 6; button 2,
        // with 0x80, shows MusicIdx plus one, Tune 3.
        assertEquals("Tune 6", text(row(bell, R.id.lv_remote, 0), R.id.btn_music));
        assertEquals("Tune 3", text(row(bell, R.id.lv_remote, 1), R.id.btn_music));

        click(row(bell, R.id.lv_remote, 0), R.id.btn_music);
        pick(51);
        // Pick 51 is written into the second byte as it is, and 0xF0 is kept.
        assertArrayEquals(bytes(0xF0, 51), (byte[]) TestSupport.points(device).get("Button1Attr"));
        click(row(bell, R.id.lv_remote, 1), R.id.tb_switch);
        // The switch sets bit 0x10 in button 2's first byte, so 0x80 becomes 0x90.
        assertArrayEquals(bytes(0x90, 0), (byte[]) TestSupport.points(device).get("Button2Attr"));
        click(row(bell, R.id.lv_remote, 2), R.id.cb_add1);
        // Pairing from rows 2 and 3 sends 0x13 and 0x14 as the first byte, and this scanner uses
        // request code 100, not the accessory list's 200.
        assertArrayEquals(bytes(0x13), (byte[]) TestSupport.points(device).get("AddSensor"));
        click(row(bell, R.id.lv_remote, 3), R.id.cb_qr1);
        scan(bell, 100, "A1B2C3");
        assertArrayEquals(bytes(0x14, 0xA1, 0xB2, 0xC3), (byte[]) TestSupport.points(device).get("QCodeAdd"));
        click(row(bell, R.id.lv_remote, 6), R.id.tv_remoteName1);
        enter("Shed");
        assertEquals("Shed", store().getZoneName(device.getMacAddress(), 2));
    }
}
