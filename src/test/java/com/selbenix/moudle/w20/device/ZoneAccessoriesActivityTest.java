/*
 * Tests the pairing screen for remotes (type 0) and sensors (type 1), which is started with the
 * device, the type and a count. The count label follows the device's SensorNum or RemoteNum when
 * the device has one and otherwise shows the number extra. Add writes AddSensor, delete writes
 * DelZone, and with no reply the screen shows the no-answer toast after ten seconds.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pairing and deleting the remotes or sensors of a W20 host, as its settings open it. */
@RunWith(RobolectricTestRunner.class)
public class ZoneAccessoriesActivityTest {

    private ZoneAccessoriesActivity open(GizWifiDevice device, int type, int number) {
        // The extras mirror what the settings screen passes: type selects remotes or sensors, and
        // number is the count shown when the device has none.
        return W20.start(ZoneAccessoriesActivity.class,
                new Intent().putExtra("currentDevice", device).putExtra("type", type).putExtra("number", number));
    }

    @Test
    public void sensorsAreCountedPairedAndDeletedPerZone() throws Exception {
        GizWifiDevice device = W20.device("SensorNum", W20.hex("04"), "RemoteNum", W20.hex("02"));
        // The screen opens with number 3, but the label shows 4 from SensorNum 04.
        ZoneAccessoriesActivity screen = open(device, 1, 3);
        assertEquals("Sensors", W20.text(screen, R.id.tv_type));
        assertEquals("4", W20.text(screen, R.id.tv_num));
        W20.click(screen, R.id.btn_zone);
        // List item 4 is zone 5. Add then writes 85 for it, and delete writes the same byte to
        // DelZone.
        W20.pick(4);
        assertEquals("Zone 5", W20.text(screen, R.id.btn_zone));
        W20.click(screen, R.id.btn_add);
        assertEquals("85", TestSupport.pointText(device, "AddSensor"));
        // A new SensorNum report updates the count while the screen stays open.
        W20.report(device, "SensorNum", W20.hex("05"));
        assertEquals("5", W20.text(screen, R.id.tv_num));
        W20.click(screen, R.id.btn_delete);
        assertEquals("85", TestSupport.pointText(device, "DelZone"));
        W20.click(screen, R.id.btn_delete_all);
        // Delete-all for sensors writes E4, a different byte from the 64 that remotes write.
        assertEquals("E4", TestSupport.pointText(device, "DelZone"));
    }

    @Test
    public void remotesUseTheirZoneNumberAndTheirOwnDeleteAll() throws Exception {
        GizWifiDevice device = W20.device("SensorNum", W20.hex("04"), "RemoteNum", W20.hex("02"));
        ZoneAccessoriesActivity screen = open(device, 0, 2);
        assertEquals("Remotes", W20.text(screen, R.id.tv_type));
        assertEquals("2", W20.text(screen, R.id.tv_num));
        W20.click(screen, R.id.btn_add);
        // Adding a remote from the default first entry writes 01.
        assertEquals("01", TestSupport.pointText(device, "AddSensor"));
        W20.click(screen, R.id.btn_delete_all);
        assertEquals("64", TestSupport.pointText(device, "DelZone"));
    }

    @Test
    public void aSilentHostTimesOut() throws Exception {
        // W20.device() with no points has no count, so the label keeps the extra 3.
        ZoneAccessoriesActivity screen = open(W20.device(), 1, 3);
        assertEquals("3", W20.text(screen, R.id.tv_num));
        W20.later(10);
        assertEquals("The device does not answer", ShadowToast.getTextOfLatestToast());
    }
}
