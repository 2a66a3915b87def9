package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetSetActivityTest {

    private GizWifiDevice device;
    private NetSetActivity screen;

    private void open() throws Exception {
        // IP is a 20-byte field that holds the address as text padded with zero bytes.
        byte[] ip = new byte[20];
        System.arraycopy("127.0.0.1".getBytes(), 0, ip, 0, 9);
        device = K5.device("GSMStatus", K5.hex("03"), "GPRSStatus", K5.hex("01"), "GPRSSwitch", false,
                "GPRSUser", K5.hex("123456"), "IP", ip, "Port", K5.hex("1F90"), "CIDNo", K5.hex("1234"));
        screen = K5.start(NetSetActivity.class, "currentDevice", device);
    }

    private void enter(int row, String text) {
        screen.findViewById(row).performClick();
        ((EditText) Shadows.shadowOf(K5.dialog()).getView()).setText(text);
        K5.ok(K5.dialog());
    }

    @Test
    public void showsTheNetworkSettingsAndWritesEach() throws Exception {
        open();
        // GSMStatus 03 sets the signal icon's drawable level to 3.
        assertEquals(3, ((ImageView) screen.findViewById(R.id.iv_gsm_status)).getDrawable().getLevel());
        assertEquals("GPRS online", K5.text(screen, R.id.tv_gprs_status));
        assertEquals("123456", K5.text(screen, R.id.tv_gprs_user));
        assertEquals("127.0.0.1", K5.text(screen, R.id.tv_host_ip));
        // Port 1F90 is read as one two-byte number, 8080.
        assertEquals("8080", K5.text(screen, R.id.tv_host_port));
        assertEquals("1234", K5.text(screen, R.id.tv_host_cid));

        K5.press(screen.findViewById(R.id.tb_gprs_switch));
        assertEquals("true", TestSupport.pointText(device, "GPRSSwitch"));
        enter(R.id.rl_gprs_user, "654321");
        assertEquals("654321", TestSupport.pointText(device, "GPRSUser"));
        enter(R.id.rl_host_ip, "127.0.0.2");
        assertEquals("127.0.0.2", K5.text(screen, R.id.tv_host_ip));
        // The new address is still written as a full 20-byte field, and pointText gives two hex
        // characters per byte.
        assertEquals(20, TestSupport.pointText(device, "IP").length() / 2);
        enter(R.id.rl_host_port, "502");
        // 502 is 0x01F6, written with the high byte first.
        assertEquals("01F6", TestSupport.pointText(device, "Port"));
        assertEquals("502", K5.text(screen, R.id.tv_host_port));
        enter(R.id.rl_host_cid, "4321");
        assertEquals("4321", TestSupport.pointText(device, "CIDNo"));
    }

    @Test
    public void eachEditorRefusesAMistake() throws Exception {
        open();
        // The port row is tried twice, once with a value that is too large and once with nothing.
        int[] rows = { R.id.rl_gprs_user, R.id.rl_host_ip, R.id.rl_host_port, R.id.rl_host_port, R.id.rl_host_cid };
        // Each input breaks one rule: five digits, only three address parts, 65536, nothing at
        // all, and three digits.
        String[] inputs = { "12345", "127.0.1", "65536", "", "123" };
        String[] toasts = { "The password must have 6 digits", "Not an IP address",
                "The port must be 1 to 65535", "The port must be 1 to 65535", "Enter 4 digits" };
        for (int i = 0; i < rows.length; i++) {
            enter(rows[i], inputs[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // After the refused edits, every point and the shown address still hold the values from
        // open().
        assertEquals("123456", TestSupport.pointText(device, "GPRSUser"));
        assertEquals("127.0.0.1", K5.text(screen, R.id.tv_host_ip));
        assertEquals("1F90", TestSupport.pointText(device, "Port"));
        assertEquals("1234", TestSupport.pointText(device, "CIDNo"));
    }
}
