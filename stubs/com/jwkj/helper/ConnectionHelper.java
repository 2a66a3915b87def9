/*
 * Stand-in for the camera SDK's connection keeper, told whether a camera list is on screen. The
 * stand-in's P2P link needs no keeping, so it only takes the flag.
 */
package com.jwkj.helper;

public class ConnectionHelper {

    public static void setActive(boolean active) {
    }
}
