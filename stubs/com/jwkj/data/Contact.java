/*
 * Stand-in for the camera SDK's contact: one camera (or phone) of the user's camera list, handed
 * between screens as a Serializable extra.
 */
package com.jwkj.data;

import java.io.Serializable;
import java.net.InetAddress;

public class Contact implements Serializable {

    public String contactId;
    public String contactName;
    public String contactPassword;
    /** 0 unknown, 2 NPC, 3 phone, 5 doorbell, 7 IPC. */
    public int contactType;
    public int contactFlag;
    public int rtspflag;
    /** 1 online. */
    public int onLineState;
    /** 0 off, 1 on, 2 loading, 3 password error, 4 net error, 5 no permission. */
    public int defenceState;
    public int messageCount;
    public boolean isClickGetDefenceState;
    public boolean isConnectApWifi;
    public InetAddress ipadressAddress;
    /** The camera account the contact belongs to. */
    public String activeUser;

    public String getContactName() {
        return contactName;
    }
}
