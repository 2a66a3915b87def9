/*
 * Lets the user read and change a GizWifiDevice's alarm options: the app-push switch, the arm
 * delay and the alarm delay. On resume it sets the device listener, shows a loading dialog and
 * queues status requests on the handler at 0, 2, 4 and 7 seconds, with a timeout at 10. Data from
 * onReceiveData that matches this device is copied into attributes and posted as UPDATE_UI, which
 * cancels the pending requests and fills the views. Edits are sent straight to the device through
 * sdkHolder.sendCommand, and two rows open the sensor and timing screens.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.activity.device.TimingActivity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private GizWifiDevice device;

	private ToggleButton appPushToggle;
	private TextView delayArmText, delayAlarmText;
	/**
	 * These are the last values read from the device, and they are passed to the picker as its
	 * current index; each value equals its own index in delayOptions.
	 */
	private int delayArm, alarmDelay;
	private Dialog pickerDialog;
	private ProgressDialog loadingDialog;
	private String[] delayOptions;
	/**
	 * msg.what carries a Handler_key ordinal, and values()[msg.what] maps it back, so reordering
	 * the enum constants changes which case a queued message reaches.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:					
				DialogUtils.dismissDialog(loadingDialog);
				if (attributes != null&&attributes.size()>0) {
					// Once data has arrived, the remaining queued requests and the timeout are
					// dropped, so no toast follows a successful read.
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try{
						// If APPPush is missing or not a Boolean, this throws and the catch also
						// skips the delay fields. A missing delay key becomes the string "null"
						// and fails parseInt in the same way.
						appPushToggle.setChecked((Boolean) attributes.get("APPPush"));
						delayArm = Integer.parseInt(attributes.get("DelayArm") + "");
						alarmDelay = Integer.parseInt(attributes.get("AlarmDelay") + "");
						delayAlarmText.setText(alarmDelay+"");
						delayArmText.setText(delayArm+"");						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (device != null) {
					// Each queued tick sends another status request for the device.
					sdkHolder.getDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				// This is reached only if no UPDATE_UI carrying data has removed it within 10
				// seconds of onResume.
				DialogUtils.dismissDialog(loadingDialog);
				ToastUtil.showShort(AlarmSettingsActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_settings_wm522);
		ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
		device = getIntent().getParcelableExtra("GizWifiDevice");
		// The choices run from "0" to "255", so each entry's text and its index are the same
		// number.
		delayOptions = new String[256];
		for (int i = 0; i < 256; i++) {
			delayOptions[i] = i + "";
		}
		initViews();
	}

	private void initViews() {
		ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
		RelativeLayout timingSettings = (RelativeLayout) findViewById(R.id.rl_timing_settings);
		RelativeLayout sensorSettings = (RelativeLayout) findViewById(R.id.rl_sensor_settings);
		appPushToggle = (ToggleButton) findViewById(R.id.tb_app_push);
		RelativeLayout delayArmLayout = (RelativeLayout) findViewById(R.id.rl_delay_arm);
		RelativeLayout delayAlarmLayout = (RelativeLayout) findViewById(R.id.rl_delay_alarm);
		delayArmText = (TextView) findViewById(R.id.tv_delay_arm);
		delayAlarmText = (TextView) findViewById(R.id.tv_delay_alarm);
		backBtn.setOnClickListener(this);
		timingSettings.setOnClickListener(this);
		sensorSettings.setOnClickListener(this);
		delayArmLayout.setOnClickListener(this);
		delayAlarmLayout.setOnClickListener(this);
		appPushToggle.setOnCheckedChangeListener(this);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {		
		case R.id.iv_back:
			finish();
			break;
		// 延时报警
		case R.id.rl_delay_alarm:
			pickerDialog = DialogUtils.createListDialog(this, getString(R.string.yanshi_baojing_time), delayOptions, alarmDelay, new DialogUtils.ListSelectCallback() {

				@Override
				public void onItemSelected(int index, String item) {
					// The chosen text is parsed back to an int and sent to the device. The label
					// is not changed here; it updates only when the device reports the new value.
					sdkHolder.sendCommand(device, "AlarmDelay", Integer.parseInt(item));
				}
			});
			pickerDialog.show();
			break;
		// 延时布防
		case R.id.rl_delay_arm:
			pickerDialog = DialogUtils.createListDialog(this, getString(R.string.yanshi_bufang_time), delayOptions, delayArm, new DialogUtils.ListSelectCallback() {

				@Override
				public void onItemSelected(int index, String item) {
					sdkHolder.sendCommand(device, "DelayArm", Integer.parseInt(item));
				}
			});
			pickerDialog.show();
			break;
		// 传感器设置
		case R.id.rl_sensor_settings:
			intent = new Intent(AlarmSettingsActivity.this, SensorActivity.class);
			intent.putExtra("GizWifiDevice", device);
			startActivity(intent);
			break;
		// 定时设置
		case R.id.rl_timing_settings:
			intent = new Intent(AlarmSettingsActivity.this, TimingActivity.class);
			intent.putExtra("currentDevice", device);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed filters out changes made by setChecked in UPDATE_UI, so showing the device's
		// state does not send it back as a command.
		if (buttonView.isPressed()) {
			sdkHolder.sendCommand(device, "APPPush", isChecked);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (device != null) {
			device.setListener(deviceListener);
			DialogUtils.showDialog(AlarmSettingsActivity.this, loadingDialog);
			// One request now plus retries at 2, 4 and 7 seconds, then a timeout at 10 seconds;
			// the first UPDATE_UI with data cancels all of them.
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(loadingDialog, pickerDialog);
		// Drops every queued request and timeout so none of them runs after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps are ignored, and so is data from any other device, compared by did without
		// regard to case.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			// The map is replaced rather than merged, so attributes holds only the latest report.
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT;
	}

}
