/*
 * Edits a device's mute schedule: start and end times plus the weekdays it repeats on. onCreate
 * splits the "muteTime" extra into two-digit hours and minutes for the time pickers and a repeat
 * bit string for the day checkboxes. Confirming builds the same layout from the widgets, sends it
 * as the "Mutetime" attribute and closes the screen half a second later.
 */
package com.selbenix.moudle.wm522.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

public class SetMuteActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice device;
	private CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox,
			friCheckBox, satCheckBox, sunCheckBox;
	private TimePicker startTimePicker, endTimePicker;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time_wm522);
		Intent intent = getIntent();
		if (intent != null) {
			// The string holds start hour, start minute, end hour and end minute as two digits
			// each, then the repeat byte in hex.
			String muteTime = intent.getStringExtra("muteTime");
			device = intent.getParcelableExtra("currentDevice");
			String sh = muteTime.substring(0, 2);// 开始时间时
			String sm = muteTime.substring(2, 4);// 开始时间分
			String eh = muteTime.substring(4, 6);// 结束时间时
			String em = muteTime.substring(6, 8);// 结束时间分
			// Read as a bit string where index 7 is Monday down to index 1 Sunday; index 0 is
			// never read.
			String repeatString = HexUtil.toBinary(muteTime.substring(8));
			
			ImageView back = (ImageView)findViewById(R.id.iv_back);
			ImageView confirm = (ImageView)findViewById(R.id.iv_confirm);
			startTimePicker = (TimePicker) findViewById(R.id.timePicker_start);
			endTimePicker = (TimePicker) findViewById(R.id.timePicker_end);
			
			startTimePicker.setIs24HourView(true);
			endTimePicker.setIs24HourView(true);
			
			// Values are parsed as decimal, e.g. "08051730" sets start 08:05 and end 17:30.
			if(!StringUtils.isEmpty(sh)) startTimePicker.setCurrentHour(Integer.parseInt(sh));
			if(!StringUtils.isEmpty(sm)) startTimePicker.setCurrentMinute(Integer.parseInt(sm));
			if(!StringUtils.isEmpty(eh)) endTimePicker.setCurrentHour(Integer.parseInt(eh));
			if(!StringUtils.isEmpty(em)) endTimePicker.setCurrentMinute(Integer.parseInt(em));
			
			monCheckBox = (CheckBox)findViewById(R.id.cb_mon);
			tueCheckBox = (CheckBox)findViewById(R.id.cb_tue);
			wedCheckBox = (CheckBox)findViewById(R.id.cb_wed);
			thuCheckBox = (CheckBox)findViewById(R.id.cb_thi);
			friCheckBox = (CheckBox)findViewById(R.id.cb_fri);
			satCheckBox = (CheckBox)findViewById(R.id.cb_sat);
			sunCheckBox = (CheckBox)findViewById(R.id.cb_sun);
			
			monCheckBox.setChecked(repeatString.charAt(7) == '1');
			tueCheckBox.setChecked(repeatString.charAt(6) == '1');
			wedCheckBox.setChecked(repeatString.charAt(5) == '1');
			thuCheckBox.setChecked(repeatString.charAt(4) == '1');
			friCheckBox.setChecked(repeatString.charAt(3) == '1');
			satCheckBox.setChecked(repeatString.charAt(2) == '1');
			sunCheckBox.setChecked(repeatString.charAt(1) == '1');
			
			back.setOnClickListener(this);
			confirm.setOnClickListener(this);
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_confirm:
			StringBuilder repeatString = new StringBuilder();
			// Days follow in Sunday-to-Monday order, so Monday and Friday give "10010001",
			// matching the order onCreate reads.
			repeatString.append("1");// 第8位恒定位1
			repeatString.append(sunCheckBox.isChecked() ? "1" : "0");
			repeatString.append(satCheckBox.isChecked() ? "1" : "0");
			repeatString.append(friCheckBox.isChecked() ? "1" : "0");
			repeatString.append(thuCheckBox.isChecked() ? "1" : "0");
			repeatString.append(wedCheckBox.isChecked() ? "1" : "0");
			repeatString.append(tueCheckBox.isChecked() ? "1" : "0");
			repeatString.append(monCheckBox.isChecked() ? "1" : "0");
			// A schedule with no day checked is refused with a toast and nothing is sent.
			if (repeatString.toString().equals("00000000") || repeatString.toString().equals("10000000")) {
				Toast.makeText(SetMuteActivity.this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
				return;
			}

			String sh = startTimePicker.getCurrentHour() + "";
			// Pads single digits, e.g. 7 becomes "07", so each field keeps two characters and the
			// positions onCreate reads stay fixed.
			sh = sh.length() == 1 ? "0" + sh : sh;
			String sm = startTimePicker.getCurrentMinute() + "";
			sm = sm.length() == 1 ? "0" + sm : sm;
			String eh = endTimePicker.getCurrentHour() + "";
			eh = eh.length() == 1 ? "0" + eh : eh;
			String em = endTimePicker.getCurrentMinute() + "";
			em = em.length() == 1 ? "0" + em : em;
			
			// Eight time digits plus the hex repeat byte, turned into bytes for the device.
			String muteString = sh + sm + eh + em
					+ HexUtil.binaryToHex(repeatString.toString());
			byte[] muteTimeByte = HexUtil.hexToBytes(muteString);
			sdkHolder.sendCommand(device,"Mutetime",muteTimeByte);
			
			// The screen stays open for 500 ms after sending before finish.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 500);
		
			
			break;
		}
	
		
	}
}
