/*
 * Checks that the S72 main control screen opens for a "KR-S72" device, using the shared check from
 * the GD13 tests.
 */
package com.selbenix.moudle.s72;

import static com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13Test.opensFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivityTest {

    @Test
    public void opensForAKrS72() throws Exception {
        opensFor(MainControlActivity.class, "KR-S72");
    }
}
