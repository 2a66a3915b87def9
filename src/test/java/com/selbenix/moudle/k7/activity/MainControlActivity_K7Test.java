package com.selbenix.moudle.k7.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.moudle.w2.activity.W2;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivity_K7Test {

    @Test
    public void showsNamedOutletsSwitchesArmsAndChecksThePassword() throws Exception {
        GizWifiDevice device = W2.device("K7", "Password", W2.hex("999999"), "Arm_Disarm", 0);
        W2.store().setSocketName(device.getMacAddress(), 2, "Fan");
        MainControlActivity_K7 panel = W2.start(MainControlActivity_K7.class, device);
        assertEquals(R.drawable.new_arm, W2.image(panel, R.id.main_bufang));
        assertTrue(W2.asksPassword());
        W2.enter("999999");
        assertEquals("999999", W2.store().getPassword(device.getDid()));

        ListView list = (ListView) panel.findViewById(R.id.socket_lv);
        assertEquals(20, list.getCount());
        assertEquals("Outlet 1", W2.text(W2.row(list, 0), R.id.item_repeat_name));
        assertTrue(((ToggleButton) W2.row(list, 0).findViewById(R.id.item_timing_tbTimingFlag)).isChecked());
        assertEquals("Fan", W2.text(W2.row(list, 1), R.id.item_repeat_name));
        W2.click(W2.row(list, 1).findViewById(R.id.item_timing_tbTimingFlag));
        assertEquals("true", TestSupport.pointText(device, "Outlet02"));
        list.performItemClick(null, 0, 0);
        W2.enter("Lamp");
        assertEquals("Lamp", W2.text(W2.row(list, 0), R.id.item_repeat_name));

        W2.click(panel, R.id.main_liushou);
        assertEquals("2", TestSupport.pointText(device, "Arm_Disarm"));
        assertFalse(W2.asksPassword());

        W2.click(panel, R.id.iv_main_dingshibcf);
        W2.next(panel, TimingActivity.class);
        W2.click(panel, R.id.iv_main_baojingjilu);
        assertEquals("K7", W2.next(panel, DeviceManageDetailActivity.class).getStringExtra("deviceType"));
        W2.click(panel, R.id.iv_main_fangqushezhi);
        assertEquals("K7", W2.next(panel, FangquActivity.class).getStringExtra("deviceType"));
    }
}
