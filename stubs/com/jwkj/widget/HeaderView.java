/*
 * Stand-in for the camera SDK's camera picture: a plain coloured square, grey while offline.
 */
package com.jwkj.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeaderView extends ImageView {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateImage(String contactId, boolean grayOffline) {
        setImageDrawable(new ColorDrawable(grayOffline ? 0xFF9E9E9E : 0xFF3F7FBF));
    }
}
