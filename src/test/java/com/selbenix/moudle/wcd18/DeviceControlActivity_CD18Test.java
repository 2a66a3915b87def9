/*
 * Checks that the WCD18 control screen opens for a WCD18 device, shows a WaveView gauge and reads
 * "42%". It reuses the opening and view lookup helpers of the GD13 control test.
 */
package com.selbenix.moudle.wcd18;

import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.gaugeText;
import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.opensFor;
import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivity_CD18Test {

    @Test
    public void opensForAWcd18WithItsGauge() throws Exception {
        Activity screen = opensFor(DeviceControlActivity_CD18.class, "WCD18");
        assertTrue(shows(screen.getWindow().getDecorView(), WaveView.class));
        assertEquals("42%", gaugeText(screen));
    }
}
