/*
 * Exercises the main control panel for WP6 and WP7 devices. The panel turns reported points into
 * labels and icon levels, sends commands from its buttons, routes each tile to its detail screen,
 * and prompts for the device password kept in SensorNameStore. Every test builds a fake device and
 * opens the panel with it under the GizWifiDevice extra. It then checks what is shown and what
 * TestSupport.points recorded as sent.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivity_WP6Test {

    private Activity open(GizWifiDevice device) {
        return Robolectric.buildActivity(DeviceControlActivity_WP6.class, new Intent(RuntimeEnvironment.getApplication(),
                DeviceControlActivity_WP6.class).putExtra("GizWifiDevice", device)).setup().get();
    }

    /**
     * Clicks a view and returns the intent it launched, or null if none; Robolectric hands out
     * started intents one at a time, so each call consumes one.
     */
    private Intent next(Activity panel, int id) {
        panel.findViewById(id).performClick();
        return shadowOf(panel).getNextStartedActivity();
    }

    @Test
    public void wp6PanelShowsItsStateAndSendsCommands() throws Exception {
        // DelayArm 0x1E is shown as 30s, battery 55 as 55%, and Status 4 draws the log icon at
        // level 3; the SOS row stays hidden for WP6.
        GizWifiDevice device = TestSupport.device("WP6", "DelayArm", new byte[] {0x1E},
                "BattertVol", new byte[] {55}, "Status", 4);
        Activity panel = open(device);
        View root = panel.getWindow().getDecorView();
        TestSupport.waitFor(() -> "30s".equals(text(root, R.id.tv_delay)));
        assertEquals("WP6", text(root, R.id.tvTitle_name));
        assertEquals("55%", text(root, R.id.tv_power));
        assertEquals(3, ((ImageView) panel.findViewById(R.id.ib_log)).getDrawable().getLevel());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_sos).getVisibility());

        // From Status 4 the status button sends 5, and picking item 10 in the delay dialog sends
        // DelayArm 10; both are checked at the end.
        panel.findViewById(R.id.ib_status).performClick();
        panel.findViewById(R.id.ll_delay).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        assertEquals(SensorActivity.class.getName(), next(panel, R.id.ll_sensor).getComponent().getClassName());
        Intent scenes = next(panel, R.id.ll_log);
        assertEquals(SceneActivity.class.getName(), scenes.getComponent().getClassName());
        // The scene screen also receives the device as currentDevice, matched here by did.
        assertEquals(device.getDid(), ((GizWifiDevice) scenes.getParcelableExtra("currentDevice")).getDid());
        assertEquals(RemoteActivity.class.getName(), next(panel, R.id.ll_remote).getComponent().getClassName());
        assertEquals(ClockActivity.class.getName(), next(panel, R.id.ll_clock).getComponent().getClassName());
        assertEquals(TimingActivity.class.getName(), next(panel, R.id.ll_timing).getComponent().getClassName());

        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(5, sent.get("Status"));
        assertEquals(10, value(sent.get("DelayArm")));
    }

    @Test
    public void wp7PanelCountsDownAndSendsSos() throws Exception {
        // On WP7 a battery byte of 128 reads as USB power instead of a percentage, Status 5 gives
        // icon level 7, and Delaying 5 shows a 5s countdown label; the SOS row is visible here and
        // sends SOSAlarm true.
        GizWifiDevice device = TestSupport.device("WP7", "DelayArm", new byte[] {0}, "BattertVol", new byte[] {(byte) 128},
                "Status", 5, "Delaying", new byte[] {5});
        Activity panel = open(device);
        View root = panel.getWindow().getDecorView();
        TestSupport.waitFor(() -> panel.findViewById(R.id.tv_status_delay).getVisibility() == View.VISIBLE);
        assertEquals("5s", text(root, R.id.tv_status_delay));
        assertEquals("USB power", text(root, R.id.tv_power));
        assertEquals(7, ((ImageView) panel.findViewById(R.id.ib_log)).getDrawable().getLevel());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_sos).getVisibility());
        panel.findViewById(R.id.iv_sos).performClick();
        // From Status 5 the status button sends 4, the reverse of the WP6 case, and the sensor
        // tile opens the WP7 SensorActivity instead of the WP6 one.
        panel.findViewById(R.id.ib_status).performClick();
        assertEquals(com.selbenix.moudle.wp7.activity.SensorActivity.class.getName(),
                next(panel, R.id.ll_sensor).getComponent().getClassName());
        Map<String, Object> sent = TestSupport.points(device);
        assertEquals(true, sent.get("SOSAlarm"));
        assertEquals(4, sent.get("Status"));
    }

    @Test
    public void aDevicePasswordIsAskedOnceAndKept() throws Exception {
        // The Password bytes 0x56 0x78 read as the digits 5678, and the panel asks for them in a
        // text dialog before showing device state.
        GizWifiDevice device = TestSupport.device("WP6", "Password", new byte[] {0x56, 0x78}, "DelayArm", new byte[] {0},
                "BattertVol", new byte[] {90}, "Status", 4);
        Activity panel = open(device);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the wrong-password toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Once the right password is entered, it is stored per did in SensorNameStore and the
        // panel shows battery 90%.
        enter("5678");
        assertEquals("5678", new SensorNameStore(panel).getPassword(device.getDid()));
        assertEquals("90%", text(panel.getWindow().getDecorView(), R.id.tv_power));
    }

    @Test
    public void itsInfoScreenRenamesAndSetsAFourDigitPasswordThePanelTakes() throws Exception {
        GizWifiDevice device = TestSupport.device("WP6", "Password", new byte[] {0x12, 0x34}, "DelayArm", new byte[] {0},
                "BattertVol", new byte[] {90}, "Status", 4);
        ActivityController<DeviceControlActivity_WP6> panel = Robolectric.buildActivity(DeviceControlActivity_WP6.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity_WP6.class).putExtra("GizWifiDevice", device)).setup();
        Intent edit = next(panel.get(), R.id.tv_bianji);
        assertEquals(DeviceInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The panel is paused and stopped while the info screen runs, so the restart below takes
        // it through its resume path.
        panel.pause().stop();
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, edit).setup().get();
        View root = info.getWindow().getDecorView();
        // The info screen shows the password bytes 0x12 0x34 as 1234; renaming to Hall and setting
        // 4321 updates both labels and writes the Password point as the text 4321.
        TestSupport.waitFor(() -> "1234".equals(text(root, R.id.tv_password)));
        assertEquals("WP6", text(root, R.id.tv_deviceName));
        info.findViewById(R.id.rl_deviceName).performClick();
        enter("Hall");
        info.findViewById(R.id.rl_pwd).performClick();
        enter("4321");
        assertEquals("Hall", text(root, R.id.tv_deviceName));
        assertEquals("4321", text(root, R.id.tv_password));
        assertEquals("4321", TestSupport.pointText(device, "Password"));

        // Back on the panel, the title shows the new name, and the latest dialog is not showing,
        // so no password prompt follows the change made on the info screen.
        panel.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hall", text(panel.get().getWindow().getDecorView(), R.id.tvTitle_name));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
