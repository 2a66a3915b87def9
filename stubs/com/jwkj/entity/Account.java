/*
 * Stand-in for the camera SDK's account of the camera cloud.
 */
package com.jwkj.entity;

public class Account {

    public String threeNumber;
    public String phone;
    public String email;
    public String sessionId;
    public String rCode1;
    public String rCode2;
    public String countryCode;
}
