/*
 * Stand-in for the camera SDK's LAN search result: a camera found on the phone's network.
 */
package com.jwkj.entity;

import java.net.InetAddress;

public class LocalDevice {

    public String contactId;
    public String name;
    public int type;
    public int contactFlag;
    public int rtspFlag;
    public InetAddress address;
    public int flag;

    /** 1 has a password, 0 needs one, any other value: the camera is in AP mode. */
    public int getFlag() {
        return flag;
    }
}
