/*
 * Stand-in for ImmersionBar (com.gyf.barlibrary), the status-bar library, which no repository
 * serves: a small replacement that does the called members' work on the window. init() colours
 * the status bar and, with fitsSystemWindows(true), keeps the screen's content below it.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class ImmersionBar {
    private final Activity activity;
    private int colorRes;
    private boolean fits;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fits = fits;
        return this;
    }

    public void init() {
        // Without a statusBarColor call, colorRes stays 0 and the window's status bar colour is
        // left unchanged. The library's init makes the status bar transparent by default.
        if (colorRes != 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fits);
        }
    }

    /** Nothing is held beyond the screen itself. */
    public void destroy() {
    }
}
