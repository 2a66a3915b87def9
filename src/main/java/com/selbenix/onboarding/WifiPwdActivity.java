/*
 * Reads the connected SSID once at creation and fills in the password last saved for it. A valid
 * tap saves the password, then starts both the HF SmartLink broadcast and the SDK onboarding. The
 * SDK's result stops the broadcast and either opens the main screen or shows the error tip.
 * Leaving the screen stops the broadcast as well.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.HFSnifferSmartLinker;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.util.NetworkUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

/**
 * Airlink onboarding: the phone stays on the home Wi-Fi and sends its name and password by HF
 * SmartLink to the device waiting in airlink mode; the SDK reports when the device has joined.
 */
public class WifiPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView ssidText;
	private EditText passwordInput;
	private TextView errorTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_pwd);

		ssidText = (TextView) findViewById(R.id.tvSsid);
		passwordInput = (EditText) findViewById(R.id.etInputPsw);
		errorTip = (TextView) findViewById(R.id.tv_errorTip);
		findViewById(R.id.btn_config).setOnClickListener(this);

		String ssid = NetworkUtils.getConnectedSsid(this);
		ssidText.setText(ssid);
		// Filled with the password saved for this SSID by an earlier attempt.
		passwordInput.setText(userSession.getWifiPassword(ssid));
	}

	@Override
	public void onClick(View v) {
		// Taken from the label set in onCreate, so it is the network that was joined when the
		// screen opened.
		String ssid = ssidText.getText().toString();
		String pwd = passwordInput.getText().toString().trim();
		if (!NetworkUtils.isWifiConnected(this)) {
			ToastUtil.showShort(this, R.string.wifi_first);
		} else if (pwd.length() <= 0) {
			ToastUtil.showShort(this, R.string.please_input_wifi_password);
		} else {
			// Hides the error tip left by a failed attempt before the new try.
			errorTip.setVisibility(View.GONE);
			userSession.saveWifiPassword(ssid, pwd);
			HFSnifferSmartLinker.sharedInstance().start(ssid, pwd, 60, this);
			GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, pwd);
		}
	}

	@Override
	protected void onDeviceOnboarding(GizWifiErrorCode errorCode) {
		// A still-running report is not a result, so the broadcast goes on.
		if (errorCode == GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
			return;
		}
		HFSnifferSmartLinker.sharedInstance().stop();
		if (errorCode == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			ToastUtil.showShort(this, R.string.config_success);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			errorTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HFSnifferSmartLinker.sharedInstance().stop();
	}
}
