/*
 * Edits which of a device's sensors belong to one numbered scene and sends the result to the
 * device. The scene's on/off flags are stored in userSession as a string with one '1' or '0' per
 * slot. That string is loaded into sceneSwitchBuffer on each resume and changed in place by the
 * toggle clicks. Status is requested from the device on create and again after two and four
 * seconds; the first matching report rebuilds sensorSwitches from its SensorSwitch bytes and stops
 * the remaining requests. Saving stores the scene string and copies its nine sensor flags into
 * sensorSwitches, so the device's other bits go back as last read. It then sends the whole string
 * as the SensorSwitch command and closes the screen a second later.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class SceneSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Scene index from the "SceneNum" extra, 0 when absent; together with the device's MAC address
	 * it keys every userSession lookup here.
	 */
	private int sceneNum;
	private GizWifiDevice device;
	private ToggleButton sensor1Switch, sensor2Switch, sensor3Switch,
			sensor4Switch, sensor5Switch, sensor6Switch, sensor7Switch,
			sensor8Switch, infraredSwitch, sensor1Push, sensor2Push,
			sensor3Push, sensor4Push, sensor5Push, sensor6Push, sensor7Push,
			sensor8Push, infraredPush;
	/**
	 * Sixteen binary digits that mirror the device's SensorSwitch attribute. Each RECEIVE_DATA
	 * replaces them wholesale, and saving patches indexes 3 to 11, so until a report arrives the
	 * other indexes are sent as zeros.
	 */
	private StringBuilder sensorSwitches = new StringBuilder(
			"0000000000000000");
	private StringBuilder sceneBuffer = new StringBuilder(
			"000000000000000000000000");
	/**
	 * Working copy of the stored scene string: index 0 is forced to '1' on save, index 1 is
	 * infrared, and indexes 2 to 9 are sensors 8 down to 1.
	 */
	private StringBuffer sceneSwitchBuffer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_set_wp6);
		final TextView sceneText = (TextView) this.findViewById(R.id.tv_scene);
		final ImageView goBackImageView = (ImageView) this
				.findViewById(R.id.ivBack);
		final Button saveBtn = (Button) this.findViewById(R.id.btn_setOk);
		final TextView sensor1Text = (TextView) this
				.findViewById(R.id.tv_sensor1);
		final TextView sensor2Text = (TextView) this
				.findViewById(R.id.tv_sensor2);
		final TextView sensor3Text = (TextView) this
				.findViewById(R.id.tv_sensor3);
		final TextView sensor4Text = (TextView) this
				.findViewById(R.id.tv_sensor4);
		final TextView sensor5Text = (TextView) this
				.findViewById(R.id.tv_sensor5);
		final TextView sensor6Text = (TextView) this
				.findViewById(R.id.tv_sensor6);
		final TextView sensor7Text = (TextView) this
				.findViewById(R.id.tv_sensor7);
		final TextView sensor8Text = (TextView) this
				.findViewById(R.id.tv_sensor8);
		sensor1Switch = (ToggleButton) this.findViewById(R.id.tb_sensor1_switch);
		sensor2Switch = (ToggleButton) this.findViewById(R.id.tb_sensor2_switch);
		sensor3Switch = (ToggleButton) this.findViewById(R.id.tb_sensor3_switch);
		sensor4Switch = (ToggleButton) this.findViewById(R.id.tb_sensor4_switch);
		sensor5Switch = (ToggleButton) this.findViewById(R.id.tb_sensor5_switch);
		sensor6Switch = (ToggleButton) this.findViewById(R.id.tb_sensor6_switch);
		sensor7Switch = (ToggleButton) this.findViewById(R.id.tb_sensor7_switch);
		sensor8Switch = (ToggleButton) this.findViewById(R.id.tb_sensor8_switch);
		// Sensor 8's toggle only shows the stored flag: it is not clickable and has no case in
		// onClick, so index 2 of the scene string is saved exactly as loaded.
		sensor8Switch.setClickable(false);
		infraredSwitch = (ToggleButton) this.findViewById(R.id.tb_infrared_switch);
		sensor1Push = (ToggleButton) this.findViewById(R.id.tb_sensor1_push);
		sensor2Push = (ToggleButton) this.findViewById(R.id.tb_sensor2_push);
		sensor3Push = (ToggleButton) this.findViewById(R.id.tb_sensor3_push);
		sensor4Push = (ToggleButton) this.findViewById(R.id.tb_sensor4_push);
		sensor5Push = (ToggleButton) this.findViewById(R.id.tb_sensor5_push);
		sensor6Push = (ToggleButton) this.findViewById(R.id.tb_sensor6_push);
		sensor7Push = (ToggleButton) this.findViewById(R.id.tb_sensor7_push);
		sensor8Push = (ToggleButton) this.findViewById(R.id.tb_sensor8_push);
		infraredPush = (ToggleButton) this.findViewById(R.id.tb_infrared_push);
		goBackImageView.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		sensor1Switch.setOnClickListener(this);
		sensor2Switch.setOnClickListener(this);
		sensor3Switch.setOnClickListener(this);
		sensor4Switch.setOnClickListener(this);
		sensor5Switch.setOnClickListener(this);
		sensor6Switch.setOnClickListener(this);
		sensor7Switch.setOnClickListener(this);
		infraredSwitch.setOnClickListener(this);
		sensor1Push.setOnClickListener(this);
		sensor2Push.setOnClickListener(this);
		sensor3Push.setOnClickListener(this);
		sensor4Push.setOnClickListener(this);
		sensor5Push.setOnClickListener(this);
		sensor6Push.setOnClickListener(this);
		sensor7Push.setOnClickListener(this);
		sensor8Push.setOnClickListener(this);
		infraredPush.setOnClickListener(this);
		Intent intent = this.getIntent();
		if (intent != null) {
			sceneNum = intent.getIntExtra("SceneNum", 0);
			device = intent.getParcelableExtra("currentDevice");
			sceneText.setText(userSession.getSceneName(device.getMacAddress(), sceneNum));
			sensor1Text.setText(getSensorName(1));
			sensor2Text.setText(getSensorName(2));
			sensor3Text.setText(getSensorName(3));
			sensor4Text.setText(getSensorName(4));
			sensor5Text.setText(getSensorName(5));
			sensor6Text.setText(getSensorName(6));
			sensor7Text.setText(getSensorName(7));
			sensor8Text.setText(getSensorName(8));
			device.setListener(deviceListener);
			// Status is requested at zero, two and four seconds; RECEIVE_DATA removes whichever
			// requests are still pending, so later ones go out only while no matching report has
			// come in.
			handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading from userSession on every resume means toggle changes that were not saved are
		// discarded when the activity returns to the foreground.
		refreshSwitches();
	}

	/**
	 * Returns the stored name for sensor 1 to 8 of this device, or, when that name is empty, the
	 * sensor_num string formatted with the number, e.g. sensor 3 with no name gives the template
	 * filled with 3.
	 */
	private String getSensorName(int sensor) {
		String sensorName = userSession.getSensorName(device.getMacAddress(), sensor);
		if (StringUtils.isEmpty(sensorName)) {
			sensorName = String.format(getString(R.string.sensor_num), sensor);
		}
		return sensorName;
	}

	private void refreshSwitches() {
		// The stored string must be at least ten characters long, since indexes 1 to 9 are read;
		// each toggle is checked only for a '1'.
		sceneSwitchBuffer = new StringBuffer(userSession.getSceneSwitch(device.getMacAddress(), sceneNum));
		sensor1Switch.setChecked(sceneSwitchBuffer.charAt(9) == '1');
		sensor2Switch.setChecked(sceneSwitchBuffer.charAt(8) == '1');
		sensor3Switch.setChecked(sceneSwitchBuffer.charAt(7) == '1');
		sensor4Switch.setChecked(sceneSwitchBuffer.charAt(6) == '1');
		sensor5Switch.setChecked(sceneSwitchBuffer.charAt(5) == '1');
		sensor6Switch.setChecked(sceneSwitchBuffer.charAt(4) == '1');
		sensor7Switch.setChecked(sceneSwitchBuffer.charAt(3) == '1');
		sensor8Switch.setChecked(sceneSwitchBuffer.charAt(2) == '1');
		infraredSwitch.setChecked(sceneSwitchBuffer.charAt(1) == '1');
	}

	@Override
	public void onClick(View v) {
		// Each sensor toggle writes its new checked state into its own one-character slot of
		// sceneSwitchBuffer, and nothing is sent before btn_setOk. The slots run backwards: sensor
		// 1 at index 9 down to sensor 7 at index 3, and infrared at index 1.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tb_sensor1_switch:
			sceneSwitchBuffer.replace(9, 10, ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_sensor2_switch:
			sceneSwitchBuffer.replace(8, 9, ((ToggleButton)v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor3_switch:
			sceneSwitchBuffer.replace(7, 8,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_sensor4_switch:
			sceneSwitchBuffer.replace(6, 7,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_sensor5_switch:
			sceneSwitchBuffer.replace(5, 6,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_sensor6_switch:
			sceneSwitchBuffer.replace(4, 5,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_sensor7_switch:
			sceneSwitchBuffer.replace(3, 4,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.tb_infrared_switch:
			sceneSwitchBuffer.replace(1, 2,  ((ToggleButton)v).isChecked() ? "1"
					: "0");
			break;
		case R.id.btn_setOk:
			// replace changes the buffer itself, so both the stored string and the substring taken
			// below carry index 0 set to '1'.
			userSession.setSceneSwitch(device.getMacAddress(), sceneNum, sceneSwitchBuffer.replace(0,1, "1").toString());
			// Indexes 1 to 9 of the scene (infrared, then sensors 8 down to 1) land in indexes 3
			// to 11 of the device bits. For example, with only infrared and sensor 1 on, those
			// indexes become 100000001, while indexes 0 to 2 and 12 to 15 keep the last reported
			// values.
			sensorSwitches.replace(3, 12, sceneSwitchBuffer.substring(1, 10));
			String sensorSwitch = HexUtil.binaryToHex(sensorSwitches
					.toString());
			// The sixteen-digit binary string is turned into hex text and then into bytes for the
			// SensorSwitch command.
			sdkHolder.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(sensorSwitch));
			// TIMEOUT closes this screen one second after sending, whether or not the device has
			// replied.
			handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 1000);
			break;
		}
	}

	// 命令集合
	private enum Handler_key {
		/**
		 * Messages carry only the constant's ordinal in msg.what, and handleMessage maps it back
		 * through values().
		 */
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what must be the ordinal of one of these three constants; any other value falls
			// outside the values() array.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				try {
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					// The bytes are converted before sensorSwitches is cleared, so a failure in
					// the conversion leaves the previous bits in place. Each space-separated hex
					// byte is then appended in binary.
					String[] sensorSwitchArray = HexUtil.bytesToHex(
							(byte[]) attributes.get("SensorSwitch")).split(" ");
					sensorSwitches.delete(0, sensorSwitches.length());
					for (int i = 0; i < sensorSwitchArray.length; i++) {
						sensorSwitches.append(HexUtil
								.toBinary(sensorSwitchArray[i]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				// This is reached only through the delayed message sent on save.
				finish();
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
		// attributes is replaced wholesale with the latest report. Parsing is then posted to
		// handler, which runs it on the looper thread the handler was created on, the main thread
		// for a field built while the activity is constructed.
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}
}
