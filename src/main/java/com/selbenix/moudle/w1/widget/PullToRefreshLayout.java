/*
 * Vertical container that puts a hidden header above its children and watches drags over the first
 * PullableListView among them. onInterceptTouchEvent takes a gesture only when the finger has
 * moved past the touch slop in a direction the list allows: down at its top, or up at its bottom.
 * The release in onTouchEvent then shows the header and calls onRefresh for a downward pull or
 * onLoadMore for an upward one. While refreshing, no new pull starts; finishRefresh hides the
 * header and allows the next.
 */
package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.w18.R;

/**
 * Holds a PullableListView. A pull down at the list's top asks its listener to refresh, a pull up
 * at the bottom to load more; a header shows while the listener works, until finishRefresh.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {

		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private final TextView header;
	private final int touchSlop;
	private OnRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.loading);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is looked up on every event; with no PullableListView child this returns null, and
	 * pulling is off.
	 */
	private PullableListView content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PullableListView) {
				return (PullableListView) child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		PullableListView list = content();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && list != null) {
			float dy = ev.getY() - downY;
			// Example with a slop of 16 px: a 30 px drag down over a list at its top is taken,
			// while a 10 px drag, or a list scrolled away from its top, leaves the events to the
			// list.
			return (dy > touchSlop && list.canPullDown()) || (dy < -touchSlop && list.canPullUp());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The direction is measured again from the down point at release; nothing moves on screen
		// during the pull itself.
		if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				if (dy > 0) {
					listener.onRefresh(this);
				} else {
					listener.onLoadMore(this);
				}
			}
		}
		// Returning true keeps the rest of a taken gesture here.
		return true;
	}

	/** Ends a refresh: 0 when it succeeded, 1 when it failed. */
	public void finishRefresh(int result) {
		refreshing = false;
		header.setVisibility(GONE);
	}
}
