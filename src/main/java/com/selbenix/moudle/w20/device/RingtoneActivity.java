/*
 * Shows which of six ringtones the device uses for alarm, arm, disarm and stay. It reads two
 * device data points, and each one packs two tone numbers as hex digits. onResume shows a progress
 * dialog and requests the device status now and at 2, 4 and 7 seconds, with a no-response toast at
 * 10 seconds. onReceiveData copies replies from the current device into the inherited attributes
 * map and posts RECEIVED, whose handler cancels the remaining requests and updates the four rows.
 * Tapping a row opens RingtoneListActivity with the data point name, its current hex string and
 * which digit the row owns. Because onResume runs again when that screen closes, the values are
 * re-read after each edit.
 */
package com.selbenix.moudle.w20.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class RingtoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Two hex digits each: the first is alarm (or disarm) and the second is arm (or stay). They
	 * stay "00" until a reply arrives, so a row tapped before then passes "00".
	 */
	private String alarmArmSound = "00";
	private String disarmStaySound = "00";
	private TextView tv_alarm_ringtone;
	private TextView tv_arm_ringtone;
	private TextView tv_disarm_ringtone;
	private TextView tv_stay_ringtone;
	private ProgressDialog progressDialog;
	private GizWifiDevice currentDevice;
	private String[] ringNames;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// Dismissed for every RECEIVED message, even one that carries no sound data.
				DialogUtils.dismissDialog(progressDialog);
				if (attributes != null && attributes.size() > 0) {
					try {
						// AlarmArmSound DisarmStaySound
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
								.ordinal());
						// The parsing below needs at least two hex characters in each string;
						// anything shorter throws and is caught.
						alarmArmSound = HexUtil.bytesToHex((byte[]) attributes
								.get("AlarmArmSound")).trim();
						disarmStaySound = HexUtil.bytesToHex((byte[]) attributes
								.get("DisarmStaySound")).trim();
						Logger.debug("jdoe_RingtoneActivity_handleMessage",
								"sound1 = " + alarmArmSound + ",sound2 = " + disarmStaySound);
						// Each hex digit indexes ringNames. For example, alarmArmSound "25" shows tone 2
						// for alarm and tone 5 for arm. A digit above 5 throws, the catch skips
						// the remaining rows, and they keep their previous text.
						int tone = Integer.parseInt(alarmArmSound.substring(0, 1),
								16);
						tv_alarm_ringtone.setText(ringNames[tone]);
						tone = Integer.parseInt(alarmArmSound.substring(1, 2), 16);
						tv_arm_ringtone.setText(ringNames[tone]);
						tone = Integer.parseInt(disarmStaySound.substring(0, 1), 16);
						tv_disarm_ringtone.setText(ringNames[tone]);
						tone = Integer.parseInt(disarmStaySound.substring(1, 2), 16);
						tv_stay_ringtone.setText(ringNames[tone]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (currentDevice != null) {
					// Each poll asks the SDK for the full device status; the answer comes back
					// through onReceiveData.
					sdkHolder.getDeviceStatus(currentDevice);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(RingtoneActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone_w20);
		Intent intent = getIntent();
		if (intent != null) {
			currentDevice = intent.getParcelableExtra("currentDevice");
			initViews();
			// Indexes 0 to 5 match the tone digits, so only digits 0 to 5 can be shown.
			ringNames = new String[6];
			ringNames[0] = getString(R.string.alarm_ringtone0_w20);
			ringNames[1] = getString(R.string.alarm_ringtone1_w20);
			ringNames[2] = getString(R.string.alarm_ringtone2_w20);
			ringNames[3] = getString(R.string.alarm_ringtone3_w20);
			ringNames[4] = getString(R.string.alarm_ringtone4_w20);
			ringNames[5] = getString(R.string.alarm_ringtone5_w20);
		}
	}

	private void initViews() {
		LinearLayout rl_alarm_ringtone = (LinearLayout) findViewById(R.id.rl_alarm_ringtone);
		LinearLayout rl_arm_ringtone = (LinearLayout) findViewById(R.id.rl_arm_ringtone);
		LinearLayout rl_disarm_ringtone = (LinearLayout) findViewById(R.id.rl_disarm_ringtone);
		LinearLayout rl_stay_ringtone = (LinearLayout) findViewById(R.id.rl_stay_ringtone);
		tv_alarm_ringtone = (TextView) findViewById(R.id.tv_alarm_ringtone);
		tv_arm_ringtone = (TextView) findViewById(R.id.tv_arm_ringtone);
		tv_disarm_ringtone = (TextView) findViewById(R.id.tv_disarm_ringtone);
		tv_stay_ringtone = (TextView) findViewById(R.id.tv_stay_ringtone);
		rl_alarm_ringtone.setOnClickListener(this);
		rl_arm_ringtone.setOnClickListener(this);
		rl_disarm_ringtone.setOnClickListener(this);
		rl_stay_ringtone.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
		iv_back.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null && currentDevice != null) {
			if (deviceListener != null) {
				currentDevice.setListener(deviceListener);
				currentDevice.setSubscribe(true);
			}
			// The dialog stays up until a RECEIVED message or the 10-second timeout dismisses it.
			progressDialog.show();
			handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rl_alarm_ringtone:
			// Alarm and arm share the AlarmArmSound string and differ only by position (0 or 1).
			// Disarm and stay share DisarmStaySound in the same way.
			intent = new Intent(this, RingtoneListActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			intent.putExtra("dataPoint", "AlarmArmSound");
			intent.putExtra("data", alarmArmSound);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.rl_arm_ringtone:
			intent = new Intent(this, RingtoneListActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			intent.putExtra("dataPoint", "AlarmArmSound");
			intent.putExtra("data", alarmArmSound);
			intent.putExtra("position", 1);
			startActivity(intent);
			break;
		case R.id.rl_disarm_ringtone:
			intent = new Intent(this, RingtoneListActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			intent.putExtra("dataPoint", "DisarmStaySound");
			intent.putExtra("data", disarmStaySound);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		case R.id.rl_stay_ringtone:
			intent = new Intent(this, RingtoneListActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			intent.putExtra("dataPoint", "DisarmStaySound");
			intent.putExtra("data", disarmStaySound);
			intent.putExtra("position", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		super.onReceiveData(currentDevice, dataMap);
		if (!dataMap.isEmpty()) {
			// Only data from the device this screen was opened for replaces the attributes map.
			if (currentDevice.getDid().equalsIgnoreCase(device.getDid())) {
				attributes.clear();
				attributes.putAll(dataMap);
				handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			}

		}
	}

	/**
	 * Ordinals act as Message.what codes and are decoded with values(), so the order of the
	 * constants defines the codes.
	 */
	private enum handler_key {
		// 已接受到数据
		RECEIVED,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}
}
