/*
 * Tests the sensor list screen and, through the same helpers, the remote list. Each row owns one
 * bit in SensorSwitch, PushSwitch and SensorFlag, and its buttons send add, delete, switch, push
 * and QR commands. open builds a fresh device and screen and puts them in the fields, so calling
 * it again replaces the screen under test. scan drives a row's QR flow through CaptureActivity.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {

    private GizWifiDevice device;
    private Activity activity;
    private ListView list;

    /**
     * Only the low byte of SensorSwitch and SensorFlag comes from the arguments; sensor 2 is named
     * Kitchen in the store.
     */
    private void open(Class<? extends Activity> screen, int switches, int flags) throws Exception {
        device = TestSupport.device("WP6", "PushSwitch", new byte[3],
                "SensorSwitch", new byte[] {0, (byte) switches}, "SensorFlag", new byte[] {0, (byte) flags});
        new SensorNameStore(org.robolectric.RuntimeEnvironment.getApplication()).setSensorName(device.getMacAddress(), 2, "Kitchen");
        activity = Robolectric.buildActivity(screen, intent(screen, device)).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_list);
    }

    /**
     * Feeds the result back as if CaptureActivity returned RESULT_OK with the code under the
     * result extra.
     */
    private void scan(int row, String code) {
        row(list, row).findViewById(R.id.iv_addQr).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
    }

    @Test
    public void listsSensorsAndSendsTheirCommands() throws Exception {
        // 0x10 sets bit 4, which is sensor 1's bit, in both the switch and flag bytes, so row 0 is
        // on and added and is the only row showing its push toggle.
        open(SensorActivity.class, 0x10, 0x10);
        TestSupport.waitFor(() -> "Added".equals(text(row(list, 0), R.id.tv_status)));
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("Sensor 1", text(row(list, 0), R.id.tv_name));
        assertEquals("Kitchen", text(row(list, 1), R.id.tv_name));
        assertEquals("Not added", text(row(list, 1), R.id.tv_status));
        assertEquals("Infrared sensor", text(row(list, 8), R.id.tv_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_push).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_push).getVisibility());

        // The row 1 switch adds bit 5, giving 0x0030, and the row 0 push sets PushSwitch bit 4.
        // Row 0 is added, so its status icon sends DelSensor 5; row 1 is not, so it sends
        // AddSensor 6 and starts pairing.
        row(list, 1).findViewById(R.id.tb_switch).performClick();
        row(list, 0).findViewById(R.id.tb_push).performClick();
        row(list, 0).findViewById(R.id.iv_status).performClick();
        row(list, 1).findViewById(R.id.iv_status).performClick();
        assertEquals("Pairing started, trigger the sensor", ShadowToast.getTextOfLatestToast());
        // Names are stored one-based, so row 2 is saved as sensor 3.
        row(list, 2).findViewById(R.id.tv_name).performClick();
        enter("Hall");
        scan(1, "A1B2C3");

        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(0x0030, value(sent.get("SensorSwitch")));
        assertEquals(0x000010, value(sent.get("PushSwitch")));
        assertEquals(5, value(sent.get("DelSensor")));
        assertEquals(6, value(sent.get("AddSensor")));
        assertEquals(0x05A1B2C3, value(sent.get("QCodeAdd")));
        assertEquals("Hall", new SensorNameStore(activity).getSensorName(device.getMacAddress(), 3));
        // The QR top byte is the row plus 4: row 1 gives 0x05 and row 7 gives 0x0B.
        scan(7, "A1B2C3");
        assertEquals(0x0BA1B2C3, value(TestSupport.points(device).get("QCodeAdd")));
    }

    @Test
    public void aBadScanSendsNothing() throws Exception {
        open(SensorActivity.class, 0, 0);
        scan(3, "12XY");
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.points(device).containsKey("QCodeAdd"));
    }

    @Test
    public void eachRowOwnsItsSwitchAndPushBits() throws Exception {
        open(SensorActivity.class, 0, 0);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        int expected = 0;
        for (int r = 0; r <= 8; r++) {
            row(list, r).findViewById(R.id.tb_switch).performClick();
            row(list, r).findViewById(R.id.tb_push).performClick();
            row(list, r).findViewById(R.id.iv_status).performClick();
            // Sensor row r owns bit 4 + r in both switch and push, so the infrared row 8 owns bit
            // 12. At that row SensorSwitch also carries bit 13, and the add number is 12.
            expected |= 1 << (4 + r);
            Map<String, Object> sent = TestSupport.points(device);
            assertEquals(r < 8 ? expected : expected | 1 << 13, value(sent.get("SensorSwitch")));
            assertEquals(expected, value(sent.get("PushSwitch")));
            assertEquals(r < 8 ? 5 + r : 12, value(sent.get("AddSensor")));
        }
        assertEquals("Added", text(row(list, 8), R.id.tv_status));

        // Reopening on the remote screen checks its layout: remote r owns bit r and is added as
        // number r + 1.
        open(RemoteActivity.class, 0, 0);
        expected = 0;
        for (int r = 0; r < 4; r++) {
            row(list, r).findViewById(R.id.tb_switch).performClick();
            row(list, r).findViewById(R.id.tb_push).performClick();
            row(list, r).findViewById(R.id.iv_status).performClick();
            expected |= 1 << r;
            Map<String, Object> sent = TestSupport.points(device);
            assertEquals(expected, value(sent.get("SensorSwitch")));
            assertEquals(expected, value(sent.get("PushSwitch")));
            assertEquals(r + 1, value(sent.get("AddSensor")));
        }
    }
}
