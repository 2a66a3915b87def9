/*
 * Gives each device screen a command sender (ByteUtil), the local name store and two SDK listeners
 * that turn SDK callbacks into hooks a subclass overrides. The SDK listener is set again on every
 * resume, so the screen resumed last is the one registered with the SDK. Subclasses override
 * onReceiveData, onSetCustomInfo and onDeviceOnboarding rather than the listeners.
 */
package com.selbenix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.selbenix.common.ByteUtil;
import com.selbenix.common.SensorNameStore;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the device screens: the command sender, the local store, the device's last data points
 * and the listener that hands the device's answers to the screen.
 */
public class BaseActivity extends FragmentActivity {

	protected ByteUtil sdkHolder;

	protected SensorNameStore userSession;

	protected ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	protected GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {

		@Override
		public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
				ConcurrentHashMap<String, Object> dataMap, int sn) {
			// Failed reports are dropped, so onReceiveData only ever sees successful data.
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				onReceiveData(device, dataMap);
			}
		}

		@Override
		public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
			// Unlike data, this result is passed on whether it succeeded or not, so overriders
			// must check it.
			onSetCustomInfo(device, result);
		}
	};

	protected GizWifiSDKListener sdkListener = new GizWifiSDKListener() {

		@Override
		public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did) {
			onDeviceOnboarding(result);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so both are null until a subclass has called super.onCreate.
		sdkHolder = new ByteUtil();
		userSession = new SensorNameStore(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GizWifiSDK.sharedInstance().setListener(sdkListener);
	}

	/** A status report of the device: its data points, key to value. */
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
	}

	public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
	}

	/** The result of handing the home network to a device in AP mode. */
	protected void onDeviceOnboarding(GizWifiErrorCode result) {
	}
}
