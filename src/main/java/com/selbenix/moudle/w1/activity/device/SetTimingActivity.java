/*
 * Lets the user edit one outlet timer and send it to a Gizwits device. onCreate reads an optional
 * TimingBean, the data-point key "autoset" and the GizWifiDevice from the intent, then calls
 * bindViews before initData, since initData fills the widgets bindViews finds. A given bean
 * presets the pickers, toggle and weekday boxes. On confirm, onClick reads them back, builds a hex
 * payload, sends it through the inherited sdkHolder and finishes; cancel finishes without sending.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.w18.R;

/**
 * Edits one timing entry (outlet number, time, weekdays, on/off) and writes it to the device under
 * the key passed as "autoset".
 */
public class SetTimingActivity extends BaseActivity implements View.OnClickListener {
	private TimePicker timePicker;
	private TextView cancelText, confirmText;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox,
			fridayBox, saturdayBox, sundayBox;
	private ToggleButton onOffToggle;
	private NumberPicker numberPicker;
	/**
	 * Null when the intent has no "alarmnumbean", and then the widgets keep their defaults.
	 */
	private TimingBean timingBean;
	private String autoSetKey;
	private GizWifiDevice device;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_settiming_new_w1);

		this.timingBean = (TimingBean) this.getIntent().getSerializableExtra(
				"alarmnumbean");
		this.autoSetKey = getIntent().getStringExtra("autoset");
		this.device = this.getIntent().getParcelableExtra("GizWifiDevice");
		this.bindViews();
		this.initData();
	}

	/** 控件绑定 */
	private void bindViews() {
		this.timePicker = (TimePicker) this.findViewById(R.id.timePicker);
		this.cancelText = (TextView) this.findViewById(R.id.cancel);
		this.confirmText = (TextView) this.findViewById(R.id.confirm);
		this.mondayBox = (CheckBox) this.findViewById(R.id.cb_mon);
		this.tuesdayBox = (CheckBox) this.findViewById(R.id.cb_tue);
		this.wednesdayBox = (CheckBox) this.findViewById(R.id.cb_wed);
		this.thursdayBox = (CheckBox) this.findViewById(R.id.cb_thi);
		this.fridayBox = (CheckBox) this.findViewById(R.id.cb_fri);
		this.saturdayBox = (CheckBox) this.findViewById(R.id.cb_sat);
		this.sundayBox = (CheckBox) this.findViewById(R.id.cb_sun);
		this.onOffToggle = (ToggleButton) this.findViewById(R.id.timing_onoff);
		this.numberPicker = (NumberPicker) this
				.findViewById(R.id.numberPicker);
	}

	/** 数据初始化 */
	private void initData() {
		this.cancelText.setOnClickListener(this);
		this.confirmText.setOnClickListener(this);
		// Outlets are numbered 1 to 8, and the value later fills a two-digit outlet field.
		this.numberPicker.setMaxValue(8);
		this.numberPicker.setMinValue(1);
		this.timePicker.setIs24HourView(false);
		if (this.timingBean != null) {
			// The bean's num, hour and min must be decimal integer strings, because
			// Integer.parseInt throws on anything else, null included.
			this.numberPicker
					.setValue(Integer.parseInt(timingBean.getNum()));
			this.timePicker.setCurrentHour(Integer.parseInt(timingBean.getHour()));
			this.timePicker.setCurrentMinute(Integer.parseInt(timingBean.getMin()));
			// The on state is stored as the localized R.string.on text, so this match depends on
			// the app's resources.
			this.onOffToggle.setChecked(this.getResources().getString(R.string.on)
					.equals(timingBean.getOnoff()));
			// The week string needs at least seven characters: index 0 is Sunday, index 6 is
			// Monday, and only '1' marks a day active.
			String weekStr = timingBean.getXingqi();
			// 根据字符串解析激活星期
			this.sundayBox.setChecked(weekStr.charAt(0) == '1');
			this.saturdayBox.setChecked(weekStr.charAt(1) == '1');
			this.fridayBox.setChecked(weekStr.charAt(2) == '1');
			this.thursdayBox.setChecked(weekStr.charAt(3) == '1');
			this.wednesdayBox.setChecked(weekStr.charAt(4) == '1');
			this.tuesdayBox.setChecked(weekStr.charAt(5) == '1');
			this.mondayBox.setChecked(weekStr.charAt(6) == '1');
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			this.finish();
			break;
		case R.id.confirm:
			// 插座编号
			String outlet = "" + this.numberPicker.getValue();
			// Picker values 1 to 8 always have one digit, so this yields "01" to "08".
			if (outlet.length() == 1) {
				outlet = "0" + outlet;
			}
			// 处理时间
			String[] timeStrings = (this.timePicker.getCurrentHour()+":" + this.timePicker.getCurrentMinute()).split(":");
			if (timeStrings[0].length() == 1) {
				timeStrings[0] = "0" + timeStrings[0];
			}
			if (timeStrings[1].length() == 1) {
				timeStrings[1] = "0" + timeStrings[1];
			}
			// 开关状态
			String on = this.onOffToggle.isChecked() ? "01" : "00";
			// 星期数据处理
			String zero = "0";
			String one = "1";
			// Eight bits: a leading 0, then Sunday through Monday, so Sunday plus Monday gives
			// "01000001".
			String weeks = zero
					+ (this.sundayBox.isChecked() ? one : zero)
					+ (this.saturdayBox.isChecked() ? one : zero)
					+ (this.fridayBox.isChecked() ? one : zero)
					+ (this.thursdayBox.isChecked() ? one : zero)
					+ (this.wednesdayBox.isChecked() ? one : zero)
					+ (this.tuesdayBox.isChecked() ? one : zero)
					+ (this.mondayBox.isChecked() ? one : zero);
			// With no day checked the toast appears and the screen stays open without sending.
			if ("00000000".equals(weeks)) {
				ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
				return;
			}
			weeks = HexUtil.binaryToHex(weeks);
			// Payload is "0101" + hh + mm + weekday hex + on/off ("01"/"00") + outlet, then passed
			// through ByteEncoder before sendCommand.
			String value = ByteEncoder.encode(HexUtil.hexToBytes("0101"+ timeStrings[0] + timeStrings[1] + weeks + on + outlet));
			// For outlet 3 at 07:05 switched on, the hex is "0101", "07", "05", the week hex,
			// "01", "03".
			sdkHolder.sendCommand(device,autoSetKey, value);
			this.finish();
			break;

		default:
			break;
		}

	}

}
