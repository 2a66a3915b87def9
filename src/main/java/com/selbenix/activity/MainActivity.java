/*
 * Shows the device-list and alarm-message tabs, signs in to WeChat and keeps the latest list of
 * the user's bound devices. A discovery result replaces that list and refreshes both fragments.
 * Binding or unbinding triggers a new getBoundDevices call, whose answer comes back through
 * didDiscovered. Tapping a device subscribes to it, and its control screen opens only once the SDK
 * confirms the subscription.
 */
package com.selbenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.selbenix.fragment.DeviceListFragment_final;
import com.selbenix.fragment.MessageListFragment;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;
import com.selbenix.wechat.WechatLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: its tabs, the user's devices and their alarm messages.
 */
public class MainActivity extends BaseActivity {

	private DeviceListFragment_final deviceListFragment;
	private MessageListFragment messageListFragment;
	private List<GizWifiDevice> devices = new ArrayList<GizWifiDevice>();

	{
		// Instance initialisers run before onCreate, so this listener replaces the base one before
		// onResume registers it; it does not pass onboarding results on to onDeviceOnboarding.
		sdkListener = new GizWifiSDKListener() {

			@Override
			public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
					devices = deviceList;
					deviceListFragment.updateDeviceList(deviceList);
					messageListFragment.reload();
				}
			}

			@Override
			public void didBindDevice(GizWifiErrorCode result, String did) {
				// Reloads whatever the result, so the list shows the cloud's state even after a
				// failed bind.
				loadDeviceList();
			}

			@Override
			public void didUnbindDevice(GizWifiErrorCode result, String did) {
				loadDeviceList();
			}
		};
	}

	/** WeChat's answer to the sign-in: an auth code is exchanged for a token ("-2", "-4" are not). */
	private final BroadcastReceiver wechatCodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			if (!StringUtils.isEmpty(code) && !code.startsWith("-")) {
				WechatLogin.getInstance(context).requestAccessToken(code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		com.selbenix.moudle.n62biz.N62Biz.getInstance().login(this);
		// After a restart the fragment manager restores the fragments itself, so they are found
		// here by tag; on a fresh start both are null and are created below.
		deviceListFragment = (DeviceListFragment_final) getSupportFragmentManager().findFragmentByTag("devices");
		messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("messages");
		if (savedInstanceState == null) {
			deviceListFragment = new DeviceListFragment_final();
			messageListFragment = new MessageListFragment();
			// Both fragments share one container, and the message list is added hidden so that
			// only the device list shows at first.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, deviceListFragment, "devices")
					.add(R.id.main_container, messageListFragment, "messages").hide(messageListFragment).commit();
		}
		((RadioGroup) findViewById(R.id.rg_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hiding one fragment and showing the other keeps both fragments and their state
				// alive when the tab changes.
				boolean messages = checkedId == R.id.rb_messages;
				getSupportFragmentManager().beginTransaction()
						.hide(messages ? deviceListFragment : messageListFragment)
						.show(messages ? messageListFragment : deviceListFragment).commit();
			}
		});
		IntentFilter filter = new IntentFilter("com.selbenix.w18.ACTION_GET_CODE_OK");
		// On API 33 and up the RECEIVER_NOT_EXPORTED flag is passed, so only this app's own
		// broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wechatCodeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wechatCodeReceiver, filter);
		}
		WechatLogin.getInstance(getApplicationContext()).login();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wechatCodeReceiver);
	}

	/** Asks the cloud for the user's devices; the list shows them when they come. */
	public void loadDeviceList() {
		GizWifiSDK.sharedInstance().getBoundDevices();
	}

	/** Subscribes to the device and, once it answers, opens its control screen. */
	public void subscribeDevice(GizWifiDevice device) {
		// The listener is set before subscribing so that the SDK's answer is not missed; it
		// replaces any listener the device had.
		device.setListener(new GizWifiDeviceListener() {

			@Override
			public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
				if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && isSubscribed) {
					deviceListFragment.openControlActivity(device);
				}
			}
		});
		device.setSubscribe(true);
	}

	public void bindDevice(GizWifiDevice device) {
		GizWifiSDK.sharedInstance().bindDevice(device);
	}

	public void unbindDevice(GizWifiDevice device) {
		GizWifiSDK.sharedInstance().unbindDevice(device);
	}

	/** The MAC of the user's device of this product, under which its names are kept. */
	public String getMacAddress(String productName) {
		// The first device whose product name matches wins, so with two devices of the same
		// product only the first one's MAC is returned.
		for (GizWifiDevice device : devices) {
			if (device.getProductName().equals(productName)) {
				return device.getMacAddress();
			}
		}
		// With no match, the product name itself comes back in place of a MAC.
		return productName;
	}
}
