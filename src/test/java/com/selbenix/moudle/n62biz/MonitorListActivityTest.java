/*
 * Tests the camera list screen that follows product selection. setUp feeds it a camera list
 * through the "gizwits.devices" system property and reaches it the way a user does, by picking the
 * last product on DevicePosActivity. The tests then check the rows, the icons, the count of local
 * devices, opening live view, opening settings only with the right password, deleting a row and
 * ending a pull-to-refresh with no network. Every test shares the same three rows and the
 * ContactManager contents that setUp loads.
 */
package com.selbenix.moudle.n62biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jwkj.CallActivity;
import com.jwkj.activity.MainControlActivity;
import com.jwkj.data.Contact;
import com.jwkj.global.ContactManager;
import com.jwkj.global.NpcCommon;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.selbenix.TestSupport;
import com.selbenix.onboarding.DevicePosActivity;
import com.selbenix.w18.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MonitorListActivityTest {

    private String devices;
    private MonitorListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The property's previous value is kept so that tearDown can put it back for other test
        // classes.
        devices = System.getProperty("gizwits.devices");
        File file = File.createTempFile("cameras", ".txt");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            // There are two camera lines, one online and armed and one offline, plus one "lan"
            // line, which is expected to count as a local device rather than as a row.
            out.write("camera,3100601,Porch,pw1,7,online,armed\n"
                    + "camera,3100602,Yard,pw2,2,offline,disarmed\n"
                    + "lan,3100603,Cam3100603,7,192.168.1.23,0\n");
        }
        System.setProperty("gizwits.devices", file.getPath());
        // A logged-in user id is set before any screen opens, because the list screen is reached
        // as a signed-in user.
        NpcCommon.userId = "1000001";
        DevicePosActivity add = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
        ListView products = (ListView) add.findViewById(R.id.lv_products);
        // Clicking the last product makes DevicePosActivity start the next screen. Its intent is
        // then used to build MonitorListActivity with the same extras.
        products.performItemClick(null, products.getCount() - 1, 0);
        activity = Robolectric.buildActivity(MonitorListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.listView_monitor)).getRefreshableView();
        // Rows are filled asynchronously, so the wait is for the two cameras plus the trailing add
        // row.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
    }

    @After
    public void tearDown() {
        System.setProperty("gizwits.devices", devices);
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends the in-app broadcast, limited to this package, that asks the list to open settings for
     * a contact identified by id and password.
     */
    private void enterSettings(String id, String password) {
        Contact contact = new Contact();
        contact.contactId = id;
        contact.contactPassword = password;
        activity.sendBroadcast(new Intent("com.selbenix.w18.ENTER_DEVICE_SETTING")
                .setPackage(activity.getPackageName()).putExtra("contact", contact));
    }

    @Test
    public void showsTheCamerasAndOpensSettingsOnlyWithTheirPassword() throws Exception {
        assertEquals("Porch", text(row(0), R.id.user_name));
        assertEquals("Online", text(row(0), R.id.online_state));
        assertEquals("Yard", text(row(1), R.id.user_name));
        assertEquals("Offline", text(row(1), R.id.online_state));
        // The one "lan" line in the fixture is expected to appear here as the local device count,
        // not as a list row.
        assertEquals("1", ((TextView) activity.findViewById(R.id.text_local_device_count)).getText().toString());

        // Tapping the camera icon starts the call screen with the camera's id and stored password.
        row(0).findViewById(R.id.user_icon).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("3100601", watch.getStringExtra("callId"));
        assertEquals("pw1", watch.getStringExtra("password"));

        // With the matching password, the settings screen opens for that contact with type 2. The
        // wait is needed because the check happens off the main thread.
        enterSettings("3100601", "pw1");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainControlActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("3100601", ((Contact) settings.getSerializableExtra("contact")).contactId);
        assertEquals(2, settings.getIntExtra("type", 0));

        // A wrong password must show a toast and start nothing, so the queue of started activities
        // stays empty.
        enterSettings("3100602", "wrong");
        TestSupport.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPullWithoutNetworkEndsAfterTenSeconds() throws Exception {
        // Clearing the active network makes the refresh unable to load, so only the time limit can
        // end the spinner.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listView_monitor);
        long t = SystemClock.uptimeMillis();
        // The down, move and up events drag 390 pixels downward from the top of the list, which is
        // enough to release into a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        View spinner = pull.getChildAt(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Real time is slept here, because the ten-second limit is expected to run on the wall
        // clock and not on Robolectric's idle clock.
        Thread.sleep(10000);
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        // Delete asks for confirmation first. Only the positive button removes the camera from
        // both the list and ContactManager.
        row(0).findViewById(R.id.iv_monitor_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        assertEquals("Yard", text(row(0), R.id.user_name));
        assertEquals(1, ContactManager.getInstance().size());
    }

    private int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void defenceStateIcons() {
        // getView with a null convertView inflates a new row each time, so every call renders the
        // state that was just set on the contact.
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        Contact porch = ContactManager.getInstance().get(0);
        // The test expects state 1 to be on, 0 to be off, 3 and 4 to be a warning and 5 to be a
        // limit icon.
        int[] states = {1, 0, 3, 4, 5};
        int[] icons = {R.drawable.jw_ic_defence_on, R.drawable.jw_ic_defence_off,
                R.drawable.jw_ic_defence_warning, R.drawable.jw_ic_defence_warning, R.drawable.jw_limit};
        for (int i = 0; i < states.length; i++) {
            porch.defenceState = states[i];
            assertEquals(icons[i], icon(adapter.getView(0, null, list), R.id.image_defence_state));
        }
        // State 2 is expected to be a pending state: a progress spinner shows in place of the
        // defence icon.
        porch.defenceState = 2;
        View loading = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.progress_defence).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.image_defence_state).getVisibility());
    }

    @Test
    public void rowTypesTypeIconsAndMessageCounts() {
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        // Camera rows are view type 1 and the trailing add row is type 0, and its button opens the
        // radar add flow.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        row(2).findViewById(R.id.btn_add_monitor).performClick();
        assertEquals("com.jwkj.activity.RadarAddFirstActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Contact yard = ContactManager.getInstance().get(1);
        // Types 0 and 9 both map to the unknown icon, and each of the other listed types has its
        // own icon.
        int[] types = {0, 2, 3, 5, 7, 9};
        int[] icons = {R.drawable.jw_ic_device_type_unknown, R.drawable.jw_ic_device_type_npc,
                R.drawable.jw_ic_device_type_phone, R.drawable.jw_ic_device_type_door_bell,
                R.drawable.jw_ic_device_type_ipc, R.drawable.jw_ic_device_type_unknown};
        for (int i = 0; i < types.length; i++) {
            yard.contactType = types[i];
            assertEquals(icons[i], icon(adapter.getView(1, null, list), R.id.login_type));
        }
        // Counts above 10 collapse to "10+", 10 itself is shown as is, and zero hides the badge.
        yard.messageCount = 11;
        assertEquals("10+", text(adapter.getView(1, null, list), R.id.msgCount));
        yard.messageCount = 10;
        assertEquals("10", text(adapter.getView(1, null, list), R.id.msgCount));
        yard.messageCount = 0;
        assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.msgCount).getVisibility());
    }
}
