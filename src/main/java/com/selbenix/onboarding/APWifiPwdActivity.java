/*
 * Collects the home Wi-Fi SSID and password, starts the SDK's AP-mode configuration and runs a
 * 60-second countdown until the SDK reports a result. The user picks a network from a dialog of
 * scan results. Ticking the config checkbox checks the input, saves the password for that SSID,
 * calls startApConfig and starts a Timer whose ticks go to the main-thread handler.
 * onDeviceOnboarding turns the SDK result into CONFIG_SUCCESS, which opens the main screen, or
 * CONFIG_FAILED, which shows retry. The countdown reaching zero also posts CONFIG_FAILED. A
 * connectivity receiver reconnects the phone to the chosen network whenever Wi-Fi drops, using the
 * typed password.
 */
package com.selbenix.onboarding;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.NetworkUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.util.WifiHelper;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.adapter.WifiListAdapter;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class APWifiPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText passwordInput;

	private TextView ssidText;

	private LinearLayout wifiLayout;

	/**
	 * onResume refills this list in place and then notifies the adapter that was built with it.
	 */
	private ArrayList<ScanResult> scanResults;

	private WifiListAdapter wifiListAdapter;

	private AlertDialog wifiDialog;

	private int position;
	private ConnecteChangeBroadcast connectChangeReceiver;

	private TextView errorTip;
	private CheckBox configCheckBox;
	private ImageView ringImage;
	private Button retryButton;

	private AnimationSet ringAnimation;

	/**
	 * Created in startConfig. Its task runs on a background thread, so each tick is posted to the
	 * handler instead of touching views.
	 */
	private Timer countdownTimer;

	/**
	 * Starts as true before any timer exists, so every cancel path also checks countdownTimer for
	 * null.
	 */
	private boolean countingDown = true;

	/**
	 * Decremented once per TICK_TIME and not reset in startConfig; each activity instance counts
	 * down once.
	 */
	private int secondsLeft = 60;

	private WifiHelper wifiConnector;

	/**
	 * Set by a choice in the network dialog and null until then; the receiver reconnects to it.
	 */
	private ScanResult selectedResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);// 保持屏幕唤醒，不锁屏。
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ap_wifi_pwd);

		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
		}

		ssidText = (TextView) findViewById(R.id.tvSsid);
		passwordInput = (EditText) findViewById(R.id.etInputPsw);
		scanResults = NetworkUtils.getScanResults(this);
		wifiListAdapter = new WifiListAdapter(this, scanResults);
		wifiLayout = (LinearLayout) findViewById(R.id.ll_wifi);
		wifiLayout.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.ivBack);
		ToggleButton tbPswFlag = (ToggleButton) findViewById(R.id.tbPswFlag);
		back.setOnClickListener(this);
		tbPswFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				passwordInput.setSelection(passwordInput.getText().toString()
						.length());
			}
		});

		// 取消之前的通知栏推送
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.ic_launcher);

		errorTip = (TextView) findViewById(R.id.tv_errorTip);
		retryButton = (Button) findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);

		configCheckBox = (CheckBox) findViewById(R.id.cb_config);
		ringImage = (ImageView) findViewById(R.id.iv_ring);// 配置时的圆圈动画

		ringAnimation = AnimationFactory.createRingAnimation();

		configCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a user's touch, not a setChecked call made in code, can start
				// configuration.
				if (buttonView.isPressed()) {
					if (isChecked) {
						startConfig();
					}
				}
			}
		});

		connectChangeReceiver = new ConnecteChangeBroadcast();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectChangeReceiver, filter);

		wifiConnector = WifiHelper.getInstance(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wifi:
			showWifiDialog();
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_retry:
			Intent it = new Intent(this, APPrepareActivity.class);
			it.putExtra("position", position);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		scanResults.clear();
		scanResults.addAll(NetworkUtils.getScanResults(this));
		wifiListAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(wifiDialog);
		// Drops pending ticks and results so none of them touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		ringImage.clearAnimation();
		// The Timer thread keeps firing until cancelled, so it is stopped here if it is still
		// counting.
		if (countingDown && countdownTimer != null) {
			countdownTimer.cancel();
		}
		unregisterReceiver(connectChangeReceiver);
	}

	/**
	 * Ordinals are used as msg.what and mapped back with values() in the handler.
	 */
	private enum handler_key {
		TICK_TIME, // 秒数计时
		CONFIG_SUCCESS, // success
		CONFIG_FAILED // failed
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case TICK_TIME:
				// After 59 ticks the box shows 1; the 60th tick, about 60 s after start, reaches
				// 0, cancels the timer and posts CONFIG_FAILED instead of showing 0.
				secondsLeft--;
				if (secondsLeft <= 0) {
					countdownTimer.cancel();
					countingDown = false;
					handler.sendEmptyMessage(handler_key.CONFIG_FAILED
							.ordinal());
				} else {
					configCheckBox.setText(String.valueOf(secondsLeft));
				}
				break;
			case CONFIG_SUCCESS:
				// Re-enables the inputs that startConfig locked.
				wifiLayout.setClickable(true);
				passwordInput.setClickable(true);
				if (countingDown && countdownTimer != null) {
					countdownTimer.cancel();
					countingDown = false;
				}
				ToastUtil.showShort(APWifiPwdActivity.this,
						R.string.config_success);
				startActivity(new Intent(APWifiPwdActivity.this,
						MainActivity.class));
				finish();
				break;
			case CONFIG_FAILED:
				wifiLayout.setClickable(true);
				passwordInput.setClickable(true);
				if (countingDown && countdownTimer != null) {
					countdownTimer.cancel();
					countingDown = false;
				}
				errorTip.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				// Hides the checkbox and ring so only the error tip and retry button remain.
				configCheckBox.setVisibility(View.GONE);
				ringImage.setVisibility(View.GONE);
				ringImage.clearAnimation();
				break;
			}
		}
	};

	@Override
	protected void onDeviceOnboarding(GizWifiErrorCode errorCode) {
		// GIZ_SDK_DEVICE_CONFIG_IS_RUNNING counts as neither success nor failure, so it is ignored
		// and the countdown goes on.
		if (errorCode == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			// 配置成功
			handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
		} else if (errorCode != GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
			// 配置失败
			handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
		}
	}

	/**
	 * The dialog is built again on each click, but it reuses the same adapter and its scan list.
	 */
	private void showWifiDialog() {
		View view = View.inflate(this, R.layout.dialog_ap, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_ap);
		lv.setAdapter(wifiListAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.config_ap_connect_tip3))
				.setView(view);
		wifiDialog = builder.create();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				wifiDialog.dismiss();
				selectedResult = wifiListAdapter.getScanResult(position);
				String ssid = wifiListAdapter.getSsid(position);

				ssidText.setText(ssid);
				// Prefills the password saved for this SSID by an earlier startConfig.
				passwordInput.setText(userSession.getWifiPassword(ssid));
				passwordInput.setSelection(userSession.getWifiPassword(ssid).length());
			}
		});
		wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wifiDialog.show();
	}

	/**
	 * Removes any saved configuration for the SSID first, so the connect uses the current
	 * password. Security type 1 connects with an empty password. Other types use the trimmed typed
	 * password and show a toast on failure. Returns the result of connect.
	 */
	private boolean connectToWifi(ScanResult scanResult) {
		int securityType = wifiConnector.getSecurityType(scanResult);
		WifiConfiguration config = wifiConnector
				.findConfiguredNetwork(scanResult.SSID);
		if (config != null) {
			wifiConnector.forgetNetwork(config.networkId);
		}
		if (securityType == 1) {
			return wifiConnector.connect(scanResult.SSID, "", securityType);
		} else {
			String password = passwordInput.getText().toString().trim();
			boolean connected = wifiConnector.connect(scanResult.SSID, password,
					securityType);
			if (!connected) {
				Toast.makeText(this,
						getString(R.string.wifi_pwd_error),
						Toast.LENGTH_SHORT).show();
			}
			return connected;
		}
	}

	private void startConfig() {
		String ssid = ssidText.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		// 收起键盘
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					passwordInput.getWindowToken(), 0);
		}

		// Checks run in order: a Wi-Fi connection, then an SSID, then a password unless the
		// security type is 1. Each failure unticks the box so the user can try again.
		if (!NetworkUtils.isWifiConnected(this)) {
			ToastUtil.showShort(this, getString(R.string.wifi_first));
			configCheckBox.setChecked(false);
		} else if (StringUtils.isEmpty(ssid)) {
			ToastUtil.showShort(this,
					getString(R.string.config_ap_connect_tip3));
			configCheckBox.setChecked(false);
		} else if (wifiConnector.getSecurityType(selectedResult) != 1
				&& pwd.length() <= 0) {
			ToastUtil.showShort(this, R.string.please_input_wifi_password);
			configCheckBox.setChecked(false);
		} else {
			// Inputs stay locked until the success or failure handler re-enables them; the
			// checkbox is hidden on failure instead.
			wifiLayout.setClickable(false);
			passwordInput.setClickable(false);
			userSession.saveWifiPassword(ssid, pwd);
			configCheckBox.setClickable(false);
			ringImage.setVisibility(View.VISIBLE);
			ringImage.startAnimation(ringAnimation);
			// 计时器不能重复使用
			countdownTimer = new Timer();
			sdkHolder.startApConfig(ssid, pwd);
			// The first tick comes one second after start and the next ones every second after
			// that.
			countdownTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
				}
			}, 1000, 1000);
			countingDown = true;
		}
	}

	public class ConnecteChangeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only when Wi-Fi is not connected and a network has been chosen; the result of
			// the reconnect is not used.
			if (!NetworkUtils.isWifiConnected(context)) {
				if (selectedResult != null) {
					connectToWifi(selectedResult);
				}
			}
		}
	}
}
