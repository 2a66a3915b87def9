/*
 * Tests that the W1 hub opens each of its screens with the same device and hides the push row for
 * this model. Each check clicks a hub row and reads the next started intent, which also removes it
 * from the queue, so every call sees only the intent from its own click.
 */
package com.selbenix.moudle.w1.activity.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w1.W1Tests;
import com.selbenix.moudle.w1.activity.device.TimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingSocketActivity;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_W1Test {

    private static void opens(MainControlActivity_W1 hub, int row, Class<?> screen, GizWifiDevice device) {
        hub.findViewById(row).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The device arrives as a Parcelable copy, so identity is checked by its did and not by
        // reference.
        assertEquals(device.getDid(), ((GizWifiDevice) started.getParcelableExtra("GizWifiDevice")).getDid());
    }

    @Test
    public void w1HubOpensItsScreens() throws Exception {
        GizWifiDevice device = TestSupport.device("W1");
        MainControlActivity_W1 hub = W1Tests.start(MainControlActivity_W1.class, device);
        opens(hub, R.id.w1_socket, SocketActivity.class, device);
        opens(hub, R.id.w1_settings, SettingsActivity.class, device);
        opens(hub, R.id.w1_remote, RemoteActivity.class, device);
        opens(hub, R.id.w1_zone, ZoneActivity.class, device);
        opens(hub, R.id.w1_timing_socket, TimingSocketActivity.class, device);
        opens(hub, R.id.w1_timing_arm, TimingBuCheFangActivity.class, device);
        // For a W1 device the push entry must not be shown.
        assertFalse(hub.findViewById(R.id.w1_push).isShown());
    }
}
