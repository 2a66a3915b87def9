/*
 * ListView that tells PullToRefreshLayout whether it sits at its top or bottom edge;
 * setPullable(false) turns off pulling up.
 */
package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a PullToRefreshLayout. Pulling down at its top refreshes; pulling up at its
 * bottom loads more while it is pullable.
 */
public class PullableListView extends ListView {

	private boolean pullable = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullable(boolean pullable) {
		this.pullable = pullable;
	}

	boolean canPullDown() {
		// An empty list counts as being at the top; otherwise the first item must be showing, with
		// its top not above the top padding.
		return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	boolean canPullUp() {
		// Needs items, the last item showing, and its bottom within the bottom padding, so a list
		// too short to scroll also qualifies.
		return pullable && getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}
}
