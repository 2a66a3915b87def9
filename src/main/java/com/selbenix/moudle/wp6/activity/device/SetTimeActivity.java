/*
 * Edits one timer entry of the device, which the intent passes as hour, minute and week strings,
 * and sends it back under the command name given as "key". The week string holds eight binary
 * digits. Index 0 is the arm or disarm choice for a type 1 timer and is always written as 0 for
 * type 0; indexes 1 to 7 are Sunday through Monday. On confirm, the picker's time and the checked
 * days are packed into hex and sent, and the screen closes half a second later. A choice with no
 * day checked is refused with a toast.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

/**
 * 设置定时布撤防/定时校时
 */
public class SetTimeActivity extends BaseActivity implements View.OnClickListener {

	private TimePicker timePicker;
	private int type;// 0：时间  1：定时

	private CheckBox sunday, monday, tuesday, wednesday, thursday, friday,
			saturday;
	private RadioGroup statusGroup;
	private GizWifiDevice device;
	/**
	 * Command name passed straight to sendCommand, so this screen writes whichever attribute the
	 * caller names.
	 */
	private String key;
	private int hourOffset;// 50：定时已禁用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_wp6);
		Intent intent = this.getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			key = intent.getStringExtra("key");
			device = intent.getParcelableExtra("currentDevice");
			String hour = intent.getStringExtra("hour");
			String minute = intent.getStringExtra("minute");
			String week = intent.getStringExtra("week");
			ImageView backIv, confirmIv;
			backIv = (ImageView) findViewById(R.id.iv_back);
			confirmIv = (ImageView) findViewById(R.id.iv_confirm);
			timePicker = (TimePicker) findViewById(R.id.timePicker);
			timePicker.setIs24HourView(true);
			// An empty hour or minute leaves the picker at its default value.
			if (!StringUtils.isEmpty(hour)) {
				int hourNum = Integer.parseInt(hour);
				// Hour values of 50 or more mark a disabled timer: 50 is subtracted before display,
				// e.g. 58 shows as 8, and added back when saved.
				if (hourNum >= 50) {
					hourNum -= 50;
					hourOffset = 50;
				}
				timePicker.setCurrentHour(hourNum);
			}
			if (!StringUtils.isEmpty(minute)) {
				timePicker.setCurrentMinute(Integer.parseInt(minute));
			}
			monday = (CheckBox) findViewById(R.id.cb_mon);
			tuesday = (CheckBox) findViewById(R.id.cb_tue);
			wednesday = (CheckBox) findViewById(R.id.cb_wed);
			thursday = (CheckBox) findViewById(R.id.cb_thi);
			friday = (CheckBox) findViewById(R.id.cb_fri);
			saturday = (CheckBox) findViewById(R.id.cb_sat);
			sunday = (CheckBox) findViewById(R.id.cb_sun);
			// week must have at least eight characters. The boxes are read from the end, Monday at
			// index 7 back to Sunday at index 1, which is the same order onClick writes them in.
			monday.setChecked(week.charAt(7) == '1');
			tuesday.setChecked(week.charAt(6) == '1');
			wednesday.setChecked(week.charAt(5) == '1');
			thursday.setChecked(week.charAt(4) == '1');
			friday.setChecked(week.charAt(3) == '1');
			saturday.setChecked(week.charAt(2) == '1');
			sunday.setChecked(week.charAt(1) == '1');
			if (type == 1) {
				LinearLayout statusLayout = (LinearLayout) findViewById(R.id.ll_status);
				statusLayout.setVisibility(View.VISIBLE);
				statusGroup = (RadioGroup) findViewById(R.id.rg_status);
				// A '0' at index 0 checks the first radio child and any other character checks the
				// second; onClick writes '0' back only when rb_arm is the checked id.
				if (week.charAt(0) == '0') {
					RadioButton rbArm = (RadioButton) statusGroup.getChildAt(0);
					rbArm.setChecked(true);
				} else {
					RadioButton rbDisarm = (RadioButton) statusGroup
							.getChildAt(1);
					rbDisarm.setChecked(true);
				}
			}
			backIv.setOnClickListener(this);
			confirmIv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_confirm:
			StringBuilder weekBuilder = new StringBuilder();
			// For type 0 the leading digit is always 0; for any other type it follows the radio
			// choice.
			if (type == 0) {
				weekBuilder.append("0");
			} else {
				weekBuilder
						.append(statusGroup.getCheckedRadioButtonId() == R.id.rb_arm ? "0"
								: "1");
			}
			if (sunday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (saturday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (friday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (thursday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (wednesday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (tuesday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			if (monday.isChecked()) {
				weekBuilder.append("1");
			} else {
				weekBuilder.append("0");
			}
			// Both refused strings have all seven day bits clear, one for each possible leading
			// digit, so at least one day must be checked.
			if (weekBuilder.toString().equals("00000000")
					|| weekBuilder.toString().equals("10000000")) {
				Toast.makeText(this, getString(R.string.week_repeate),
						Toast.LENGTH_SHORT).show();
			} else {
				// Hour (plus 50 for a disabled timer) and minute are padded to two decimal digits
				// and passed as hex text, so 9:05 becomes 0905, ahead of the week's hex form.
				String hourStr = timePicker.getCurrentHour() + hourOffset + "";
				if (hourStr.length() == 1) {
					hourStr = "0" + hourStr;
				}
				String minuteStr = timePicker.getCurrentMinute() + "";
				if (minuteStr.length() == 1) {
					minuteStr = "0" + minuteStr;
				}
				byte[] timeBytes = HexUtil.hexToBytes(hourStr + minuteStr
						+ HexUtil.binaryToHex(weekBuilder.toString()));
				sdkHolder.sendCommand(device, key, timeBytes);
				// The screen closes half a second after sendCommand returns, and no reply from the
				// device is checked.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
			break;
		}
	}
}
