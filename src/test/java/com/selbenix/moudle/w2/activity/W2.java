/*
 * Shared steps for the Robolectric screen tests of the W2, W18, W19 and K7 products. device builds
 * a GizWifiDevice through TestSupport with the caller's points plus twenty outlet points; start
 * launches a screen with it and idles the main looper, and every click and dialog entry idles
 * again, so each assertion sees the screen after its queued work. next, toast and the dialog
 * helpers read what Robolectric recorded last, so they belong right after the step that produced
 * it.
 */
package com.selbenix.moudle.w2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.datapick.DateWheelView;
import com.selbenix.w18.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A stand-in W2, W18, W19 or K7 and the steps their screen tests share. */
public class W2 {

    /** A device of the product with the data points given, Outlet01 on and Outlet02-20 off. */
    public static GizWifiDevice device(String product, Object... points) throws Exception {
        // The 40 extra slots hold name, value pairs after the caller's own: with four points
        // given, Outlet01 sits at index 4 with true at 5, and Outlet20 at 42 with false at 43.
        Object[] all = Arrays.copyOf(points, points.length + 40);
        for (int i = 0; i < 20; i++) {
            all[points.length + 2 * i] = String.format("Outlet%02d", i + 1);
            all[points.length + 2 * i + 1] = i == 0;
        }
        return TestSupport.device(product, all);
    }

    public static byte[] hex(String hex) {
        return com.selbenix.util.HexUtil.hexToBytes(hex);
    }

    /** Opens the screen with the device in "GizWifiDevice" and the other extras (name, value...). */
    public static <T extends Activity> T start(Class<T> screen, GizWifiDevice device, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("GizWifiDevice", device);
        // Extras are read as name, value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(screen, intent);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume to visible before the looper
        // is idled.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity started last, checked to be of the class. */
    public static Intent next(Activity activity, Class<?> screen) {
        // Returns null when nothing was started, and getComponent then throws; Robolectric also
        // takes the intent off its queue, so each launch can be read only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Types the text into the latest alert dialog's field and presses OK. */
    public static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button runs the screen's own handler, and idle lets any write, toast or
        // follow-up dialog it posts finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Whether the device-password check is on screen. */
    public static boolean asksPassword() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must still be showing, so a password dialog dismissed after a right
        // entry counts as not asking.
        return dialog.isShowing() && "Enter the device password".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static int image(Activity activity, int id) {
        // Gives the drawable resource the image was loaded from, to compare with R.drawable
        // constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static View row(ListView list, int position) {
        // Builds a new row view from the adapter with nothing to reuse, so it shows the adapter's
        // current data even for rows off screen.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row that opens a wheel picker, turns its wheels (id, index...) and presses OK. */
    public static void pick(Activity activity, int row, int... wheels) {
        click(activity, row);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel ids and item indexes alternate, as in pick(editor, row, R.id.hour, 6, R.id.minute,
        // 5).
        for (int i = 0; i < wheels.length; i += 2) {
            ((DateWheelView) picker.findViewById(wheels[i])).setCurrentChooseItem(wheels[i + 1]);
        }
        click(picker.findViewById(R.id.btnok));
    }

    public static SensorNameStore store() {
        // A new store on every call; the tests rely on values saved through one instance being
        // read through another.
        return new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    /**
     * The K7 and W19 panels: arm state, the password check, the 20 named outlets with their
     * toggles and names, stay, and the links to the W2 screens they share.
     */
    public static void checkOutletPanel(Class<? extends Activity> screen, String product) throws Exception {
        // Arm_Disarm 0 shows the armed icon, and with no password stored the panel asks for one at
        // once.
        GizWifiDevice device = device(product, "Password", hex("999999"), "Arm_Disarm", 0);
        store().setSocketName(device.getMacAddress(), 2, "Fan");
        Activity panel = start(screen, device);
        assertEquals(R.drawable.new_arm, image(panel, R.id.main_bufang));
        assertTrue(asksPassword());
        enter("999999");
        // The right password is remembered under the device's did, not its MAC address.
        assertEquals("999999", store().getPassword(device.getDid()));

        ListView list = (ListView) panel.findViewById(R.id.socket_lv);
        assertEquals(20, list.getCount());
        assertEquals("Outlet 1", text(row(list, 0), R.id.item_repeat_name));
        assertTrue(((ToggleButton) row(list, 0).findViewById(R.id.item_timing_tbTimingFlag)).isChecked());
        assertEquals("Fan", text(row(list, 1), R.id.item_repeat_name));
        click(row(list, 1).findViewById(R.id.item_timing_tbTimingFlag));
        assertEquals("true", TestSupport.pointText(device, "Outlet02"));
        // A row click opens the rename dialog, and the new name shows once the row is rebuilt.
        list.performItemClick(null, 0, 0);
        enter("Lamp");
        assertEquals("Lamp", text(row(list, 0), R.id.item_repeat_name));

        click(panel, R.id.main_liushou);
        // Stay writes 2 to Arm_Disarm, and the password dialog answered above stays closed.
        assertEquals("2", TestSupport.pointText(device, "Arm_Disarm"));
        assertFalse(asksPassword());

        click(panel, R.id.iv_main_dingshibcf);
        next(panel, TimingActivity.class);
        click(panel, R.id.iv_main_baojingjilu);
        assertEquals(product, next(panel, DeviceManageDetailActivity.class).getStringExtra("deviceType"));
        click(panel, R.id.iv_main_fangqushezhi);
        assertEquals(product, next(panel, FangquActivity.class).getStringExtra("deviceType"));
    }
}
