/*
 * Tests the W1 remote list, which has eight slots. Learned remotes come from the first
 * SensorStatus byte and prompt sound from one bit per remote in RemoteAttr. Add/delete writes
 * EditSensors, the sound switch rewrites RemoteAttr, and the QR flow scans a six-hex-digit code
 * into AddQR. A non-zero AddError is shown only after the user presses add.
 */
package com.selbenix.moudle.w1.activity.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.dialog.AddErrorDialog;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

    private GizWifiDevice device;
    private RemoteActivity activity;
    private ListView list;

    /**
     * addError is the device's error code that the test expects to appear in the dialog after an
     * add.
     */
    private void start(int addError) throws Exception {
        // remotes 1 and 3 learned, remote 2 with prompt sound
        device = TestSupport.device("W1", "SensorStatus", new byte[] {0x05, 0, 0, 0, 0, 0, 0, 0, 0},
                "RemoteAttr", new byte[] {0x02}, "AddError", addError);
        activity = W1Tests.start(RemoteActivity.class, device);
        list = (ListView) activity.findViewById(R.id.lv_remote);
    }

    private View row(int position) {
        // A fresh view is built on every call, so each assert sees the latest device state and not
        // a recycled row.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void remotesAreLearnedAndDeletedAndHostErrorsShown() throws Exception {
        start(4);
        // There are always eight slots, and the names are numbered from 1, so position 1 is
        // "Remote 2".
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Remote 2", ((TextView) row(1).findViewById(R.id.tv_remoteName1)).getText().toString());
        ImageView learned = (ImageView) row(0).findViewById(R.id.cb_add1);
        // A learned slot shows the delete icon, and its QR button stays disabled, because QR
        // pairing only applies to an empty slot.
        assertEquals(R.drawable.new_icon_delete_round, shadowOf(learned.getDrawable()).getCreatedFromResId());
        assertFalse(row(0).findViewById(R.id.cb_qr1).isEnabled());
        assertTrue(row(1).findViewById(R.id.cb_qr1).isEnabled());
        // Even with AddError set to 4 at start, no error dialog appears until an add is pressed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof AddErrorDialog);

        row(1).findViewById(R.id.cb_add1).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AddErrorDialog);
        assertEquals(activity.getString(R.string.w1_add_error, "4"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Adding at position 1 is expected to write 0x02 to EditSensors.
        assertArrayEquals(new byte[] {0x02}, (byte[]) TestSupport.points(device).get("EditSensors"));
        row(2).findViewById(R.id.cb_add1).performClick();
        // Pressing the learned slot at position 2 deletes it, and the test expects 0x83 to be
        // written.
        assertArrayEquals(new byte[] {(byte) 0x83}, (byte[]) TestSupport.points(device).get("EditSensors"));
    }

    @Test
    public void promptSoundBitFlipsAndQrCodeMustBeSixHexDigits() throws Exception {
        start(0);
        // RemoteAttr 0x02 is expected to mean sound on for position 1 only.
        assertTrue(((ToggleButton) row(1).findViewById(R.id.tb_sound1)).isChecked());
        assertFalse(((ToggleButton) row(2).findViewById(R.id.tb_sound1)).isChecked());
        row(2).findViewById(R.id.tb_sound1).performClick();
        TestSupport.waitFor(() -> ((ToggleButton) row(2).findViewById(R.id.tb_sound1)).isChecked());
        // Turning sound on for position 2 and off for position 1 moves the single set bit from
        // 0x02 to 0x04, which is checked at the end.
        row(1).findViewById(R.id.tb_sound1).performClick();
        row(1).findViewById(R.id.cb_qr1).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // G is not a hex digit, so this code is refused with an error toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A1B2G3"));
        assertEquals(activity.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

        // Lowercase hex is accepted, and the test expects AddQR to carry 0x02 followed by the
        // three bytes A1 B2 C3.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "a1b2c3"));
        assertEquals(activity.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());
        ConcurrentHashMap<String, Object> points = TestSupport.points(device);
        assertArrayEquals(new byte[] {0x02, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, (byte[]) points.get("AddQR"));
        assertArrayEquals(new byte[] {0x04}, (byte[]) points.get("RemoteAttr"));
    }
}
