/*
 * Stand-in for the camera SDK's add-camera wizard: a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class RadarAddFirstActivity extends Activity {
}
