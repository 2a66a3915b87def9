/*
 * Shows and edits one PowerAlarm attribute that packs four alarm events, each with four action
 * flags. onCreate reads the device from the intent, then queries its status with timed retries and
 * a timeout on the handler. onReceiveData copies matching data into attributes and posts RECEIVED.
 * The handler keeps the hex text in alarmValue, turns it into a bit string and writes one list of
 * actions per event. Each row opens an option dialog seeded with alarmValue, and its callback
 * sends the returned value back as the whole PowerAlarm attribute.
 */
package com.selbenix.moudle.k5.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class PowerAlarmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * ★交流关报警信息
	 */
	private TextView acOffInfo;
	/**
	 * ★交流开报警信息
	 */
	private TextView acOnInfo;
	/**
	 * ★主机低压报警信息
	 */
	private TextView hostLowInfo;
	/**
	 * ★探测器低压报警信息
	 */
	private TextView sensorLowInfo;

	/**
	 * ★交流关报警设置Dialog
	 */
	private Dialog acOffDialog;
	/**
	 * ★交流开报警设置Dialog
	 */
	private Dialog acOnDialog;
	/**
	 *★主机低压报警设置Dialog
	 */
	private Dialog hostLowDialog;
	/**
	 * ★探测器低压报警设置Dialog
	 */
	private Dialog sensorLowDialog;

	/**
	 * ★当前设备
	 */
	private GizWifiDevice device;
	/**
	 * ★正在加载Dialog
	 */
	private ProgressDialog loadingDialog;

	/**
	 * ★报警值
	 */
	private String alarmValue = "";

	/**
	 * ★报警文本
	 */
	private StringBuilder alarmText = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_alarm);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RelativeLayout acOffRelative = (RelativeLayout) findViewById(R.id.rl_alarm_ac_off);
		RelativeLayout acOnRelative = (RelativeLayout) findViewById(R.id.rl_alarm_ac_on);
		RelativeLayout hostLowRelative = (RelativeLayout) findViewById(R.id.rl_alarm_host_low);
		RelativeLayout sensorLowRelative = (RelativeLayout) findViewById(R.id.rl_alarm_sensor_low);

		acOffInfo = (TextView) findViewById(R.id.tv_ac_off_info);
		acOnInfo = (TextView) findViewById(R.id.tv_ac_on_info);
		hostLowInfo = (TextView) findViewById(R.id.tv_host_low_info);
		sensorLowInfo = (TextView) findViewById(R.id.tv_sensor_low_info);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));

		Intent i = getIntent();
		if (i != null) {
			device = i.getParcelableExtra("currentDevice");
		}

		// Without a device only a toast is shown and the rows get no listener, so onClick never
		// runs with a null device.
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
		} else {
			queryStatus();
			acOffRelative.setOnClickListener(this);
			acOnRelative.setOnClickListener(this);
			hostLowRelative.setOnClickListener(this);
			sensorLowRelative.setOnClickListener(this);
		}
	}

	/**
	 * queryStatus is called only after onCreate has checked device, so it does not test for null
	 * again. The 2-, 4- and 7-second retries stop once RECEIVED arrives with data.
	 */
	private void queryStatus() {
		device.setListener(deviceListener);
		sdkHolder.getDeviceStatus(device);
		//再重复查询3次
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		//10秒后仍无数据则提示超时
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
		loadingDialog.show();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries a Handler_key ordinal, and values()[msg.what] turns it back into
			// the key.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogUtils.dismissDialog(loadingDialog);
					// Empty data only closes the loading dialog. Retries and the timeout stay
					// queued, so the timeout toast can still appear later.
					if (attributes == null || attributes.size() <= 0) {
						break;
					}
					handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
					handler.removeMessages(Handler_key.GET_STATU.ordinal());
					try {
						// alarmValue is kept in a field so each dialog starts from the last value
						// read. It stays empty until the first successful read.
						alarmValue = ByteUtil.bytesToHex((byte[])attributes.get("PowerAlarm")).trim();
						// Bits are read by position from the left, four per event in the order
						// tel, SMS, siren, voice. Positions 0-3 fill the AC-off line, 4-7 AC-on,
						// 8-11 sensor low and 12-15 host low. For the bits 1100 0001 0000 0000,
						// AC-off lists tel and SMS, AC-on lists voice, and both low-voltage lines
						// are empty.
						String alarmTypeBinary = HexUtil.toBinary(alarmValue.trim());
						alarmText.delete(0, alarmText.length());
						//动作类型：1 拨打电话 2 短信 3 SIREN 4 语音电话
						if (alarmTypeBinary.charAt(0) == '1') {
							alarmText.append(getString(R.string.alarm_type_tel)).append("\n");
						}
						if (alarmTypeBinary.charAt(1) == '1') {
							alarmText.append(getString(R.string.alarm_type_sms)).append("\n");
						}
						if (alarmTypeBinary.charAt(2) == '1') {
							alarmText.append(getString(R.string.alarm_type_siren)).append("\n");
						}
						if (alarmTypeBinary.charAt(3) == '1') {
							alarmText.append(getString(R.string.alarm_type_voice)).append("\n");
						}
						// Removes the newline after the last entry. An empty builder is left as it
						// is, so an event with no set bits shows empty text.
						if (alarmText.length() > 1) {
							alarmText.delete(alarmText.length() - 1, alarmText.length());
						}
						acOffInfo.setText(alarmText.toString());

						alarmText.delete(0, alarmText.length());
						if (alarmTypeBinary.charAt(4) == '1') {
							alarmText.append(getString(R.string.alarm_type_tel)).append("\n");
						}
						if (alarmTypeBinary.charAt(5) == '1') {
							alarmText.append(getString(R.string.alarm_type_sms)).append("\n");
						}
						if (alarmTypeBinary.charAt(6) == '1') {
							alarmText.append(getString(R.string.alarm_type_siren)).append("\n");
						}
						if (alarmTypeBinary.charAt(7) == '1') {
							alarmText.append(getString(R.string.alarm_type_voice)).append("\n");
						}
						if (alarmText.length() > 1) {
							alarmText.delete(alarmText.length() - 1, alarmText.length());
						}
						acOnInfo.setText(alarmText.toString());

						alarmText.delete(0, alarmText.length());
						if (alarmTypeBinary.charAt(8) == '1') {
							alarmText.append(getString(R.string.alarm_type_tel)).append("\n");
						}
						if (alarmTypeBinary.charAt(9) == '1') {
							alarmText.append(getString(R.string.alarm_type_sms)).append("\n");
						}
						if (alarmTypeBinary.charAt(10) == '1') {
							alarmText.append(getString(R.string.alarm_type_siren)).append("\n");
						}
						if (alarmTypeBinary.charAt(11) == '1') {
							alarmText.append(getString(R.string.alarm_type_voice)).append("\n");
						}
						if (alarmText.length() > 1) {
							alarmText.delete(alarmText.length() - 1, alarmText.length());
						}
						sensorLowInfo.setText(alarmText.toString());

						alarmText.delete(0, alarmText.length());
						if (alarmTypeBinary.charAt(12) == '1') {
							alarmText.append(getString(R.string.alarm_type_tel)).append("\n");
						}
						if (alarmTypeBinary.charAt(13) == '1') {
							alarmText.append(getString(R.string.alarm_type_sms)).append("\n");
						}
						if (alarmTypeBinary.charAt(14) == '1') {
							alarmText.append(getString(R.string.alarm_type_siren)).append("\n");
						}
						if (alarmTypeBinary.charAt(15) == '1') {
							alarmText.append(getString(R.string.alarm_type_voice)).append("\n");
						}
						if (alarmText.length() > 1) {
							alarmText.delete(alarmText.length() - 1, alarmText.length());
						}
						hostLowInfo.setText(alarmText.toString());

					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

					break;
				case GET_STATU:
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case GET_STATU_FAILED:
					DialogUtils.dismissDialog(loadingDialog);
					//提示获取数据超时
					ToastUtil.showShort(PowerAlarmActivity.this, R.string.no_data_response);
					break;
				default:
					break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses every dialog and drops the queued retries and timeout, so none of them touches
		// the views after destroy.
		DialogUtils.dismissDialog(loadingDialog, acOnDialog, acOffDialog, hostLowDialog, sensorLowDialog);

		handler.removeCallbacksAndMessages(null);
	}

	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty data from the device whose did matches, ignoring case, replaces
		// attributes. The decoding happens later in the handler.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			this.attributes.clear();
			this.attributes.putAll(dataMap);

			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_alarm_ac_off:
				// Each row passes its own number to createOptionDialog (2 here, then 1, 3 and 4)
				// together with alarmValue. The callback converts the returned hex text to bytes
				// and sends it as the whole PowerAlarm attribute, so all four events are written
				// at once.
				acOffDialog = DialogUtils.createOptionDialog(this, 2, alarmValue, new DialogCallback() {
					@Override
					public void onAction(String value,DialogInterface dialog) {
						sdkHolder.sendCommand(device, "PowerAlarm", HexUtil.hexToBytes(value));
					}
				});
				acOffDialog.show();
				break;
			case R.id.rl_alarm_ac_on:
				// Same flow as the AC-off row, with 1 as the number.
				acOnDialog = DialogUtils.createOptionDialog(this, 1, alarmValue, new DialogCallback() {
					@Override
					public void onAction(String value ,DialogInterface dialog) {
						sdkHolder.sendCommand(device, "PowerAlarm", HexUtil.hexToBytes(value));
					}
				});
				acOnDialog.show();
				break;
			case R.id.rl_alarm_host_low:
				// Same flow, with 3 as the number.
				hostLowDialog = DialogUtils.createOptionDialog(this, 3, alarmValue, new DialogCallback() {
					@Override
					public void onAction(String value ,DialogInterface dialog) {
						sdkHolder.sendCommand(device, "PowerAlarm", HexUtil.hexToBytes(value));
					}
				});
				hostLowDialog.show();
				break;
			case R.id.rl_alarm_sensor_low:
				// Same flow, with 4 as the number.
				sensorLowDialog = DialogUtils.createOptionDialog(this, 4, alarmValue, new DialogCallback() {
					@Override
					public void onAction(String value ,DialogInterface dialog) {
						sdkHolder.sendCommand(device, "PowerAlarm", HexUtil.hexToBytes(value));
					}
				});
				sensorLowDialog.show();
				break;
			default:
				break;
		}
	}
}
