/*
 * Checks the message tab of MainActivity. Alarm records are written to a temp JSON file served
 * through MainActivityTest.serve, and shown renders them and returns each row's alarm text. Names
 * saved in SensorNameStore before the activity is built are expected to replace zone, sensor,
 * remote and door numbers for the device id whose model the record names, and the trailing
 * "\nModel(..)" line is left out of the shown text. Each test gets its own records file and
 * server, and tearDown stops the server.
 */
package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.cloud.MessageServer;
import com.selbenix.TestSupport;
import com.selbenix.activity.MainActivity;
import com.selbenix.activity.MainActivityTest;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The alarm texts' numbers are replaced by the names the user stored for them. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

    private MessageServer server;
    private File records;
    private SensorNameStore store;

    @Before
    public void setUp() throws Exception {
        records = File.createTempFile("messages", ".json");
        records.deleteOnExit();
        // serve reads the records file each time it is asked, so later writes through
        // MainActivityTest.write change what a reload receives.
        server = MainActivityTest.serve(records);
        store = new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity activity;

    /**
     * Builds a new activity for every call and returns the rows in adapter order.
     */
    private String[] shown(String... texts) throws Exception {
        MainActivityTest.write(records, texts);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.content_view);
        // Loading runs in the background, so rows are read only once the count matches the number
        // of records written.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == texts.length);
        String[] rows = new String[texts.length];
        for (int i = 0; i < rows.length; i++) {
            // A null convertView yields a freshly built row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.tv_alarm_msg)).getText().toString();
        }
        return rows;
    }

    @Test
    public void storedNamesOfTheModelsDeviceReplaceTheNumbers() throws Exception {
        // Maps each model to one device id, so names stored under that id apply to records that
        // name the model.
        File devices = File.createTempFile("devices", ".txt");
        devices.deleteOnExit();
        try (FileWriter out = new FileWriter(devices)) {
            out.write("BB0000000001,W10,,bound,online\nBB0000000002,K5,,bound,online\n"
                    + "BB0000000003,WM522,,bound,online\nBB0000000004,WP7,,bound,online\nBB0000000005,K7,,bound,online\n");
        }
        System.setProperty("gizwits.devices", devices.getPath());
        // The zone name and the sensor name are joined with no space: zone 3 with sensor 1 reads
        // "GarageDoor sensor".
        store.setZoneName("BB0000000001", 3, "Garage");
        store.setSensorName("BB0000000001", 3, 1, "Door sensor");
        store.setRemoteName("BB0000000002", 2, "Gate remote");
        store.setDoorName("BB0000000003", 3, "Back door");
        store.setSensorName("BB0000000004", 5, "Study");
        // The K7 zone 8 name replaces "Zone  08", double space included, leaving the "1 Zone"
        // earlier in the text alone.
        store.saveK7ZoneName("BB0000000005", 8, "Porch");
        String[] rows = shown(
                "20261201 100900 Hall: 3防区1号探测器报警!\nModel(W10)",
                "20261201 100800 Office: 2 号遥控器布防!\nModel(K5)",
                "20261201 100700 Bell: Door Sensor NO.3 alarm!\nModel(WM522)",
                "20261201 100600 Pad: 自定义5号区 alarm!\nModel(WP7)",
                "20261201 100500 K7: had 1 Zone alarm and 02 area Zone  08 alarm!\nModel(K7)");
        assertEquals("20261201 100900 Hall: GarageDoor sensor报警!", rows[0]);
        assertEquals("20261201 100800 Office: Gate remote布防!", rows[1]);
        assertEquals("20261201 100700 Bell: Back door alarm!", rows[2]);
        assertEquals("20261201 100600 Pad: Study alarm!", rows[3]);
        assertEquals("20261201 100500 K7: had 1 Zone alarm and 02 area Porch alarm!", rows[4]);
    }

    @Test
    public void aReloadWithAMalformedItemFailsAndKeepsTheRowsShown() throws Exception {
        shown("20261201 100900 Shop: System armed!\nModel(W2)", "20261201 100800 Shop: System disarmed!\nModel(W2)");
        // The second record lacks the "\nModel(..)" line, which makes the whole reload fail.
        MainActivityTest.write(records, "20261201 101000 Shop: System armed!\nModel(W2)", "20261201 100950 Shop alarm(W2)");
        ((MessageListFragment) activity.getSupportFragmentManager().findFragmentByTag("messages")).reload();
        TestSupport.waitFor(() -> activity.getString(R.string.load_fail).equals(ShadowToast.getTextOfLatestToast()));
        ListView list = (ListView) activity.findViewById(R.id.content_view);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 still shows the earlier record's full text, so the old rows kept their
        // data and not just their count.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("20261201 100800 Shop: System disarmed!"));
    }

    @Test
    public void numbersWithoutANameStay() throws Exception {
        // No names are stored here, so every number stays as written and only the model line is
        // dropped.
        String[] rows = shown(
                "20261201 100900 Shop: GS0 had 1 Zone alarm and 01 area Zone 5 alarm!\nModel(W2)",
                "20261201 100800 Hall: had 1 Zone alarm and 00 area 5防区报警!\nModel(W1)",
                "20261201 100700 Hall: 3防区1号探测器报警!\nModel(W10)");
        assertEquals("20261201 100900 Shop: GS0 had 1 Zone alarm and 01 area Zone 5 alarm!", rows[0]);
        assertEquals("20261201 100800 Hall: had 1 Zone alarm and 00 area 5防区报警!", rows[1]);
        assertEquals("20261201 100700 Hall: 3防区1号探测器报警!", rows[2]);
    }
}
