/*
 * Callback that SwipeMenuListView runs once for each new row, to add that row's menu items.
 */
package com.selbenix.moudle.w1.activity.zuohua;

/**
 * Fills the menu that a swipe to the left shows under a row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
