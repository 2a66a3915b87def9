/*
 * Drives the main screen's device list under Robolectric against a devices file named by the
 * gizwits.devices system property, with one comma-separated line per device. start writes that
 * file, builds MainActivity and waits until the first device's row appears. find, row and text
 * read the list back through its adapter, turning each row into either a section header or "name |
 * status". Each test then taps, long-presses, pulls or presses buttons, and waits with
 * TestSupport.waitFor for rows or started intents to change. Because the property keeps pointing
 * at the same file, calling write later changes what the next refresh or search reads.
 */
package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.jwkj.activity.MainControlActivity;
import com.jwkj.global.ContactManager;
import com.selbenix.TestSupport;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.g18.kr8218.LoginActivity;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.n62biz.MonitorListActivity;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w18.activity.MainControlActivity_W18;
import com.selbenix.moudle.w19.MainControlActivity_W19;
import com.selbenix.moudle.w2.activity.W2ControlActivity;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.wcd18.DeviceControlActivity_CD18;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.onboarding.DevicePosActivity;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    /**
     * Kept so tests can recreate, pause or stop the activity they started; after recreate,
     * activity and list must be fetched again from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    /**
     * The devices file the property currently names; write always overwrites whichever file this
     * field holds.
     */
    private File file;

    /** Starts the app with the devices (lines of a devices file) in the stand-in cloud. */
    private void start(String... devices) throws Exception {
        file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        write(devices);
        // Set before the activity is built so that its first load already reads this file.
        System.setProperty("gizwits.devices", file.getPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lvDevices);
        // Camera lines start with "camera" and carry their id in the second field, while others
        // carry it in the first: "camera,3100601,..." gives 3100601 and "CC0000000001,W1,..."
        // gives CC0000000001. Waiting for that text means loading has reached the list before
        // tests read rows. Since devices[0] is read, start needs at least one device.
        String first = devices[0].split(",")[devices[0].startsWith("camera") ? 1 : 0];
        TestSupport.waitFor(() -> find(first) >= 0);
    }

    private void write(String... devices) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            // FileWriter without append replaces the old content; the lines are joined with
            // newlines and end with one.
            out.write(String.join("\n", devices) + "\n");
        }
    }

    /** The position of the first row whose text holds the part, or -1. */
    private int find(String part) {
        // Builds a fresh view for every row on each call and returns only the first match, so a
        // part shared by two rows finds the upper one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new view, so reads never depend on a
        // recycled row.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position) {
        View row = row(position);
        // Header rows carry R.id.label, while device rows carry name and statue; a row with
        // neither reads as "", which no non-empty part matches.
        TextView label = (TextView) row.findViewById(R.id.label);
        if (label != null) {
            return label.getText().toString();
        }
        if (row.findViewById(R.id.name) == null) {
            return "";
        }
        // Joins the two fields around " | ", e.g. "W10\nCC0000000002 | Online (LAN)".
        return ((TextView) row.findViewById(R.id.name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.statue)).getText();
    }

    @Test
    public void listShowsEachSectionAndRefreshesOnPull() throws Exception {
        // The five devices cover every section: online over the LAN, online remotely, a camera,
        // unbound and offline.
        start("CC0000000001,W1,Hall,bound,online", "CC0000000002,W10,,bound,lan",
                "CC0000000003,W20,,unbound,online", "CC0000000004,K5,,bound,offline",
                "camera,3100601,Porch,pw1,7,online,armed");
        // Within Online, the LAN W10 comes before the remote W1 and the camera. A device with an
        // empty name field shows its product name, as W10 does, while a named one shows its name,
        // as Hall does.
        assertEquals("Online", text(0));
        assertEquals("W10\nCC0000000002 | Online (LAN)", text(1));
        assertEquals("Hall\nCC0000000001 | Online (remote)", text(2));
        assertEquals("Porch\n3100601 | Online", text(3));
        assertEquals("Not bound", text(4));
        assertEquals("W20\nCC0000000003 | Not bound", text(5));
        assertEquals("Offline", text(6));
        assertEquals("K5\nCC0000000004 | Offline", text(7));

        // the cloud now has the offline K5 online
        write("CC0000000004,K5,,bound,online");
        // A downward drag of 390 px from near the top (down at y 10, move and up at y 400, 50 ms
        // apart) is the pull that starts a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // After the refresh the file holds only the K5, now online remotely, so it becomes the
        // first row under the Online header.
        TestSupport.waitFor(() -> text(1).equals("K5\nCC0000000004 | Online (remote)"));
    }

    @Test
    public void recreatedStartScreenFillsItsListAndSwitchesTabs() throws Exception {
        start("AC0000000001,W1,Hall,bound,online");
        controller.recreate();
        // recreate builds a new activity instance, so references to the old one and its views are
        // stale.
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.lvDevices);
        TestSupport.waitFor(() -> find("Hall") >= 0);
        activity.findViewById(R.id.rb_messages).performClick();
        // Runs the tasks the tab click posted to the main looper before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShown());
        assertTrue(activity.findViewById(R.id.content_view).isShown());
    }

    @Test
    public void camerasTheLocalSearchFindsLaterGetRows() throws Exception {
        start("camera,3100901,Porch,pw1,7,online,armed");
        // A second file is written and the property is pointed at it, so the search below reads
        // the added LAN line.
        file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        write("camera,3100901,Porch,pw1,7,online,armed", "lan,3100902,Cam3100902,7,192.168.1.24,0");
        System.setProperty("gizwits.devices", file.getPath());
        // Triggers the local search directly instead of waiting for a refresh.
        ContactManager.getInstance().searchLocalDevices();
        // Passes once the found camera's row exists below the position find returns for "Not
        // bound".
        TestSupport.waitFor(() -> find("3100902") > find("Not bound"));
    }

    @Test
    public void deletingACameraRemovesItsRow() throws Exception {
        start("camera,3100701,Shed,pw7,7,offline,disarmed", "camera,3100702,Gate,pw8,7,online,disarmed");
        // A tap on the offline camera and a long press on the online one each lead to a dialog
        // whose positive button removes the row.
        list.performItemClick(row(find("Shed")), find("Shed"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> find("Shed") < 0);
        list.getOnItemLongClickListener().onItemLongClick(list, row(find("Gate")), find("Gate"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> find("Gate") < 0);
    }

    @Test
    public void cameraSettingsAskedUnderTheCameraListOpenOnce() throws Exception {
        start("camera,3100801,Porch,pw1,7,online,armed");
        // the camera list opens over the device list, from the add-device picker's last row
        activity.findViewById(R.id.ivAdd).performClick();
        // Robolectric does not launch started activities, so the picker is built from the intent
        // the add button started.
        DevicePosActivity add = Robolectric.buildActivity(DevicePosActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Moves the device list to the background, as it is when the picker covers it.
        controller.pause().stop();
        ListView products = (ListView) add.findViewById(R.id.lv_products);
        // The picker's last row opens the camera list.
        products.performItemClick(null, products.getCount() - 1, 0);
        MonitorListActivity cameras = Robolectric.buildActivity(MonitorListActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        // The broadcast is limited to the app's own package and carries the contact looked up by
        // the camera's id.
        cameras.sendBroadcast(new Intent("com.selbenix.w18.ENTER_DEVICE_SETTING")
                .setPackage(cameras.getPackageName()).putExtra("contact", ContactManager.getInstance().findContact("3100801")));
        // Advances the main looper 21 seconds so that any delayed retry or timeout inside that
        // span has run before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        int opened = 0;
        // Drains every intent the camera list started and counts those aimed at
        // MainControlActivity.
        for (Intent started; (started = shadowOf(cameras).getNextStartedActivity()) != null; ) {
            opened += started.getComponent().getClassName().equals(MainControlActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, opened);
        // The timeout toast must not appear, checked against the string the main activity
        // resolves.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.time_out)));
    }

    @Test
    public void tappingADeviceOpensItsProductsControlScreen() throws Exception {
        String[] products = {"W1", "W10", "KR-S72", "W2", "KR-W2-V", "W18", "W19", "K7", "GD13", "K5",
                "WP6", "WP7", "WM7", "WM522", "WGD16", "WCD18", "W20"};
        // Indexed like products. W1 and W10 share a screen, as do W2 and KR-W2-V, and WP6 and WP7.
        Class<?>[] screens = {MainControlActivity_W1.class, MainControlActivity_W1.class,
                com.selbenix.moudle.s72.MainControlActivity.class, W2ControlActivity.class, W2ControlActivity.class,
                MainControlActivity_W18.class, MainControlActivity_W19.class, MainControlActivity_K7.class,
                DeviceControlActivity_GD13.class, MainControlActivity_K5.class, DeviceControlActivity_WP6.class,
                DeviceControlActivity_WP6.class, MainControlActivity_wm7.class, MainControlActivity_wm522.class,
                DeviceControlActivity_GD16.class, DeviceControlActivity_CD18.class, MainControlActivity_W20.class};
        String[] devices = new String[products.length];
        for (int i = 0; i < products.length; i++) {
            // %02d keeps ids unique and fixed-width: i 5 gives DD0000000005.
            devices[i] = String.format("DD00000000%02d,%s,,bound,online", i, products[i]);
        }
        start(devices);
        for (int i = 0; i < products.length; i++) {
            // Makes sure the list accepts the click before each tap.
            list.setEnabled(true);
            // Row 0 is the Online header, so device i sits at position i + 1 because every device
            // is bound and online.
            list.performItemClick(row(i + 1), i + 1, i + 1);
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // The product name is the assertion message, so a failure names the product whose
            // screen was wrong.
            assertEquals(products[i], screens[i].getName(), opened.getComponent().getClassName());
            // The opened screen receives the tapped device in the "GizWifiDevice" extra.
            assertEquals(products[i], ((GizWifiDevice) opened.getParcelableExtra("GizWifiDevice")).getProductName());
        }
    }

    @Test
    public void longPressUnbindsAndTapBindsAnUnboundDevice() throws Exception {
        start("EE0000000001,W18,,bound,online", "EE0000000002,W19,,bound,online", "EE0000000003,K7,,unbound,online");
        // Long-presses the W19 at row 2. Once the unbind is confirmed, only the W18 remains
        // online, and row 2 becomes the Not bound header.
        list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(1).startsWith("W18") && text(2).equals("Not bound"));

        // Row 3, the first under Not bound, is the K7; tapping it binds it, which moves it up to
        // row 2 under Online.
        list.performItemClick(row(3), 3, 3);
        TestSupport.waitFor(() -> text(2).startsWith("K7"));
    }

    @Test
    public void unbindingWithoutANetworkIsRefused() throws Exception {
        start("FF0000000001,W2,,bound,offline");
        // Row 5 is the lone offline W2.
        list.performItemClick(row(5), 5, 5);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away after the dialog opens, so the check happens when the positive
        // button is pressed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.wlwlj)));
        // The refused unbind leaves the row as it was.
        assertEquals("W2\nFF0000000001 | Offline", text(5));
    }

    @Test
    public void addButtonAndLoginOpenTheirScreens() throws Exception {
        start("AB0000000001,W1,,bound,online");
        activity.findViewById(R.id.ivAdd).performClick();
        assertEquals(DevicePosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_sms).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the login screen also finishes the main activity.
        assertEquals(true, activity.isFinishing());
    }
}
