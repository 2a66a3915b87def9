package com.selbenix.moudle.k7.activity;

import com.selbenix.moudle.w2.activity.W2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_K7Test {

    @Test
    public void showsNamedOutletsSwitchesArmsAndChecksThePassword() throws Exception {
        W2.checkOutletPanel(MainControlActivity_K7.class, "K7");
    }
}
