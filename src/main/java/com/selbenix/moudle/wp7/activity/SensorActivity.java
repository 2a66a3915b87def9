/*
 * Shows the on/off and type settings of each sensor for the device passed in the intent. It keeps
 * asking the device for its status until data arrives or a timeout fires. onResume shows a
 * progress dialog, polls at once and again at 2 and 4 seconds, and schedules a timeout at 7
 * seconds. onReceiveData copies a matching device's data into the shared attributes map and posts
 * RECEIVE_DATA. That handler cancels the pending polls, turns the byte attributes into bit strings
 * and gives them with the sensor types to the adapter. onActivityResult sends a scanned six-digit
 * hex code, prefixed with a slot byte, as a QCodeAdd command.
 */
package com.selbenix.moudle.wp7.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp7.sensor.SensorAdapter;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SensorActivity extends BaseActivity {

	private GizWifiDevice device;

	private ListView sensorList;

	private SensorAdapter adapter;

	private ProgressDialog progressDialog;

	/**
	 * 推送开关
	 */
	private StringBuilder pushSwitchData = new StringBuilder(
			"000000000000000000000000");

	/**
	 * 传感器开关
	 */
	private StringBuilder sensorSwitchData = new StringBuilder(
			"0000000000000000");

	/**
	 * 传感器标志
	 */
	private StringBuilder sensorFlagData = new StringBuilder("0000000000000000");

	/**
	 * 传感器类型
	 */
	private ArrayList<Integer> sensorTypes = new ArrayList<>(8);

	/**
	 * The handler maps msg.what back through values(), so every message sent to it must carry one
	 * of these ordinals.
	 */
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what value outside 0..2 would throw here, because it indexes the values() array
			// directly.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					// The reply does not come back through this call; it arrives later in
					// onReceiveData, which posts RECEIVE_DATA.
					sdkHolder.getDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(progressDialog);
				try {
					if (attributes != null && attributes.size() > 0) {
						// Once usable data arrives, the queued polls and the timeout are dropped
						// so the no-response toast cannot follow a good reply.
						handler.removeMessages(Handler_key.TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUS.ordinal());
						String pushSwitch = HexUtil
								.bytesToHex((byte[]) attributes
										.get("PushSwitch"));
						// Each space-separated hex byte is expanded by toBinary and appended in
						// order, so the first byte's bits come first.
						String[] pushSwitchBytes = pushSwitch.split(" ");
						// Emptied before appending so bits from an earlier reply cannot remain.
						pushSwitchData.delete(0, pushSwitchData.length());
						for (int i = 0; i < pushSwitchBytes.length; i++) {
							pushSwitchData.append(HexUtil.toBinary(pushSwitchBytes[i]));
						}

						String sensorSwitch = HexUtil
								.bytesToHex((byte[]) attributes
										.get("SensorSwitch"));
						String[] sensorSwitchBytes = sensorSwitch.split(" ");
						sensorSwitchData.delete(0, sensorSwitchData.length());
						for (int i = 0; i < sensorSwitchBytes.length; i++) {
							sensorSwitchData.append(HexUtil.toBinary(sensorSwitchBytes[i]));
						}

						String sensorFlag = HexUtil
								.bytesToHex((byte[]) attributes
										.get("SensorFlag"));
						String[] sensorFlagBytes = sensorFlag.split(" ");
						sensorFlagData.delete(0, sensorFlagData.length());
						for (int i = 0; i < sensorFlagBytes.length; i++) {
							sensorFlagData.append(HexUtil.toBinary(sensorFlagBytes[i]));
						}

						// Types come from attributes Sensor1Name to Sensor8Name. A missing
						// attribute becomes "null", parseInt throws, and the catch below skips
						// saving and refreshing.
						sensorTypes.clear();
						for (int i = 0; i < 8; i++) {
							sensorTypes
									.add(Integer.parseInt(""
											+ String.valueOf(attributes.get(String
													.format(Locale.US,
															"Sensor%dName",
															i + 1)))));
						}
						// Types are stored under the device's MAC address before the list view is
						// refreshed.
						userSession.saveSensorNames(device.getMacAddress(), sensorTypes);
						adapter.updateData(sensorSwitchData, pushSwitchData,
								sensorFlagData, sensorTypes);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case TIMEOUT:
				// Reached only when no RECEIVE_DATA with attributes cancelled it within 7 seconds
				// of onResume.
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(SensorActivity.this,
						R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wp6);
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");

			// Eight zero entries give the adapter a full-length type list before any data has
			// arrived.
			for (int i = 0; i < 8; i++) {
				sensorTypes.add(0);
			}
			sensorList = (ListView) findViewById(R.id.lv_list);
			adapter = new SensorAdapter(this, sdkHolder, device,
					sensorSwitchData, pushSwitchData, sensorFlagData,
					device.getMacAddress(), sensorTypes);
			sensorList.setAdapter(adapter);
			progressDialog = new ProgressDialog(SensorActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);

		DialogUtils.showDialog(this, progressDialog);
		// One poll now and retries at 2 s and 4 s, with the timeout at 7 s leaving 3 s for the
		// last reply.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		// Clears the queued polls and timeout so none of them run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()) {
			// Reports from any other device are ignored; devices are matched by did without regard
			// to case.
			if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
				// Cleared first so keys missing from this report do not linger from an older one.
				attributes.clear();
				attributes.putAll(dataMap);
				handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String code = bundle.getString("result");
			// Only a code of exactly six hex characters is sent; anything else shows the operator
			// error toast.
			if (code != null && !"".equals(code) && code.length() == 6
					&& HexUtil.isHexString(code)) {
				int position = 0;
				String address = "";
				// Codes 100..107 map to positions 4..11 and codes 200..203 to 0..3, written in hex.
				// For example, 103 gives 7, 107 gives b and 201 gives 1.
				if (requestCode >= 100 && requestCode < 108) {
					position = requestCode - 100 + 4;
					address = Integer.toHexString(position);
				} else if (requestCode >= 200 && requestCode < 204) {
					position = requestCode - 200;
					address = position + "";
				}
				// Pads the slot to two hex digits. For example, request 102 gives position 6 and
				// address "06", so the payload is the slot byte followed by the three bytes of the
				// code.
				if (address.length() < 2) {
					address = "0" + address;
				}
				sdkHolder.sendCommand(device, "QCodeAdd",
						HexUtil.hexToBytes(address + code));
			} else {
				Toast.makeText(
						SensorActivity.this,
						getResources()
								.getString(R.string.operator_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
