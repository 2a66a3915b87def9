/*
 * Lists, edits and deletes the four timer slots of a K5 host. onResume polls the device status at
 * once and at two, four and seven seconds, with a timeout at ten. onReceiveData stores a report in
 * the shared attributes map and posts RECEIVE_DATA, which cancels the pending polls and rebuilds
 * timeEntities, keys and freeKeys from the four records. Edits and deletes only send a command,
 * and the list changes when the next report arrives.
 */
package com.selbenix.moudle.k5.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.adapter.ClockListAdapter;
import com.selbenix.moudle.k5.adapter.SocketClockAdapter;
import com.selbenix.moudle.k5.entity.TimeEntity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The timers of a K5 host ("currentDevice"), four slots. "timingType" 0: outlet timers AutoSwitch1
 * to AutoSwitch4 (hour, minute, week byte, outlet); 1: arm/disarm timers AutoArm1 to AutoArm4
 * (hour, minute, week byte). Hour, minute and outlet are two decimal digits read as hex ("08",
 * "30"); the week byte's top bit is the action (0 off or arm, 1 on or disarm), the bits below it
 * Sunday to Monday. A slot with no day set is free. A tap edits a row, a long press deletes it,
 * the add button fills the first free slot.
 */
public class TimingSwitchActivity extends BaseActivity {

	/**
	 * DAYS[i] is week character 7 - i, so k5_day1 is the lowest bit and k5_day7 the bit just below
	 * the action bit.
	 */
	private static final int[] DAYS = { R.id.k5_day1, R.id.k5_day2, R.id.k5_day3, R.id.k5_day4,
			R.id.k5_day5, R.id.k5_day6, R.id.k5_day7 };

