/*
 * Lists the Boolean data points of the status map as switches, sorted by name. A tap sends the
 * switch's new state for that key through the host.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;

import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings tab 1: the device's on/off data points, each with a switch that writes it.
 */
public class Settings1Fragment extends SettingsTabFragment {

	/**
	 * Sorted names of the Boolean data points; a row position indexes it.
	 */
	private final ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Kept so that getView reads each switch's state from the map of the last update.
	 */
	private ConcurrentHashMap<String, Object> status;

	public Settings1Fragment() {
		super(1);
	}

	@Override
	public void updateStatus(ConcurrentHashMap<String, Object> status) {
		this.status = status;
		keys.clear();
		for (String key : status.keySet()) {
			if (status.get(key) instanceof Boolean) {
				keys.add(key);
			}
		}
		Collections.sort(keys);
		text.setText(R.string.w1_settings_switches);
		// A new adapter on each update redraws the whole list.
		list.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return keys.size();
			}

			@Override
			public Object getItem(int position) {
				return keys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Switch row = new Switch(getActivity());
				row.setText(keys.get(position));
				row.setChecked((Boolean) status.get(keys.get(position)));
				// A click listener, not a checked-change one, so the setChecked call above sends
				// nothing. Tapping a checked row sends false.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						host().sendCommand(keys.get(position), ((Switch) v).isChecked());
					}
				});
				return row;
			}
		});
	}
}
