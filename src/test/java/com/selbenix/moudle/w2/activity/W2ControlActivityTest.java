/*
 * Tests the W2 main screen: one run reads its title, arm icons and outlet strip, arms it, opens
 * the relay list from the strip and checks each button's target screen; the other walks the
 * password dialog through a wrong and a right entry. Started screens are read back with W2.next in
 * the order they were launched.
 */
package com.selbenix.moudle.w2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class W2ControlActivityTest {

    @Test
    public void showsStateAndOutletsArmsAndOpensItsScreens() throws Exception {
        GizWifiDevice device = W2.device("KR-W2-V", "Password", W2.hex("123456"), "Arm_Disarm", 1);
        W2ControlActivity screen = W2.start(W2ControlActivity.class, device);

        assertEquals("KR-W2-V", ((TextView) screen.findViewById(R.id.tvTitle_main)).getText().toString());
        // Arm_Disarm 1 shows the disarm icon selected and the arm icon unchecked.
        assertEquals(R.drawable.new_disarm, W2.image(screen, R.id.main_cefang));
        assertEquals(R.drawable.new_arm_unchecked, W2.image(screen, R.id.main_bufang));
        // The horizontal list's first child holds the twenty outlet cells, titled by number from
        // 1.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.horizontallistview11)).getChildAt(0);
        assertEquals(20, strip.getChildCount());
        assertEquals("On", W2.text(strip.getChildAt(0), R.id.hv_onoff));
        assertEquals("2", W2.text(strip.getChildAt(1), R.id.hv_title));
        assertEquals("Off", W2.text(strip.getChildAt(1), R.id.hv_onoff));
        assertFalse(W2.asksPassword());

        W2.click(screen, R.id.main_bufang);
        // Tapping arm writes 0 and swaps the arm icon to its selected image.
        assertEquals("0", TestSupport.pointText(device, "Arm_Disarm"));
        assertEquals(R.drawable.new_arm, W2.image(screen, R.id.main_bufang));

        W2.click(strip.getChildAt(1));
        Activity outlets = W2.start(RelayActivity.class, W2.next(screen, RelayActivity.class));
        android.widget.ListView rows = (android.widget.ListView) outlets.findViewById(R.id.lv_list);
        ImageView icon = (ImageView) W2.row(rows, 0).findViewById(R.id.socket_icon);
        assertEquals(R.drawable.socket_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ToggleButton second = (ToggleButton) W2.row(rows, 1).findViewById(R.id.item_timing_tbTimingFlag);
        // The toggle's write is read without idling the looper, so it happens inside the click
        // itself.
        second.performClick();
        assertEquals("true", TestSupport.pointText(device, "Outlet02"));

        W2.click(screen, R.id.tv_bianji);
        assertEquals("W2", W2.next(screen, DeviceManageDetailActivity.class).getStringExtra("deviceType"));
        W2.click(screen, R.id.main_fangqushezhi);
        assertEquals("W2", W2.next(screen, FangquActivity.class).getStringExtra("deviceType"));
        W2.click(screen, R.id.main_baojinghaoma);
        W2.next(screen, AlarmNumActivity.class);
        W2.click(screen, R.id.main_timing);
        W2.next(screen, TimingActivity.class);
    }

    @Test
    public void asksForAnotherPasswordUntilItIsGivenRight() throws Exception {
        GizWifiDevice device = W2.device("W2", "Password", W2.hex("654321"), "Arm_Disarm", 0);
        W2.start(W2ControlActivity.class, device);
        assertTrue(W2.asksPassword());
        // A wrong entry shows a toast, stores nothing and leaves a password dialog for the next
        // entry to answer.
        W2.enter("111111");
        assertEquals("Wrong password", W2.toast());
        assertEquals("", W2.store().getPassword(device.getDid()));
        W2.enter("654321");
        assertEquals("654321", W2.store().getPassword(device.getDid()));

        // A second launch of the same device skips the dialog because the right password is now
        // stored.
        W2.start(W2ControlActivity.class, device);
        assertFalse(W2.asksPassword());
    }
}
