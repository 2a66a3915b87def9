/*
 * Edits one timed schedule entry and sends it to the device. onCreate reads a TimingBean, the
 * command key and the device from the intent. initViews sets up an eight-cell weekday grid backed
 * by weekDays. loadTimingData binds the click listeners and, for an existing entry, fills the
 * group, time, on/off state and weekdays from the bean. Group and start time are chosen in a
 * WheelDateTimePicker, whose result goes to the view named by pickerTarget. Saving checks group,
 * time and weekdays, then joins hour, minute, the enable-plus-weekday byte and the group into a
 * hex string that is encoded and sent under the key.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.adapter.WeekAdapter;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.moudle.w1.datapick.WheelDateTimePicker;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTimingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView startTimeView;
	private RelativeLayout startTimeLayout;
	/**
	 * Grid state with one "0" or "1" per cell; only the first seven cells feed weekBits, and the
	 * eighth is always skipped.
	 */
	private ArrayList<String> weekDays;
	private WeekAdapter weekAdapter;
	private ToggleButton enableToggle;
	private Button saveButton;
	private TimingBean timingBean;
	/**
	 * Command key read from the autoset extra; nothing is sent while it is empty.
	 */
	private String autoSetKey;
	/**
	 * Seven weekday bits in reverse grid order; null until a cell is tapped or an existing entry
	 * is loaded.
	 */
	private StringBuffer weekBits;
	private GizWifiDevice device;
	private RelativeLayout groupLayout;
	private TextView groupNumView;
	private WheelDateTimePicker timePicker;
	// 8: group number picker, 6: start time picker
	private int pickerTarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settiming);
		timingBean = (TimingBean) getIntent().getSerializableExtra(
				"alarmnumbean");
		autoSetKey = getIntent().getStringExtra("autoset");
		device = getIntent().getParcelableExtra(
				"GizWifiDevice");
		initViews();
		loadTimingData();

	}

	private void initViews() {
		GridView gvDateSelect = (GridView) findViewById(R.id.set_gvDateSelect);
		backButton = (ImageView) findViewById(R.id.set_ivBack);
		startTimeLayout = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
		groupLayout = (RelativeLayout) findViewById(R.id.set_group);
		groupNumView = (TextView) findViewById(R.id.set_group_num);
		startTimeView = (TextView) findViewById(R.id.set_tvTimingStart);
		enableToggle = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
		saveButton = (Button) findViewById(R.id.set_ib2);
		weekDays = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			weekDays.add("0");
		}
		weekAdapter = new WeekAdapter(this, weekDays);
		gvDateSelect.setAdapter(weekAdapter);
		gvDateSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a cell flips its bit between "0" and "1".
				String selected = weekDays.get(position);
				if ("0".equals(selected)) {
					selected = "1";
				} else {
					selected = "0";
				}
				weekDays.set(position, selected);
				weekAdapter.notifyDataSetInvalidated();
				StringBuffer sb = new StringBuffer();
				// Rebuilds weekBits from the last cell down and skips cell 7, so with cells 0 and
				// 2 selected the result is 0000101.
				for (int i = weekDays.size() - 1; i >= 0; i--) {
					if (i == weekDays.size() - 1) {
						sb.append("");
					} else {
						sb.append(weekDays.get(i));
					}
				}
				weekBits = sb;
			}
		});
	}

	private void loadTimingData() {
		groupLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// A num of "0" marks an entry with no saved schedule, which leaves the fields blank and
		// weekBits unset.
		if (!(timingBean.getNum().equals("0"))) {
			groupNumView.setText(timingBean.getNum());
			startTimeView.setText(timingBean.getHour() + ":"
					+ timingBean.getMin());
			if (getResources().getString(R.string.on).equals(
					timingBean.getOnoff())) {
				enableToggle.setChecked(true);
			}
			// The stored day string needs at least seven characters and uses the same order as
			// weekBits, so it is reversed into the grid: character 6 goes to cell 0, character 0
			// goes to cell 6, and cell 7 is set to 0.
			String weeks = timingBean.getXingqi();
			char[] charweeks = weeks.toCharArray();
			String week = null;
			if (charweeks != null) {
				weekDays.clear();
			}
			for (int i = 0; i < 8; i++) {
				if (i == 0) {
					week = "" + charweeks[6];
					weekDays.add(week);
				} else if (i == 1) {
					week = "" + charweeks[5];
					weekDays.add(week);
				} else if (i == 2) {
					week = "" + charweeks[4];
					weekDays.add(week);
				} else if (i == 3) {
					week = "" + charweeks[3];
					weekDays.add(week);
				} else if (i == 4) {
					week = "" + charweeks[2];
					weekDays.add(week);
				} else if (i == 5) {
					week = "" + charweeks[1];
					weekDays.add(week);
				} else if (i == 6) {
					week = "" + charweeks[0];
					weekDays.add(week);
				} else if (i == 7) {
					week = "0";
					weekDays.add(week);
				}
			}
			// Keeps the loaded days as weekBits, so saving works without touching the grid.
			weekBits = new StringBuffer(weeks);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_group:
			pickerTarget = 8;
			showPicker("", pickerTarget, 0);
			break;
		case R.id.set_ib2:
			String group = groupNumView.getText().toString();
			if ("".equals(group)) {
				ToastUtil.showLong(getApplicationContext(),
						R.string.please_zubie);
			} else {
				// The picker gives group numbers 1 to 20, and a single digit is padded, so 5 is
				// sent as 05.
				if (group.length() == 1) {
					group = "0" + group;
				}
				String startTime = startTimeView.getText().toString();
				// Any digit in the text counts as a chosen time; the text is then split on the
				// colon into hour and minute.
				Pattern p = Pattern.compile(".*\\d+.*");
				Matcher m = p.matcher(startTime);
				if (!m.matches()) {
					ToastUtil.showLong(getApplicationContext(),
							R.string.please_settime);
				} else {
					String[] split = startTime.split(":");
					// Only the hour is padded: 7:30 gives 07 and 30.
					if (split[0].length() == 1) {
						split[0] = "0" + split[0];
					}
					String enable;
					if (!enableToggle.isChecked()) {
						enable = "0";
					} else {
						enable = "1";
					}
					// A null or empty weekBits is refused, and so is one with all seven days off.
					if (TextUtils.isEmpty(weekBits)
							|| "0000000".equals(weekBits.toString())) {
						ToastUtil.showLong(getApplicationContext(),
								R.string.please_setweek);
					} else {
						// Putting the enable bit in front makes eight bits; for example, an
						// enabled entry with days 0000101 gives 10000101, which HexUtil turns into
						// the weekday byte.
						weekBits.insert(0, enable);
						String binaryHex = HexUtil.binaryToHex(weekBits
								.toString());
						String payload = ByteEncoder.encode(HexUtil
								.hexToBytes(split[0] + split[1] + binaryHex
										+ group));
						// Without a key, no command is sent and the screen stays open.
						if (!StringUtils.isEmpty(autoSetKey)) {
							sdkHolder.sendCommand(device,
									autoSetKey, payload);
							finish();
						}
					}
				}
			}
			break;
		case R.id.set_rlStartTimeSetting:
			pickerTarget = 6;
			showPicker("", pickerTarget, 0);
			break;
		case R.id.set_ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new picker on each tap. Type 8 sets it up as a 1 to 20 group selector with a
	 * label, and type 6 only sets a time title.
	 */
	private void showPicker(String title, int type, int value) {
		timePicker = new WheelDateTimePicker(SetTimingActivity.this, title,
				type);
		bindPickerListener();
		if (type == 8) {
			timePicker.setTitle(getResources().getString(R.string.group2));
			timePicker.setMaxValue(20);
			timePicker.setMinValue(1);
			timePicker.setLabel(getResources().getString(R.string.group2));
		} else if (type == 6) {
			timePicker.setTitle(getResources().getString(
					R.string.please_choose_time));
		}
		timePicker.show(title);

	}

	private void bindPickerListener() {
		timePicker
				.setOnDateSetListener(new WheelDateTimePicker.OnDateSetListener() {
					@Override
					public void onDateCancel(String message) {
					}

					@Override
					public void onDateSet(final String message) {
						// The result is applied on the UI thread, and pickerTarget is read only
						// when the result arrives, so the text goes to whichever view was
						// requested last.
						SetTimingActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pickerTarget == 8) {
									groupNumView.setText(message);
								} else if (pickerTarget == 6) {
									startTimeView.setText(message);
								}
							}
						});

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picker exists only after one of the setting rows has been tapped.
		if (timePicker != null) {
			timePicker.dismiss();
		}
	}

}
