/*
 * Stand-in for the camera SDK's list of cameras found on the LAN: a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class LocalDeviceListActivity extends Activity {
}
