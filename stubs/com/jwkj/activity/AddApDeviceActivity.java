/*
 * Stand-in for the camera SDK's add screen for a camera in AP mode: a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class AddApDeviceActivity extends Activity {
}
