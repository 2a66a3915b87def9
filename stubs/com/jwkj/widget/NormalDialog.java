/*
 * Stand-in for the camera SDK's two-button dialog.
 */
package com.jwkj.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NormalDialog {

    public interface OnButtonOkListener {
        void onClick();
    }

    private final AlertDialog.Builder builder;
    private OnButtonOkListener okListener;

    public NormalDialog(Context context, String title, String content, String okText, String cancelText) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            okListener.onClick();
                        }
                    }
                });
    }

    public void setOnButtonOkListener(OnButtonOkListener listener) {
        okListener = listener;
    }

    public void showDialog() {
        builder.show();
    }
}
