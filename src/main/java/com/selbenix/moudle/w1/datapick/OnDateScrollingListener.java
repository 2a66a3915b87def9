/*
 * Called by DateWheelView when a drag begins and when the wheel has settled back onto an item.
 */
package com.selbenix.moudle.w1.datapick;

/**
 * Told when the user starts turning a wheel and when it has come to rest.
 */
public interface OnDateScrollingListener {

	void onScrollingStarted(DateWheelView wheel);

	void onScrollingFinished(DateWheelView wheel);
}
