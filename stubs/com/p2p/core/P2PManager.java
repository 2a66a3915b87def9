/*
 * Stand-in for the camera SDK's P2P core (the cameras' P2P network is a host these machines lack).
 * Each camera holds a password and a defence state (ContactManager fills them from the devices
 * file); the checks and defence commands answer with the app's broadcasts the screens listen for.
 */
package com.p2p.core;

import android.content.Context;
import android.content.Intent;

import com.jwkj.data.Contact;
import com.jwkj.global.ContactManager;
import com.selbenix.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class P2PManager {

    private static final P2PManager INSTANCE = new P2PManager();

    /** The password each camera holds, by id. */
    public final Map<String, String> passwords = new HashMap<String, String>();
    /** The defence state each camera holds (0 off, 1 on), by id. */
    public final Map<String, Integer> defence = new HashMap<String, Integer>();

    public static P2PManager getInstance() {
        return INSTANCE;
    }

    /** Sends an answer within the app. */
    public static void broadcast(Intent intent) {
        intent.setPackage(MyApplication.instance.getPackageName());
        MyApplication.instance.sendBroadcast(intent);
    }

    private boolean passwordFits(String contactId, String password) {
        return password != null && password.equals(passwords.get(contactId));
    }

    /** Answers ACK_RET_CHECK_PASSWORD: result 9997 when the password is the camera's, else 9999. */
    public void checkPassword(String contactId, String password) {
        broadcast(new Intent("com.selbenix.w18.ACK_RET_CHECK_PASSWORD")
                .putExtra("result", passwordFits(contactId, password) ? 9997 : 9999));
    }

    /** Answers RET_GET_REMOTE_DEFENCE with the camera's state, 3 on a wrong password. */
    public void getDefenceState(String contactId, String password) {
        int state = passwordFits(contactId, password) ? defence.get(contactId) : 3;
        Contact contact = ContactManager.getInstance().findContact(contactId);
        if (contact != null) {
            contact.defenceState = state;
        }
        broadcast(new Intent("com.selbenix.w18.RET_GET_REMOTE_DEFENCE")
                .putExtra("state", state).putExtra("contactId", contactId));
    }

    /** Arms (1) or disarms (0) the camera, then answers as getDefenceState. */
    public void setRemoteDefence(String contactId, String password, int state) {
        if (passwordFits(contactId, password)) {
            defence.put(contactId, state);
        }
        getDefenceState(contactId, password);
    }

    /** Logs the phone in to the camera (recorded for SharedPreferencesManager.containsContact), then asks its state. */
    public void loginDevice(String contactId, String password) {
        MyApplication.instance.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit().putBoolean(contactId, true).commit();
        getDefenceState(contactId, password);
    }
}
