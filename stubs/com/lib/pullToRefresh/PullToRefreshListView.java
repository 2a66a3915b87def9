/*
 * Stand-in for the pull-to-refresh library's list (see PullToRefreshBase).
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
    }
}
