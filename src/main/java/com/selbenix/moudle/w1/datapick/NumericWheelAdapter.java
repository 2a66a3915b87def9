/*
 * Wheel items for every integer from minValue to maxValue inclusive, formatted when asked for.
 * With min 1, max 12 and format "%02d" there are 12 items, index 0 reads "01", and index 12 gives
 * null.
 */
package com.selbenix.moudle.w1.datapick;

/**
 * The numbers from min to max, each written with the format ("%d" unless given).
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, "%d");
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}
}
