/*
 * Checks that the WP7 sensor list labels each sensor either from its type point or from a name
 * saved on the phone. It also checks that changing a type, flipping a switch or adding a sensor by
 * QR scan sets the matching point. The device, the name store and the activity are created in that
 * order, so the saved name exists before the screen loads. The scanner is never run; its answer is
 * handed in through receiveResult.
 */
package com.selbenix.moudle.wp7.activity;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {

    @Test
    public void namesSensorsByTypeAndSendsTheChosenType() throws Exception {
        // The SensorNName points are plain ints, unlike the byte arrays of the switch and flag
        // points, and the test later expects ints back for the types it changes.
        Object[] points = {"PushSwitch", new byte[3], "SensorSwitch", new byte[] {0, 0x10},
                "SensorFlag", new byte[] {0, 0x10}, "Sensor1Name", 0, "Sensor2Name", 11, "Sensor3Name", 3,
                "Sensor4Name", 1, "Sensor5Name", 1, "Sensor6Name", 1, "Sensor7Name", 1, "Sensor8Name", 1};
        GizWifiDevice device = TestSupport.device("WP7", points);
        SensorNameStore store = new SensorNameStore(org.robolectric.RuntimeEnvironment.getApplication());
        // Sensor 2, the list's second row, gets a saved name that is expected to win over its type
        // label.
        store.setSensorName(device.getMacAddress(), 2, "Garden");
        Activity activity = Robolectric.buildActivity(SensorActivity.class, intent(SensorActivity.class, device)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> "Garden".equals(text(row(list, 1), R.id.tv_name)));
        // Row 0, with type 0, is expected to read Door 1, and row 2, with type 3, Smoke 3, so the
        // number after the label follows the sensor's position.
        assertEquals("Door 1", text(row(list, 0), R.id.tv_name));
        assertEquals("Smoke 3", text(row(list, 2), R.id.tv_name));
        assertEquals("Added", text(row(list, 0), R.id.tv_status));
        assertEquals("Infrared sensor", text(row(list, 8), R.id.tv_name));

        row(list, 0).findViewById(R.id.tv_name).performClick();
        // For the first sensor, the type picker's fourth entry reads Smoke 1, and picking it is
        // expected to send 3 as Sensor1Name.
        assertEquals("Smoke 1", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(3));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // Picking entry 11 for the fourth sensor brings up a text dialog. Sensor4Name is expected
        // to be sent as 11, while the typed name is expected in the store.
        row(list, 3).findViewById(R.id.tv_name).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        enter("Porch");
        // Toggling row 4's switch is expected to move SensorSwitch from 00 10 to 01 10.
        row(list, 4).findViewById(R.id.tb_switch).performClick();
        row(list, 1).findViewById(R.id.iv_addQr).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ABCDEF"));

        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(3, sent.get("Sensor1Name"));
        assertEquals(11, sent.get("Sensor4Name"));
        assertEquals("Porch", store.getSensorName(device.getMacAddress(), 4));
        assertEquals(0x0110, value(sent.get("SensorSwitch")));
        // The scanned text ABCDEF fills the low three bytes of QCodeAdd. The first byte comes from
        // the row: 05 for row 1 and, below, 0B for row 7.
        assertEquals(0x05ABCDEF, value(sent.get("QCodeAdd")));
        row(list, 7).findViewById(R.id.iv_addQr).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ABCDEF"));
        assertEquals(0x0BABCDEF, value(TestSupport.points(device).get("QCodeAdd")));
    }
}
