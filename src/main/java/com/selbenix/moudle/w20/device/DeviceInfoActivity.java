/*
 * Shows and edits the settings of one alarm host passed in as "currentDevice". Each resume asks
 * the device for its status, retries on a timer, and shows a progress dialog until data arrives.
 * onReceiveData copies matching data into the shared attributes map and posts RECEIVED, and the
 * main-thread handler then fills every view from that map. User edits go back through
 * sdkHolder.sendCommand under the same attribute keys. Some rows open other screens with the same
 * device.
 */
package com.selbenix.moudle.w20.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.device.NetSetActivity;
import com.selbenix.moudle.k5.device.PowerAlarmActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.UserCtrlActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Messages are keyed by ordinal: the handler turns msg.what back into a constant with
	 * values()[what], so reordering these constants changes which branch each posted message
	 * reaches.
	 */
	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED
	}

	private ImageView backButton;
	private RelativeLayout pwdLayout, deviceNameLayout, networkSetLayout, alarmSetLayout, smsSetLayout, cidSetLayout,
			pushSetLayout, userSetLayout, ringTimeLayout, pushMsgLayout, pushRingLayout, zoneAttrLayout,
			remoteNumLayout, sensorNumLayout;
	private TextView deviceNameText, passwordText, versionText, ringTimeText, alarmTimeText, userPwdText, volumeText,
			volumeHostText, languageText, smsInfoText, cidInfoText, rfidText,remoteNumText, sensorNumText, powerText;
	private ToggleButton relaySwitch, screenOffSwitch, sirenSwitch, illegalSwitch, smsReplySwitch;
	private SeekBar alarmVolSeekBar, voiceVolSeekBar;
	private Dialog devicePwdDialog, userPwdDialog, cidDialog, smsDialog, ringTimeDialog, deviceNameDialog;
	/**
	 * Current ArmSMS and ArmCID masks as hex text, "00" until the first status arrives; the arm
	 * dialogs use them as their starting selection. newName holds the last accepted device name
	 * until MODIFY_SUCCESS shows it.
	 */
	private String armSms = "00", armCid = "00", newName;
	private String[] ringerOptions;
	private Activity activity;
	/**
	 * Counts decoded from the last status: ringerNum is also the preselected index in the
	 * ring-time list (its options are "0".."20", so index equals value), and remoteNum and
	 * sensorNum are passed to the accessory screens.
	 */
	private int ringerNum, remoteNum,sensorNum;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;
	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to the main
	 * looper; SDK callbacks post here so that views are only touched on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The first answer closes the progress dialog and cancels the pending retries and
				// the 10-second failure message queued by requestStatus.
				DialogUtils.dismissDialog(progressDialog);
				if (attributes != null && attributes.size() > 0) {
					try {
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
						// Shows the user's remark if one is set, otherwise the product name.
						if (StringUtils.isEmpty(device.getRemark())) {
							deviceNameText.setText(device.getProductName());
						} else {
							deviceNameText.setText(device.getRemark());
						}
						String password = ByteUtil.bytesToHex((byte[]) attributes.get("Password")).trim();
						passwordText.setText(password);
						String usPwd = ByteUtil.bytesToHex((byte[]) attributes.get("UserPassword")).trim();
						userPwdText.setText(usPwd);
						// String.valueOf keeps a null attribute as "null", which makes parseInt
						// throw; that exception is caught below.
						int alarmvol = Integer.parseInt("" + String.valueOf(attributes.get("AlarmVol")));
						alarmVolSeekBar.setProgress(alarmvol);
						volumeText.setText("" + alarmvol);
						int voicevol = Integer.parseInt("" + String.valueOf(attributes.get("VoiceVol")));
						voiceVolSeekBar.setProgress(voicevol);
						volumeHostText.setText("" + voicevol);
						// Count bytes are read as hex text and parsed base 16. For example, if the
						// text is "0A", the count is 10.
						String reNum = ByteUtil.bytesToHex((byte[]) attributes.get("RemoteNum")).trim();
						remoteNum = Integer.parseInt(reNum, 16);
						remoteNumText.setText(String.valueOf(remoteNum));
						String seNum = ByteUtil.bytesToHex((byte[]) attributes.get("SensorNum")).trim();
						sensorNum = Integer.parseInt(seNum, 16);
						sensorNumText.setText(String.valueOf(sensorNum));
						String rfidNum = ByteUtil.bytesToHex((byte[]) attributes.get("RFIDNum")).trim();
						rfidText.setText(""  + Integer.parseInt(rfidNum, 16));
						sirenSwitch.setChecked((boolean) attributes.get("Siren"));
						relaySwitch.setChecked((boolean) attributes.get("Relay"));
						illegalSwitch.setChecked((boolean) attributes.get("ReadyToArm"));
						screenOffSwitch.setChecked((boolean) attributes.get("LockKey"));
						smsReplySwitch.setChecked((boolean) attributes.get("SMSReply"));
						// If the hex text is "3C", this parses to 60 and shows "60%"; the special
						// value 0x80 (128) shows the USB-charging label instead.
						int battery = Integer.parseInt(ByteUtil.bytesToHex((byte[]) attributes.get("Battery")).trim(), 16);// 十六进制转成int
						if (battery == 0x80) {
							powerText.setText(getString(R.string.usb_charge));
						} else {
							powerText.setText(battery + "%");
						}
						byte[] ringer = (byte[]) attributes.get("RingerNum");
						// 十六进制转成int
						String rtString = HexUtil.bytesToHex(ringer).trim();
						ringerNum = Integer.parseInt(rtString, 16);
						ringTimeText.setText(String.valueOf(ringerNum));
						byte[] bs = (byte[]) attributes.get("Version");
						String ver = ByteUtil.bytesToHex(bs).trim();
						// The version byte is shown as its decimal digits split major.minor: 5
						// gives "V0.5", 23 gives "V2.3". Values of 100 or more match neither
						// branch and leave the old text.
						String ver1 = String.valueOf(Integer.parseInt(ver, 16));
						if (ver1.length() == 1) {
							versionText.setText("V0." + ver1.substring(0, 1));
						} else if (ver1.length() == 2) {
							versionText.setText("V" + ver1.substring(0, 1) + "." + ver1.substring(1));
						}
						armSms = ByteUtil.bytesToHex((byte[]) attributes.get("ArmSMS")).trim();
						// Indices 7, 6 and 5 of the binary text select arm, disarm and stay. If
						// the binary text is "00000101", indices 7 and 5 are '1', giving
						// "arm\nstay". The text needs at least 8 characters, or charAt throws.
						String smsStr = HexUtil.toBinary(armSms);
						StringBuilder smsSb = new StringBuilder();
						if (smsStr.charAt(7) == '1') {
							smsSb.append(getString(R.string.arm)).append("\n");
						}
						if (smsStr.charAt(6) == '1') {
							smsSb.append(getString(R.string.disarm)).append("\n");
						}
						if (smsStr.charAt(5) == '1') {
							smsSb.append(getString(R.string.stay)).append("\n");
						}
						// Drops the trailing newline left by the last appended label; an empty
						// mask leaves an empty string.
						if (smsSb.length() > 1) {
							smsSb.delete(smsSb.length() - 1, smsSb.length());
						}
						smsInfoText.setText(smsSb.toString());
						armCid = ByteUtil.bytesToHex((byte[]) attributes.get("ArmCID")).trim();
						String cidStr = HexUtil.toBinary(armCid);
						StringBuilder cidSb = new StringBuilder();
						// Same decoding as ArmSMS, with the same bit positions.
						if (cidStr.charAt(7) == '1') {
							cidSb.append(getString(R.string.arm)).append("\n");
						}
						if (cidStr.charAt(6) == '1') {
							cidSb.append(getString(R.string.disarm)).append("\n");
						}
						if (cidStr.charAt(5) == '1') {
							cidSb.append(getString(R.string.stay)).append("\n");
						}
						if (cidSb.length() > 1) {
							cidSb.delete(cidSb.length() - 1, cidSb.length());
						}
						cidInfoText.setText(cidSb.toString());

					} catch (Exception e) {
						// Any missing, wrongly typed or malformed attribute aborts the rest of
						// this block, so views after the failing one keep their previous values.
						e.printStackTrace();
					}
				}
				break;
			case GET_STATU:
				// A retry tick from requestStatus: it asks again only while a device is present.
				if (device != null)
					sdkHolder.getDeviceStatus(device);
				break;
			case GET_STATU_FAILED:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(DeviceInfoActivity.this, R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// Reached only through onSetCustomInfo after setCustomInfo from the name dialog.
				deviceNameText.setText(newName);
				Toast.makeText(DeviceInfoActivity.this,
						getResources().getString(R.string.device_name_modify_success), Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(DeviceInfoActivity.this,
						getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_w20);
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			// The device arrives as a parcelable extra; without it the activity finishes. The
			// views and listeners are still set up below, but the device rows get no click
			// listeners.
			device = intent.getParcelableExtra("currentDevice");
			if (device == null) {
				finish();
			} else {
				// Subscribing lets the SDK deliver status data to onReceiveData.
				device.setSubscribe(true);
			}
		}
		initViews();// 界面控件的初始化
		initListeners();// 初始化监听
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);// 密码
		deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_deviceName);// 设备名称
		deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
		passwordText = (TextView) findViewById(R.id.tv_password);
		alarmVolSeekBar = (SeekBar) findViewById(R.id.seekBar);// 报警音量调节
		voiceVolSeekBar = (SeekBar) findViewById(R.id.seekBar_host);// 语音音量
		volumeText = (TextView) findViewById(R.id.tv_volume);
		volumeHostText = (TextView) findViewById(R.id.tv_volume_host);
		remoteNumText = (TextView) findViewById(R.id.tv_remoteNum);
		sensorNumText = (TextView) findViewById(R.id.tv_sensorNum);
		rfidText = (TextView) findViewById(R.id.tv_rfid);
		sirenSwitch = (ToggleButton) findViewById(R.id.tb_siren_switch);
		relaySwitch = (ToggleButton) findViewById(R.id.tb_linkble_switch);
		illegalSwitch = (ToggleButton) findViewById(R.id.tb_illegal_switch);
		screenOffSwitch = (ToggleButton) findViewById(R.id.tb_screenOff_switch);
		smsReplySwitch = (ToggleButton) findViewById(R.id.tb_smsReply_switch);
		networkSetLayout = (RelativeLayout) findViewById(R.id.rl_network_set);// 网络设置
		alarmSetLayout = (RelativeLayout) findViewById(R.id.rl_alarm_set);// 报警电话
		smsSetLayout = (RelativeLayout) findViewById(R.id.rl_sms_set);// 布防短信设置
		cidSetLayout = (RelativeLayout) findViewById(R.id.rl_cid_set);// 布防CID
		sensorNumLayout = (RelativeLayout) findViewById(R.id.rl_sensor_num);// 探测器编号
		remoteNumLayout = (RelativeLayout) findViewById(R.id.rl_remote_num);// 遥控器编号
		pushSetLayout = (RelativeLayout) findViewById(R.id.rl_push_set);// 推送设置
		userSetLayout = (RelativeLayout) findViewById(R.id.rl_user_set);// 用户设置密码
		ringTimeLayout = (RelativeLayout) findViewById(R.id.rl_ringTime);// 响铃时长
		pushMsgLayout = (RelativeLayout) findViewById(R.id.rl_push_msg);// 推送信息设置
		zoneAttrLayout = (RelativeLayout) findViewById(R.id.rl_zone_attr);// 防区属性
		pushRingLayout = (RelativeLayout) findViewById(R.id.rl_push_ring);// 推送铃声
		ringTimeText = (TextView) findViewById(R.id.tv_ringtime);// 响铃时长
		alarmTimeText = (TextView) findViewById(R.id.tv_alarmtime);
		userPwdText = (TextView) findViewById(R.id.tv_user_pwd);// 用户设置密码
		languageText = (TextView) findViewById(R.id.tv_language);
		powerText = (TextView) findViewById(R.id.tv_power);
		versionText = (TextView) findViewById(R.id.tv_version);
		smsInfoText = (TextView) findViewById(R.id.tv_sms_info);
		cidInfoText = (TextView) findViewById(R.id.tv_cid_info);
		// Number dialog limited to 6 characters; only exactly 6 are accepted. The value is sent as
		// the device Password and also saved locally under the device id.
		devicePwdDialog = DialogUtils.createNumberDialog(this, getResources().getString(R.string.ple_device_pawd), "", "",
				new DialogCallback() {

					@Override
					public void onAction(String value, DialogInterface dialog) {
						if (value.length() != 6) {
							Toast.makeText(activity,
									activity.getResources().getString(R.string.password_length_must_be_6),
									Toast.LENGTH_SHORT).show();
						} else {
							sdkHolder.sendCommand(device, "Password", sdkHolder.toBytes(value));
							userSession.savePassword(device.getDid(), value);
						}
					}
				}, 6);
		// Same pattern for the 4-digit UserPassword, which is sent only and not saved.
		userPwdDialog = DialogUtils.createNumberDialog(this, getResources().getString(R.string.password), "", "", new DialogCallback() {

			@Override
			public void onAction(String value, DialogInterface dialog) {
				if (value.length() != 4) {
					Toast.makeText(activity, activity.getResources().getString(R.string.password_length_must_be_4),
							Toast.LENGTH_SHORT).show();
				} else {
					sdkHolder.sendCommand(device, "UserPassword", sdkHolder.toBytes(value));
				}
			}
		}, 4);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	/**
	 * 获取状态
	 */
	private void requestStatus() {
		// Runs on every onResume, so returning from a sub-screen refreshes the data and queues a
		// new set of retries.
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
		} else {
			// 初始化下拉
			ringerOptions = new String[21];
			for (int i = 0; i <= 20; i++) {
				ringerOptions[i] = "" + i;
			}
			device.setListener(deviceListener);
			// Asks at once, then again at 2, 4 and 7 seconds; if nothing arrives by 10 seconds,
			// GET_STATU_FAILED closes the dialog and shows a toast. RECEIVED removes whichever of
			// these messages are still pending.
			sdkHolder.getDeviceStatus(device);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
			progressDialog.show();
		}

	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		// Without a device only the back button responds, so no handler below can run with a null
		// device.
		if (device != null) {
			deviceNameLayout.setOnClickListener(this);
			pwdLayout.setOnClickListener(this);
			networkSetLayout.setOnClickListener(this);
			alarmSetLayout.setOnClickListener(this);
			smsSetLayout.setOnClickListener(this);
			cidSetLayout.setOnClickListener(this);
			pushSetLayout.setOnClickListener(this);
			userSetLayout.setOnClickListener(this);
			ringTimeLayout.setOnClickListener(this);
			pushMsgLayout.setOnClickListener(this);
			pushRingLayout.setOnClickListener(this);
			zoneAttrLayout.setOnClickListener(this);
			remoteNumLayout.setOnClickListener(this);
			sensorNumLayout.setOnClickListener(this);
			alarmVolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					// A command is sent only when the finger lifts, one per drag, while
					// onProgressChanged updates the label on every step. That label update also
					// fires when RECEIVED calls setProgress.
					sdkHolder.sendCommand(device, "AlarmVol", progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					volumeText.setText("" + progress);
				}
			});
			voiceVolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					// Same as the alarm volume bar, but for VoiceVol.
					sdkHolder.sendCommand(device, "VoiceVol", progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					volumeHostText.setText("" + progress);
				}
			});
			// The toggles use onClick rather than a checked-change listener, so the setChecked
			// calls in RECEIVED do not send commands back.
			sirenSwitch.setOnClickListener(this);
			relaySwitch.setOnClickListener(this);
			illegalSwitch.setOnClickListener(this);
			screenOffSwitch.setOnClickListener(this);
			smsReplySwitch.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		requestStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_pwd:
			devicePwdDialog.show();
			break;
		// The dialog is rebuilt on each click, prefilled with the name now shown.
		case R.id.rl_deviceName: {
			deviceNameDialog = DialogUtils.createInputDialog(this, getString(R.string.ple_device_name),
					getString(R.string.device_name), deviceNameText.getText().toString(), new DialogCallback() {

						@Override
						public void onAction(String value, DialogInterface dialog) {
							newName = value;
							// Rejects an empty name or one containing . - ! ( or ); otherwise the
							// name is set as both remark and alias, and the result comes back
							// through onSetCustomInfo.
							if ("".equals(newName) || newName.contains(".") || newName.contains("-")
									|| newName.contains("!") || newName.contains("(") || newName.contains(")")) {
								Toast.makeText(activity,
										activity.getResources().getString(R.string.device_name_illegal),
										Toast.LENGTH_SHORT).show();
							} else {
								if (device != null) {
									device.setCustomInfo(newName, newName);
									Logger.debug("TAG", "设置remark=" + newName);
								} else {
									Toast.makeText(activity, getString(R.string.operator_error),
											Toast.LENGTH_SHORT).show();
								}

							}

						}
					});

			deviceNameDialog.show();

			break;
		}
		case R.id.rl_ringTime:// 响铃时长
			ringTimeDialog = DialogUtils.createListDialog(this, getString(R.string.ring_time), ringerOptions, ringerNum,
					new DialogUtils.ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							// Encodes the chosen count as one byte of two hex digits: "12" becomes
							// "c", padded to "0c". Every option 0..20 fits in two digits.
							String num = Integer.toHexString(Integer.parseInt(value));
							int length = num.length();
							for (int i = 0; i < 2 - length; i++) {
								num = "0" + num;
							}
							sdkHolder.sendCommand(device, "RingerNum", HexUtil.hexToBytes(num));
						}
					});
			ringTimeDialog.show();
			break;
		case R.id.rl_network_set:// 网络设置
			Intent i1 = new Intent(activity, NetSetActivity.class);
			i1.putExtra("currentDevice", device);
			startActivity(i1);
			break;
		case R.id.rl_alarm_set: {// 设置报警电话
			Intent i3 = new Intent(activity, PowerAlarmActivity.class);
			i3.putExtra("currentDevice", device);
			startActivity(i3);
			break;
		}
		case R.id.rl_push_set:// 推送设置
			Intent i2 = new Intent(activity, PushSetActivity.class);
			i2.putExtra("currentDevice", device);
			startActivity(i2);
			break;
		case R.id.rl_user_set: // 用户密码
			// The product check also dereferences device, which the listener setup guarantees is
			// non-null here.
			if ("K5".equals(device.getProductName())) {// K5: 8 users
				startActivity(new Intent(activity, UserCtrlActivity.class).putExtra("currentDevice", device));
				break;
			}
			userPwdDialog.show();
			break;
		case R.id.rl_sms_set: {// 布防短信设置
			// Mode 1 for SMS and mode 2 for CID; the dialog starts from the stored mask and
			// returns a hex string that is sent as bytes.
			smsDialog = DialogUtils.createArmDialog(activity, 1, armSms, new DialogCallback() {
				@Override
				public void onAction(String value, DialogInterface dialog) {
					sdkHolder.sendCommand(device, "ArmSMS", HexUtil.hexToBytes(value));
				}
			});
			smsDialog.show();
			break;
		}
		case R.id.rl_cid_set: {// 布防CID
			cidDialog = DialogUtils.createArmDialog(activity, 2, armCid, new DialogCallback() {

				@Override
				public void onAction(String value, DialogInterface dialog) {
					sdkHolder.sendCommand(device, "ArmCID", HexUtil.hexToBytes(value));
				}
			});
			cidDialog.show();
			break;
		}

		case R.id.rl_remote_num: {// 遥控器/门磁编号
			Intent i5 = new Intent(activity, ZoneAccessoriesActivity.class);
			i5.putExtra("currentDevice", device);
			// type 0 opens the remote list and type 1 the sensor list, each with the count from
			// the last status.
			i5.putExtra("type", 0);
			i5.putExtra("number", remoteNum);
			startActivity(i5);
			break;
		}
		case R.id.rl_sensor_num: {// 探测器编号
			Intent i5 = new Intent(activity, ZoneAccessoriesActivity.class);
			i5.putExtra("currentDevice", device);
			i5.putExtra("type", 1);
			i5.putExtra("number", sensorNum);
			startActivity(i5);
			break;
		}
		case R.id.rl_push_msg:// 推送消息设置
			Intent i4 = new Intent(activity, PushMsg1Activity.class);
			i4.putExtra("currentDevice", device);
			startActivity(i4);
			break;
		case R.id.rl_zone_attr:// 防区属性
			Intent i5 = new Intent(activity, ZoneAttrActivity.class);
			i5.putExtra("currentDevice", device);
			startActivity(i5);
			break;
		case R.id.rl_push_ring:
			Intent i6 = new Intent(activity, RingtoneActivity.class);
			i6.putExtra("currentDevice", device);
			startActivity(i6);
			break;
		case R.id.tb_siren_switch:// 越界警号开关
			// ToggleButton flips its state before the click listener runs, so isChecked() is
			// already the new value sent to the device.
			sdkHolder.sendCommand(device, "Siren", sirenSwitch.isChecked());
			break;
		case R.id.tb_linkble_switch:// 继电器开关
			sdkHolder.sendCommand(device, "Relay", relaySwitch.isChecked());
			break;
		case R.id.tb_illegal_switch:// 非法开门是否准备布防
			sdkHolder.sendCommand(device, "ReadyToArm", illegalSwitch.isChecked());
			break;
		case R.id.tb_screenOff_switch:// 是否屏幕关闭
			sdkHolder.sendCommand(device, "LockKey", screenOffSwitch.isChecked());
			break;
		case R.id.tb_smsReply_switch:// 短信回复开关
			sdkHolder.sendCommand(device, "SMSReply", smsReplySwitch.isChecked());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all pending messages stops queued retries and the failure toast from running
		// after the activity is gone.
		DialogUtils.dismissDialog(progressDialog, deviceNameDialog, devicePwdDialog, userPwdDialog, cidDialog, smsDialog,
				ringTimeDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty maps and data from other devices. The map is replaced, not merged, before
		// RECEIVED is posted to update the views on the main thread.
		if (!(dataMap.isEmpty()) && device.getDid().equalsIgnoreCase(DeviceInfoActivity.this.device.getDid())) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		}
	};

	@Override
	public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		// Called by the SDK after setCustomInfo; the outcome is posted to the handler so the toast
		// and name update run on the UI thread.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {// 修改成功
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}

}
