/*
 * On every resume it sets the device listener and requests status, and it merges each data report
 * into attributes. Its three buttons lead to sub-screens. Only the mute screen needs data: it
 * opens only after a Mutetime value has arrived, and it gets the device under a different extra
 * key, "currentDevice".
 */
package com.selbenix.moudle.wm522.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Control screen of a WM522, opened by the device list with the device in "GizWifiDevice": alarm
 * settings, doorbell, and the mute period, which gets the device's "Mutetime" as hex.
 */
public class MainControlActivity_wm522 extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wm522_activity_main);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		((TextView) findViewById(R.id.wm_title)).setText(device.getProductName());
		findViewById(R.id.wm522_alarm_settings).setOnClickListener(this);
		findViewById(R.id.wm522_door_bell).setOnClickListener(this);
		findViewById(R.id.wm522_mute).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screens opened from here set their own listener, so it is set again on return.
		device.setListener(deviceListener);
		sdkHolder.getDeviceStatus(device);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Merged rather than replaced, and not checked by did, so earlier keys such as Mutetime
		// stay until they are overwritten.
		attributes.putAll(dataMap);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.wm522_alarm_settings:
			intent.setClass(this, AlarmSettingsActivity.class);
			intent.putExtra("GizWifiDevice", device);
			break;
		case R.id.wm522_door_bell:
			intent.setClass(this, DoorBellActivity.class);
			intent.putExtra("GizWifiDevice", device);
			break;
		// The mute button ends up here, since it is the only other view given this listener.
		default:
			if (!attributes.containsKey("Mutetime")) {
				ToastUtil.showShort(this, R.string.no_data_response);
				// Without a value the screen does not open; a new status request goes out so a
				// later tap can work.
				sdkHolder.getDeviceStatus(device);
				return;
			}
			intent.setClass(this, SetMuteActivity.class);
			intent.putExtra("muteTime", ByteUtil.bytesToHex((byte[]) attributes.get("Mutetime")));
			intent.putExtra("currentDevice", device);
			break;
		}
		startActivity(intent);
	}
}
