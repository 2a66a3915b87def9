/*
 * Runs the W19 panel under Robolectric: the first test hands the whole outlet-panel check to
 * W2.checkOutletPanel, and the second detaches and reattaches the panel's first fragment to show
 * its outlet list is rebuilt with all 20 rows.
 */
package com.selbenix.moudle.w19;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.selbenix.moudle.w2.activity.W2;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_W19Test {

    @Test
    public void showsNamedOutletsSwitchesArmsAndChecksThePassword() throws Exception {
        W2.checkOutletPanel(MainControlActivity_W19.class, "W19");
    }

    @Test
    public void theOutletListComesBackWithItsView() throws Exception {
        MainControlActivity_W19 panel = W2.start(MainControlActivity_W19.class, W2.device("W19", "Arm_Disarm", 1));
        FragmentManager fragments = panel.getSupportFragmentManager();
        Fragment outlets = fragments.getFragments().get(0);
        // commitNow runs each transaction at once, so the fragment's view is destroyed and
        // recreated before getView is read.
        fragments.beginTransaction().detach(outlets).commitNow();
        fragments.beginTransaction().attach(outlets).commitNow();
        assertEquals(20, ((ListView) outlets.getView().findViewById(R.id.socket_lv)).getCount());
    }
}
