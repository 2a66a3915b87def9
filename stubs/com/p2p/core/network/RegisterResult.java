/*
 * Stand-in for the camera cloud's register reply.
 */
package com.p2p.core.network;

public class RegisterResult {

    /** 0 created, 4 bad address, 7 exists already, 10 passwords differ. */
    public String error_code;
}
