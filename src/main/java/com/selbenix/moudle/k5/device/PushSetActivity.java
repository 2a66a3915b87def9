/*
 * Shows and edits a device's push-notification switches, held in the device attribute "PushSwitch"
 * as a string of '0' and '1' characters. onCreate takes the device from the intent and calls
 * requestStatus, which queries now and schedules retries and a timeout on the handler.
 * onReceiveData copies matching data into attributes and posts RECEIVED, and the handler then
 * copies the bit string into pushMask and sets ten toggles from positions 15 down to 6. Each
 * toggle click rewrites its position in pushMask and sends the whole mask back, so pushMask is the
 * state shared by the read and write paths.
 */
package com.selbenix.moudle.k5.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class PushSetActivity extends BaseActivity implements OnClickListener {
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	private ToggleButton tbAlarm, tbArm, tbDisarm, tbStay, tbACOff, tbACON,
			tbACLow, tbFangchai, tbPowerOn, tbPowerOff;
	// 16-char binary mask of "PushSwitch", one char per push type
	private StringBuilder pushMask = new StringBuilder("0000000000000000");
	/**
	 * Counts delayed GET_STATU queries for the log; it is incremented before logging and never
	 * reset, so the three retries scheduled by requestStatus log 1, 2 and 3.
	 */
	private byte retryCount;
	/**
	 * msg.what carries a HandlerKey ordinal that values()[msg.what] turns back into a key; view
	 * updates triggered by onReceiveData reach the toggles through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HandlerKey key = HandlerKey.values()[msg.what];
			switch (key) {
			case RECEIVED:
				DialogUtils.dismissDialog(progressDialog);
				// Pending retries and the timeout are cancelled only when attributes hold data.
				if (attributes != null && attributes.size() > 0) {
					handler.removeMessages(HandlerKey.GET_STATU_FAILED
							.ordinal());
					handler.removeMessages(HandlerKey.GET_STATU.ordinal());
					try {
						// The raw byte[] becomes hex and then a binary string whose index 15 is
						// its last character. Example: "0000000000000001" checks only tbAlarm, and
						// "0000001111111111" checks all ten toggles.
						String pushSwitch = HexUtil
								.toBinary(ByteUtil.bytesToHex(
										(byte[]) attributes.get("PushSwitch"))
										.trim());
						// pushMask is replaced before the toggles are set, so later clicks edit
						// the device's current mask instead of the initial zeros; positions 0 to 5
						// are kept as received and sent back unchanged.
						pushMask.delete(0, pushMask.length());
						pushMask.append(pushSwitch);
						if (pushSwitch.charAt(15) == '1') {
							tbAlarm.setChecked(true);
						} else {
							tbAlarm.setChecked(false);
						}
						if (pushSwitch.charAt(14) == '1') {
							tbArm.setChecked(true);
						} else {
							tbArm.setChecked(false);
						}
						if (pushSwitch.charAt(13) == '1') {
							tbDisarm.setChecked(true);
						} else {
							tbDisarm.setChecked(false);
						}
						if (pushSwitch.charAt(12) == '1') {
							tbStay.setChecked(true);
						} else {
							tbStay.setChecked(false);
						}
						if (pushSwitch.charAt(11) == '1') {
							tbACOff.setChecked(true);
						} else {
							tbACOff.setChecked(false);
						}
						if (pushSwitch.charAt(10) == '1') {
							tbACON.setChecked(true);
						} else {
							tbACON.setChecked(false);
						}
						if (pushSwitch.charAt(9) == '1') {
							tbACLow.setChecked(true);
						} else {
							tbACLow.setChecked(false);
						}
						if (pushSwitch.charAt(8) == '1') {
							tbFangchai.setChecked(true);
						} else {
							tbFangchai.setChecked(false);
						}
						if (pushSwitch.charAt(7) == '1') {
							tbPowerOn.setChecked(true);
						} else {
							tbPowerOn.setChecked(false);
						}
						if (pushSwitch.charAt(6) == '1') {
							tbPowerOff.setChecked(true);
						} else {
							tbPowerOff.setChecked(false);
						}
					} catch (Exception e) {
						// Any exception while decoding or indexing, such as a string shorter than
						// 16 characters, is printed, and the toggles not yet reached keep their
						// state.
						e.printStackTrace();
					}
				}
				break;

			case GET_STATU:
				Log.i("TAG_PowerAlarmActivity", "延时获取数据次数"
						+ ++retryCount);
				// Queries again; the reply still arrives through onReceiveData.
				sdkHolder.getDeviceStatus(device);
				break;
			case GET_STATU_FAILED:
				// Fires 10 s after requestStatus unless RECEIVED removed it first.
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(PushSetActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		findViewById(R.id.iv_back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tbAlarm = (ToggleButton) findViewById(R.id.tb_push_alarm);
		tbArm = (ToggleButton) findViewById(R.id.tb_push_arm);
		tbDisarm = (ToggleButton) findViewById(R.id.tb_push_disarm);
		tbStay = (ToggleButton) findViewById(R.id.tb_push_stay);
		tbACOff = (ToggleButton) findViewById(R.id.tb_push_ac_off);
		tbACON = (ToggleButton) findViewById(R.id.tb_push_ac_on);
		tbACLow = (ToggleButton) findViewById(R.id.tb_push_ac_low);
		tbFangchai = (ToggleButton) findViewById(R.id.tb_push_fangchai);
		tbPowerOn = (ToggleButton) findViewById(R.id.tb_push_power_on);
		tbPowerOff = (ToggleButton) findViewById(R.id.tb_push_power_off);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
		}
		// Click listeners are wired only when a device came with the intent, so onClick never runs
		// with a null device.
		if (device != null) {
			requestStatus();
			tbAlarm.setOnClickListener(this);
			tbArm.setOnClickListener(this);
			tbDisarm.setOnClickListener(this);
			tbStay.setOnClickListener(this);
			tbACOff.setOnClickListener(this);
			tbACON.setOnClickListener(this);
			tbACLow.setOnClickListener(this);
			tbFangchai.setOnClickListener(this);
			tbPowerOn.setOnClickListener(this);
			tbPowerOff.setOnClickListener(this);
		}
	}

	/**
	 * Sets the inherited deviceListener so replies reach onReceiveData, queries at once, then
	 * queues retries at 2, 4 and 7 s and a failure at 10 s, all of which RECEIVED cancels.
	 */
	private void requestStatus() {
		if (device == null) {
			Toast.makeText(this,
					getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			device.setListener(deviceListener);
			sdkHolder.getDeviceStatus(device);
			// query again a few times, give up after 10 s without data
			handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(HandlerKey.GET_STATU.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					HandlerKey.GET_STATU_FAILED.ordinal(), 10000);
			progressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		// Drops the pending retries and timeout so they cannot query or toast after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Skips empty maps and updates for another device, compared by DID ignoring case; the map
		// is copied here and the view work is posted to the handler.
		if (dataMap.isEmpty()
				|| !device.getDid().equalsIgnoreCase(this.device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(HandlerKey.RECEIVED.ordinal());
	}

	@Override
	public void onClick(View view) {
		// Each toggle owns one mask position matching the read side, from tbAlarm at 15 down to
		// tbPowerOff at 6; clicking before any data arrives edits the initial all-zero mask.
		switch (view.getId()) {
		case R.id.tb_push_alarm:
			if (tbAlarm.isChecked()) {
				pushMask.replace(15, 16, "1");
			} else {
				pushMask.replace(15, 16, "0");
			}
			break;
		case R.id.tb_push_arm:
			if (tbArm.isChecked()) {
				pushMask.replace(14, 15, "1");
			} else {
				pushMask.replace(14, 15, "0");
			}
			break;
		case R.id.tb_push_disarm:
			if (tbDisarm.isChecked()) {
				pushMask.replace(13, 14, "1");
			} else {
				pushMask.replace(13, 14, "0");
			}
			break;
		case R.id.tb_push_stay:
			if (tbStay.isChecked()) {
				pushMask.replace(12, 13, "1");
			} else {
				pushMask.replace(12, 13, "0");
			}
			break;
		case R.id.tb_push_ac_off:
			if (tbACOff.isChecked()) {
				pushMask.replace(11, 12, "1");
			} else {
				pushMask.replace(11, 12, "0");
			}
			break;
		case R.id.tb_push_ac_on:
			if (tbACON.isChecked()) {
				pushMask.replace(10, 11, "1");
			} else {
				pushMask.replace(10, 11, "0");
			}
			break;
		case R.id.tb_push_ac_low:
			if (tbACLow.isChecked()) {
				pushMask.replace(9, 10, "1");
			} else {
				pushMask.replace(9, 10, "0");
			}
			break;
		case R.id.tb_push_fangchai:
			if (tbFangchai.isChecked()) {
				pushMask.replace(8, 9, "1");
			} else {
				pushMask.replace(8, 9, "0");
			}
			break;
		case R.id.tb_push_power_on:
			if (tbPowerOn.isChecked()) {
				pushMask.replace(7, 8, "1");
			} else {
				pushMask.replace(7, 8, "0");
			}
			break;
		case R.id.tb_push_power_off:
			if (tbPowerOff.isChecked()) {
				pushMask.replace(6, 7, "1");
			} else {
				pushMask.replace(6, 7, "0");
			}
			break;
		}
		// The whole 16-character mask is sent on every click; for example checking only tbArm on
		// the initial mask sends "0000000000000010" converted to hex and then to bytes.
		sdkHolder.sendCommand(
				device,
				"PushSwitch",
				HexUtil.hexToBytes(HexUtil.binaryToHex(pushMask.toString())));
	}

	/**
	 * These ordinals are the only Message.what values posted, which the values()[msg.what] lookup
	 * relies on.
	 */
	private enum HandlerKey {
		GET_STATU, GET_STATU_FAILED, RECEIVED
	}
}
