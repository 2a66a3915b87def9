/*
 * Tests the push-text editor by opening it the way the push menu does: PushMsg1Activity is
 * started, a button is clicked, and the intent it fires is replayed into PushMsg2Activity. Each
 * PushText value is a 32-byte slot built by slot(). The editor queries its slot on opening, shows
 * reported text for that slot only while PushFlag is 0, and refuses texts over 16 UTF-8 bytes.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.ByteUtil;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The push texts of a W20 host's remotes and zones, from the settings' push-text menu. */
@RunWith(RobolectricTestRunner.class)
public class PushMsg2ActivityTest {

    private GizWifiDevice device;

    @Before
    public void setUp() throws Exception {
        device = W20.device("PushFlag", 0);
    }

    /** The 32-byte PushText of a slot: its id, then the text zero-filled. */
    private static byte[] slot(int id, String text) {
        // The bytes after the text stay zero. A text longer than 31 UTF-8 bytes would overrun the
        // array and make arraycopy throw, and an id above 255 keeps only its low byte.
        byte[] bytes = new byte[32];
        bytes[0] = (byte) id;
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(utf8, 0, bytes, 1, utf8.length);
        return bytes;
    }

    private PushMsg2Activity open(int button) {
        PushMsg1Activity menu = W20.start(PushMsg1Activity.class, "currentDevice", device);
        W20.click(menu, button);
        Intent started = shadowOf(menu).getNextStartedActivity();
        // The started intent is passed on whole, so the editor gets exactly the extras the menu
        // chose.
        return W20.start(PushMsg2Activity.class, started);
    }

    @Test
    public void aZoneTextIsReadPickedFromThePresetsAndSaved() throws Exception {
        PushMsg2Activity screen = open(R.id.btn_set_sensor);
        assertEquals("Choose the zone", W20.text(screen, R.id.tv_type));
        // Opening on the sensor button writes slot 129 with an empty text, which acts as the read
        // request.
        assertEquals(ByteUtil.bytesToHex(slot(129, "")), TestSupport.pointText(device, "PushText"));
        W20.report(device, "PushText", slot(129, "Front door"));
        assertEquals("Front door", W20.text(screen, R.id.et_msg));
        W20.click(screen, R.id.btn_easy_set);
        // Preset item 2 puts "Window" in the field, and save writes it into the same slot 129.
        W20.pick(2);
        W20.click(screen, R.id.tv_save);
        assertEquals(ByteUtil.bytesToHex(slot(129, "Window")), TestSupport.pointText(device, "PushText"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextOfMoreThanSixteenBytesIsRefused() throws Exception {
        PushMsg2Activity screen = open(R.id.btn_set_sensor);
        ((EditText) screen.findViewById(R.id.et_msg)).setText("Back door of the garage");
        W20.click(screen, R.id.tv_save);
        assertEquals("The text may have at most 16 bytes", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_msg)).setText("Электроснабжение");
        W20.click(screen, R.id.tv_save);
        assertEquals("The text may have at most 16 bytes", ShadowToast.getTextOfLatestToast());
        assertEquals(ByteUtil.bytesToHex(slot(129, "")), TestSupport.pointText(device, "PushText"));
    }

    @Test
    public void eachSlotHasItsIdAndATextOfSixteenUtf8Bytes() throws Exception {
        PushMsg2Activity screen = open(R.id.btn_set_remote);
        assertEquals("Remote 1", W20.text(screen, R.id.btn_num));
        W20.click(screen, R.id.btn_num);
        // Item 2 of the remote list moves the editor to slot 3 and queries that slot at once.
        W20.pick(2);
        assertEquals(ByteUtil.bytesToHex(slot(3, "")), TestSupport.pointText(device, "PushText"));
        // The slot 4 report is ignored because the editor is on slot 3. The slot 3 text that
        // arrives while PushFlag is 1 is not shown until PushFlag returns to 0.
        W20.report(device, "PushText", slot(4, "Dad"));
        W20.report(device, "PushFlag", 1);
        W20.report(device, "PushText", slot(3, "Mum"));
        assertEquals("", W20.text(screen, R.id.et_msg));
        W20.report(device, "PushFlag", 0);
        assertEquals("Mum", W20.text(screen, R.id.et_msg));
        EditText field = (EditText) screen.findViewById(R.id.et_msg);
        // Six CJK characters are 18 UTF-8 bytes and are refused. Five of them plus "a" make 5×3+1
        // = 16 bytes, exactly the limit, and are saved.
        field.setText("前门前门前门");
        W20.click(screen, R.id.tv_save);
        assertEquals("The text may have at most 16 bytes", ShadowToast.getTextOfLatestToast());
        field.setText("前门前门前a");
        W20.click(screen, R.id.tv_save);
        assertEquals(ByteUtil.bytesToHex(slot(3, "前门前门前a")), TestSupport.pointText(device, "PushText"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
