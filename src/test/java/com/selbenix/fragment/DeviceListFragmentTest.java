package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.g18.kr8218.LoginActivity;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    private MainActivity activity;
    private ListView list;

    /** Starts the app with the devices (lines of a devices file) in the stand-in cloud. */
    private void start(String... devices) throws Exception {
        File file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n", devices) + "\n");
        }
        System.setProperty("gizwits.devices", file.getPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lvDevices);
        String first = devices[0].split(",")[devices[0].startsWith("camera") ? 1 : 0];
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (text(i).contains(first)) {
                    return true;
                }
            }
            return false;
        });
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position) {
        View row = row(position);
        TextView label = (TextView) row.findViewById(R.id.label);
        if (label != null) {
            return label.getText().toString();
        }
        if (row.findViewById(R.id.name) == null) {
            return "";
        }
        return ((TextView) row.findViewById(R.id.name)).getText() + " | "
                + ((TextView) row.findViewById(R.id.statue)).getText();
    }

    @Test
    public void listShowsEachSectionAndRefreshesOnPull() throws Exception {
        start("CC0000000001,W1,Hall,bound,online", "CC0000000002,W10,,bound,lan",
                "CC0000000003,W20,,unbound,online", "CC0000000004,K5,,bound,offline",
                "camera,3100601,Porch,pw1,7,online,armed");
        assertEquals("Online", text(0));
        assertEquals("W10\nCC0000000002 | Online (LAN)", text(1));
        assertEquals("Hall\nCC0000000001 | Online (remote)", text(2));
        assertEquals("Porch\n3100601 | Online", text(3));
        assertEquals("Not bound", text(4));
        assertEquals("W20\nCC0000000003 | Not bound", text(5));
        assertEquals("Offline", text(6));
        assertEquals("K5\nCC0000000004 | Offline", text(7));

        File more = File.createTempFile("devices", ".txt");
        more.deleteOnExit();
        try (FileWriter out = new FileWriter(more)) {
            out.write("CC0000000005,WM7,,bound,online\n");
        }
        System.setProperty("gizwits.devices", more.getPath());
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        TestSupport.waitFor(() -> text(1).startsWith("WM7"));
    }

    @Test
    public void tappingADeviceOpensItsProductsControlScreen() throws Exception {
        String[] products = {"W1", "W10", "KR-S72", "W2", "KR-W2-V", "W18", "W19", "K7", "GD13", "K5",
                "WP6", "WP7", "WM7", "WM522", "WGD16", "WCD18", "W20"};
        Class<?>[] screens = {MainControlActivity_W1.class, MainControlActivity_W1.class,
                com.selbenix.moudle.s72.MainControlActivity.class, W2ControlActivity.class, W2ControlActivity.class,
                MainControlActivity_W18.class, MainControlActivity_W19.class, MainControlActivity_K7.class,
                DeviceControlActivity_GD13.class, MainControlActivity_K5.class, DeviceControlActivity_WP6.class,
                DeviceControlActivity_WP6.class, MainControlActivity_wm7.class, MainControlActivity_wm522.class,
                DeviceControlActivity_GD16.class, DeviceControlActivity_CD18.class, MainControlActivity_W20.class};
        String[] devices = new String[products.length];
        for (int i = 0; i < products.length; i++) {
            devices[i] = String.format("DD00000000%02d,%s,,bound,online", i, products[i]);
        }
        start(devices);
        for (int i = 0; i < products.length; i++) {
            list.setEnabled(true);
            list.performItemClick(row(i + 1), i + 1, i + 1);
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(products[i], screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(products[i], ((GizWifiDevice) opened.getParcelableExtra("GizWifiDevice")).getProductName());
        }
    }

    @Test
    public void longPressUnbindsAndTapBindsAnUnboundDevice() throws Exception {
        start("EE0000000001,W18,,bound,online", "EE0000000002,W19,,bound,online", "EE0000000003,K7,,unbound,online");
        list.getOnItemLongClickListener().onItemLongClick(list, row(2), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(1).startsWith("W18") && text(2).equals("Not bound"));

        list.performItemClick(row(3), 3, 3);
        TestSupport.waitFor(() -> text(2).startsWith("K7"));
    }

    @Test
    public void unbindingWithoutANetworkIsRefused() throws Exception {
        start("FF0000000001,W2,,bound,offline");
        list.performItemClick(row(5), 5, 5);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.wlwlj)));
        assertEquals("W2\nFF0000000001 | Offline", text(5));
    }

    @Test
    public void addButtonAndLoginOpenTheirScreens() throws Exception {
        start("AB0000000001,W1,,bound,online");
        activity.findViewById(R.id.ivAdd).performClick();
        assertEquals(DevicePosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_sms).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
