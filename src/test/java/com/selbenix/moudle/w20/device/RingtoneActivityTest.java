/*
 * Tests the ringtone overview and its list picker. Two byte points each hold two tones as hex
 * digits: the high digit is the first tone and the low digit the second. The overview names each
 * tone and opens the picker with the point, its hex text and the digit position (0 for high, 1 for
 * low). The picker marks the current tone, plays a pick, writes the point with only its own digit
 * changed, and shows the no-answer toast once ten simulated seconds pass without a reply.
 */
package com.selbenix.moudle.w20.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The four ringtones of a W20 host (alarm 2, arm 5, disarm 0, stay 3) and their picker. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {

    private GizWifiDevice device;

    @Before
    public void setUp() throws Exception {
        device = W20.device("AlarmArmSound", W20.hex("25"), "DisarmStaySound", W20.hex("03"));
    }

    /**
     * Starts the picker straight from an intent built the way the overview builds it, so a test
     * can choose the data extra apart from the device's value.
     */
    private RingtoneListActivity picker(String point, String data, int position) {
        return W20.start(RingtoneListActivity.class, new Intent().putExtra("currentDevice", device)
                .putExtra("dataPoint", point).putExtra("data", data).putExtra("position", position));
    }

    private View row(RingtoneListActivity picker, int position) {
        ListView list = (ListView) picker.findViewById(R.id.lv_tingtone);
        // The row comes from the adapter, and performItemClick fires the list's item listener with
        // it; the idle lets the write and the toast happen before the test looks.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        W20.idle();
        return row;
    }

    private int mark(RingtoneListActivity picker, int position) {
        ListView list = (ListView) picker.findViewById(R.id.lv_tingtone);
        // Builds a fresh row view for the position, so the mark reflects the adapter's current
        // selection rather than an older view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.iv_select).getVisibility();
    }

    @Test
    public void theOverviewShowsEachToneAndOpensItsPicker() {
        RingtoneActivity screen = W20.start(RingtoneActivity.class, "currentDevice", device);
        int[] labels = { R.id.tv_alarm_ringtone, R.id.tv_arm_ringtone, R.id.tv_disarm_ringtone, R.id.tv_stay_ringtone };
        // The disarm digit 0 reads "Phone notification tone" rather than a tone number.
        String[] texts = { "Tone 2", "Tone 5", "Phone notification tone", "Tone 3" };
        int[] rows = { R.id.rl_alarm_ringtone, R.id.rl_arm_ringtone, R.id.rl_disarm_ringtone, R.id.rl_stay_ringtone };
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], W20.text(screen, labels[i]));
            W20.click(screen, rows[i]);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(RingtoneListActivity.class.getName(), started.getComponent().getClassName());
            // Rows 0 and 1 share AlarmArmSound and rows 2 and 3 share DisarmStaySound; i % 2 gives
            // the digit position.
            assertEquals(i < 2 ? "AlarmArmSound" : "DisarmStaySound", started.getStringExtra("dataPoint"));
            assertEquals(i < 2 ? "25" : "03", started.getStringExtra("data"));
            assertEquals(i % 2, started.getIntExtra("position", -1));
            assertEquals(device.getDid(), ((GizWifiDevice) started.getParcelableExtra("currentDevice")).getDid());
        }
    }

    @Test
    public void aPickedTonePlaysAndIsSent() throws Exception {
        RingtoneListActivity picker = picker("AlarmArmSound", "25", 1);
        // With data 25 and position 1, tone 5 is marked. Picking row 3 keeps the high digit 2 and
        // writes 23.
        assertEquals(View.VISIBLE, mark(picker, 5));
        row(picker, 3);
        assertEquals("23", TestSupport.pointText(device, "AlarmArmSound"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Playing the pick appears as TONE_SUP_RINGTONE in the shadow's list of played tones.
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(View.VISIBLE, mark(picker, 3));
        assertEquals(View.INVISIBLE, mark(picker, 5));
    }

    @Test
    public void aPickerOpenedBeforeTheFirstReportKeepsTheOtherTone() throws Exception {
        // The intent carries 00, yet the write is 23, because the kept high digit 2 comes from the
        // device's AlarmArmSound 25 and not from the extra.
        RingtoneListActivity picker = picker("AlarmArmSound", "00", 1);
        row(picker, 3);
        assertEquals("23", TestSupport.pointText(device, "AlarmArmSound"));
    }

    @Test
    public void eachToneIsOneHexDigitOfItsPair() throws Exception {
        RingtoneActivity screen = W20.start(RingtoneActivity.class, "currentDevice", device);
        // Reporting 1F moves the alarm label to tone 1, while the arm label still reads "Tone 5".
        W20.report(device, "AlarmArmSound", W20.hex("1F"));
        assertEquals("Tone 1", W20.text(screen, R.id.tv_alarm_ringtone));
        assertEquals("Tone 5", W20.text(screen, R.id.tv_arm_ringtone));
        RingtoneListActivity picker = picker("DisarmStaySound", "03", 0);
        assertEquals(View.VISIBLE, mark(picker, 0));
        // Position 0 replaces the high digit, so picking row 4 on 03 writes 43.
        row(picker, 4);
        assertEquals("43", TestSupport.pointText(device, "DisarmStaySound"));
        // Once the device listener is cleared, no report reaches the picker. It still writes 23,
        // and its wait then ends in the no-answer toast.
        device.setListener(null);
        row(picker, 2);
        assertEquals("23", TestSupport.pointText(device, "DisarmStaySound"));
        W20.later(10);
        assertEquals("The device does not answer", ShadowToast.getTextOfLatestToast());
    }
}
