/*
 * Wheel items taken straight from a list of strings held by reference; an index outside the list
 * gives null instead of throwing.
 */
package com.selbenix.moudle.w1.datapick;

import java.util.List;

/**
 * The texts of a list, in its order.
 */
public class ListWheelAdapter implements WheelAdapter {

	private final List<String> items;

	public ListWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}
}
