/*
 * Keeps the context passed in until release() sets it to null, after which the manager holds no
 * reference to the screen.
 */
package com.selbenix.moudle.n62biz;

import android.content.Context;

/**
 * Helper of the camera list screen, made in its onCreate and released in its onDestroy.
 */
public class N62Manager {

    private Context context;

    public N62Manager(Context context) {
        this.context = context;
    }

    /** Lets go of the screen it was made for. */
    public void release() {
        context = null;
    }
}
