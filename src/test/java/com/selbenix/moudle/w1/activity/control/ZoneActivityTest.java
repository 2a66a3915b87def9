/*
 * Exercises the zone settings screen for a W1 device whose eight zones each hold a four-byte
 * record: a flag byte, then alarm delay, arm delay and siren minutes. The flag byte carries the
 * zone attribute in its top three bits and switch flags below. startOnZone2 builds that device and
 * selects zone 2. The tests read the labels the screen derives from each record, then drive each
 * setting row and check that the full record, not a single field, is written back. Sensor
 * enrolment, deletion, QR adding and phone-side names are checked on the same zone, and a last
 * test shows the rows do nothing until the device has reported.
 */
package com.selbenix.moudle.w1.activity.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.dialog.AddErrorDialog;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    /**
     * Set by startOnZone2, or directly by a test, and read by the text and sensor helpers.
     */
    private GizWifiDevice device;
    private ZoneActivity activity;
    private ListView sensors;

    /**
     * Zone n: attribute n - 1; disarmed, alarm delay flag and outer siren on even zones, the other
     * flags on odd ones; alarm delay 1 s, arm delay 2 s, siren n minutes.
     */
    private static byte[] record(int zone) {
        // For zone 2, (2 - 1) << 5 is 0x20, and OR with 0x15 gives 0x35; zone 3 gives 0x40 | 0x0A
        // = 0x4A. Byte 1 is the alarm delay, byte 2 the arm delay and byte 3 the siren time, set
        // equal to the zone number.
        return new byte[] {(byte) ((zone - 1) << 5 | (zone % 2 == 0 ? 0x15 : 0x0A)), 1, 2, (byte) zone};
    }

    /** Opens zone 2, whose sensors 1 and 3 are enrolled. */
    private void startOnZone2(int addError) throws Exception {
        // SensorStatus byte 2 is 0x05, which has bits 0 and 2 set; the sensor list shows these as
        // rows 0 and 2 of zone 2 enrolled. AddError is the number the error dialog is later
        // checked for.
        Object[] points = {"SensorStatus", new byte[] {0, 0, 0x05, 0, 0, 0, 0, 0, 0}, "AddError", addError};
        // Grows the key/value array to 20 so the loop can fill indexes 4 to 19 with the eight zone
        // pairs; zone 1 lands at 4 and 5, zone 8 at 18 and 19.
        points = Arrays.copyOf(points, 20);
        for (int zone = 1; zone <= 8; zone++) {
            points[2 + 2 * zone] = "Zone" + zone + "Attr";
            points[3 + 2 * zone] = record(zone);
        }
        device = TestSupport.device("W1", points);
        activity = W1Tests.start(ZoneActivity.class, device);
        sensors = (ListView) activity.findViewById(R.id.lv_sensor);
        ((RadioButton) activity.findViewById(R.id.rb02)).setChecked(true);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row view with nothing to recycle, so enrolment icons and names are read from
     * the adapter's current data.
     */
    private View sensor(int row) {
        return sensors.getAdapter().getView(row, null, sensors);
    }

    @Test
    public void zonesAreShownAndTheirFlagByteRebuilt() throws Exception {
        String[] names = {"Ordinary", "Stay", "Smart", "Emergency", "Closed", "Doorbell", "Welcome", "Elderly care"};
        int[] radios = {R.id.rb01, R.id.rb02, R.id.rb03, R.id.rb04, R.id.rb05, R.id.rb06, R.id.rb07, R.id.rb08};
        startOnZone2(0);
        // Checking each radio switches the screen to that zone, so every label below is re-read
        // from that zone's record.
        for (int zone = 1; zone <= 8; zone++) {
            ((RadioButton) activity.findViewById(radios[zone - 1])).setChecked(true);
            boolean even = zone % 2 == 0;
            assertEquals(names[zone - 1], text(R.id.tv_item_attribute));
            // Even zones carry the 0x15 flags and odd zones carry 0x0A, so the zone switch, inner
            // siren and outer siren labels all flip with parity.
            assertEquals(even ? "Zone\nDisarm" : "Zone\nArm", text(R.id.tv_item_zone_switch));
            assertEquals(even ? "Inner siren off" : "Inner siren on", text(R.id.tv_item_neijing));
            assertEquals(even ? "Outer siren on" : "Outer siren off", text(R.id.tv_item_waijing));
            assertEquals("Arm delay (s)\n2", text(R.id.tv_item_delayArm));
            assertEquals("Alarm delay (s)\n1", text(R.id.tv_item_delayAlarm));
            assertEquals("Siren time\n" + zone + " M", text(R.id.tv_item_ringtime));
            StringBuilder enrolled = new StringBuilder();
            for (int row = 0; row < 8; row++) {
                ImageView icon = (ImageView) sensor(row).findViewById(R.id.cb_add1);
                // A row counts as enrolled when its icon was created from the delete drawable; the
                // string reads rows 0 to 7 from left to right.
                enrolled.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.new_icon_delete_round ? 1 : 0);
            }
            // Only zone 2 has enrolled sensors, from SensorStatus byte 2 being 0x05.
            assertEquals(zone == 2 ? "10100000" : "00000000", enrolled.toString());
            // Picking a siren time equal to the stored one makes the screen resend the record.
            // Matching record(zone) byte for byte shows the flag byte is rebuilt exactly from the
            // decoded fields.
            activity.findViewById(R.id.ll_item_mingjing).performClick();
            W1Tests.pick(zone);
            assertArrayEquals(record(zone), (byte[]) TestSupport.points(device).get("Zone" + zone + "Attr"));
        }
    }

    @Test
    public void theChosenZoneIsMarked() throws Exception {
        startOnZone2(0);
        // Compares the drawable state currently shown, so the checked zone 2 button must look
        // different from zone 1.
        assertNotEquals(activity.findViewById(R.id.rb01).getBackground().getCurrent().getConstantState(),
                activity.findViewById(R.id.rb02).getBackground().getCurrent().getConstantState());
    }

    @Test
    public void zoneSettingsResendTheWholeRecord() throws Exception {
        startOnZone2(0);
        // Each change below waits for its label before the next one starts, so each write starts
        // from the updated record. Because every write carries the whole record, the last one
        // holds all seven changes.
        activity.findViewById(R.id.ll_item_attribute).performClick();
        W1Tests.pick(6);
        TestSupport.waitFor(() -> text(R.id.tv_item_attribute).equals("Welcome"));
        activity.findViewById(R.id.ll_item_neijing).performClick();
        TestSupport.waitFor(() -> text(R.id.tv_item_neijing).equals("Inner siren on"));
        activity.findViewById(R.id.ll_item_waijing).performClick();
        TestSupport.waitFor(() -> text(R.id.tv_item_waijing).equals("Outer siren off"));
        activity.findViewById(R.id.ll_item_zone_switch).performClick();
        TestSupport.waitFor(() -> text(R.id.tv_item_zone_switch).equals("Zone\nArm"));
        activity.findViewById(R.id.ll_item_yanshi_bufang).performClick();
        // 255 is the largest value a byte field can take; it lands in byte 2 as (byte) 255.
        W1Tests.pick(255);
        TestSupport.waitFor(() -> text(R.id.tv_item_delayArm).endsWith("\n255"));
        activity.findViewById(R.id.ll_item_yanshi_baojing).performClick();
        W1Tests.pick(0);
        TestSupport.waitFor(() -> text(R.id.tv_item_delayAlarm).endsWith("\n0"));
        activity.findViewById(R.id.ll_item_mingjing).performClick();
        W1Tests.pick(20);
        TestSupport.waitFor(() -> text(R.id.tv_item_ringtime).endsWith("\n20 M"));
        // Welcome (110), armed, alarm delay flag kept, inner siren on, outer off
        assertArrayEquals(new byte[] {(byte) 0xC6, 0, (byte) 255, 20}, (byte[]) TestSupport.points(device).get("Zone2Attr"));
    }

    @Test
    public void zoneAndSensorAreNamedOnThePhone() throws Exception {
        startOnZone2(0);
        // An empty name is entered before the real one; in the end only zone 2 is named, and zone
        // 1 still reads back as empty.
        activity.findViewById(R.id.ll_item_new_name).performClick();
        W1Tests.enter("");
        activity.findViewById(R.id.ll_item_new_name).performClick();
        W1Tests.enter("Hall");
        assertEquals("Hall", text(R.id.tv_item_new_name));
        assertEquals("Hall", new SensorNameStore(activity).getZoneName(device.getMacAddress(), 2));
        assertEquals("", new SensorNameStore(activity).getZoneName(device.getMacAddress(), 1));
        // Row 2 is sensor 3 of zone 2, so the name is stored under zone 2 and sensor number 3, one
        // more than the row.
        sensor(2).findViewById(R.id.tv_remoteName1).performClick();
        W1Tests.enter("Door");
        TextView name = (TextView) sensor(2).findViewById(R.id.tv_remoteName1);
        assertEquals("Door", name.getText().toString());
        assertEquals("Door", new SensorNameStore(activity).getSensorName(device.getMacAddress(), 2, 3));
    }

    @Test
    public void sensorsAreEnrolledAndDeleted() throws Exception {
        // AddError is set to 7 so the dialog that follows an enrolment can be checked for that
        // number.
        startOnZone2(7);
        // Row 1 is not enrolled, so tapping it sends an enrolment through EditSensors and raises
        // AddErrorDialog.
        sensor(1).findViewById(R.id.cb_add1).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AddErrorDialog);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("7"));
        assertArrayEquals(new byte[] {0x12}, (byte[]) TestSupport.points(device).get("EditSensors"));

        // Row 0 is enrolled, so the same tap sends a different EditSensors value, 0x91, for
        // deletion.
        sensor(0).findViewById(R.id.cb_add1).performClick();
        assertArrayEquals(new byte[] {(byte) 0x91}, (byte[]) TestSupport.points(device).get("EditSensors"));
    }

    @Test
    public void sensorQrCodeMustBeSixHexDigits() throws Exception {
        startOnZone2(0);
        // The QR button starts a scanner for a result; receiveResult hands back the scanned text
        // as the "result" extra.
        sensor(1).findViewById(R.id.cb_qr1).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Five hex digits are rejected with the code_error toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0A0B0"));
        assertEquals(activity.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "0A0B0C"));
        assertEquals(activity.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());
        // The six digits become the three bytes 0A 0B 0C, after the same leading byte 0x12 that
        // enrolling row 1 sends.
        assertArrayEquals(new byte[] {0x12, 0x0A, 0x0B, 0x0C}, (byte[]) TestSupport.points(device).get("AddQR"));
    }

    @Test
    public void zoneRowsDoNothingBeforeTheDeviceReports() throws Exception {
        // A device with no data points stands for one that has not reported yet.
        device = TestSupport.device("W1");
        activity = W1Tests.start(ZoneActivity.class, device);
        // Lets ten seconds of main-looper time pass, so any delayed start-up work has run before
        // the clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int row : new int[] {R.id.ll_item_neijing, R.id.ll_item_waijing, R.id.ll_item_zone_switch}) {
            activity.findViewById(row).performClick();
        }
        // None of the three toggling rows wrote a point.
        assertTrue(TestSupport.points(device).isEmpty());
    }
}
