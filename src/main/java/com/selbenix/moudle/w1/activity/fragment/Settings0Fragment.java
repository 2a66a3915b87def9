/*
 * Fills the tab text with the device's name, product and MAC, and turns a tap on that text into a
 * rename through setCustomInfo.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings tab 0: the device's name, product and MAC; tapping the name renames the device.
 */
public class Settings0Fragment extends SettingsTabFragment {

	public Settings0Fragment() {
		super(0);
	}

	@Override
	public void updateStatus(ConcurrentHashMap<String, Object> status) {
		GizWifiDevice device = host().getDevice();
		// Without a device nothing is drawn and the text gets no click listener.
		if (device == null) {
			return;
		}
		String name = StringUtils.isEmpty(device.getRemark()) ? device.getProductName() : device.getRemark();
		// Two lines: the name (remark, else product name), then the product and MAC separated by
		// two spaces.
		text.setText(name + "\n" + device.getProductName() + "  " + device.getMacAddress());
		text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tab buttons fall through to the tab switching.
		if (v != text) {
			super.onClick(v);
			return;
		}
		DialogUtils.createInputDialog(getActivity(), getString(R.string.device_name),
				getString(R.string.ple_device_name), host().getDevice().getRemark(), new DialogCallback() {

					@Override
					public void onAction(String value, DialogInterface dialog) {
						// The new name goes in as both arguments; nothing is redrawn here.
						host().getDevice().setCustomInfo(value, value);
					}
				}).show();
	}

	/** The device took the new name. */
	public void onModifySuccess() {
		updateStatus(host().getStatusMap());
	}
}
