/*
 * Drives the main control screen for one K5 alarm device. It polls the device for status and
 * decodes the reported attributes into the arm mode, per-zone arm bits, delays, firmware version
 * and eight user records. It sends arm, disarm, stay, delay and per-zone commands back through
 * sdkHolder. Reports arrive in onReceiveData, are copied into the shared attributes map and are
 * handed to the main-thread handler as RECEIVED, which rebuilds users and zoneState and then calls
 * promptPassword. The password saved per device id picks admin mode (six digits, userIndex 0) or
 * user mode (five digits whose first digit is user 1 to 8), and the password dialog keeps asking
 * until verifyPassword accepts an entry or the screen closes.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.DisplayUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.entity.UserEntity;
import com.selbenix.moudle.w20.device.DeviceInfoActivity;
import com.selbenix.w18.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主控界面1
 * 
 */
public class MainControlActivity_K5 extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Arm mode selectors; the handler checks one of them from the reported Status value (0 arm, 1
	 * disarm, anything else stay), and taps on them send the matching command.
	 */
	private RadioButton rb_arm, rb_disarm, rb_stay;
	/**
	 * Device taken from the launching Intent; every command, status request and did comparison
	 * goes through it, and onCreate reads its did without a null check, so the extra is required.
	 */
	private GizWifiDevice device;
	/**
	 * 所有用作于handler的来源
	 */
	private enum handler_key {
		/**
		 * 更新界面
		 */
		RECEIVED,
		/**
		 * 获取状态
		 */
		GET_STATUE,
		/**
		 * 获取状态超时
		 */
		GET_STATUE_TIMEOUT
	}
	/**
	 * 布撤防转调界面
	 */
	private LinearLayout ll_main_alarmNum, ll_main_status, ll_main_outlet,
			ll_main_autoSwitch, ll_main_autoArm, ll_main_ringTime,
			ll_main_alarmTime, ll_main_delayAlarm, ll_main_delay, ll_00,
			ll_user;
	/**
	 * 有无usr
	 */
	private int userIndex = 0; // 0-管理员模式；1~8-用户模式
	/**
	 * 显示和隐藏控件
	 */
	private ImageView iv_edit, iv_changeMode;
	/**
	 * 标题,用户模式,管理员模式
	 */
	private TextView tvTitle_name, tv_mode, tv_delay, tv_delayAlarm;
	/**
	 * 记录各个委区布防状态
	 */
	private StringBuilder zoneState = new StringBuilder("0000000000000000");
	/**
	 * 设备管理员密码
	 */
	private String adminPassword = "";
	/**
	 * 试错代码
	 */
	private byte pwdErrorCode;
	/**
	 * 延时选择项
	 */
	private String[] numberItems;
	/**
	 * Shared by both delay pickers; only the most recently created one is kept for dismissal in
	 * onDestroy.
	 */
	private Dialog delayDialog;
	/**
	 * 密码输入框
	 */
	private Dialog inputDialog;
	/**
	 * 开路防区强制布防提示框
	 */
	private Dialog forceArmDialog;
	/**
	 * 延时报警，延时布防
	 */
	private int alarmDelay, armDelay;
	/**
	 * 用户界面分区选择
	 */
	private CheckBox cb_zone1, cb_zone2, cb_zone3, cb_zone4, cb_zone5,
			cb_zone6, cb_zone7, cb_zone8, cb_zone9, cb_zone10;

	// 开路防区，当前版本号
	private int openZone;
	/**
	 * Parsed from the hexadecimal Version attribute; a value of 20 or more shows the mode switch
	 * button.
	 */
	private int firmwareVersion;

	/**
	 * Cleared and refilled in user order on each RECEIVED message, so users.get(n - 1) is user n;
	 * verifyPassword and refreshZoneViews rely on all eight entries being present.
	 */
	private ArrayList<UserEntity> users = new ArrayList<UserEntity>(8);

	/**
	 * 加载对话框
	 */
	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_k5);
		DisplayUtils.initWindow(this);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取设备
		Intent intent = getIntent();
		if (null != intent) {
			this.device = intent.getParcelableExtra("GizWifiDevice");
		}
		// 界面初始化及控件变量初始化
		initViews();
		// 监听初始化
		initListeners();
		// Picker entries run from 0 to 255, so the selected entry equals the delay in seconds and
		// always fits in one byte.
		numberItems = new String[256];
		for (int i = 0; i < numberItems.length; i++) {
			numberItems[i] = i + "";
		}
		// The saved password picks the starting mode: a five-character value whose first digit is
		// 1 to 8 opens user mode (31234 gives user 3), and anything else opens admin mode. Whether
		// the value is still valid is checked later, in promptPassword, once status arrives.
		String savedPassword = userSession.getPassword(device.getDid());
		int index = savedPassword.length() == 5 ? Integer.parseInt(savedPassword.substring(0, 1)) : 0;
		if (savedPassword.length() != 5 || index < 1 || index > 8) {
			userIndex = 0;
			// 输入管理员模式
			showAdminMode();
		} else {
			userIndex = Integer.parseInt(savedPassword.substring(0, 1));
			// 用户模式
			showUserMode();
		}
	}

	/**
	 * Looks up the views and attaches this activity to every zone checkbox; in user mode,
	 * refreshZoneViews later replaces each checkbox listener according to the user's zone mask.
	 */
	private void initViews() {
		ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
		iv_edit = (ImageView) findViewById(R.id.tv_bianji);
		ivMenu.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
		tv_mode = (TextView) findViewById(R.id.tv_mode);
		tv_delay = (TextView) findViewById(R.id.tv_delay);
		tv_delayAlarm = (TextView) findViewById(R.id.tv_delayAlarm);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));

		rb_arm = (RadioButton) findViewById(R.id.rb_arm);
		rb_disarm = (RadioButton) findViewById(R.id.rb_disarm);
		rb_stay = (RadioButton) findViewById(R.id.rb_stay);

		ll_main_status = (LinearLayout) findViewById(R.id.ll_status);
		ll_main_alarmNum = (LinearLayout) findViewById(R.id.ll_alarmNum);
		ll_main_outlet = (LinearLayout) findViewById(R.id.ll_outlet);
		ll_main_autoSwitch = (LinearLayout) findViewById(R.id.ll_autoSwitch);
		ll_main_autoArm = (LinearLayout) findViewById(R.id.ll_autoArm);
		ll_main_delay = (LinearLayout) findViewById(R.id.ll_delay);
		ll_main_ringTime = (LinearLayout) findViewById(R.id.ll_ringTime);
		ll_main_alarmTime = (LinearLayout) findViewById(R.id.ll_alarmTime);
		ll_main_delayAlarm = (LinearLayout) findViewById(R.id.ll_delayAlarm);

		iv_changeMode = (ImageView) findViewById(R.id.iv_changeMode);
		ll_00 = (LinearLayout) findViewById(R.id.ll_00);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);

		cb_zone1 = (CheckBox) findViewById(R.id.cb_zone1);
		cb_zone2 = (CheckBox) findViewById(R.id.cb_zone2);
		cb_zone3 = (CheckBox) findViewById(R.id.cb_zone3);
		cb_zone4 = (CheckBox) findViewById(R.id.cb_zone4);
		cb_zone5 = (CheckBox) findViewById(R.id.cb_zone5);
		cb_zone6 = (CheckBox) findViewById(R.id.cb_zone6);
		cb_zone7 = (CheckBox) findViewById(R.id.cb_zone7);
		cb_zone8 = (CheckBox) findViewById(R.id.cb_zone8);
		cb_zone9 = (CheckBox) findViewById(R.id.cb_zone9);
		cb_zone10 = (CheckBox) findViewById(R.id.cb_zone10);
		cb_zone1.setOnCheckedChangeListener(this);
		cb_zone2.setOnCheckedChangeListener(this);
		cb_zone3.setOnCheckedChangeListener(this);
		cb_zone4.setOnCheckedChangeListener(this);
		cb_zone5.setOnCheckedChangeListener(this);
		cb_zone6.setOnCheckedChangeListener(this);
		cb_zone7.setOnCheckedChangeListener(this);
		cb_zone8.setOnCheckedChangeListener(this);
		cb_zone9.setOnCheckedChangeListener(this);
		cb_zone10.setOnCheckedChangeListener(this);
	}

	private void initListeners() {
		iv_changeMode.setOnClickListener(this);
		rb_arm.setOnClickListener(this);
		rb_disarm.setOnClickListener(this);
		rb_stay.setOnClickListener(this);
		ll_main_status.setOnClickListener(this);
		ll_main_alarmNum.setOnClickListener(this);
		ll_main_outlet.setOnClickListener(this);
		ll_main_autoSwitch.setOnClickListener(this);
		ll_main_autoArm.setOnClickListener(this);
		ll_main_delay.setOnClickListener(this);
		ll_main_ringTime.setOnClickListener(this);
		ll_main_alarmTime.setOnClickListener(this);
		ll_main_delayAlarm.setOnClickListener(this);
	}

	/**
	 * Polling restarts every time the screen returns to the foreground, so values changed on the
	 * screens opened from here are read again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestStatus();
	}

	@Override
	protected void onDestroy() {
		// Teardown clears the device listener and every pending poll and timeout message before
		// nulling the handler; requestStatus checks for a null handler, so a late call does
		// nothing.
		super.onDestroy();
		DialogUtils.dismissDialog(loadingDialog, inputDialog, delayDialog,
				forceArmDialog);
		device.setSubscribe(false);
		device.setListener(null);
		handler.removeCallbacksAndMessages(null);
		handler = null;
		
	}

	/**
	 * 获取设备的状态
	 */
	private void requestStatus() {
		if (handler == null || device == null) {
			return;
		}
		// The listener is registered again on every request so that reports keep reaching
		// onReceiveData after the screen resumes.
		if (deviceListener != null) {
			device.setListener(deviceListener);
		}

		// Four status polls are sent at 0, 2, 4 and 7 seconds, with a timeout at 10 seconds. The
		// first RECEIVED that carries data removes every poll and the timeout still pending.
		DialogUtils.showDialog(this, loadingDialog);
		// 三次获取状态
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());

		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		// 第四次保险
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		// 十秒后超时
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

		if (device == null) {
			return;
		}
		// The title shows the device remark and falls back to the product name when the remark is
		// empty.
		if (StringUtils.isEmpty(device.getRemark())) {
			// 显示的是设备名
			tvTitle_name.setText(device.getProductName());
		} else {
			// 显示的是设备备注
			tvTitle_name.setText(device.getRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			finish();
			break;
		// 切换用户模式
		case R.id.iv_changeMode:
			// 输入登录密码
			if (inputDialog == null || !inputDialog.isShowing()) {
				// A new dialog is built only when none is showing, so repeated taps cannot stack
				// prompts. The callback runs only after verifyPassword has accepted the value and
				// saves it per did; a six-digit value means admin, otherwise the leading digit is
				// the user number.
				inputDialog = createPasswordDialog(this,
						new DialogCallback() {
							@Override
							public void onAction(String value,
									DialogInterface dialog) {
								userSession.savePassword(device.getDid(), value);
								if (value.length() == 6) {
									userIndex = 0;
									showAdminMode();
								} else {
									userIndex = Integer.parseInt(value.substring(0, 1));
									showUserMode();
								}
							}
						}, 6);
				DialogUtils.showDialog(this, inputDialog);
			}
			break;
		// 设备状态
		case R.id.ll_status:
			if (device == null) {
				return;
			}
			Intent zoneStatus = new Intent(this, ZoneStatusActivity.class);
			zoneStatus.putExtra("currentDevice", device);
			startActivity(zoneStatus);
			break;
		// 设备编辑
		case R.id.tv_bianji:
			Intent deviceInfo = new Intent(MainControlActivity_K5.this,
					DeviceInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("currentDevice", device);
			deviceInfo.putExtras(bundle);
			startActivity(deviceInfo);
			break;
		// 警号
		case R.id.ll_alarmNum:
			if (device == null) {
				return;
			}
			Intent alarm = new Intent(this, AlarmNumActivity.class);
			alarm.putExtra("currentDevice", device);
			startActivity(alarm);
			break;
		// 继电器
		case R.id.ll_outlet:
			if (device == null) {
				return;
			}
			Intent rel = new Intent(this, RelayActivity.class);
			rel.putExtra("currentDevice", device);
			startActivity(rel);
			break;
		// 定时开关
		case R.id.ll_autoSwitch:
			if (device == null) {
				return;
			}
			Intent timingSwitch = new Intent(this, TimingSwitchActivity.class);
			timingSwitch.putExtra("currentDevice", device);
			timingSwitch.putExtra("timingType", 0);
			startActivity(timingSwitch);
			break;
		// 定时布防
		case R.id.ll_autoArm:
			if (device == null) {
				return;
			}
			Intent timingArm = new Intent(this, TimingBCFActivity.class);
			timingArm.putExtra("currentDevice", device);
			timingArm.putExtra("timingType", 1);
			startActivity(timingArm);
			break;
		// 延时布防
		case R.id.ll_delay:
			// The current armDelay is preselected. The chosen value is written as two hex digits
			// so hexToBytes yields a single byte: 5 becomes 5, is padded to 05 and is sent as
			// 0x05, while 200 becomes c8. The label changes only when the device reports the new
			// ArmDelay.
			delayDialog = DialogUtils.createListDialog(this,getString(R.string.yanshi_bufang_time),
					numberItems, armDelay, new DialogUtils.ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							int delay = Integer.parseInt(value);
							String delayHex = Integer.toHexString(delay); // 转16进制字符串
							int len = delayHex.length();
							for (int i = 0; i < (2 - len); i++) {
								delayHex = "0" + delayHex;
							}
							sdkHolder.sendCommand(device, "ArmDelay", HexUtil.hexToBytes(delayHex));
						}
					});
			delayDialog.show();
			break;
		// 延时报警
		case R.id.ll_delayAlarm:
			// Uses the same one-byte encoding as the arm delay picker but writes AlarmDelay; for
			// example, 30 is sent as 1e.
			delayDialog = DialogUtils.createListDialog(this,getString(R.string.yanshi_baojing_time),
					numberItems, alarmDelay, new DialogUtils.ListSelectCallback() {
						@Override
						public void onItemSelected(int index, String value) {
							int delay = Integer.parseInt(value);
							String delayHex = Integer.toHexString(delay);
							int len = delayHex.length();
							for (int i = 0; i < (2 - len); i++) {
								delayHex = "0" + delayHex;
							}
							sdkHolder.sendCommand(device, "AlarmDelay", HexUtil.hexToBytes(delayHex));
						}
					});
			delayDialog.show();
			break;
		// 防区名称
		case R.id.ll_ringTime:
			if (device == null) {
				return;
			}
			Intent zoneNames = new Intent(this, ZoneNameActivity.class);
			zoneNames.putExtra("currentDevice", device);
			startActivity(zoneNames);
			break;
		// 遥控名称
		case R.id.ll_alarmTime:
			if (device == null) {
				return;
			}
			Intent remote = new Intent(this, RemoteNameActivity.class);
			remote.putExtra("currentDevice", device);
			startActivity(remote);
			break;

		// 布防
		case R.id.rb_arm:
			// 弹出窗
			if (openZone!= 0) {
				// The open-zone warning is only informational: its button just closes it, and the
				// arm command below is sent whether or not the warning appears.
				forceArmDialog = DialogUtils.createConfirmDialog(this, 
						getString(R.string.warm),
						String.format(getString(R.string.zone_force_arm), openZone), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				forceArmDialog.show();
			}
			// Admin arms directly with Status 0. A user sends a three-byte NoUse frame instead:
			// the last four binary digits of userIndex, then 0000 for arm, then two zero bytes.
			// With an eight-digit binary form, user 3 gives 0011, then 00110000, hex 30, and the
			// bytes 30 00 00.
			if (userIndex == 0) {
				sdkHolder.sendCommand(device, "Status", 0);
			} else {
				String noUseStr = HexUtil.byteToBinary(userIndex).substring(4);
				String noUseHex = HexUtil.binaryToHex(noUseStr + "0000");
				byte[] noUseBytes = HexUtil.hexToBytes(noUseHex + "0000");
				sdkHolder.sendCommand(device, "NoUse", noUseBytes);
			}
			break;
		// 撤防
		case R.id.rb_disarm:
			// 点击后发送撤防命令
			if (userIndex == 0) {
				sdkHolder.sendCommand(device, "Status", 1);
			} else {
				// User disarm differs from user arm only in the second nibble, 0100: user 3 gives
				// 00110100, hex 34, and the bytes 34 00 00.
				String noUseStr = HexUtil.byteToBinary(userIndex).substring(4);
				String noUseHex = HexUtil.binaryToHex(noUseStr + "0100");
				sdkHolder.sendCommand(device, "NoUse", HexUtil.hexToBytes(noUseHex + "0000"));
			}
			break;
		// 在家
		case R.id.rb_stay:
			if (openZone!= 0) {
				forceArmDialog = DialogUtils.createConfirmDialog(this, getString(R.string.warm),String.format(getString(R.string.zone_force_arm),openZone),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				forceArmDialog.show();
			}
			// Stay is always sent as Status 2 with no user encoding; its button is hidden in user
			// mode.
			sdkHolder.sendCommand(device, "Status", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread. msg.what is the ordinal of a handler_key value and is mapped back
	 * through values(), so the enum order must match what is posted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The loading dialog closes on any RECEIVED, but the polls and the timeout are
				// cancelled only when attributes actually hold data.
				DialogUtils.dismissDialog(loadingDialog);
				if (attributes == null || attributes.size() <= 0) {
					return;
				}
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				// Everything below shares one catch, so a missing or wrongly typed attribute stops
				// the remaining updates for this report, such as the status buttons, delays and
				// version.
				try {
					String pwdKey, zoneKey, ctrl_Zone,
							zones;
					String pwd = "";

					// 读取各用户密码及控制防区
					users.clear();
					// Each user has a password and a 16-bit control mask. Character 0 of the mask
					// is the enable flag, and characters 15 down to 6 are zones 1 to 10, so zone j
					// + 1 is read at 15 - j.
					for (int i = 0; i < 8; i++) {
						pwdKey = String.format(Locale.US, "User%dPassword", i + 1);
						zoneKey = String.format(Locale.US,"User%dCtrlZone", i + 1);
						pwd = ByteUtil.bytesToHex((byte[]) attributes.get(pwdKey));
						ctrl_Zone = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(zoneKey)));

						// 记录
						UserEntity userEntity = new UserEntity();
						userEntity.setPwd(pwd);
						userEntity.setPwd_key(pwdKey);
						userEntity.setZone(ctrl_Zone);
						userEntity.setZone_key(zoneKey);
						userEntity.setEnable(ctrl_Zone.charAt(0) == '1');
						// Builds a readable zone list. A mask with zones 1 and 3 set gives "1, 3,
						// ", which becomes "1, 3" after the trim and the removal of the trailing
						// comma. Zone 10 is shown as 10-99 with no comma, so zones 1 and 10 give
						// "1, 10-99".
						StringBuilder builder = new StringBuilder();
						for (int j = 0; j < 10; j++) {
							if (j == 9) {
								builder.append(ctrl_Zone.charAt(15 - j) == '1' ? "10-99": "");
							} else {
								builder.append(ctrl_Zone.charAt(15 - j) == '1' ? (j + 1)+ ", " : "");
							}
						}
						zones = builder.toString().trim();
						if (zones.length() > 0
								&& zones.charAt(zones.length() - 1) == ',') {
							zones = zones.substring(0, zones.length() - 1);
						}
						// A mask with no zone set shows the zone_null text instead of an empty
						// list.
						if (StringUtils.isEmpty(zones)) {
							userEntity.setZoneStr(getString(R.string.zone_null));
						} else {
							userEntity.setZoneStr(zones + " "+ getString(R.string.zone));
						}
						users.add(userEntity);

					}
					// Kept as hex text so verifyPassword can compare it directly with a six-digit
					// entry.
					adminPassword = ByteUtil.bytesToHex((byte[]) attributes.get("Password"));
					// 添加防区状态
					String zoneArmHex = ByteUtil.bytesToHex((byte[]) attributes.get("SingleZoneArm"));
					// zoneState is refilled in place before promptPassword runs, because that call
					// may reach refreshZoneViews. refreshZoneViews and onCheckedChanged read
					// positions 15 down to 6 as zones 1 to 10.
					zoneState.delete(0, zoneState.length());
					zoneState.append(HexUtil.toBinary(zoneArmHex));
					// 看是否需要密码
					promptPassword();
					// 布防模式 1为撤防，2为在家，0为离家布防
					int status = (int) attributes.get("Status");
					// 开路防区
					openZone = (int) attributes.get("OpenZone");
					// The radio buttons follow Status: 0 arm, 1 disarm, any other value stay.
					if (status == 0) {
						rb_arm.setChecked(true);
					} else if (status == 1) {
						rb_disarm.setChecked(true);
					} else {
						rb_stay.setChecked(true);
					}
					// 设置延时布防，延时报警,版本
					armDelay = Integer.parseInt(HexUtil
							.bytesToHex((byte[]) attributes.get("ArmDelay"))
							.trim(), 16);
					// The delay bytes are read in base 16 above, so a byte of 1e is shown as 30s;
					// armDelay and alarmDelay also preselect the pickers.
					tv_delay.setText(String.valueOf(armDelay + "s"));
					alarmDelay = Integer.parseInt(HexUtil
							.bytesToHex((byte[]) attributes.get("AlarmDelay"))
							.trim(), 16);
					tv_delayAlarm.setText(String.valueOf(alarmDelay + "s"));
					// Version is read the same way; a byte of 14 gives 20, the lowest version that
					// shows the mode switch.
					firmwareVersion = Integer.parseInt(ByteUtil
							.bytesToHex((byte[]) attributes.get("Version"))
							.trim(), 16);

					// 版本20及以上才可切换模式
					iv_changeMode.setVisibility(firmwareVersion >= 20 ? View.VISIBLE: View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 获取状态
			case GET_STATUE:
				// Each poll asks for the device status; replies come back through onReceiveData.
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			// Reached only if no report carrying data arrived within ten seconds of requestStatus.
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(loadingDialog);
				ToastUtil.showShort(MainControlActivity_K5.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 检测密码
	 */
	protected void promptPassword() {
		// Nothing can be checked until a status report has supplied both the admin password and
		// the user list.
		if (StringUtils.isEmpty(adminPassword) || users.isEmpty()) {
			return;
		}
		final String did = device.getDid();
		final String savedPassword = userSession.getPassword(did);
		Logger.debug("TAG", "保存密码=******;设备实时管理员密码 = ******");
		// A five-character saved value is checked as a user password against the users just
		// reported; any other value must equal the reported admin password exactly. If the check
		// fails and no dialog is showing, the prompt opens; otherwise the zone views are refreshed
		// with the new data.
		if (savedPassword.length() == 5) {
			if (!verifyPassword(savedPassword) && (inputDialog == null || !inputDialog.isShowing())) {
				// Same callback as the mode switch: the verified value is saved and decides the
				// mode.
				inputDialog = createPasswordDialog(this, new DialogCallback() {
							@Override
							public void onAction(String value, DialogInterface dialog) {
								userSession.savePassword(did, value);
								if (value.length() == 6) {
									userIndex = 0;
									showAdminMode();
								} else {
									userIndex = Integer.parseInt(value.substring(0,1));
									showUserMode();
								}
							}
						}, 6);
				DialogUtils.showDialog(this, inputDialog);
			} else {
				refreshZoneViews();
			}
		} else {
			if (!savedPassword.equals(adminPassword)
					&& (inputDialog == null || !inputDialog.isShowing())) {
				inputDialog = createPasswordDialog(this, new DialogCallback() {
							@Override
							public void onAction(String value, DialogInterface dialog) {
								userSession.savePassword(did, value);
								if (value.length() == 6) {
									userIndex = 0;
									showAdminMode();
								} else {
									userIndex = Integer.parseInt(value.substring(0, 1));
									showUserMode();
								}
							}
						}, 6);
				DialogUtils.showDialog(this, inputDialog);
			} else {
				refreshZoneViews();
			}
		}
	}

	/**
	 * 输入框
	 * @param activity 上下文
	 * @param callback 接收的是已经通过认证的密码
	 * @param length 期望长度
	 */
	private AlertDialog createPasswordDialog(final Activity activity,final DialogCallback callback,final int length) {
		// Entry is limited to length digits; with the value 6 used here, both admin passwords (six
		// digits) and user passwords (five digits) fit.
		View view = View.inflate(activity, R.layout.dialog_edittext, null);
		final EditText input = (EditText) view.findViewById(R.id.et_input);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length)});
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint(activity.getResources().getString(
				R.string.device_or_user_pwd));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.device_or_user_pwd))
				.setView(view)
				.setNegativeButton(activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel offers no way to use the screen without a password: it
								// closes the dialog and finishes the activity. mShowing is set to
								// true first so that dismiss really closes a dialog that an
								// earlier failed attempt left marked as hidden.
								try {
									// 修改这个参数来判定是否关闭dialog
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								activity.finish();
							}
						});
		builder.setPositiveButton(activity.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String inputPassword = input.getText()
								.toString();
						// On failure, the toast follows the pwdErrorCode set by verifyPassword: 1
						// for a user number outside 1 to 8, 2 for a disabled user, 3 for a wrong
						// password and 4 for a wrong length.
						if (!verifyPassword(inputPassword)) {
							if (pwdErrorCode==1) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.pwd_wrong_k5_1),
										Toast.LENGTH_SHORT).show();
							}else if (pwdErrorCode==2) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.pwd_wrong_k5_2),
										Toast.LENGTH_SHORT).show();
							}else if (pwdErrorCode==3) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.pwd_wrong_k5_3),
										Toast.LENGTH_SHORT).show();
							}else if (pwdErrorCode==4) {
								Toast.makeText(
										activity,
										activity.getResources().getString(
												R.string.pwd_wrong_k5_4),
										Toast.LENGTH_SHORT).show();
							}
							// Setting the Dialog superclass field mShowing to false makes this
							// dismiss, and the automatic dismiss after a button click, treat the
							// dialog as already hidden, so it stays on screen for another try.
							try {
								// 保持对话框不关闭
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
						// The callback runs before the dialog closes, so the mode switch happens
						// while the dialog is still visible; mShowing is then restored to true so
						// dismiss can close it.
						callback.onAction(inputPassword, dialog);
						try {
							// 成功
							Field field = dialog.getClass()
									.getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// Neither the back key nor a touch outside can close the dialog, which leaves only its two
		// buttons.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// A one-shot Timer shows the keyboard for the input 500 ms after the dialog
				// appears; onDismiss hides it again.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(input, 0);
					}
				}, 500);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		return dialog;
	}

	/**
	 * 验证密码
	 * 
	 * @param pwd
	 * @return true可以继续，false不可以
	 */
	private boolean verifyPassword(final String pwd) {

		// Six characters are compared with the admin password. Five characters split into a user
		// number and a four-digit password: 31234 checks user 3, who must be enabled and hold
		// 1234. The users list must already contain all eight entries.
		if (pwd.length() == 6) {
			if (pwd.equals(adminPassword)) {
				pwdErrorCode = 0;
				return true;
			} else {
				pwdErrorCode = 3;
				return false;
			}
		} else if (pwd.length() == 5) {
			int index = Integer.parseInt(pwd.substring(0, 1));
			if (index < 1 || index > 8) {
				pwdErrorCode = 1;
				return false;
			}
			String password = pwd.substring(1);
			UserEntity user = users.get(index - 1);
			if (!user.isEnable()) {
				pwdErrorCode = 2;
				return false;
			} else if (!user.getPwd().equals(password)) {
				pwdErrorCode = 3;
				return false;
			} else {
				pwdErrorCode = 0;
				return true;
			}
		}
		// Any other length, including an empty entry, is rejected with code 4.
		pwdErrorCode = 4;
		return false;
	}

	/**
	 * 转换到管理员模式
	 */
	private void showAdminMode() {
		// Admin mode shows the settings area and the stay and edit controls and hides the user
		// zone panel; refreshZoneViews then returns early because userIndex is 0.
		this.tv_mode.setText(getString(R.string.k5_mode_admin));
		this.ll_00.setVisibility(View.VISIBLE);
		this.ll_user.setVisibility(View.GONE);
		this.rb_stay.setVisibility(View.VISIBLE);
		this.iv_edit.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_settings).setVisibility(View.VISIBLE);
		refreshZoneViews();
	}

	/**
	 * 转换到用户模式
	 */
	private void showUserMode() {
		// User mode hides stay, edit and settings and shows the zone panel, which is filled from
		// the current user's mask.
		this.tv_mode.setText(String.format(Locale.US,getString(R.string.k5_mode_user), userIndex));
		this.ll_00.setVisibility(View.GONE);
		// 用户
		this.rb_stay.setVisibility(View.GONE);
		this.iv_edit.setVisibility(View.GONE);
		findViewById(R.id.tv_settings).setVisibility(View.GONE);
		this.ll_user.setVisibility(View.VISIBLE);
		refreshZoneViews();
	}

	/**
	 * 刷新分区
	 */
	private void refreshZoneViews() {

		// Needs all eight users and a user index from 1 to 8, so it does nothing in admin mode or
		// before the first status report.
		if (users.size() != 8 || userIndex <= 0 || userIndex >= 9) {
			return;
		}
		String zoneStr = users.get(userIndex - 1).getZone();
		// For zone n, the user's mask at position 16 - n picks the background, and zoneState at
		// the same position sets the checked state. The listener is attached only when the user
		// controls that zone, so taps on other zones send nothing.
		cb_zone1.setBackgroundDrawable(zoneStr.charAt(15) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone1.setChecked(zoneState.charAt(15) == '1');
		cb_zone1.setOnCheckedChangeListener(zoneStr.charAt(15) == '1' ? this : null);
		cb_zone2.setBackgroundDrawable(zoneStr.charAt(14) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone2.setChecked(zoneState.charAt(14) == '1');
		cb_zone2.setOnCheckedChangeListener(zoneStr.charAt(14) == '1' ? this : null);
		cb_zone3.setBackgroundDrawable(zoneStr.charAt(13) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone3.setChecked(zoneState.charAt(13) == '1');
		cb_zone3.setOnCheckedChangeListener(zoneStr.charAt(13) == '1' ? this : null);
		cb_zone4.setBackgroundDrawable(zoneStr.charAt(12) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone4.setChecked(zoneState.charAt(12) == '1');
		cb_zone4.setOnCheckedChangeListener(zoneStr.charAt(12) == '1' ? this : null);
		cb_zone5.setBackgroundDrawable(zoneStr.charAt(11) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone5.setChecked(zoneState.charAt(11) == '1');
		cb_zone5.setOnCheckedChangeListener(zoneStr.charAt(11) == '1' ? this : null);
		cb_zone6.setBackgroundDrawable(zoneStr.charAt(10) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone6.setChecked(zoneState.charAt(10) == '1');
		cb_zone6.setOnCheckedChangeListener(zoneStr.charAt(10) == '1' ? this : null);
		cb_zone7.setBackgroundDrawable(zoneStr.charAt(9) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone7.setChecked(zoneState.charAt(9) == '1');
		cb_zone7.setOnCheckedChangeListener(zoneStr.charAt(9) == '1' ? this : null);
		cb_zone8.setBackgroundDrawable(zoneStr.charAt(8) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone8.setChecked(zoneState.charAt(8) == '1');
		cb_zone8.setOnCheckedChangeListener(zoneStr.charAt(8) == '1' ? this : null);
		cb_zone9.setBackgroundDrawable(zoneStr.charAt(7) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
		cb_zone9.setChecked(zoneState.charAt(7) == '1');
		cb_zone9.setOnCheckedChangeListener(zoneStr.charAt(7) == '1' ? this : null);
		// Zone 10 uses the long backgrounds in both states.
		cb_zone10.setBackgroundDrawable(zoneStr.charAt(6) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press_long) : getResources().getDrawable(R.drawable.edit_bg_press_new));
		cb_zone10.setChecked(zoneState.charAt(6) == '1');
		cb_zone10.setOnCheckedChangeListener(zoneStr.charAt(6) == '1' ? this : null);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Only touch-driven changes send commands; setChecked calls from refreshZoneViews are
		// ignored because the view is not pressed then.
		if (!v.isPressed()) {
			return;
		}
		// The frame is the user's four bits, the marker 11, ten zone bits and eight zero bits: 24
		// bits, or three bytes. zoneState from position 6 on is reversed so that index 0 is zone
		// 1, and the tapped zone's bit is replaced with its new state.
		StringBuilder noUseBits = new StringBuilder(HexUtil.byteToBinary(userIndex).substring(4));
		StringBuilder zoneData = new StringBuilder(zoneState.substring(6)).reverse();
		String zoneBit = isChecked ? "1" : "0";
		switch (v.getId()) {
		// With an eight-digit binary form, user 2 with zones 1 and 3 armed has zoneData
		// 1010000000. Checking zone 2 gives 1110000000, then the bits 0010 11 1110000000 00000000,
		// sent as hex 2F8000.
		case R.id.cb_zone1:
			noUseBits.append("11")
					.append(zoneData.replace(0, 1, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone2:
			noUseBits.append("11")
					.append(zoneData.replace(1, 2, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone3:
			noUseBits.append("11")
					.append(zoneData.replace(2, 3, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone4:
			noUseBits.append("11")
					.append(zoneData.replace(3, 4, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone5:
			noUseBits.append("11")
					.append(zoneData.replace(4, 5, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone6:
			noUseBits.append("11")
					.append(zoneData.replace(5, 6, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone7:
			noUseBits.append("11")
					.append(zoneData.replace(6, 7, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone8:
			noUseBits.append("11")
					.append(zoneData.replace(7, 8, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone9:
			noUseBits.append("11")
					.append(zoneData.replace(8, 9, zoneBit))
					.append("00000000");
			break;
		case R.id.cb_zone10:
			noUseBits.append("11")
					.append(zoneData.replace(9, 10, zoneBit))
					.append("00000000");
			break;
		default:
			break;
		}
		// 处理用户选择区域
		sdkHolder.sendCommand(device,
				"NoUse", HexUtil.hexToBytes(HexUtil.binaryToHex(noUseBits.toString())));
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and reports from other devices are dropped. The map is copied into
		// attributes, which the handler reads on the main thread, and RECEIVED is posted there.
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}
}
