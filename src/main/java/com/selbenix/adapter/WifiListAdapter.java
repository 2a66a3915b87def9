/*
 * Lists scan results as plain text rows and lets callers read back the ScanResult or its SSID at a
 * clicked position.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the Wi-Fi networks found by the last scan, one SSID each.
 */
public class WifiListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<ScanResult> results;

	public WifiListAdapter(Context context, ArrayList<ScanResult> results) {
		inflater = LayoutInflater.from(context);
		// The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
		this.results = results;
	}

	public ScanResult getScanResult(int position) {
		// position must lie within the list, or get throws IndexOutOfBoundsException.
		return results.get(position);
	}

	public String getSsid(int position) {
		return results.get(position).SSID;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The framework's simple_list_item_1 layout is a single TextView, which is why the row
			// itself is cast below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getSsid(position));
		return convertView;
	}
}
