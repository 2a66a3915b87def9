/*
 * Holds the WM7 screen tests and the static helpers the WM522 tests import. The helpers build byte
 * arrays from ints, start an activity with a device, build list rows, click, type into or pick
 * from the latest dialog, and feed a scanner result. Each test seeds a TestSupport device with
 * data points, starts a screen, acts through these helpers and checks the points written back or
 * the text shown. The report tests drive the reply timeout by removing the device listener and
 * advancing the main looper clock. The settings and remote tests also check names and passwords
 * kept in SensorNameStore.
 */
package com.selbenix.moudle.wm7.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class Wm7Test {

    /**
     * Each int is cast to a byte, so 0xE0 keeps its bit pattern though it reads back as a negative
     * byte, and bits above 0xFF are dropped.
     */
    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * setup() brings the activity through create, start and resume to a visible state before the
     * already-true waitFor that follows every helper action here.
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /**
     * The device goes under the GizWifiDevice extra, which the WM7 screens and several WM522
     * screens read.
     */
    public static Intent with(GizWifiDevice device) {
        return new Intent().putExtra("GizWifiDevice", device);
    }

    public static View row(Activity activity, int list, int position) {
        ListView listView = (ListView) activity.findViewById(list);
        // With no view to recycle, getView builds a new row on every call, so a row is fetched
        // again after a change to see its effect, as tuneBytes does.
        return listView.getAdapter().getView(position, null, listView);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void click(View view, int id) throws Exception {
        // The view is marked pressed before the click, as a touch would leave it.
        view.findViewById(id).setPressed(true);
        view.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Types the text into the input dialog on screen and confirms it. */
    public static void enter(String text) throws Exception {
        // The dialog's custom view must itself be the EditText for the cast to hold.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    public static void pick(int item) throws Exception {
        // The argument is a position in the latest dialog's list; what it writes depends on the
        // screen, such as item 20 giving AlarmDelay 20 or tone item 3 giving bits 0x0C.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestSupport.waitFor(() -> true);
    }

    /** Scans the code on the scanner the screen opened with the request code. */
    public static void scan(Activity activity, int request, String code) throws Exception {
        // The pending result-start is taken off the queue, so scan must follow the tap that opened
        // the scanner, and it checks the request code that screen used, 100 or 200 in these tests.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent scanner = started.intent;
        assertEquals(request, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The code comes back under the result extra of a RESULT_OK intent.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
        TestSupport.waitFor(() -> true);
    }

    /** Report counts, newest first, two big-endian bytes each, padded to 30 points. */
    private static byte[] report(int... counts) {
        // 60 bytes hold 30 points, and counts not given stay zero. Index 0 holds the newest count,
        // so report(5, 300) puts 5 in bytes 0 and 1 and 300 as 0x01 0x2C in bytes 2 and 3.
        byte[] bytes = new byte[60];
        for (int i = 0; i < counts.length; i++) {
            bytes[2 * i] = (byte) (counts[i] >> 8);
            bytes[2 * i + 1] = (byte) counts[i];
        }
        return bytes;
    }

    private static List<PointValue> points(Activity report) {
        return chart(report).getLines().get(0).getValues();
    }

    private static LineChartData chart(Activity report) {
        return ((lecho.lib.hellocharts.view.LineChartView) report.findViewById(R.id.chart)).getLineChartData();
    }

    private static SensorNameStore store() {
        return new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void hubOpensEachScreenWithTheDevice() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7");
        Activity hub = start(MainControlActivity_wm7.class, with(device));
        assertEquals("WM7", text(hub.getWindow().getDecorView(), R.id.wm_title));
        // The button and screen arrays pair by index, and each intent is read right after its tap,
        // so the queue of started intents never holds more than one.
        int[] buttons = {R.id.wm7_report, R.id.wm7_settings, R.id.wm7_remote, R.id.wm7_door_bell};
        Class<?>[] screens = {ReportActivity.class, SettingsActivity.class, RemoteActivity.class, DoorBellActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(device, started.getParcelableExtra("GizWifiDevice"));
        }
    }

    @Test
    public void reportChartsThePeriodPicked() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(5, 300, 7));
        final Activity report = start(ReportActivity.class, with(device));
        // The newest count lands at the right end of the seven-point week chart, so report(5, 300,
        // 7) puts 5 at index 6, 300 at 5 and 7 at 4, and index 6 is labelled day_now.
        TestSupport.waitFor(() -> points(report).get(6).getY() == 5);
        // The opening week request sends GetReportReq 39; picking 24 hours sends 59 and redraws 24
        // points with time_now on the last.
        assertEquals(39, TestSupport.points(device).get("GetReportReq"));
        assertEquals(300f, points(report).get(5).getY(), 0);
        assertEquals(7f, points(report).get(4).getY(), 0);
        assertEquals(getString(R.string.day_now), String.valueOf(chart(report).getAxisXBottom().getValues().get(6).getLabel()));

        click(report.getWindow().getDecorView(), R.id.rb_24hours);
        TestSupport.waitFor(() -> points(report).size() == 24);
        assertEquals(59, TestSupport.points(device).get("GetReportReq"));
        assertEquals(getString(R.string.time_now), String.valueOf(chart(report).getAxisXBottom().getValues().get(23).getLabel()));
        assertEquals(getString(R.string.report_time_hour), chart(report).getAxisXBottom().getName());
    }

    @Test
    public void reportPointsAndScale() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(0x012C, 5));
        final Activity report = start(ReportActivity.class, with(device));
        // 0x012C is 300, and a peak of 300 gives six labels from 0 to 1000 in steps of 200.
        TestSupport.waitFor(() -> points(report).get(6).getY() == 300);
        assertEquals(5f, points(report).get(5).getY(), 0);
        assertEquals("[0, 200, 400, 600, 800, 1000]", labels(chart(report).getAxisYLeft().getValues()));

        // A Report written after the screen opened reaches the chart, and the axis is rebuilt: 150
        // gives steps of 40, and 60000 (0xEA60) gives steps of 10K with a K suffix.
        device.write(new ConcurrentHashMap<String, Object>(Collections.singletonMap("Report", report(150))), 0);
        TestSupport.waitFor(() -> points(report).get(6).getY() == 150);
        assertEquals("[0, 40, 80, 120, 160, 200]", labels(chart(report).getAxisYLeft().getValues()));

        device.write(new ConcurrentHashMap<String, Object>(Collections.singletonMap("Report", report(0xEA60))), 0);
        TestSupport.waitFor(() -> points(report).get(6).getY() == 60000);
        assertEquals("[0, 10K, 20K, 30K, 40K, 50K]", labels(chart(report).getAxisYLeft().getValues()));
    }

    private static String labels(List<AxisValue> values) {
        StringBuilder labels = new StringBuilder();
        for (AxisValue value : values) {
            // Labels are joined with ", " inside brackets, the form the expected strings use.
            labels.append(labels.length() == 0 ? "" : ", ").append(value.getLabel());
        }
        return "[" + labels + "]";
    }

    @Test
    public void reportTimeoutKeepsTheShownPeriodForRequestsAndDetails() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(5));
        final Activity report = start(ReportActivity.class, with(device));
        TestSupport.waitFor(() -> points(report).get(6).getY() == 5);
        // With the listener removed no reply arrives, so the 24-hour request times out within the
        // 7 seconds run. The screen then shows no_data_response and the picker falls back to one
        // week, the period still on screen.
        device.setListener(null);
        View screen = report.getWindow().getDecorView();
        click(screen, R.id.rb_24hours);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(getString(R.string.no_data_response), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) report.findViewById(R.id.rb_1week)).isChecked());

        click(screen, R.id.rb_num2);
        // The next request, rb_num2 with the kept week, sends 32, and the detail screen gets
        // ChartType 3, SensorNum 9 and DataCount 7, the seven points of the week rather than 24.
        assertEquals(32, TestSupport.points(device).get("GetReportReq"));
        report.findViewById(R.id.iv_settings).performClick();
        Intent detail = shadowOf(report).getNextStartedActivity();
        assertEquals(3, detail.getIntExtra("ChartType", 0));
        assertEquals(9, detail.getIntExtra("SensorNum", 0));
        assertEquals(7, detail.getIntExtra("DataCount", 0));
    }

    @Test
    public void reportWaitsForTheReplyToTheLatestPick() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(5));
        final ReportActivity report = start(ReportActivity.class, with(device));
        TestSupport.waitFor(() -> points(report).get(6).getY() == 5);
        device.setListener(null);
        View screen = report.getWindow().getDecorView();
        click(screen, R.id.rb_24hours);
        // The 24-hour request waits 3 seconds before the 3-day pick replaces it. Five seconds
        // later, 8 after the first pick, no toast has shown, so the first timer no longer counts
        // and the second has not yet run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(screen, R.id.rb_3day);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) report.findViewById(R.id.rb_3day)).isChecked());

        ConcurrentHashMap<String, Object> late = new ConcurrentHashMap<String, Object>(TestSupport.points(device));
        late.put("GetReportReq", 59);
        // A late reply carrying 59, the 24-hour request's code, is fed in directly. It does not
        // settle the 3-day wait, which times out within 5 more seconds and goes back to the week's
        // 7 points.
        report.onReceiveData(device, late);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(getString(R.string.no_data_response), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) report.findViewById(R.id.rb_1week)).isChecked());
        assertEquals(7, points(report).size());
    }

    @Test
    public void reportDetailWaitsForItsOwnCode() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(5), "GetReportReq", 52);
        // The detail screen is only created, not resumed. A reply carrying GetReportReq 52 is then
        // fed straight in, and since that is not the detail's code, the no-reply toast still shows
        // after 10 seconds.
        ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, with(device)
                .putExtra("ChartType", 3).putExtra("SensorNum", 9).putExtra("DataCount", 7)).create().get();
        device.setListener(null);
        detail.onReceiveData(device, new ConcurrentHashMap<String, Object>(TestSupport.points(device)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(getString(R.string.no_data_response), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportDetailListsTheDays() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "Report", report(5, 300));
        final Activity report = start(ReportActivity.class, with(device));
        TestSupport.waitFor(() -> points(report).get(6).getY() == 5);
        report.findViewById(R.id.iv_settings).performClick();
        Activity detail = start(ReportDetailActivity.class, shadowOf(report).getNextStartedActivity());
        TestSupport.waitFor(() -> true);
        // The tree view must have been laid out with a height before drawing it means anything.
        assertTrue(detail.findViewById(R.id.treeView).getHeight() > 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        detail.findViewById(R.id.treeView).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Seven days draw a date and a count each, 14 texts, with today and the newest count first
        // and yesterday next.
        assertEquals(14, drawn.getTextHistoryCount());
        SimpleDateFormat format = new SimpleDateFormat("MM - dd:", Locale.US);
        Calendar day = Calendar.getInstance();
        // The expected dates come from the clock the test runs on, in the MM - dd: pattern.
        assertEquals(format.format(day.getTime()), drawn.getDrawnTextEvent(0).text);
        assertEquals("5 times", drawn.getDrawnTextEvent(1).text);
        day.add(Calendar.DATE, -1);
        assertEquals(format.format(day.getTime()), drawn.getDrawnTextEvent(2).text);
        assertEquals("300 times", drawn.getDrawnTextEvent(3).text);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static GizWifiDevice settingsDevice() throws Exception {
        // Each Password byte carries two digits, shown as its two hex digits, and Version 0x17
        // shows as V2.3. Realtime's first byte is the year within the century, which the reset
        // check below relies on.
        return TestSupport.device("WM7", "Password", bytes(0x12, 0x34), "Language", 1,
                "ModePush", true, "Realtime", bytes(26, 12, 1, 10, 9, 0), "Version", bytes(0x17));
    }

    @Test
    public void settingsShowTheHostAndSendChanges() throws Exception {
        GizWifiDevice device = settingsDevice();
        Activity settings = start(SettingsActivity.class, with(device));
        View screen = settings.getWindow().getDecorView();
        assertEquals("WM7", text(screen, R.id.tv_deviceName));
        assertEquals("1234", text(screen, R.id.tv_pwd));
        // Language 1 shows English; picking item 0 later sends 0 and shows chinese.
        assertEquals("English", text(screen, R.id.tv_language));
        assertEquals("2026-12-01\n10:09:00", text(screen, R.id.tv_hostTime));
        assertEquals("V2.3", text(screen, R.id.tv_hostVersion));
        assertTrue(((ToggleButton) settings.findViewById(R.id.tb_mode_change)).isChecked());

        click(screen, R.id.rl_device_name);
        enter("Hall host");
        // A new device name goes to the device remark and the screen, not to a data point.
        assertEquals("Hall host", device.getRemark());
        assertEquals("Hall host", text(screen, R.id.tv_deviceName));

        click(screen, R.id.rl_device_pwd);
        enter("5678");
        assertArrayEquals(bytes(0x56, 0x78), (byte[]) TestSupport.points(device).get("Password"));
        // A new password goes to the device as two bytes and to the store keyed by the device id,
        // not the MAC address.
        assertEquals("5678", store().getPassword(device.getDid()));

        click(screen, R.id.rl_language);
        pick(0);
        assertEquals(0, TestSupport.points(device).get("Language"));
        assertEquals(getString(R.string.chinese), text(screen, R.id.tv_language));

        click(screen, R.id.tb_mode_change);
        assertEquals(false, TestSupport.points(device).get("ModePush"));

        click(screen, R.id.btn_reset);
        // Reset writes the phone's clock, so only the length and the year byte are checked; the
        // other fields move with time.
        byte[] clock = (byte[]) TestSupport.points(device).get("Realtime");
        assertEquals(6, clock.length);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, clock[0]);
    }

    @Test
    public void settingsRefuseAPasswordOfThreeDigits() throws Exception {
        GizWifiDevice device = settingsDevice();
        Activity settings = start(SettingsActivity.class, with(device));
        click(settings.getWindow().getDecorView(), R.id.rl_device_pwd);
        // A three-digit entry is refused with the pwd_nums toast, and the seeded Password stays.
        enter("567");
        assertEquals(getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(bytes(0x12, 0x34), (byte[]) TestSupport.points(device).get("Password"));
    }

    @Test
    public void settingsPasswordTakesOnlyDigits() throws Exception {
        Activity settings = start(SettingsActivity.class, with(settingsDevice()));
        click(settings.getWindow().getDecorView(), R.id.rl_device_pwd);
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Typing through virtual-keyboard key events, rather than setText, goes through the
        // field's key handling, which drops the x.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("12x4".toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        assertEquals("124", field.getText().toString());
    }

    @Test
    public void remotesShowTheirBitsAndPair() throws Exception {
        // 0xE0 turns on push and control for remote 1, 0x80 leaves remote 2's push off, and a zero
        // byte hides row 2's push controls. Row 0 shows remote name 1 from the store.
        GizWifiDevice device = TestSupport.device("WM7", "RemotesAttr", bytes(0xE0, 0x80, 0, 0));
        store().setRemoteName(device.getMacAddress(), 1, "Gate");
        Activity remotes = start(RemoteActivity.class, with(device));
        View first = row(remotes, R.id.lv_remote, 0), second = row(remotes, R.id.lv_remote, 1);
        assertEquals("Gate", text(first, R.id.tv_remoteName1));
        assertTrue(((ToggleButton) first.findViewById(R.id.tb_push)).isChecked());
        assertTrue(((ToggleButton) first.findViewById(R.id.tb_control)).isChecked());
        assertFalse(((ToggleButton) second.findViewById(R.id.tb_push)).isChecked());
        assertEquals(View.INVISIBLE, row(remotes, R.id.lv_remote, 2).findViewById(R.id.ll_push).getVisibility());

        click(second, R.id.tb_push);
        // Push on remote 2 sets bit 0x20, so 0x80 becomes 0xA0, and the other bytes are unchanged.
        assertArrayEquals(bytes(0xE0, 0xA0, 0, 0), (byte[]) TestSupport.points(device).get("RemotesAttr"));
        click(row(remotes, R.id.lv_remote, 2), R.id.cb_add1);
        // Pairing and naming use the row plus one: row 2 sends 3 and names remote 3, and row 3
        // puts 4 before the scanned bytes.
        assertArrayEquals(bytes(3), (byte[]) TestSupport.points(device).get("AddSensor"));
        click(row(remotes, R.id.lv_remote, 3), R.id.cb_qr1);
        scan(remotes, 100, "A1B2C3");
        assertArrayEquals(bytes(4, 0xA1, 0xB2, 0xC3), (byte[]) TestSupport.points(device).get("QCodeAdd"));
        click(row(remotes, R.id.lv_remote, 2), R.id.tv_remoteName1);
        enter("Garage");
        assertEquals("Garage", store().getRemoteName(device.getMacAddress(), 3));
    }

    @Test
    public void remotesKeepTheirStateWhenAReportLacksIt() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "RemotesAttr", bytes(0xE0, 0x80, 0, 0), "Language", 1);
        Activity remotes = start(RemoteActivity.class, with(device));
        // Dropping the point and asking for status hands the screen a report without RemotesAttr.
        // The later write still starts from the seeded bytes, so the screen kept its own copy.
        TestSupport.points(device).remove("RemotesAttr");
        device.getDeviceStatus();
        TestSupport.waitFor(() -> true);
        click(row(remotes, R.id.lv_remote, 1), R.id.tb_push);
        assertArrayEquals(bytes(0xE0, 0xA0, 0, 0), (byte[]) TestSupport.points(device).get("RemotesAttr"));
    }

    @Test
    public void remotesRefuseAShortQrCode() throws Exception {
        GizWifiDevice device = TestSupport.device("WM7", "RemotesAttr", bytes(0, 0, 0, 0));
        Activity remotes = start(RemoteActivity.class, with(device));
        click(row(remotes, R.id.lv_remote, 0), R.id.cb_qr1);
        // Four hex digits are refused with code_error and no QCodeAdd is written, while six are
        // accepted in the test above.
        scan(remotes, 100, "A1B2");
        assertEquals(getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestSupport.points(device).get("QCodeAdd"));
    }

    private static GizWifiDevice bellDevice() throws Exception {
        // Sixteen bytes, two per sensor: sensor 1 gets 0xF0 5, sensor 2 gets 0x80 0, and the rest
        // are zero.
        byte[] sensors = new byte[16];
        sensors[0] = (byte) 0xF0;
        sensors[1] = 5;
        sensors[2] = (byte) 0x80;
        return TestSupport.device("WM7", "SensorsAttr", sensors, "MusicIdx", 2);
    }

    @Test
    public void sensorsShowTheirTunesAndPair() throws Exception {
        GizWifiDevice device = bellDevice();
        store().setSensorName(device.getMacAddress(), 1, "Porch");
        Activity bell = start(DoorBellActivity.class, with(device));
        assertEquals(getString(R.string.sensor), text(bell.getWindow().getDecorView(), R.id.tvTitle_name));
        View first = row(bell, R.id.lv_remote, 0);
        assertEquals("Porch", text(first, R.id.tv_remoteName1));
        // Row 2, an empty sensor, shows the tips text.
        assertEquals(View.VISIBLE, row(bell, R.id.lv_remote, 2).findViewById(R.id.tv_tips).getVisibility());

        click(first, R.id.btn_music);
        // pick(9) writes 9 into sensor 1's second byte and leaves the rest as seeded; only the
        // first four bytes are compared.
        pick(9);
        assertArrayEquals(bytes(0xF0, 9, 0x80, 0), Arrays.copyOf((byte[]) TestSupport.points(device).get("SensorsAttr"), 4));
        click(row(bell, R.id.lv_remote, 2), R.id.cb_add1);
        // Pairing here adds five to the row: row 2 sends 7, and row 4 puts 9 before the scanned
        // bytes.
        assertArrayEquals(bytes(7), (byte[]) TestSupport.points(device).get("AddSensor"));
        click(row(bell, R.id.lv_remote, 4), R.id.cb_qr1);
        scan(bell, 100, "A1B2C3");
        assertArrayEquals(bytes(9, 0xA1, 0xB2, 0xC3), (byte[]) TestSupport.points(device).get("QCodeAdd"));
    }

    @Test
    public void tuneBytes() throws Exception {
        GizWifiDevice device = bellDevice();
        Activity bell = start(DoorBellActivity.class, with(device));
        Button own = (Button) row(bell, R.id.lv_remote, 0).findViewById(R.id.btn_music);
        Button shared = (Button) row(bell, R.id.lv_remote, 1).findViewById(R.id.btn_music);
        // With bit 0x10 set a sensor shows its own tune byte plus one and the button is enabled;
        // without it, it shows MusicIdx 2 plus one and the button is disabled.
        assertEquals("Tune 6", own.getText().toString());
        assertTrue(own.isEnabled());
        assertEquals("Tune 3", shared.getText().toString());
        assertFalse(shared.isEnabled());

        click(row(bell, R.id.lv_remote, 0), R.id.tb_push);
        // Push clears bit 0x20 (0xF0 to 0xD0). The switch then sets 0x10 on sensor 2 (0x80 to
        // 0x90), after which a freshly built row shows its own byte 0 as Tune 1.
        assertArrayEquals(bytes(0xD0, 5, 0x80, 0), Arrays.copyOf((byte[]) TestSupport.points(device).get("SensorsAttr"), 4));
        click(row(bell, R.id.lv_remote, 1), R.id.tb_switch);
        assertArrayEquals(bytes(0xD0, 5, 0x90, 0), Arrays.copyOf((byte[]) TestSupport.points(device).get("SensorsAttr"), 4));
        assertEquals("Tune 1", ((Button) row(bell, R.id.lv_remote, 1).findViewById(R.id.btn_music)).getText().toString());
    }
}
