package com.selbenix.moudle.k5.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.util.HexUtil;
import com.selbenix.w18.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A stand-in K5 host and the few steps the K5 screen tests share. */
class K5 {

    static GizWifiDevice device(Object... dataPoints) throws Exception {
        return TestSupport.device("K5", dataPoints);
    }

    /** The eight users' pins and zone words as given (pin, zones, pin, zones...), then 0000. */
    static Object[] users(String... pinsAndZones) {
        Object[] points = new Object[32];
        for (int i = 0; i < 32; i++) {
            // Even indexes hold names and odd ones hold values. i=0 gives User1Password, i=1 the
            // first argument, i=2 User1CtrlZone, i=3 the second argument and i=4 User2Password.
            // Arguments past the end become 0000.
            points[i] = i % 2 == 0 ? "User" + (i / 4 + 1) + (i % 4 == 0 ? "Password" : "CtrlZone")
                    : hex(i / 2 < pinsAndZones.length ? pinsAndZones[i / 2] : "0000");
        }
        return points;
    }

    static byte[] hex(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /** Opens the screen as its starter does, with the device under extra, and lets it load. */
    static <T extends Activity> T start(Class<T> screen, String extra, GizWifiDevice device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, device);
        // setup() takes the screen through create, start, resume and visible, and only then is the
        // queued work run.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SensorNameStore store() {
        return new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // A fresh row is built from the adapter with no view to reuse, so it reflects the
        // adapter's current data even after a change.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void press(View view) {
        // The view is held pressed only for the click, as during a real tap.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
