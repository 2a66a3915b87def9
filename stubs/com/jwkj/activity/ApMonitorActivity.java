/*
 * Stand-in for the camera SDK's live view: a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class ApMonitorActivity extends Activity {
}
