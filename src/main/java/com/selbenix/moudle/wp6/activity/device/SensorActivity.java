/*
 * Lists the device's sensors and keeps three bit strings (push switches, sensor switches and
 * sensor flags) up to date with the device for SensorAdapter. Each resume shows a progress dialog,
 * requests status at zero, two and four seconds, and sets a timeout at seven. The first non-empty
 * report for this device cancels the remaining requests and the timeout, rebuilds the three
 * strings in place and passes them to the adapter. A scan result returned to this activity is
 * checked and sent to the device as a QCodeAdd command.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selbenix.util.HexUtil;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.adapter.SensorAdapter;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class SensorActivity extends BaseActivity {

	private ListView listView;
	private SensorAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * The same three builder objects are given to the adapter in onCreate and are later cleared
	 * and refilled, never reassigned, so every update passes those same instances.
	 */
	private StringBuilder pushSwitchBuffer = new StringBuilder(
			"000000000000000000000000");
	private StringBuilder sensorSwitchBuffer = new StringBuilder(
			"0000000000000000");
	private StringBuilder sensorFlagBuffer = new StringBuilder(
			"0000000000000000");
	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wp6);
		final ImageView goBackImageView = (ImageView) this
				.findViewById(R.id.ivBack);
		goBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = this.getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
			listView = (ListView) this.findViewById(R.id.lv_list);
			adapter = new SensorAdapter(this, sdkHolder, device,
					sensorSwitchBuffer, pushSwitchBuffer, sensorFlagBuffer,
					device.getMacAddress());
			listView.setAdapter(adapter);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume restarts the request cycle, so coming back from another screen, such as the
		// scanner, shows the dialog and reads the status again.
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, progressDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		// Removing every pending message keeps any later status request or timeout from reaching
		// handleMessage after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	// 命令集合
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				// The dialog is dismissed before the size check, so even an empty report ends the
				// wait; in that case the timeout stays queued and its toast still appears.
				DialogUtils.dismissDialog(progressDialog);
				try {
					if (attributes == null || attributes.size() <= 0) {
						return;
					}
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					// Each attribute is converted before its buffer is cleared. If an attribute is
					// missing or its conversion fails, the remaining buffers are left as they were
					// and updateStates is skipped.
					String[] pushSwitchArray = HexUtil.bytesToHex(
							(byte[]) attributes.get("PushSwitch")).split(" ");
					pushSwitchBuffer.delete(0, pushSwitchBuffer.length());
					for (int i = 0; i < pushSwitchArray.length; i++) {
						pushSwitchBuffer.append(HexUtil
								.toBinary(pushSwitchArray[i]));
					}
					String[] sensorSwitchArray = HexUtil.bytesToHex(
							(byte[]) attributes.get("SensorSwitch")).split(" ");
					sensorSwitchBuffer.delete(0, sensorSwitchBuffer.length());
					for (int i = 0; i < sensorSwitchArray.length; i++) {
						sensorSwitchBuffer.append(HexUtil
								.toBinary(sensorSwitchArray[i]));
					}
					String[] sensorFlagArray = HexUtil.bytesToHex(
							(byte[]) attributes.get("SensorFlag")).split(" ");
					sensorFlagBuffer.delete(0, sensorFlagBuffer.length());
					for (int i = 0; i < sensorFlagArray.length; i++) {
						sensorFlagBuffer.append(HexUtil
								.toBinary(sensorFlagArray[i]));
					}
					adapter.updateStates(sensorSwitchBuffer, pushSwitchBuffer,
							sensorFlagBuffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				// Shown when no report has ended the wait within seven seconds of resume.
				ToastUtil.showShort(SensorActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			// 收到的数据为空或者不是所操作的设备
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only a result of exactly six hex digits is accepted; anything else, including an
			// empty result, gets the operator_error toast and nothing is sent.
			String scanResult = data.getExtras().getString("result");
			if (null != scanResult && !"".equals(scanResult) && scanResult.length() == 6
					&& HexUtil.isHexString(scanResult)) {
				String sensor = "";
				// Request codes 100 to 107 give sensor indices 4 to 11, and 200 to 203 give 0 to
				// 3. The index is written in hex and padded to two digits, then the six hex
				// digits follow, e.g. code 103 with A1B2C3 gives 07A1B2C3 and code 107 0bA1B2C3.
				if (requestCode >= 100 && requestCode < 108) {
					sensor += Integer.toHexString(requestCode - 100 + 4);
				} else if (requestCode >= 200 && requestCode < 204) {
					sensor += (requestCode - 200);
				}
				if (sensor.length() < 2) {
					sensor = "0" + sensor;
				}
				sensor += scanResult;
				sdkHolder.sendCommand(device, "QCodeAdd", HexUtil.hexToBytes(sensor));
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.operator_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
