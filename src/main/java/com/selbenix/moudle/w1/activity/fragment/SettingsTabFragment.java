/*
 * Inflates the shared settings layout, disables its own tab's button, and fills text and list with
 * the host's status map once the view exists. A tap on another tab's button calls host().showTab
 * with that tab's index.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A tab of the W1 settings: the tab bar that switches tabs through SettingsActivity.showTab, a
 * text and a list. The tab shows the last status on opening and each later one.
 */
abstract class SettingsTabFragment extends Fragment implements View.OnClickListener {

	/**
	 * An index in this array is the tab number passed to showTab.
	 */
	private static final int[] TABS = { R.id.w1_tab0, R.id.w1_tab1, R.id.w1_tab2 };

	private final int tab;
	protected TextView text;
	protected ListView list;

	SettingsTabFragment(int tab) {
		this.tab = tab;
	}

	/**
	 * Only valid while attached to a SettingsActivity; otherwise the cast fails or getActivity
	 * returns null.
	 */
	protected SettingsActivity host() {
		return (SettingsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.w1_fragment_settings, container, false);
		for (int i = 0; i < TABS.length; i++) {
			view.findViewById(TABS[i]).setOnClickListener(this);
			// The tab's own button is disabled, so only the other buttons reach onClick.
			view.findViewById(TABS[i]).setEnabled(i != tab);
		}
		text = (TextView) view.findViewById(R.id.w1_settings_text);
		list = (ListView) view.findViewById(R.id.w1_settings_list);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView has set text and list, which every updateStatus uses.
		updateStatus(host().getStatusMap());
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (v.getId() == TABS[i]) {
				host().showTab(i);
			}
		}
	}

	/** Shows the device's data points. */
	public abstract void updateStatus(ConcurrentHashMap<String, Object> status);
}
