/*
 * Opens a control screen the way the device list does, passing a GizWifiDevice from
 * TestSupport.device in the "GizWifiDevice" extra, then checks the title and the listed data
 * points. opensFor, shows and gaugeText are public static so other screens' tests can reuse them;
 * the one test here runs opensFor on the GD13 screen.
 */
package com.selbenix.moudle.gd13.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivity_GD13Test {

    /**
     * Opens the screen as the device list does and checks it shows the device's title and the
     * data points it reports; returns the screen.
     */
    public static Activity opensFor(Class<? extends Activity> screen, String product) throws Exception {
        // Points are given out of order, and the expected text lists them sorted by name from A to
        // D. The byte array prints as hex, so {0x1A, 0x02} shows as 1A02.
        GizWifiDevice device = TestSupport.device(product, "PointB", new byte[] {0x1A, 0x02}, "PointA", true,
                "PointD", 7, "PointC", 42);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("GizWifiDevice", device);
        final Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        final TextView data = (TextView) activity.findViewById(R.id.gd13_tv_data);
        // The data text fills in asynchronously, so the checks wait until it has content.
        TestSupport.waitFor(() -> data.getText().length() > 0);
        assertEquals(product, ((TextView) activity.findViewById(R.id.tvTitle_name)).getText().toString());
        assertEquals("PointA: true\nPointB: 1A02\nPointC: 42\nPointD: 7", data.getText().toString());
        return activity;
    }

    /** Whether the screen shows a view of this class. */
    public static boolean shows(View view, Class<?> type) {
        // Depth-first: a view of the type answers with its own isShown and is not searched
        // further, and a plain View has no children, so the loop skips it.
        if (type.isInstance(view)) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }

    /** The last text the screen's gauge draws: its value. */
    public static String gaugeText(Activity screen) {
        // Draws the gauge onto a 300 by 300 bitmap; ShadowCanvas records every text draw, and the
        // last one is returned, so the gauge must draw at least one text.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.wave_view).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
    }

    @Test
    public void opensForAGd13() throws Exception {
        opensFor(DeviceControlActivity_GD13.class, "GD13");
    }
}
