/*
 * Stand-in for the camera SDK's saved AP-mode camera: the password it was joined with.
 */
package com.jwkj.data;

public class APContact {

    public String Pwd;
}
