/*
 * Tests N62Biz account login. The Android ID stands for the phone, the app derives an account
 * email from it, and after login the email, the account id and a started connect service are
 * checked. An account is logged into if the server already knows it, and registered first if not.
 * Login is reached either by calling N62Biz directly or by starting MainActivity.
 */
package com.selbenix.moudle.n62biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.jwkj.global.AccountPersist;
import com.jwkj.global.NpcCommon;
import com.p2p.core.network.NetManager;
import com.selbenix.TestSupport;
import com.selbenix.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class N62BizTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs in with the phone's id; returns the id the app stored. */
    private String logInAs(String deviceId, boolean appStart) throws Exception {
        // The Android ID is the only input. The expected account email below is built from it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        if (appStart) {
            Robolectric.buildActivity(MainActivity.class).setup();
        } else {
            N62Biz.getInstance().login(app);
        }
        String user = "user" + deviceId + "@account.example";
        // Login is asynchronous, so the wait is for the derived email to land in the "gwell"
        // preferences.
        TestSupport.waitFor(() -> user.equals(app.getSharedPreferences("gwell", Context.MODE_PRIVATE).getString("recentName_email", null)));
        // The global user id and the persisted account's id must agree once login finishes.
        assertEquals(NpcCommon.userId, AccountPersist.getInstance().getAccount(app).threeNumber);
        // Each successful login must also start the connect service, and getNextStartedService
        // removes it from the queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.selbenix.w18.N62ConnectService", service.getAction());
        return NpcCommon.userId;
    }

    @Test
    public void logsInToAKnownAccountAndStoresItsId() throws Exception {
        NetManager server = NetManager.getInstance(app);
        // Registering on the server first makes the account known, so login must reuse its
        // contactId instead of creating a new one.
        server.register("1", "userphone1@account.example", "", "", "PASSWORD_PLACEHOLDER",
                "PASSWORD_PLACEHOLDER", "userphone1@account.example", "1");
        String id = server.login("userphone1@account.example", "PASSWORD_PLACEHOLDER").getString("contactId");

        assertEquals(id, logInAs("phone1", false));
    }

    @Test
    public void aPhoneWithoutAnIdLogsInToTheAccountItRegisters() throws Exception {
        // With no Android ID at all, login still goes ahead and registers the account whose email
        // the wait expects.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        N62Biz.getInstance().login(app);
        TestSupport.waitFor(() -> "user0415@account.example".equals(
                app.getSharedPreferences("gwell", Context.MODE_PRIVATE).getString("recentName_email", null)));
    }

    @Test
    public void appStartRegistersAnUnknownAccountFirst() throws Exception {
        // The app-start path meets an account the server does not know, so it must register it
        // before logging in.
        String id = logInAs("phone2", true);

        // Logging in on the server afterwards must return the same id that the app stored.
        assertEquals(id, NetManager.getInstance(app)
                .login("userphone2@account.example", "PASSWORD_PLACEHOLDER").getString("contactId"));
        assertEquals("userphone2@account.example", AccountPersist.getInstance().getAccount(app).email);
    }
}
