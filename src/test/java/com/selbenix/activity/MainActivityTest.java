/*
 * Robolectric tests of the main screen against a local message server fed from a temporary JSON
 * file. Each test rewrites that file to choose what the server returns, then drives the tabs, the
 * list rows, a pull-to-refresh gesture and the device list. setUp starts a new server and stores
 * its host and a token in the sensor_names preferences before any activity is built, and tearDown
 * stops it. List contents arrive asynchronously, so the checks poll with TestSupport.waitFor.
 */
package com.selbenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.cloud.MessageServer;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MessageServer server;
    private File records;
    private Context context;

    /** Puts one alarm message per text, newest first, into the message server's records file. */
    public static void write(File records, String... texts) throws Exception {
        // Each record holds the text as a JSON string under content, nested inside the record's
        // own content field. Its creation minute counts down from 9, so the first text is the
        // newest. The pattern holds for at most ten texts; after that the minute field is no
        // longer valid.
        JSONArray objects = new JSONArray();
        for (int i = 0; i < texts.length; i++) {
            objects.put(new JSONObject()
                    .put("content", new JSONObject().put("content", texts[i]).toString())
                    .put("created_at", "2026-12-01T10:0" + (9 - i) + ":00Z"));
        }
        try (FileWriter out = new FileWriter(records)) {
            // The records sit in an array under objects at the top level of the file.
            out.write(new JSONObject().put("objects", objects).toString());
        }
    }

    /** A message server on this machine and the app's host setting pointed at it. */
    public static MessageServer serve(File records) throws Exception {
        MessageServer server = new MessageServer(records);
        // commit writes synchronously, so the host and token are set before the next activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("sensor_names", 0).edit()
                .putString("host", server.host()).putString("token", "user-token").commit();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new empty file, deleted when the JVM exits.
        records = File.createTempFile("messages", ".json");
        records.deleteOnExit();
        server = serve(records);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.content_view);
    }

    private static String row(ListView list, int position) {
        // Builds a new row view from the adapter, which works whether or not the ListView has laid
        // that row out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_alarm_msg)).getText().toString();
    }

    @Test
    public void appStartsOnTheDeviceTabBesideTheMessageTab() {
        // Checks that the manifest's launch entry is MainActivity, then launches it with that same
        // intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // isShown needs the view and all its ancestors to be visible, so this checks the tab that
        // is really on screen.
        assertTrue(activity.findViewById(R.id.lvDevices).isShown());
        activity.findViewById(R.id.rb_messages).performClick();
        // Runs the work posted by the tab switch before the visibility checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(list(activity).isShown());
        assertFalse(activity.findViewById(R.id.lvDevices).isShown());
    }

    @Test
    public void messageTabListsShowsAndRefreshesRecords() throws Exception {
        // Saves the name Kitchen for zone 2 of a new W2 device, keyed by its MAC, before any
        // messages are loaded.
        new SensorNameStore(context).saveW2ZoneName(TestSupport.device("W2").getMacAddress(), 2, "Kitchen");
        write(records, "2026/12/01 10:09 Shop: GS0 had 1 Zone alarm and 01 area Zone 2 alarm!\nModel: W2(W2)",
                "2026/12/01 10:08 Shop: System armed!\nModel: W2(W2)");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView list = list(controller.get());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The row drops the model line and replaces Zone 2 with the saved name.
        assertEquals("2026/12/01 10:09 Shop: GS0 had 1 Zone alarm and 01 area Kitchen alarm!", row(list, 0));
        assertEquals("2026/12/01 10:08 Shop: System armed!", row(list, 1));

        // Position and id 1 select the older record. Its detail dialog keeps the model line and
        // adds a time.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(detail).getMessage().toString().startsWith(
                "2026/12/01 10:08 Shop: System armed!\nModel: W2(W2)\nTime 2026-12-01"));

        // a pull down on the list loads the messages again
        write(records, "2026/12/01 10:09 Shop: System disarmed!\nModel: W2(W2)");
        View refresh = controller.get().findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, move to y 300, then up: a 290-pixel drag downward, sent to the refresh
        // view so that its touch handling sees a pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // After the refresh the list holds only the single record now in the file.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        // The assertion below expects pausing to store the latest message time in the sensor_names
        // preferences.
        controller.pause();
        // The default of 0 makes the check fail if the pause wrote nothing.
        assertEquals(1796119740000L, context.getSharedPreferences("sensor_names", 0).getLong("last_message_time", 0));
    }

    @Test
    public void namesAreFilledInWhenTheDeviceListComesAfterTheMessages() throws Exception {
        // An empty device file, so the first device load finds no devices.
        File devices = File.createTempFile("devices", ".txt");
        devices.deleteOnExit();
        System.setProperty("gizwits.devices", devices.getPath());
        // A fixed MAC, matched later by the device line written to the file.
        new SensorNameStore(context).saveW2ZoneName("CA0000000001", 2, "Kitchen");
        write(records, "2026/12/01 10:09 Shop: GS0 had 1 Zone alarm and 01 area Zone 2 alarm!\nModel: W2(W2)");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = list(activity);
        // While the device is unknown, the row keeps the plain Zone 2 label.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).contains("Zone 2"));
        // The file now lists a bound, online W2 device with that MAC.
        try (FileWriter out = new FileWriter(devices)) {
            out.write("CA0000000001,W2,Shop,bound,online\n");
        }
        // Reloading only the device list updates the rows already shown, with no new message load.
        activity.loadDeviceList();
        TestSupport.waitFor(() -> row(list, 0).contains("Kitchen"));
    }

    @Test
    public void serverErrorShowsLoadFail() throws Exception {
        // With the records file gone, the server fails the request.
        records.delete();
        // The failure toast comes only after the request returns, so the check below polls for it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start's WeChat sign-in toasts too: wait for this one
        TestSupport.waitFor(() -> context.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
