/*
 * Exercises DbManager's per-user tables under Robolectric: base settings, call numbers, call
 * messages, zones, arm/disarm timers and net centre numbers. Tests add rows, apply the update and
 * clear methods, then read the rows back and compare them against joined strings. open and the
 * builder methods are public static so LoginActivityTest can seed the same database with them.
 * Each builder fixes the fields tests don't vary, so expected strings can spell those values out.
 */
package com.selbenix.moudle.g18.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.bean.ArmDisarm;
import com.selbenix.moudle.g18.bean.BaseSet;
import com.selbenix.moudle.g18.bean.CallMess;
import com.selbenix.moudle.g18.bean.CallNum;
import com.selbenix.moudle.g18.bean.NetCenterNum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private DbManager db;

    @Before
    public void setUp() throws Exception {
        db = open();
    }

    /** The store keeps one database for the process; each test gets a fresh one. */
    public static DbManager open() throws Exception {
        // Nulls the static fields database and helper by reflection before constructing;
        // getDeclaredField throws NoSuchFieldException if either field is renamed.
        for (String name : new String[] {"database", "helper"}) {
            java.lang.reflect.Field field = DbManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        return new DbManager(RuntimeEnvironment.getApplication());
    }

    public static BaseSet baseSet(String username, String hostnum, String cid) {
        BaseSet baseSet = new BaseSet();
        baseSet.setUsername(username);
        baseSet.setHostnum(hostnum);
        // Fixed password 1234 and delays 10 and 20; expected strings elsewhere depend on these
        // values.
        baseSet.setHostpass("1234");
        baseSet.setDelayarm("10");
        baseSet.setDelaycall("20");
        baseSet.setCID(cid);
        return baseSet;
    }

    public static CallNum callNum(String username, int number, String telnum) {
        CallNum callNum = new CallNum();
        callNum.setUsername(username);
        callNum.setNumber(number);
        callNum.setTelnum(telnum);
        return callNum;
    }

    public static Area area(String username, int number, String mess) {
        Area area = new Area();
        area.setUsername(username);
        area.setNumber(number);
        // Fixed type 2, sound 1, code 0A1B and NO, all of which appear in expected strings.
        area.setType(2);
        area.setIsSound(1);
        area.setMess(mess);
        area.setCode("0A1B");
        area.setNonc("NO");
        return area;
    }

    public static ArmDisarm armDisarm(String username, int num, String opentime) {
        ArmDisarm armDisarm = new ArmDisarm();
        armDisarm.setUsername(username);
        armDisarm.setNum(num);
        armDisarm.setOpentime(opentime);
        // Fixed disarm time 18:00, with days Monday to Sunday alternating as 1010101.
        armDisarm.setClosetime("18:00");
        armDisarm.setMonday("1");
        armDisarm.setTuesday("0");
        armDisarm.setWednesday("1");
        armDisarm.setThursday("0");
        armDisarm.setFriday("1");
        armDisarm.setSaturday("0");
        armDisarm.setSunday("1");
        return armDisarm;
    }

    @Test
    public void baseSetsRoundTrip() {
        db.addBaseSet(baseSet("alice", "13800000001", "CID1"), "0");
        // A second base set for a username already stored is refused, and addBaseSet returns -1.
        assertEquals(-1, db.addBaseSet(baseSet("alice", "other", "other"), "1"));
        db.addBaseSet(baseSet("bob", "13800000002", "CID2"), "1");
        BaseSet changed = baseSet("alice", "13900000009", "CID9");
        changed.setHostpass("9999");
        changed.setDelayarm("30");
        changed.setDelaycall("40");
        // Each update call writes its fields from the same object, and the read below expects all
        // of them to have changed.
        db.updateHostNum(changed);
        db.updateHostPass(changed);
        db.updateDelayArm(changed);
        db.updateDelayCall(changed);
        db.updateCid(changed);
        db.updateIllegal("alice", "1");
        BaseSet alice = db.getBaseSet("alice");
        assertEquals("13900000009 9999 30 40 CID9 1", alice.getHostnum() + " " + alice.getHostpass() + " "
                + alice.getDelayarm() + " " + alice.getDelaycall() + " " + alice.getCID() + " " + db.getIllegal("alice"));
        assertEquals("CID2", db.getBaseSet("bob").getCID());
        // getAllBaseSets returns rows in insertion order, so index 1 is the second user added.
        assertEquals("bob 13800000002", db.getAllBaseSets().get(1).getUsername() + " " + db.getAllBaseSets().get(1).getHostnum());
    }

    @Test
    public void numbersAndMessagesRoundTrip() {
        db.addCallNum(callNum("alice", 1, "111"));
        db.addCallNum(callNum("alice", 2, "222"));
        db.addCallNum(callNum("bob", 1, "333"));
        // Numbers are passed as strings here. clearCallNumber keeps the row but empties its
        // telnum, so two rows remain and the join reads "444,".
        db.updateCallNumber("alice", "1", "444");
        db.clearCallNumber("alice", "2");
        assertEquals(2, db.getCallNums("alice").size());
        assertEquals("444,", db.getCallNums("alice").get(0).getTelnum() + "," + db.getCallNums("alice").get(1).getTelnum());
        for (int num = 1; num <= 2; num++) {
            CallMess mess = new CallMess();
            mess.setUsername("alice");
            mess.setNum(num);
            mess.setMess("help " + num);
            db.addCallMess(mess);
        }
        CallMess first = db.getCallMesses("alice").get(0);
        first.setMess("fire");
        db.updateCallMess(first);
        // Like clearCallNumber, this keeps the row but leaves its message as "".
        db.clearCallMess("alice", 2);
        assertEquals("fire", db.getCallMess(first).getMess());
        assertEquals("", db.getCallMesses("alice").get(1).getMess());
        for (int num = 1; num <= 2; num++) {
            NetCenterNum centre = new NetCenterNum();
            centre.setUsername("alice");
            centre.setNum(num);
            centre.setTelephone("55" + num);
            db.addNetCenterNum(centre);
        }
        NetCenterNum centre = db.getNetCenterNums("alice").get(1);
        centre.setTelephone("777");
        db.updateNetCenterTel(centre);
        // The number is switched to 1 before clearing, so the first centre is emptied while the
        // second keeps 777, giving ",777".
        centre.setNum(1);
        db.clearNetCenterTel(centre);
        assertEquals(",777", db.getNetCenterNums("alice").get(0).getTelephone() + "," + db.getNetCenterNums("alice").get(1).getTelephone());
        // A user with no rows gets null rather than an empty list.
        assertNull(db.getNetCenterNums("bob"));
    }

    @Test
    public void areasRoundTrip() {
        db.addArea(area("alice", 1, "door"));
        db.addArea(area("alice", 2, "window"));
        Area changed = area("alice", 2, "hall");
        changed.setType(5);
        changed.setIsSound(0);
        changed.setNonc("NC");
        changed.setCode("FFEE");
        db.updateArea(changed);
        db.updateAreaMess(changed);
        db.updateAreaCode(changed);
        // The lookup succeeds with a null message in the probe, so only username and number are
        // needed to find the row.
        Area read = db.getArea(area("alice", 2, null));
        assertEquals("2 5 0 hall FFEE NC", read.getNumber() + " " + read.getType() + " " + read.getIsSound()
                + " " + read.getMess() + " " + read.getCode() + " " + read.getNonc());
        assertEquals("door", db.getAreas("alice").get(0).getMess());
        assertEquals(2, db.getAreas("alice").size());
    }

    @Test
    public void armDisarmTimersRoundTrip() {
        db.addArmDisarm(armDisarm("alice", 1, "08:00"));
        db.addArmDisarm(armDisarm("alice", 2, "09:00"));
        ArmDisarm changed = armDisarm("alice", 2, "22:30");
        changed.setSunday("0");
        db.updateArmDisarm(changed);
        ArmDisarm read = db.getArmDisarm(changed);
        // Days are joined Monday to Sunday: the builder's 1010101 with Sunday set to 0 gives
        // 1010100.
        assertEquals("22:30 18:00 1010100", read.getOpentime() + " " + read.getClosetime() + " " + read.getMonday()
                + read.getTuesday() + read.getWednesday() + read.getThursday() + read.getFriday() + read.getSaturday() + read.getSunday());
        // Clearing keeps the timer at index 1 but blanks its arm time to "" and sets every day to
        // "0".
        db.clearArmDisarm(changed);
        ArmDisarm cleared = db.getArmDisarms("alice").get(1);
        assertEquals(" 0000000", cleared.getOpentime() + " " + cleared.getMonday() + cleared.getTuesday() + cleared.getWednesday()
                + cleared.getThursday() + cleared.getFriday() + cleared.getSaturday() + cleared.getSunday());
        assertEquals("08:00", db.getArmDisarms("alice").get(0).getOpentime());
    }

    @Test
    public void deleteByUsernameRemovesOnlyThatUsersRecords() {
        for (String user : new String[] {"alice", "bob"}) {
            db.addBaseSet(baseSet(user, "1", "C"), "0");
            db.addCallNum(callNum(user, 1, "111"));
            db.addArea(area(user, 1, "door"));
            db.addArmDisarm(armDisarm(user, 1, "08:00"));
            // These two rows carry only a username, so empty fields are accepted.
            CallMess mess = new CallMess();
            mess.setUsername(user);
            db.addCallMess(mess);
            NetCenterNum centre = new NetCenterNum();
            centre.setUsername(user);
            db.addNetCenterNum(centre);
        }
        assertEquals(1, db.deleteByUsername("alice"));
        // After the delete every getter for that user returns null, which string concatenation
        // prints as "null".
        assertEquals("null null null null null null", db.getBaseSet("alice") + " " + db.getCallNums("alice") + " " + db.getCallMesses("alice")
                + " " + db.getAreas("alice") + " " + db.getArmDisarms("alice") + " " + db.getNetCenterNums("alice"));
        // The other user still has one row in each table.
        assertEquals("1 1 1 1 1", db.getCallNums("bob").size() + " " + db.getCallMesses("bob").size() + " " + db.getAreas("bob").size()
                + " " + db.getArmDisarms("bob").size() + " " + db.getNetCenterNums("bob").size());
    }
}