	private GizWifiDevice device;
	/**
	 * 0 or 1 from the intent, and 0 when absent. It picks the keys, the record length, the adapter
	 * and the labels.
	 */
	private int timingType;
	private BaseAdapter adapter;
	private ImageView addButton;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	/** Parallel lists: row i is timer keys[i]. */
	private ArrayList<TimeEntity> timeEntities = new ArrayList<TimeEntity>();
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Keys of slots with no day set, in slot order. The add button writes to the first one and is
	 * hidden once a report leaves this list empty.
	 */
	private ArrayList<String> freeKeys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		device = getIntent().getParcelableExtra("currentDevice");
		timingType = getIntent().getIntExtra("timingType", 0);
		((TextView) findViewById(R.id.tv_title)).setText(timingType == 0 ? R.string.k5_timing_switch : R.string.k5_timing_arm);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(freeKeys.get(0), null);
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_list);
		// Both adapters read the same timeEntities list, so a refresh means rebuilding that list
		// and calling notifyDataSetChanged.
		adapter = timingType == 0 ? new SocketClockAdapter(this, timeEntities) : new ClockListAdapter(this, timeEntities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showEditDialog(keys.get(position), timeEntities.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final String key = keys.get(position);
				dialog = DialogUtils.createConfirmDialog(TimingSwitchActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Writes an all-zero record: four bytes for an outlet timer and three for
						// an arm timer. A zero week byte makes the slot read as free on the next
						// report.
						sdkHolder.sendCommand(device, key, HexUtil.hexToBytes(timingType == 0 ? "00000000" : "000000"));
					}
				});
				dialog.show();
				return true;
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		progressDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog, dialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}

	/**
	 * Sent as msg.what by ordinal and read back through values().
	 */
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				sdkHolder.getDeviceStatus(device);
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(progressDialog);
				handler.removeMessages(Handler_key.GET_STATUS.ordinal());
				handler.removeMessages(Handler_key.TIMEOUT.ordinal());
				// Rebuilt from scratch on every report, so the three lists always match the latest
				// records.
				timeEntities.clear();
				keys.clear();
				freeKeys.clear();
				for (int i = 1; i <= 4; i++) {
					String key = (timingType == 0 ? "AutoSwitch" : "AutoArm") + i;
					// Two hex characters per byte: hour at 0-2, minute at 2-4, week byte at 4-6
					// and, for outlets, the outlet at 6-8.
					String hex = ByteUtil.bytesToHex((byte[]) attributes.get(key));
					// A record shorter than three bytes counts as a zero week byte, so its slot is
					// free. The dialog reads this string by index up to 7, so it must be eight
					// characters long.
					String week = hex.length() < 6 ? "00000000" : HexUtil.toBinary(hex.substring(4, 6));
					// The search starts at index 1 and skips the action bit, so "10000000" is free
					// and "00000001" is in use.
					if (week.indexOf('1', 1) < 0) {
						freeKeys.add(key);
						continue;
					}
					TimeEntity entity = new TimeEntity();
					entity.setHour(hex.substring(0, 2));
					entity.setMinute(hex.substring(2, 4));
					entity.setWeek(week);
					if (timingType == 0) {
						entity.setSocketNum(hex.substring(6, 8));
					}
					timeEntities.add(entity);
					keys.add(key);
				}
				// With all four slots in use, freeKeys is empty and the add button goes away.
				addButton.setVisibility(freeKeys.isEmpty() ? View.GONE : View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(TimingSwitchActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	/** Edits the timer of key; a new one (entity null) starts as "off/arm, every day". */
	private void showEditDialog(final String key, TimeEntity entity) {
		View view = View.inflate(this, R.layout.k5_dialog_timing, null);
		final TimePicker time = (TimePicker) view.findViewById(R.id.k5_time);
		time.setIs24HourView(true);
		final ToggleButton action = (ToggleButton) view.findViewById(R.id.k5_action);
		action.setTextOff(getString(timingType == 0 ? R.string.off : R.string.bufang));
		action.setTextOn(getString(timingType == 0 ? R.string.on : R.string.chefang));
		final NumberPicker outlet = (NumberPicker) view.findViewById(R.id.k5_outlet);
		outlet.setMinValue(1);
		outlet.setMaxValue(20);
		view.findViewById(R.id.k5_outlet_row).setVisibility(timingType == 0 ? View.VISIBLE : View.GONE);
		// The default "01111111" has action bit 0 and all seven days set.
		String week = entity == null ? "01111111" : entity.getWeek();
		if (entity != null) {
			// Hour and minute text such as "08" and "30" is parsed as decimal, matching the %02d
			// used when saving.
			time.setCurrentHour(Integer.parseInt(entity.getHour()));
			time.setCurrentMinute(Integer.parseInt(entity.getMinute()));
			if (timingType == 0) {
				outlet.setValue(Integer.parseInt(entity.getSocketNum()));
			}
		}
		action.setChecked(week.charAt(0) == '1');
		final CheckBox[] days = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			days[i] = (CheckBox) view.findViewById(DAYS[i]);
			days[i].setChecked(week.charAt(7 - i) == '1');
		}
		dialog = new AlertDialog.Builder(this).setTitle(timingType == 0 ? R.string.k5_timing_switch : R.string.k5_timing_arm).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Rebuilds the byte in the order it was read: the action bit, then days[6]
						// down to days[0], so each box lands on the character it came from. Action
						// on with only k5_day1 checked gives "10000001".
						StringBuilder bits = new StringBuilder(action.isChecked() ? "1" : "0");
						for (int i = 6; i >= 0; i--) {
							bits.append(days[i].isChecked() ? '1' : '0');
						}
						TimeEntity timer = new TimeEntity();
						// Locale.US keeps the digits ASCII, and 7 becomes "07".
						timer.setHour(String.format(Locale.US, "%02d", time.getCurrentHour()));
						timer.setMinute(String.format(Locale.US, "%02d", time.getCurrentMinute()));
						timer.setWeek(bits.toString());
						// Only outlet timers get the outlet appended as two decimal digits (3
						// becomes "03"), which is one byte more than the arm record.
						String hex = timer.toHexString() + (timingType == 0 ? String.format(Locale.US, "%02d", outlet.getValue()) : "");
						sdkHolder.sendCommand(device, key, HexUtil.hexToBytes(hex));
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
	}
}
