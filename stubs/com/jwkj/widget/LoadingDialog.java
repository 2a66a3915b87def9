/*
 * Stand-in for the camera SDK's loading dialog.
 */
package com.jwkj.widget;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
