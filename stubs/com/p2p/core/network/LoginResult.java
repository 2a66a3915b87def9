/*
 * Stand-in for the camera cloud's login reply.
 */
package com.p2p.core.network;

public class LoginResult {

    /** 0 logged in, 2 unknown account, 3 wrong password. */
    public String error_code;
    public String rCode1;
    public String rCode2;
    public String contactId;
    public String phone;
    public String email;
    public String sessionId;
    public String countryCode;
}
