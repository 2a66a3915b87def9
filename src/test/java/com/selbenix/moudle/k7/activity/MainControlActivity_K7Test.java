/*
 * Tests the K7 outlet panel. The named-outlet, switching, arming and password checks run through
 * the shared W2 routine. A second test checks that the outlet list fills again after its
 * fragment's view is torn down and rebuilt.
 */
package com.selbenix.moudle.k7.activity;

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
public class MainControlActivity_K7Test {

    @Test
    public void showsNamedOutletsSwitchesArmsAndChecksThePassword() throws Exception {
        W2.checkOutletPanel(MainControlActivity_K7.class, "K7");
    }

    @Test
    public void theOutletListIsBackWhenItsPageIsBuiltAgain() throws Exception {
        // The device needs a password and an arm state in its report so that the panel can finish
        // setting up.
        MainControlActivity_K7 panel = W2.start(MainControlActivity_K7.class,
                W2.device("K7", "Password", W2.hex("123456"), "Arm_Disarm", 1));
        FragmentManager manager = panel.getSupportFragmentManager();
        Fragment page = manager.getFragments().get(0);
        // Detaching and then re-attaching with commitNow destroys and recreates the fragment's
        // view straight away. This means the list counted next belongs to the rebuilt view.
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        // The rebuilt list must hold all 20 outlets again, not start empty.
        assertEquals(20, ((ListView) panel.findViewById(R.id.socket_lv)).getCount());
    }
}
