/*
 * Robolectric tests that take three singleton configuration managers through start and stop. They
 * check each manager's running flag and the messages it logs, read back through ShadowLog by tag.
 * The first test relies on the main looper's virtual clock to fire the timeout. The third is given
 * a Wi-Fi connection info with an address before it starts, and the test polls until its running
 * flag turns on.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selbenix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that Robolectric skips loading the Realtek native library as it does Android's
@Config(instrumentedPackages = "com.gizwits.gizwifisdk.api")
public class ConfigManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects only the message text of each entry under the tag, in logging order, so a whole
     * sequence can be compared as one string.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void hfSmartLinkStopsByItselfWhenTheLinkerTimesOut() {
        HFSnifferSmartLinker hf = HFSnifferSmartLinker.sharedInstance();
        hf.start("HomeNet", "home1234", 60, context);
        assertTrue(hf.isRunning());
        // Advances the main looper's clock by 60 seconds, matching the timeout argument, so the
        // delayed timeout runs without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(hf.isRunning());

        // The second run checks that an explicit stop also clears the flag, and that it logs stop
        // instead of timeout.
        hf.start("HomeNet", "home1234", 60, context);
        hf.stop();
        assertFalse(hf.isRunning());
        // The log builds up across both runs, so its order shows that the first run ended by
        // timeout.
        assertEquals("[start HomeNet, timeout, start HomeNet, stop]", log("SnifferSmartLinker").toString());
    }

    @Test
    public void lsfAndRealtekConfigsStartAndStopThroughTheirLibraries() throws Exception {
        LSFSKSetConfigManager lsf = LSFSKSetConfigManager.sharedInstance();
        lsf.start("HomeNet", "home1234", 60, context);
        assertTrue(lsf.isRunning());
        lsf.stop();
        assertFalse(lsf.isRunning());
        assertEquals("[startConfig HomeNet, stopConfig]", log("WifiConfigHelper").toString());

        WifiInfo info = ShadowWifiInfo.newInstance();
        // Sets the phone's address on a shadow WifiInfo, then installs it as the Wi-Fi manager's
        // connection info.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        final RTKSimpleConfigManager rtk = RTKSimpleConfigManager.sharedInstance();
        rtk.start("HomeNet", "home1234", "", 60, context);
        // The flag may turn on only after start returns, so waitFor idles the looper until it is
        // true or ten seconds have passed.
        TestSupport.waitFor(() -> rtk.isRunning());
        rtk.stop();
        // Runs any main-looper work that stop queued before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rtk.isRunning());
        assertEquals("[startSending HomeNet, stopSending]", log("SimpleConfigLib").toString());
    }
}
