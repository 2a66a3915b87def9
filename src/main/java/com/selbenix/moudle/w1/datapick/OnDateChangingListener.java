/*
 * Called by DateWheelView after currentItem changes, with the old and new indices.
 */
package com.selbenix.moudle.w1.datapick;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnDateChangingListener {

	void onChanged(DateWheelView wheel, int oldValue, int newValue);
}
