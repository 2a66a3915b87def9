/*
 * Lists every data point that is not a Boolean as sorted "key: value" text, with byte arrays shown
 * in hex.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.widget.ArrayAdapter;

import com.selbenix.util.HexUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings tab 2: the device's other data points as they were last reported, binary ones in hex.
 */
public class Settings2Fragment extends SettingsTabFragment {

	public Settings2Fragment() {
		super(2);
	}

	@Override
	public void updateStatus(ConcurrentHashMap<String, Object> status) {
		ArrayList<String> rows = new ArrayList<String>();
		for (String key : status.keySet()) {
			Object value = status.get(key);
			if (value instanceof byte[]) {
				rows.add(key + ": " + HexUtil.bytesToHex((byte[]) value));
			} else if (!(value instanceof Boolean)) {
				rows.add(key + ": " + value);
			}
		}
		// Sorting whole lines orders them by key first, so "a: 5" comes before "b: 1".
		Collections.sort(rows);
		text.setText(R.string.w1_settings_data);
		// A new adapter on each update.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
