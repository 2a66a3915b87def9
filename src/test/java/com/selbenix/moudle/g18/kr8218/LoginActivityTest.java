/*
 * Seeds the g18 database for two users through DbManagerTest's open and builders, opens
 * LoginActivity, and checks that logging in lists only the entered user's records, one line per
 * record: base set, call numbers, call messages, zones, timers and net centre numbers. Entering a
 * user with no records shows a toast and empties the records text.
 */
package com.selbenix.moudle.g18.kr8218;

import static com.selbenix.moudle.g18.database.DbManagerTest.area;
import static com.selbenix.moudle.g18.database.DbManagerTest.armDisarm;
import static com.selbenix.moudle.g18.database.DbManagerTest.baseSet;
import static com.selbenix.moudle.g18.database.DbManagerTest.callNum;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.bean.NetCenterNum;
import com.selbenix.moudle.g18.database.DbManager;
import com.selbenix.moudle.g18.database.DbManagerTest;
import com.selbenix.w18.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginShowsThatUsersRecords() throws Exception {
        // open resets the shared database first, so rows left by other tests cannot show up here.
        DbManager db = DbManagerTest.open();
        // The second user's rows make the login output prove it filters by username.
        for (String user : new String[] {"alice", "bob"}) {
            db.addBaseSet(baseSet(user, user + "-host", "CID-" + user), "0");
            db.addCallNum(callNum(user, 1, user + "-tel1"));
            db.addCallNum(callNum(user, 2, user + "-tel2"));
        }
        CallMess mess = new CallMess();
        mess.setUsername("alice");
        mess.setNum(1);
        mess.setMess("fire");
        db.addCallMess(mess);
        db.addArea(area("alice", 3, "door"));
        db.addArmDisarm(armDisarm("alice", 1, "08:00"));
        NetCenterNum centre = new NetCenterNum();
        centre.setUsername("alice");
        centre.setNum(1);
        centre.setTelephone("555");
        db.addNetCenterNum(centre);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        EditText username = (EditText) activity.findViewById(R.id.g18_et_username);
        TextView records = (TextView) activity.findViewById(R.id.g18_tv_records);
        // Surrounding spaces still match the stored username.
        username.setText(" alice ");
        activity.findViewById(R.id.g18_btn_login).performClick();
        // The builders' fixed values show up here: password 1234, delays 10 and 20, zone type 2
        // with sound 1, code 0A1B and NO, disarm 18:00 and days 1010101.
        assertEquals("Host number alice-host, password 1234, arm delay 10, call delay 20, CID CID-alice\n"
                + "Call number 1: alice-tel1\nCall number 2: alice-tel2\nCall message 1: fire\n"
                + "Zone 3: type 2, sound 1, door, code 0A1B, NO\nTimer 1: arm 08:00, disarm 18:00, days 1010101\n"
                + "Net centre 1: 555", records.getText().toString());

        username.setText("carol");
        activity.findViewById(R.id.g18_btn_login).performClick();
        assertEquals("No records for this user", ShadowToast.getTextOfLatestToast());
        // A failed login also clears the records the previous login showed.
        assertEquals("", records.getText().toString());
    }
}
