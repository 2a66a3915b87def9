/*
 * ListView that checks at each touch down whether it is at its top. On release, if it was and the
 * finger ended more than four touch slops lower, it marks itself refreshing, dims to half alpha
 * and calls the listener. Every event still goes on to ListView, so normal scrolling is kept;
 * finishRefresh restores alpha and allows another refresh.
 */
package com.selbenix.moudle.w1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when it is pulled down at its top, and stays refreshing
 * (dimmed, no new pull) until finishRefresh.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {

		void onRefresh(RefreshableListView view);
	}

	private final int pullDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;
	private boolean atTop;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: a touch slop of 16 px means a pull of more than 64 px.
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void finishRefresh() {
		refreshing = false;
		setAlpha(1f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Taken at the down, so only a pull that began at the top counts.
			atTop = getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && atTop && !refreshing && listener != null
				&& ev.getY() - downY > pullDistance) {
			refreshing = true;
			setAlpha(0.5f);
			listener.onRefresh(this);
		}
		return super.onTouchEvent(ev);
	}
}
