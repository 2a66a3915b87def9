/*
 * Stand-in for the camera SDK's live view and call screen: a plain screen that opens with the extras it is given.
 */
package com.jwkj;

import android.app.Activity;

public class CallActivity extends Activity {
}
