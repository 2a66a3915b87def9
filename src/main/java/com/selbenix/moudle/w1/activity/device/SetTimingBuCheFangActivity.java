/*
 * Edits one arm/disarm timer and writes it to a Gizwits device under the key passed as "jsonkey".
 * onCreate reads an optional TimingBuCheFangBean and the GizWifiDevice, then sets isW10 from the
 * product name before bindViews and initData, which both depend on that flag. W10 devices show a
 * three-choice status RadioGroup, while other devices show a single on/off toggle. On confirm,
 * onClick builds a hex string of time, weekdays and status, turns it into bytes, sends it through
 * the inherited sdkHolder and finishes.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;
import com.selbenix.w18.R;

public class SetTimingBuCheFangActivity extends BaseActivity implements
		View.OnClickListener {
	private TimePicker timePicker;
	private TextView cancelText, confirmText;
	private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox,
			fridayBox, saturdayBox, sundayBox;
	private ToggleButton onOffToggle;

	private RadioGroup statusGroup; 

	private TimingBuCheFangBean bean;
	private String jsonKey;
	private GizWifiDevice device;
	/**
	 * True only when the product name equals "W10"; it must be set before bindViews, which chooses
	 * the visible status controls from it.
	 */
	private boolean isW10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_settimingbcf_new_w1);
		this.bean = (TimingBuCheFangBean) this.getIntent().getSerializableExtra(
				"timingbcfbean");
		this.jsonKey = this.getIntent().getStringExtra("jsonkey");
		this.device = this.getIntent().getParcelableExtra("GizWifiDevice");

		// The intent must carry the "GizWifiDevice" extra, because its product name is read here
		// without a null check.
		final String productName = device.getProductName();
		if (productName.equals("W10")) {
			isW10 = true;
		} else {
			isW10 = false;
		}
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
		LinearLayout llStatus = (LinearLayout) findViewById(R.id.ll_status);
		
		RelativeLayout rlOnOffSetting = (RelativeLayout) findViewById(R.id.set_rlOnOffSetting);
		statusGroup = (RadioGroup) findViewById(R.id.rg_status);
		this.onOffToggle = (ToggleButton) this.findViewById(R.id.timing_onoff);
		
		// Only one status control is visible: ll_status with the radio group for W10,
		// set_rlOnOffSetting with the toggle otherwise.
		if (isW10) {
			llStatus.setVisibility(View.VISIBLE);
			rlOnOffSetting.setVisibility(View.GONE);
		} else {
			llStatus.setVisibility(View.GONE);
			rlOnOffSetting.setVisibility(View.VISIBLE);
		}
	}

	/** 数据初始化 */
	private void initData() {
		this.cancelText.setOnClickListener(this);
		this.confirmText.setOnClickListener(this);
		this.timePicker.setIs24HourView(false);

		if (this.bean != null) {
			this.timePicker.setCurrentHour(Integer.parseInt(this.bean.getHour()));
			this.timePicker.setCurrentMinute(Integer.parseInt(this.bean.getMin()));
			
			String zhuangtai = bean.getZhuangtai();
			if (isW10) {
				// Radio children are matched by position: "00" selects child 0, "01" selects child
				// 1, and any other value selects child 2; each child must be a RadioButton or the
				// cast throws.
				if (zhuangtai.equals("00")) {
					((RadioButton)statusGroup.getChildAt(0)).setChecked(true);
				} else if (zhuangtai.equals("01")) {
					((RadioButton)statusGroup.getChildAt(1)).setChecked(true);
				} else {
					((RadioButton)statusGroup.getChildAt(2)).setChecked(true);
				}
				
			} else {
				// The toggle is inverted relative to the stored code, so checked means "00".
				if(zhuangtai.equals("00"))
					onOffToggle.setChecked(true);
				else
					onOffToggle.setChecked(false);
			}
			
			String weekStr = this.bean.getXingqi();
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
			// 开关状态
			String status = "00";
			if (isW10) {
				// Arm sends "00", disarm sends "01", and the third button, or no checked button,
				// sends "02".
				if (statusGroup.getCheckedRadioButtonId() == R.id.rb_timing_arm) {
					status = "00";
				} else if (statusGroup.getCheckedRadioButtonId() == R.id.rb_timing_disarm) {
					status = "01";
				} else {
					status = "02";
				}
			} else {
				// Mirrors the preset logic: a checked toggle sends "00" and an unchecked one sends
				// "01".
				status = this.onOffToggle.isChecked() ? "00" : "01";
			}
			String hour = this.timePicker.getCurrentHour()+"";
			String min = this.timePicker.getCurrentMinute()+"";
			// TimePicker gives the hour as 0 to 23, and a single digit is padded, so 9 and 5
			// become "09" and "05".
			if(hour.length()==1)
			{
				hour="0"+hour;
			}
			if(min.length()==1)
			{
				min="0"+min;
			}

			// 星期数据处理
			String zero = "0";
			String one = "1";
			// Same eight-bit layout as the outlet timer: a leading 0, then Sunday through Monday.
			String weeks = zero
					+ (this.sundayBox.isChecked() ? one : zero)
					+ (this.saturdayBox.isChecked() ? one : zero)
					+ (this.fridayBox.isChecked() ? one : zero)
					+ (this.thursdayBox.isChecked() ? one : zero)
					+ (this.wednesdayBox.isChecked() ? one : zero)
					+ (this.tuesdayBox.isChecked() ? one : zero)
					+ (this.mondayBox.isChecked() ? one : zero);
			// If no weekday is checked, nothing is sent and the screen stays open.
			if ("00000000".equals(weeks)) {
				ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
				return;
			}
			weeks = HexUtil.binaryToHex(weeks);
			
			// Same "0101" + hh + mm + weekday hex layout, but it ends with the status and has no
			// outlet number. It is sent as raw bytes through sendCommand, not through ByteEncoder.
			String hex = "0101" + hour + min + weeks + status;
			// For 09:05 with status "01", the string before byte conversion is "0101", "09", "05",
			// the week hex, then "01".
			byte[] bytes = HexUtil.hexToBytes(hex);

			sdkHolder.sendCommand(device,jsonKey, bytes);
			
			this.finish();
			break;

		default:
			break;
		}

	}

}
