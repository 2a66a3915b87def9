package com.selbenix.moudle.wcd18;

import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.opensFor;
import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.shows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivity_CD18Test {

    @Test
    public void opensForAWcd18WithItsGauge() throws Exception {
        assertTrue(shows(opensFor(DeviceControlActivity_CD18.class, "WCD18").getWindow().getDecorView(), WaveView.class));
    }
}
