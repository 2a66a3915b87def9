/*
 * Covers the four scene slots: home is 1, out is 2, getup is 3 and sleep is 4. SceneActivity names
 * them, asks before setting up an unset scene, and applies a set scene by rewriting SensorSwitch.
 * SceneSetActivity picks the sensors a scene turns on and stores the choice as a bit string in
 * SensorNameStore.
 */
package com.selbenix.moudle.wp6.activity.device;

import static com.selbenix.moudle.wp6.activity.device.Wp6TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {

    private SensorNameStore store;

    @Before
    public void setUp() {
        store = new SensorNameStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the scene editor, toggles the given switches and saves; the looper is advanced one
     * second so the editor's close has run before isFinishing is checked.
     */
    private Activity edit(Intent intent, int... switches) throws Exception {
        Activity editor = Robolectric.buildActivity(SceneSetActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        for (int id : switches) {
            editor.findViewById(id).performClick();
        }
        editor.findViewById(R.id.btn_setOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.isFinishing());
        return editor;
    }

    @Test
    public void anUnsetSceneIsSetThenApplied() throws Exception {
        GizWifiDevice device = TestSupport.device("WP6", "SensorSwitch", new byte[2]);
        store.setSensorName(device.getMacAddress(), 1, "Front door");
        ActivityController<SceneActivity> scenes = Robolectric.buildActivity(SceneActivity.class,
                intent(SceneActivity.class, device)).setup();
        Activity activity = scenes.get();
        TextView home = (TextView) activity.findViewById(R.id.tv_scene_home);
        assertEquals("Home", home.getHint().toString());
        // A long press renames a scene; the name replaces the hint and is stored as scene 2.
        activity.findViewById(R.id.tv_scene_out).performLongClick();
        enter("Away");
        assertEquals("Away", text(activity.getWindow().getDecorView(), R.id.tv_scene_out));
        assertEquals("Away", store.getSceneName(device.getMacAddress(), 2));

        // Home has no stored switches yet, so tapping it asks first, and confirming opens the
        // editor with SceneNum 1.
        activity.findViewById(R.id.iv_home).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent set = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, set.getIntExtra("SceneNum", 0));
        scenes.pause();
        Activity editor = edit(set, R.id.tb_sensor1_switch, R.id.tb_infrared_switch);
        assertEquals("Front door", text(editor.getWindow().getDecorView(), R.id.tv_sensor1));
        assertEquals("Sensor 2", text(editor.getWindow().getDecorView(), R.id.tv_sensor2));
        scenes.resume();
        assertEquals(Color.WHITE, home.getCurrentTextColor());

        activity.findViewById(R.id.iv_home).performClick();
        TestSupport.waitFor(() -> "Scene applied".equals(ShadowToast.getTextOfLatestToast()));
        // Sensor 1 sits at bit 4 and the infrared sensor at bit 12, so applying the scene writes
        // 0x1010.
        assertEquals(0x1010, value(TestSupport.points(device).get("SensorSwitch")));
    }

    @Test
    public void sceneBitsReplaceSensorBitsThreeToEleven() throws Exception {
        // Starting from 0xE00F, saving scene 3 with sensors 1 and 7 and infrared sets bits 4, 10
        // and 12 and keeps bits 0 to 3 and 13 to 15, giving 0xF41F.
        GizWifiDevice device = TestSupport.device("WP6", "SensorSwitch", new byte[] {(byte) 0xE0, 0x0F});
        String mac = device.getMacAddress();
        edit(intent(SceneSetActivity.class, device).putExtra("SceneNum", 3),
                R.id.tb_sensor1_switch, R.id.tb_sensor7_switch, R.id.tb_infrared_switch);
        assertEquals("1101000001", store.getSceneSwitch(mac, 3));
        assertEquals(0xF41F, value(TestSupport.points(device).get("SensorSwitch")));

        store.setSceneSwitch(mac, 4, "1011111110");
        Activity activity = Robolectric.buildActivity(SceneActivity.class, intent(SceneActivity.class, device)).setup().get();
        TestSupport.waitFor(() -> true);
        // Applying the stored sleep pattern 1011111110 turns 0xF41F into 0xEFEF, again leaving
        // bits 0 to 3 and 13 to 15 as they were.
        activity.findViewById(R.id.iv_sleep).performClick();
        assertEquals(0xEFEF, value(TestSupport.points(device).get("SensorSwitch")));
        // Tapping a scene's name instead of its icon opens the editor for that slot.
        activity.findViewById(R.id.tv_scene_getup).performClick();
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("SceneNum", 0));
    }
}
