/*
 * Walks the device-adding screens: the product picker, the choice between hotspot and airlink
 * setup, the hotspot preparation step and both password screens. Wi-Fi state is faked through
 * Robolectric's WifiManager and ConnectivityManager shadows. Each screen is built by hand from the
 * intent the previous one started, and started checks that this intent carries the product
 * position along. A configuration either succeeds, which starts MainActivity, toasts and stores
 * the password, or fails, which shows an error tip. Where screens post delayed work, the tests
 * drive the main looper by hand.
 */
package com.selbenix.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.HFSnifferSmartLinker;
import com.selbenix.TestSupport;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {

    /**
     * Robolectric's application is shared by the system services, the store and every intent built
     * here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SensorNameStore store;

    @Before
    public void setUp() {
        // the stand-in cloud's home network: wifi,HomeNet,home1234
        System.setProperty("gizwits.devices", new File("stubs/devices.txt").getAbsolutePath());
        // The tests read passwords back from this store to learn whether a screen saved one.
        store = new SensorNameStore(context);
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID is set on both WifiManager and ConnectivityManager, so a screen checking either one
     * sees the phone connected to ssid over Wi-Fi.
     */
    private void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            // Each result gets a BSSID ending in its index, plus the same security, signal level
            // and 2412 MHz frequency, so only the SSIDs and their order tell the rows apart.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:0" + results.size(), "[WPA2-PSK-CCMP]", -50, 2412));
        }
        // This replaces the whole scan list, so a later call hides networks from an earlier one.
        shadowOf(wifiManager()).setScanResults(results);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent started(Activity activity, Class<?> screen, int position) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing position extra fail the check instead of passing as 0.
        assertEquals(position, intent.getIntExtra("position", -1));
        return intent;
    }

    /** Opens the network list, checks its rows and picks the first. */
    private static void pickNetwork(Activity activity, String... rows) {
        activity.findViewById(R.id.ll_wifi).performClick();
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_ap);
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each row view is itself a TextView, so the row's whole text is compared.
            assertEquals(rows[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // The picker's listener is given position 0 and no view, which is all the click needs
        // here.
        list.performItemClick(null, 0, 0);
    }

    /** Runs the main looper task by task: the config ring turns without end, so it never idles. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // The cap of 1000 tasks makes a condition that never comes true fail the assertion below
        // instead of hanging the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.call());
    }

    private static void tapStart(Activity activity) {
        CheckBox config = (CheckBox) activity.findViewById(R.id.cb_config);
        // The box is pressed before the click, as a finger would leave it; the third test shows
        // that a refused start leaves it unchecked.
        config.setPressed(true);
        config.performClick();
    }

    @Test
    public void apFlowFromTheProductPickerToAnAcceptedAndARefusedConfig() throws Exception {
        DevicePosActivity pos = Robolectric.buildActivity(DevicePosActivity.class).setup().get();
        ListView products = (ListView) pos.findViewById(R.id.lv_products);
        // WP6 is the picker's twelfth entry, and its position, 11, is expected on every intent of
        // this flow.
        assertEquals("WP6", products.getAdapter().getItem(11));
        products.performItemClick(null, 11, 11);
        ConfigChooseActivity choose = Robolectric.buildActivity(ConfigChooseActivity.class,
                started(pos, ConfigChooseActivity.class, 11)).setup().get();
        choose.findViewById(R.id.ll_aplink).performClick();
        // Choosing the hotspot way finishes the chooser, so it is not on the back stack behind the
        // next step.
        assertTrue(choose.isFinishing());

        ActivityController<APPrepareActivity> prepare = Robolectric.buildActivity(APPrepareActivity.class,
                started(choose, APPrepareActivity.class, 11)).setup();
        assertEquals(context.getString(R.string.config_ap_connect_tip_wp6), text(prepare.get(), R.id.tv_ap_tips));
        prepare.get().findViewById(R.id.btnNext).performClick();
        Intent settings = shadowOf(prepare.get()).getNextStartedActivity();
        // Next is expected to send the user to the system Wi-Fi settings, not straight on to the
        // password screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // back from the settings on the device's hotspot, with a connectivity broadcast too: one password screen
        prepare.pause();
        // The hotspot connection is set while the screen is paused, so the resume finds it as it
        // would after a real trip through settings.
        wifi("XPG-GAgent-1A2B");
        shadowOf(prepare.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        prepare.resume();
        assertEquals(context.getString(R.string.btn_next), text(prepare.get(), R.id.btnNext));
        prepare.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling two seconds of looper time runs any delayed start that the resume or the
        // broadcast posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent password = started(prepare.get(), APWifiPwdActivity.class, 11);
        assertNull(shadowOf(prepare.get()).getNextStartedActivity());

        // the list shows the latest scan; the saved password is filled in and refused
        store.saveWifiPassword("HomeNet", "wrong123");
        // The screen is built while the scan holds only Office, then rescanned and paused and
        // resumed. The two-row list expected later must therefore come from the resume rereading
        // the scan.
        scan("Office");
        ActivityController<APWifiPwdActivity> refused = Robolectric.buildActivity(APWifiPwdActivity.class, password).setup();
        scan("HomeNet", "Office");
        refused.pause().resume();
        pickNetwork(refused.get(), "HomeNet", "Office");
        assertEquals("HomeNet", text(refused.get(), R.id.tvSsid));
        assertEquals("wrong123", text(refused.get(), R.id.etInputPsw));
        tapStart(refused.get());
        runUntil(() -> shown(refused.get(), R.id.tv_errorTip));
        // After a refusal, the retry button takes the start box's place.
        assertTrue(shown(refused.get(), R.id.btn_retry));
        assertFalse(shown(refused.get(), R.id.cb_config));
        refused.get().findViewById(R.id.btn_retry).performClick();
        // Retry goes back to the hotspot step with the same position.
        started(refused.get(), APPrepareActivity.class, 11);

        // A second screen is built from the same password intent, so nothing of the refused
        // attempt carries over except what the store holds.
        APWifiPwdActivity accepted = Robolectric.buildActivity(APWifiPwdActivity.class, password).setup().get();
        pickNetwork(accepted, "HomeNet", "Office");
        ((EditText) accepted.findViewById(R.id.etInputPsw)).setText("home1234");
        tapStart(accepted);
        runUntil(() -> accepted.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
        // After the success, the typed password has replaced the saved wrong123.
        assertEquals("home1234", store.getWifiPassword("HomeNet"));
    }

    @Test
    public void leavingTheHotspotStepWithinASecondOpensNoPasswordScreen() {
        // The phone is already on the hotspot when the screen opens, so the screen has cause to
        // move on by itself; leaving at once is expected to stop that.
        wifi("XPG-GAgent-1A2B");
        APPrepareActivity prepare = Robolectric.buildActivity(APPrepareActivity.class,
                new Intent(context, APPrepareActivity.class).putExtra("position", 0)).setup().get();
        prepare.findViewById(R.id.ivBack).performClick();
        // Two seconds of looper time is longer than the second the test name allows, and still no
        // screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(prepare).getNextStartedActivity());
    }

    @Test
    public void apConfigIsRefusedWithoutWifiNetworkOrPassword() {
        // One network is scanned before the screen is built, so the picker later offers HomeNet
        // alone.
        scan("HomeNet");
        APWifiPwdActivity screen = Robolectric.buildActivity(APWifiPwdActivity.class,
                new Intent(context, APWifiPwdActivity.class).putExtra("position", 0)).setup().get();
        CheckBox config = (CheckBox) screen.findViewById(R.id.cb_config);
        // Each start is expected to be refused for the first thing missing, in this order, each
        // with its own toast: no Wi-Fi at all, then Wi-Fi but no network picked, then a network
        // with an empty password.
        tapStart(screen);
        assertEquals(context.getString(R.string.wifi_first), ShadowToast.getTextOfLatestToast());
        wifi("XPG-GAgent-1A2B");
        tapStart(screen);
        assertEquals(context.getString(R.string.config_ap_connect_tip3), ShadowToast.getTextOfLatestToast());
        pickNetwork(screen, "HomeNet");
        tapStart(screen);
        assertEquals(context.getString(R.string.please_input_wifi_password), ShadowToast.getTextOfLatestToast());
        assertFalse(config.isChecked());
        assertFalse(shown(screen, R.id.iv_ring));
        // Refusals save nothing, and for a network never saved the store gives an empty string.
        assertEquals("", store.getWifiPassword("HomeNet"));
    }

    @Test
    public void airlinkSendsTheHomeNetworkByHfSmartLink() throws Exception {
        // For airlink the phone is on the home network itself, and the screen is expected to take
        // that SSID and the saved password without a picker.
        wifi("HomeNet");
        store.saveWifiPassword("HomeNet", "wrong123");
        ConfigChooseActivity choose = Robolectric.buildActivity(ConfigChooseActivity.class,
                new Intent(context, ConfigChooseActivity.class).putExtra("position", 13)).setup().get();
        choose.findViewById(R.id.ll_airlink).performClick();
        WifiPwdActivity screen = Robolectric.buildActivity(WifiPwdActivity.class,
                started(choose, WifiPwdActivity.class, 13)).setup().get();
        assertEquals("HomeNet", text(screen, R.id.tvSsid));
        assertEquals("wrong123", text(screen, R.id.etInputPsw));
        screen.findViewById(R.id.btn_config).performClick();
        // The smart-link sender is expected to run while a configuration is under way and to be
        // stopped once the wrong password ends in the error tip.
        assertTrue(HFSnifferSmartLinker.sharedInstance().isRunning());
        TestSupport.waitFor(() -> shown(screen, R.id.tv_errorTip));
        assertFalse(HFSnifferSmartLinker.sharedInstance().isRunning());

        ((EditText) screen.findViewById(R.id.etInputPsw)).setText("home1234");
        screen.findViewById(R.id.btn_config).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(context.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
        // Both attempts together are expected to leave exactly four log entries under this tag.
        assertEquals(4, ShadowLog.getLogsForTag("SnifferSmartLinker").size());
    }
}
