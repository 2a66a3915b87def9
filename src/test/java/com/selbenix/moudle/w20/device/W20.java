/*
 * Holds the helpers the W20 screen tests share: building a W20 device through TestSupport,
 * starting screens with Robolectric, injecting device reports, and clicking views, list items and
 * dialog buttons. Every step that can queue work on the main looper ends with idle(), so callers
 * can assert straight after it. later() instead moves the main looper's clock forward to fire
 * delayed work such as countdowns and timeouts.
 */
package com.selbenix.moudle.w20.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.util.HexUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** A stand-in W20 host and the steps the W20 screen tests share. */
class W20 {

    static GizWifiDevice device(Object... dataPoints) throws Exception {
        // The data points come as alternating name and value arguments and are passed on with the
        // product name "W20".
        return TestSupport.device("W20", dataPoints);
    }

    static byte[] hex(String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /** The device sets a data point and reports, as the host does on its own. */
    static void report(GizWifiDevice device, String key, Object value) {
        // Wraps the single key and value in a ConcurrentHashMap and passes it to device.write with
        // sn 0. The idle that follows runs whatever that report queued on the main looper.
        device.write(new ConcurrentHashMap<String, Object>(Collections.singletonMap(key, value)), 0);
        idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass overwrites any component already in the intent, so an intent that one screen
        // fired can be replayed here. setup() runs create, start and resume and makes the activity
        // visible.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen, String extra, GizWifiDevice device) {
        return start(screen, new Intent().putExtra(extra, device));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static SensorNameStore store() {
        // Builds a new store on the application context on every call; the tests save through one
        // instance and read through another.
        return new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        // Returns the most recent AlertDialog, so a helper run after a click acts on the dialog
        // that the click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void pick(int item) {
        // Clicks the item at that index in the latest dialog's list, then idles so its handler has
        // run.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Types the text into the latest dialog's field and presses OK. */
    static void enter(String text) {
        AlertDialog dialog = dialog();
        // Throws if the dialog holds no EditText, because get(0) on an empty list fails.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        ok(dialog);
    }

    static void ok(AlertDialog dialog) {
        // Presses the given dialog's positive button, and the idle lets any work that the press
        // queued finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The views of the type under root, in layout order. */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<V>();
        // Checks the root before its children and walks the children in index order, which gives a
        // depth-first list that includes the root when it matches.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
