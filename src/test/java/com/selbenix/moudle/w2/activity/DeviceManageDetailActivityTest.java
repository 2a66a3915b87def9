/*
 * Checks the device-detail and zone-name screens. The detail tests open DeviceManageDetailActivity
 * with a deviceType extra, change name and password through alert dialogs via W2.enter, then start
 * a main panel to show that a password set there also satisfies the panel's own check. The zone
 * test seeds a W19 name in SensorNameStore and reads and writes names through FangquActivity.
 */
package com.selbenix.moudle.w2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.TestSupport;
import com.selbenix.moudle.w18.activity.MainControlActivity_W18;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageDetailActivityTest {

    @Test
    public void showsVersionRenamesAndSetsAPasswordThePanelKnows() throws Exception {
        GizWifiDevice device = W2.device("W2", "Password", W2.hex("123456"), "Arm_Disarm", 1, "Version", new byte[] {0x0C});
        DeviceManageDetailActivity info = W2.start(DeviceManageDetailActivity.class, device, "deviceType", "W2");
        // The version byte 0x0C is expected as V1.2, and the password field shows the device's
        // Password point as the digits it was built from.
        assertEquals("V1.2", W2.text(info.getWindow().getDecorView(), R.id.version));
        assertEquals("123456", W2.text(info.getWindow().getDecorView(), R.id.ed_device_pawd));

        W2.click(info, R.id.rl_device_name);
        W2.enter("Shop");
        assertEquals("Changed", W2.toast());
        assertEquals("Shop", W2.text(info.getWindow().getDecorView(), R.id.etName));

        W2.click(info, R.id.rl_device_pawd);
        W2.enter("1234");
        // For a W2 four digits are refused with a toast and the device point keeps 123456; the W18
        // test below accepts four.
        assertEquals("The password must have the digits asked for", W2.toast());
        assertEquals("123456", TestSupport.pointText(device, "Password"));
        W2.click(info, R.id.rl_device_pawd);
        W2.enter("654321");
        assertEquals("654321", TestSupport.pointText(device, "Password"));
        // Opening the W2 panel after the change shows no password dialog, so saving here must also
        // cover the panel's later check.
        W2.start(W2ControlActivity.class, device);
        assertFalse(W2.asksPassword());
    }

    @Test
    public void w18TakesFourDigitsAndAsksOnItsFirstOpen() throws Exception {
        GizWifiDevice device = W2.device("W18", "Password", W2.hex("4321"), "Arm_Disarm", 1, "Version", new byte[] {0x21});
        W2.start(MainControlActivity_W18.class, device);
        // A W18 whose password has never been entered asks for it as soon as its panel opens.
        assertTrue(W2.asksPassword());

        DeviceManageDetailActivity info = W2.start(DeviceManageDetailActivity.class, device, "deviceType", "W18");
        W2.click(info, R.id.rl_device_pawd);
        W2.enter("5678");
        assertEquals("5678", TestSupport.pointText(device, "Password"));
        W2.start(MainControlActivity_W18.class, device);
        assertFalse(W2.asksPassword());
    }

    @Test
    public void namesTheZones() throws Exception {
        GizWifiDevice device = W2.device("W19");
        W2.store().saveW19ZoneName(device.getMacAddress(), 2, "Garage");
        FangquActivity zones = W2.start(FangquActivity.class, device, "deviceType", "W19");
        ListView list = (ListView) zones.findViewById(R.id.lv_fangqu);
        // The list always has 99 zones, numbered from 1, so stored zone 2 appears in row 1.
        assertEquals(99, list.getCount());
        assertEquals("2", W2.text(W2.row(list, 1), R.id.tvNum_fangqu_item));
        assertEquals("Zone name: Garage", W2.text(W2.row(list, 1), R.id.tvName_fangqu_item));

        list.performItemClick(null, 0, 0);
        W2.enter("Hall");
        assertEquals("Hall", W2.store().getW19ZoneName(device.getMacAddress(), 1));
        assertEquals("Zone name: Hall", W2.text(W2.row(list, 0), R.id.tvName_fangqu_item));
        // Because of the deviceType extra the name is kept under the W19 zone key, and the W2 name
        // for zone 1 stays empty.
        assertEquals("", W2.store().getW2ZoneName(device.getMacAddress(), 1));
    }
}
