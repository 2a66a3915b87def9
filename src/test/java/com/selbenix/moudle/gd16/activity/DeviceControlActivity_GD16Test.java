/*
 * Starts the GD16 control screen for a WGD16 device, checks that its wave gauge is somewhere in
 * the window's view tree, and checks the label the gauge shows.
 */
package com.selbenix.moudle.gd16.activity;

import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.gaugeText;
import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.opensFor;
import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selbenix.moudle.gd16.customView.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivity_GD16Test {

    @Test
    public void opensForAWgd16WithItsGauge() throws Exception {
        // opensFor, shows and gaugeText belong to the GD13 test, so any change to how that test
        // opens or reads a screen also changes this one.
        Activity screen = opensFor(DeviceControlActivity_GD16.class, "WGD16");
        assertTrue(shows(screen.getWindow().getDecorView(), WaveView.class));
        assertEquals("42%", gaugeText(screen));
    }
}
