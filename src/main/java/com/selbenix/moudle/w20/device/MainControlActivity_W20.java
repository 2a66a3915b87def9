/*
 * Shows and controls one Gizwits alarm device. It polls the device status, shows the reported
 * mode, delays, alarm time, battery and arming countdown, and writes mode and timing changes back
 * through sdkHolder.sendCommand. onResume calls loadStatus, which subscribes the listener and
 * queues status polls plus a timeout on the Handler. onReceiveData copies each report for this
 * device into the shared attributes map and posts RECEIVED, which cancels the pending polls and
 * updates the views on the main thread. A running arm-delay countdown ticks once a second through
 * the same Handler, and other rows open their own screens with the device as the "currentDevice"
 * extra.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.k5.device.TimingBCFActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogUtils.ListSelectCallback;
import com.selbenix.util.DisplayUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W20 extends BaseActivity implements
		View.OnClickListener {

	private GizWifiDevice device;
	private TextView titleText, powerText, armDelayText, alarmTimeText,
			alarmDelayText, countdownText;
	private LinearLayout statusLayout, alarmNumLayout, outletLayout,
			autoSwitchLayout, autoArmLayout, delayLayout, ringTimeLayout,
			alarmTimeLayout, delayAlarmLayout;
	private ProgressDialog progressDialog;
	private RadioButton armButton, disarmButton, stayButton;
	/**
	 * Last arm delay, alarm delay and alarm time read from the device. Each picker opens with that
	 * value as its selected index, which works because option i holds the text of i.
	 */
	private int armDelay;
	private int alarmDelay;
	private int alarmTime;
	private Dialog pickerDialog;
	private String[] delayOptions, alarmTimeOptions;
	private Dialog passwordDialog;
	/**
	 * openZone is the last reported OpenZone value; when it is non-zero, arming or stay shows a
	 * warning first.
	 */
	private int countdown, openZone;
	private Dialog warnDialog;
	/**
	 * True while a local countdown is ticking, so repeated ArmDelaying reports do not restart it
	 * from the device value.
	 */
	private boolean countingDown;
	/**
	 * Device admin password as hex text, refreshed on every RECEIVED and compared by
	 * checkPassword.
	 */
	private String password = "";

	/**
	 * Messages are sent with ordinal() as msg.what and mapped back with values()[msg.what], so
	 * reordering these constants changes nothing as long as senders keep using ordinal().
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, COUNTDOWN
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// GET_STATUE and COUNTDOWN break out of the switch and fall through to the status
			// request below, so every countdown tick also asks the device for its status; RECEIVED
			// and GET_STATUE_TIMEOUT return before it.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogUtils.dismissDialog(progressDialog);
				if (attributes != null && attributes.size() > 0) {
					// A valid report cancels the queued polls and the 10 s timeout, so the "no
					// data" toast only appears when nothing arrived.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
							.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					try {
						password = ByteUtil.bytesToHex(((byte[]) attributes
								.get("Password")));
						checkPassword();
						// Status 0 checks arm, 1 disarm and any other value stay, matching the
						// 0/1/2 values onClick sends.
						int status = (Integer) attributes.get("Status");
						openZone = (Integer) attributes.get("OpenZone");
						if (status == 0) // 布防
							armButton.setChecked(true);
						else if (status == 1)
							disarmButton.setChecked(true);
						else
							stayButton.setChecked(true);
						// The hex text of the byte array is read back as a base-16 number, so text
						// "1E" gives 30, shown as "30s".
						armDelay = Integer.parseInt(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("ArmDelay"))
										.trim(), 16);
						armDelayText.setText(armDelay + "s");
						alarmDelay = Integer.parseInt(
								HexUtil.bytesToHex(
										((byte[]) attributes.get("AlarmDelay")))
										.trim(), 16);
						alarmDelayText.setText(alarmDelay + "s");

						alarmTime = Integer.parseInt(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("AlarmTime"))
										.trim(), 16);
						alarmTimeText.setText(alarmTime + "m");

						int battery = Integer.parseInt(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Battery"))
										.trim(), 16);
						// 0x80 means the device is powered over USB
						if (battery == 0x80)
							powerText.setText(MainControlActivity_W20.this.getString(R.string.usb_charge));
						else
							powerText.setText(battery + "%");

						// Unlike the fields above, this one goes through ByteUtil.bytesToHex before the
						// base-16 parse.
						int delay = Integer.parseInt(ByteUtil
								.bytesToHex((byte[]) attributes.get("ArmDelaying")), 16);
						// A zero ArmDelaying means no arming delay is pending, so any local
						// countdown is stopped and hidden.
						if (delay == 0) {
							countdown = 0;
							countingDown = false;
							countdownText.setVisibility(View.INVISIBLE);
							handler.removeMessages(handler_key.COUNTDOWN
									.ordinal());
						} else {
							// Only the first non-zero report seeds countdown; after that the local
							// one-second ticks own the value.
							if (countingDown == false) {
								countdown = delay;
								handler.removeMessages(handler_key.COUNTDOWN
										.ordinal());
								handler.sendEmptyMessage(handler_key.COUNTDOWN
										.ordinal());
							}
						}

					} catch (Exception e) {
						// A missing key or unparsable value ends the update at that point, leaving
						// later views with their old text.
						e.printStackTrace();
					}
				}
				return;
			case COUNTDOWN:
				// Each tick shows the current value, decrements it and reschedules itself in 1000
				// ms. For example, a delay of 3 shows 3, 2 and 1 over three seconds, then hides on
				// the tick where countdown is 0.
				if (countdown > 0) {
					countingDown = true;
					if (countdownText.getVisibility() != View.VISIBLE) {
						countdownText.setVisibility(View.VISIBLE);
					}
					countdownText.setText(String.format(
							getString(R.string.will_arm), countdown));
					countdown--;
					handler.sendEmptyMessageDelayed(
							handler_key.COUNTDOWN.ordinal(), 1000);
				} else {
					handler.removeMessages(handler_key.COUNTDOWN.ordinal());
					countdownText.setVisibility(View.INVISIBLE);
					countingDown = false;
				}
				break;
			case GET_STATUE_TIMEOUT:
				// Reached only if no RECEIVED cancelled this message within 10 s of loadStatus.
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(MainControlActivity_W20.this,
						R.string.no_data_response);
				return;
			case GET_STATUE:
				break;
			default:
				return;
			}

			// ask the device for its current status
			if (device != null) {
				sdkHolder.getDeviceStatus(device);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_w20);
		DisplayUtils.initWindow(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing device finishes the activity, but onCreate still runs initViews and
			// setListeners; the later device != null checks cover this case.
			device = intent.getParcelableExtra("GizWifiDevice");
			if (device == null) {
				this.finish();
			}
		}
		initViews();
		setListeners();

		// 256 delay options (0–255) match what a single byte can carry after the hex conversion in
		// the picker callbacks; alarm time offers 0–20.
		delayOptions = new String[256];
		alarmTimeOptions = new String[21];
		for (int i = 0; i < delayOptions.length; i++) {
			delayOptions[i] = i + "";
		}
		for (int i = 0; i < alarmTimeOptions.length; i++) {
			alarmTimeOptions[i] = i + "";
		}
	}

	private void initViews() {
		ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
		ImageView ivEdit = (ImageView) findViewById(R.id.tv_bianji);
		ivMenu.setOnClickListener(this);
		ivEdit.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tvTitle_name);
		powerText = (TextView) findViewById(R.id.tv_power);
		armDelayText = (TextView) findViewById(R.id.tv_delay);
		alarmTimeText = (TextView) findViewById(R.id.tv_alarmTime);
		alarmDelayText = (TextView) findViewById(R.id.tv_delayAlarm);
		countdownText = (TextView) findViewById(R.id.tv_status_delay);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

		armButton = (RadioButton) findViewById(R.id.rb_arm);
		disarmButton = (RadioButton) findViewById(R.id.rb_disarm);
		stayButton = (RadioButton) findViewById(R.id.rb_stay);
		statusLayout = (LinearLayout) findViewById(R.id.ll_status);
		alarmNumLayout = (LinearLayout) findViewById(R.id.ll_alarmNum);
		outletLayout = (LinearLayout) findViewById(R.id.ll_outlet);
		autoSwitchLayout = (LinearLayout) findViewById(R.id.ll_autoSwitch);
		autoArmLayout = (LinearLayout) findViewById(R.id.ll_autoArm);
		delayLayout = (LinearLayout) findViewById(R.id.ll_delay);
		ringTimeLayout = (LinearLayout) findViewById(R.id.ll_ringTime);
		alarmTimeLayout = (LinearLayout) findViewById(R.id.ll_alarmTime);
		delayAlarmLayout = (LinearLayout) findViewById(R.id.ll_delayAlarm);
	}

	private void setListeners() {
		armButton.setOnClickListener(this);
		disarmButton.setOnClickListener(this);
		stayButton.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		alarmNumLayout.setOnClickListener(this);
		outletLayout.setOnClickListener(this);
		autoSwitchLayout.setOnClickListener(this);
		autoArmLayout.setOnClickListener(this);
		delayLayout.setOnClickListener(this);
		ringTimeLayout.setOnClickListener(this);
		alarmTimeLayout.setOnClickListener(this);
		delayAlarmLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Handler is cleared and nulled after the dialogs close so no queued poll or countdown
		// tick runs on a destroyed activity; loadStatus checks for this null.
		DialogUtils.dismissDialog(progressDialog, passwordDialog, pickerDialog,
				warnDialog);
		if (device != null) {
			device.setSubscribe(false);
			device.setListener(null);
		}
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	private void loadStatus() {
		if (handler == null || device == null)
			return;
		// The listener is only attached and the device subscribed when the base class supplies
		// deviceListener; onDestroy undoes both.
		if (deviceListener != null) {
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
		// Polls go out at 0, 2, 4 and 7 s, and the timeout fires at 10 s unless a RECEIVED message
		// removes them first.
		DialogUtils.showDialog(this, progressDialog);
		// poll the status a few times, then give up after a timeout
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		if (device != null) {
			// The title uses the user remark and falls back to the product name when the remark is
			// empty.
			if (StringUtils.isEmpty(device.getRemark())) {
				titleText.setText(device.getProductName());
			} else {
				titleText.setText(device.getRemark());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			this.finish();
			break;
		case R.id.ll_status:
			break;
		case R.id.rb_arm:
			// The open-zone warning only informs: the arm command below is sent whether or not the
			// user dismisses the dialog.
			if (openZone != 0) {
				warnDialog = DialogUtils.createConfirmDialog(
						this,
						getString(R.string.warm),
						String.format(getString(R.string.zone_force_arm),
								openZone),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				warnDialog.show();
			}
			sdkHolder.sendCommand(device, "Status", 0);
			break;
		case R.id.rb_disarm:
			sdkHolder.sendCommand(device, "Status", 1);
			break;
		case R.id.rb_stay:
			if (openZone != 0) {
				warnDialog = DialogUtils.createConfirmDialog(
						this,
						getString(R.string.warm),
						String.format(getString(R.string.zone_force_arm),
								openZone),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				warnDialog.show();
			}
			sdkHolder.sendCommand(device, "Status", 2);
			break;
		case R.id.ll_alarmNum:
			if (device != null) {
				Intent intent = new Intent(this, AlarmNumActivity.class);
				intent.putExtra("currentDevice", device);
				startActivity(intent);
			}
			break;
		case R.id.ll_outlet:
			if (device != null) {
				Intent intent = new Intent(this, RelayActivity.class);
				intent.putExtra("currentDevice", device);
				startActivity(intent);
			}
			break;
		case R.id.ll_autoSwitch:
			if (device != null) {
				Intent intent = new Intent(this, TimingSwitchActivity.class);
				intent.putExtra("currentDevice", device);
				intent.putExtra("timingType", 0);
				startActivity(intent);
			}
			break;
		case R.id.ll_autoArm:
			if (device != null) {
				Intent intent = new Intent(this, TimingBCFActivity.class);
				intent.putExtra("currentDevice", device);
				intent.putExtra("timingType", 1);
				startActivity(intent);
			}
			break;
		case R.id.ll_delay:
			pickerDialog = DialogUtils.createListDialog(this,
					getString(R.string.yanshi_bufang_time), delayOptions,
					armDelay, new ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							int intValue = Integer.parseInt(value);
							// The value becomes two hex digits before hexToBytes, so 5 becomes
							// "05" and 200 becomes "c8", each one byte; the loop does nothing once
							// the text already has two digits.
							String hexValue = Integer.toHexString(intValue);
							int length = hexValue.length();
							for (int i = 0; i < 2 - length; i++) {
								hexValue = String.format("0%s", hexValue);
							}
							sdkHolder.sendCommand(device, "ArmDelay",
									HexUtil.hexToBytes(hexValue));
						}
					});
			pickerDialog.show();
			break;
		case R.id.ll_delayAlarm:
			pickerDialog = DialogUtils.createListDialog(this,
					getString(R.string.yanshi_baojing_time), delayOptions,
					alarmDelay, new ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							int intValue = Integer.parseInt(value);
							String hexValue = Integer.toHexString(intValue);
							int length = hexValue.length();
							for (int i = 0; i < 2 - length; i++) {
								hexValue = "0" + hexValue;
							}
							sdkHolder.sendCommand(device, "AlarmDelay",
									HexUtil.hexToBytes(hexValue));
						}
					});
			pickerDialog.show();
			break;
		case R.id.ll_alarmTime:
			pickerDialog = DialogUtils.createListDialog(this,
					getString(R.string.mingjing_time), alarmTimeOptions,
					alarmTime, new ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							int intValue = Integer.parseInt(value);
							String hexValue = Integer.toHexString(intValue);
							int length = hexValue.length();
							for (int i = 0; i < 2 - length; i++) {
								hexValue = String.format("0%s", hexValue);
							}
							sdkHolder.sendCommand(device, "AlarmTime",
									HexUtil.hexToBytes(hexValue));
						}
					});
			pickerDialog.show();
			break;
		case R.id.ll_ringTime:
			if (device != null) {
				Intent intent = new Intent(this, PushSetActivity.class);
				intent.putExtra("currentDevice", device);
				startActivity(intent);
			}
			break;
		case R.id.tv_bianji:
			Intent intent = new Intent(this, DeviceInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("currentDevice", this.device);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	protected void checkPassword() {
		if (StringUtils.isEmpty(password)) {
			return;
		}
		// The stored password is looked up per device id, so each device keeps its own saved
		// value.
		final String deviceDid = device.getDid();
		String savedPassword = userSession
				.getPassword(deviceDid);
		Logger.debug("TAG", "保存密码=***;设备实时管理员密码 = ***");
		if (!savedPassword.equals(password)) {
			// RECEIVED arrives repeatedly, so a new prompt is only created when none is already
			// showing; the entered result is saved for this device id.
			if (!(passwordDialog != null && passwordDialog.isShowing())) {
				passwordDialog = DialogUtils.createPasswordDialog(MainControlActivity_W20.this,
						password, new DialogCallback() {
							public void onAction(String result,
									DialogInterface dialog) {
								MainControlActivity_W20.this.userSession
										.savePassword(deviceDid, result);
							}
						}, 6);
				DialogUtils.showDialog(this, passwordDialog);
			}
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> map) {
		// Empty reports and reports from other devices are dropped, so one subscribed device
		// cannot overwrite this screen's data.
		if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;

		// Clearing before copying drops keys from older reports, and the views are updated later
		// on the Handler rather than in this callback.
		attributes.clear();
		attributes.putAll(map);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}
}
