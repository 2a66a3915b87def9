/*
 * Small steps the WP6 and WP7 screen tests share: starting a screen with a device, reading what
 * its lists and views show, and answering its input dialogs.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the WP6/WP7 screen tests. */
public class Wp6TestSupport {

    /** The intent the control panel hands its settings screens. */
    public static Intent intent(Class<?> screen, GizWifiDevice device) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("currentDevice", device);
    }

    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh, detached row on each call, so two
        // calls for one position give two separate views.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    /** A binary data point read as one unsigned number, first byte highest. */
    public static int value(Object bytes) {
        int value = 0;
        for (byte b : (byte[]) bytes) {
            // The & 0xFF keeps a negative byte from sign-extending. For 72 30 81 the steps give
            // 0x72, then 0x7230, then 0x723081, where a sign-extended 0x81 would have spoiled the
            // result. Past four bytes the earliest bytes are shifted out, and an argument that is
            // not a byte[] throws ClassCastException.
            value = value << 8 | b & 0xFF;
        }
        return value;
    }

    /** Types the text into the latest input dialog and confirms it. */
    public static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever work the confirm posted, so the caller sees its effects right away.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
