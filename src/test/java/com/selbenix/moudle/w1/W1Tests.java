/*
 * Shared steps for the W1 and W10 screen tests. They start a screen with its device in the intent,
 * enter text into an input dialog, and pick from a list dialog. Each step finishes with a waitFor
 * call whose condition always holds, so tests can assert straight after.
 */
package com.selbenix.moudle.w1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the W1 / W10 screen tests. */
public class W1Tests {

    /** Starts the screen as the hub does, with the device in "GizWifiDevice". */
    public static <T extends Activity> T start(Class<T> screen, GizWifiDevice device) throws Exception {
        // Uses the same extra key that MainControlActivity_W1Test checks on the intents the hub
        // sends.
        return start(screen, new Intent().putExtra("GizWifiDevice", device));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        // setup() runs create, start and resume, so the layout and device listeners are in place
        // before the activity is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition always holds, so this can never time out. It is kept as a settle step
        // after setup.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** Types the text into the latest input dialog and presses OK. */
    public static void enter(String text) throws Exception {
        // The dialog's whole content view must be the EditText, or the cast on the next line
        // fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Picks the item of the latest list dialog. */
    public static void pick(int index) {
        // clickOnItem fires the list dialog's item listener just as a tap on that row would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }
}
