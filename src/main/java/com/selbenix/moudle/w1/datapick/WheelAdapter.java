/*
 * Source of the item count and texts that DateWheelView draws by index.
 */
package com.selbenix.moudle.w1.datapick;

/**
 * The items of a DateWheelView.
 */
public interface WheelAdapter {

	int getItemsCount();

	/** The text of the item; null outside 0 to getItemsCount() - 1. */
	String getItem(int index);
}
