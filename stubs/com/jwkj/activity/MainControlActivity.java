/*
 * Stand-in for the camera SDK's camera settings screen: a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class MainControlActivity extends Activity {
}
