/*
 * Guides the user to join the device's own access point and moves to the password page once the
 * phone is on a Wi-Fi network whose SSID starts with "XPG-GAgent-". Three paths lead there: a
 * connectivity broadcast, a one-second delayed check started in onResume, and the next button
 * after a return from the system Wi-Fi settings. The broadcast and delayed paths both check and
 * set the redirected flag, so only one of them opens the page. The position extra picks the
 * picture and tip shown and is passed on to the next page.
 */
package com.selbenix.onboarding;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.util.NetworkUtils;
import com.selbenix.util.WifiStateChecker;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

public class APPrepareActivity extends BaseActivity implements View.OnClickListener {

	private Button nextButton;
	/**
	 * Set only in onActivityResult; it decides whether the next button goes forward or opens the
	 * system Wi-Fi settings.
	 */
	private boolean apConnected;

	private int position;

	private ConnecteChangeBroadcast connectChangeReceiver;

	private NotificationManager notificationManager;

	/**
	 * Set just before the password page starts, so a later broadcast or delayed check does
	 * nothing.
	 */
	private boolean redirected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ap_prepare);

		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
		}
		ImageView back = (ImageView) findViewById(R.id.ivBack);
		back.setOnClickListener(this);

		ImageView configImage = (ImageView) findViewById(R.id.iv_ap_config);// 配置界面的图片
		TextView configTips = (TextView) findViewById(R.id.tv_ap_tips);// 配置提示语
		// Positions other than 0, 11 and 13 keep whatever image and tip the layout defines.
		switch (position) {
		case 0:
			configImage.setImageResource(R.drawable.icon_config_ap_w10);
			configTips.setText(getResources().getString(
					R.string.config_ap_connect_tip_w10));
			break;
		case 11:
			configImage.setImageResource(R.drawable.icon_config_ap_wp6);
			configTips.setText(getResources().getString(
					R.string.config_ap_connect_tip_wp6));
			break;
		case 13:
			configImage.setImageResource(R.drawable.icon_config_ap_wm522);
			configTips.setText(getResources().getString(
					R.string.config_ap_connect_tip_wm522));
			break;
		}
		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		connectChangeReceiver = new ConnecteChangeBroadcast();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(connectChangeReceiver, filter);

	}

	public class ConnecteChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Besides an XPG-GAgent- SSID, the move also needs WifiStateChecker.isBlocked to
			// return false; otherwise the page stays.
			if (NetworkUtils.isWifiConnected(context) && !redirected) {
				if (NetworkUtils.getConnectedSsid(APPrepareActivity.this).startsWith(
						"XPG-GAgent-")) {
					// 当前连接wifi为XPG-GAgent----接下来跳转到AP模式的输入密码配置页面
					if (!WifiStateChecker.isBlocked(APPrepareActivity.this)) {
						redirected = true;
						Intent it = new Intent(APPrepareActivity.this,
								APWifiPwdActivity.class);
						it.putExtra("position", position);
						startActivity(it);
						finish();
					}

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		String connectSsid = NetworkUtils.getConnectedSsid(APPrepareActivity.this);
		// Only an SSID already joined on resume starts the delayed move; other SSIDs leave the
		// page as it is.
		if (connectSsid.startsWith("XPG-GAgent-")) {
			// 当前连接wifi为XPG-GAgent----接下来跳转到输入密码配置页面
			nextButton.setText(getString(R.string.btn_next));
			// 延时跳转
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Nothing opens once the page is launched or the user has left this screen.
					if (redirected || isFinishing()) {
						return;
					}
					redirected = true;
					final Intent it = new Intent(APPrepareActivity.this,
							APWifiPwdActivity.class);
					it.putExtra("position", position);
					startActivity(it);
					finish();
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectChangeReceiver);
		// Cancels the notification whose id is the launcher icon resource id; the password page
		// cancels the same id.
		notificationManager.cancel(R.drawable.ic_launcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btnNext:
			if (apConnected) {
				final Intent it = new Intent(this, APWifiPwdActivity.class);
				it.putExtra("position", position);
				startActivity(it);
				finish();
			} else {
				// 跳转到系统wifi设置页面
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// Request code 100 makes onActivityResult check the SSID again when the user comes
				// back from the settings.
				startActivityForResult(intent, 100);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either request code 100 or an OK result triggers the check, so a return from settings is
		// checked whatever result code it brings.
		if (requestCode == 100 || resultCode == RESULT_OK) {
			String connectSsid = NetworkUtils.getConnectedSsid(APPrepareActivity.this);
			if (connectSsid.startsWith("XPG-GAgent-")) {
				// 当前连接为XPG-GAgent----接下来跳转到输入密码配置页面
				nextButton.setText(getString(R.string.btn_next));
				apConnected = true;
			} else {
				apConnected = false;
			}
		}
	}
}
