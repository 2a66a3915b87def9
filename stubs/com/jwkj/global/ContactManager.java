/*
 * Stand-in for the camera SDK's contact list (the IP cameras and their P2P cloud are hosts these
 * machines lack). The cameras of the logged-in account come from the devices file the system
 * property "gizwits.devices" names, one line each: camera,id,name,password,type,online|offline,
 * armed|disarmed (the password and defence state the camera itself holds; its contact starts with
 * the same password). Cameras found on the LAN and not yet added are lines lan,id,name,type,ip,flag.
 * The list is read again when the file or the account changes and lives in memory; answers are the
 * app's broadcasts the screens listen for.
 */
package com.jwkj.global;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.jwkj.data.Contact;
import com.jwkj.entity.LocalDevice;
import com.p2p.core.P2PManager;
import com.selbenix.MyApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ContactManager {

    private static final ContactManager INSTANCE = new ContactManager();

    private final List<Contact> contacts = new ArrayList<Contact>();
    private final List<LocalDevice> localDevices = new ArrayList<LocalDevice>();
    private String loaded;

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    private synchronized void load() {
        String file = System.getProperty("gizwits.devices");
        String key = file + "|" + NpcCommon.userId;
        if (file == null || key.equals(loaded)) {
            return;
        }
        loaded = key;
        contacts.clear();
        localDevices.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length == 7 && f[0].equals("camera")) {
                    Contact contact = new Contact();
                    contact.contactId = f[1];
                    contact.contactName = f[2];
                    contact.contactPassword = f[3];
                    contact.contactType = Integer.parseInt(f[4]);
                    contact.onLineState = f[5].equals("online") ? 1 : 0;
                    contact.defenceState = f[6].equals("armed") ? 1 : 0;
                    contact.activeUser = NpcCommon.userId;
                    contacts.add(contact);
                    P2PManager.getInstance().passwords.put(f[1], f[3]);
                    P2PManager.getInstance().defence.put(f[1], contact.defenceState);
                } else if (f.length == 6 && f[0].equals("lan")) {
                    LocalDevice device = new LocalDevice();
                    device.contactId = f[1];
                    device.name = f[2];
                    device.type = Integer.parseInt(f[3]);
                    device.address = InetAddress.getByName(f[4]);
                    device.flag = Integer.parseInt(f[5]);
                    localDevices.add(device);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads the account's camera list again from the cloud. */
    public void refreshFriendStates() {
        load();
    }

    /** Answers with GET_FRIENDS_STATE once the cameras' online states are known; without a network no answer comes. */
    public void requestOnlineStates() {
        load();
        NetworkInfo network = ((ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            P2PManager.broadcast(new Intent("com.selbenix.w18.GET_FRIENDS_STATE"));
        }
    }

    /** Answers with LOCAL_DEVICE_SEARCH_END; the devices found are getLocalDevices(). */
    public void searchLocalDevices() {
        load();
        P2PManager.broadcast(new Intent("com.selbenix.w18.LOCAL_DEVICE_SEARCH_END"));
    }

    /** Asks each camera for its defence state (answers RET_GET_REMOTE_DEFENCE). */
    public void refreshDefenceState() {
        for (Contact contact : getContacts()) {
            P2PManager.getInstance().getDefenceState(contact.contactId, contact.contactPassword);
        }
    }

    public synchronized List<Contact> getContacts() {
        return new ArrayList<Contact>(contacts);
    }

    public synchronized int size() {
        return contacts.size();
    }

    public synchronized Contact get(int position) {
        return contacts.get(position);
    }

    public synchronized Contact findContact(String contactId) {
        for (Contact contact : contacts) {
            if (contact.contactId.equals(contactId)) {
                return contact;
            }
        }
        return null;
    }

    public synchronized List<LocalDevice> getLocalDevices() {
        return new ArrayList<LocalDevice>(localDevices);
    }

    /** The camera of that id found on the LAN, or null. */
    public synchronized LocalDevice getLocalDevice(String contactId) {
        for (LocalDevice device : localDevices) {
            if (device.contactId.equals(contactId)) {
                return device;
            }
        }
        return null;
    }

    public void setClickGetDefenceState(String contactId, boolean clicked) {
        Contact contact = findContact(contactId);
        if (contact != null) {
            contact.isClickGetDefenceState = clicked;
        }
    }

    /** Shows the contact's defence state as loading (2) until the camera answers. */
    public void setDefenceLoading(String contactId, boolean loading) {
        Contact contact = findContact(contactId);
        if (contact != null && loading) {
            contact.defenceState = 2;
        }
    }

    /** Removes the contact, then sends a message to done. */
    public void delete(Contact contact, int position, Handler done) {
        synchronized (this) {
            contacts.remove(contact);
        }
        done.sendEmptyMessage(0);
    }
}
