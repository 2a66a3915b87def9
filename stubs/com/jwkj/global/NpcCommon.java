/*
 * Stand-in for the camera SDK's globals.
 */
package com.jwkj.global;

public class NpcCommon {

    /** The id of the logged-in camera account. */
    public static String userId;
}
