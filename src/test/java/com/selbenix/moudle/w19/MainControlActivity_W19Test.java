package com.selbenix.moudle.w19;

import com.selbenix.moudle.w2.activity.W2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_W19Test {

    @Test
    public void showsNamedOutletsSwitchesArmsAndChecksThePassword() throws Exception {
        W2.checkOutletPanel(MainControlActivity_W19.class, "W19");
    }
}
