/*
 * Stand-in for the camera SDK's add-camera screen (name and password): a plain screen that opens with the extras it is given.
 */
package com.jwkj.activity;

import android.app.Activity;

public class AddContactNextActivity extends Activity {
}
