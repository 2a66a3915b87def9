/*
 * Stand-in for the pull-to-refresh library (com.lib.pullToRefresh, not served by Maven): holds one
 * scrolling view; a pull down while that view is at its top asks the listener to refresh, and a
 * header with the last-updated label shows until onRefreshComplete.
 */
package com.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private float downY;
    private boolean refreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("Refreshing…");
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                header.setText("Refreshing…\n" + label);
            }
        };
    }

    /** The stand-in draws no pull indicator. */
    public void setShowIndicator(boolean show) {
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            return ev.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null
                && ev.getY() - downY > touchSlop) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            listener.onRefresh(this);
        }
        return true;
    }
}
