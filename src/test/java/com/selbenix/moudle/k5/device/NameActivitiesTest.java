/*
 * Checks the two name screens. Each lists 99 numbered rows whose names come from SensorNameStore
 * by the device's MAC. Tapping a row opens a dialog, and the confirmed text is saved under that
 * row's number and shown in the rebuilt row.
 */
package com.selbenix.moudle.k5.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Zone names and remote names, 1 to 99, kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class NameActivitiesTest {

    private static void rename(Activity screen, int position, String name) {
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        // The click goes through the list so its item-click listener runs, with the row's position
        // as both position and id. The dialog's whole view is the EditText.
        list.performItemClick(K5.row(screen, position), position, position);
        ((EditText) Shadows.shadowOf(K5.dialog()).getView()).setText(name);
        K5.ok(K5.dialog());
    }

    @Test
    public void zoneNamesAreShownAndRenamed() throws Exception {
        GizWifiDevice device = K5.device("Status", 1);
        String mac = device.getMacAddress();
        K5.store().setZoneName(mac, 1, "Front door");
        ZoneNameActivity screen = K5.start(ZoneNameActivity.class, "currentDevice", device);

        assertEquals(99, ((ListView) screen.findViewById(R.id.lv_list)).getAdapter().getCount());
        // Rows are numbered from 1, so position 0 is zone 1 and renaming position 1 stores zone 2.
        assertEquals("1 :", K5.text(K5.row(screen, 0), R.id.item_pos));
        assertEquals("Front door", K5.text(K5.row(screen, 0), R.id.item_name));
        rename(screen, 1, "Garage");
        assertEquals("Garage", K5.store().getZoneName(mac, 2));
        assertEquals("Garage", K5.text(K5.row(screen, 1), R.id.item_name));
    }

    @Test
    public void remoteNamesAreKeptApartFromZoneNames() throws Exception {
        GizWifiDevice device = K5.device("Status", 1);
        String mac = device.getMacAddress();
        K5.store().setZoneName(mac, 1, "Front door");
        K5.store().setRemoteName(mac, 2, "Key fob");
        RemoteNameActivity screen = K5.start(RemoteNameActivity.class, "currentDevice", device);

        assertEquals("Remote name", K5.text(screen, R.id.tv_title));
        // Zone 1's name does not appear here, because the remote screen reads only remote names.
        assertEquals("", K5.text(K5.row(screen, 0), R.id.item_name));
        assertEquals("Key fob", K5.text(K5.row(screen, 1), R.id.item_name));
        rename(screen, 0, "Gate remote");
        assertEquals("Gate remote", K5.store().getRemoteName(mac, 1));
        // Renaming remote 1 leaves zone 1's name untouched.
        assertEquals("Front door", K5.store().getZoneName(mac, 1));
        assertEquals("Gate remote", K5.text(K5.row(screen, 0), R.id.item_name));
    }
}
