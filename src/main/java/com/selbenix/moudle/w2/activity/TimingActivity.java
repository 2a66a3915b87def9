/*
 * Fetches the device status on every resume and decodes the four AutoSwitch data points into list
 * rows. A tap or the add button passes a slot key and a TimingBean on to SetTimingActivity. Status
 * requests and the timeout run through a Handler keyed by Handler_key ordinals, and the first data
 * to arrive cancels both the pending retry and the timeout. The three lists are rebuilt together
 * on every report, so row positions and keys stay in line.
 */
package com.selbenix.moudle.w2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.adapter.SocketClockAdapter;
import com.selbenix.moudle.k5.entity.TimeEntity;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The outlet timers of a W2 (also of a W19 or K7), AutoSwitch1 to AutoSwitch4: hour, minute, week
 * byte (top bit on/off, then Sunday to Monday) and outlet, each two digits read as hex, as
 * SetTimingActivity writes them. A slot with outlet 00 is free. A tap edits a timer; the add
 * button opens the editor on the first free slot with a blank timer (outlet "0").
 */
public class TimingActivity extends BaseActivity {

	private GizWifiDevice device;
	private ImageView addButton;
	private SocketClockAdapter adapter;
	private ProgressDialog progressDialog;
	/** Parallel lists: row i is timer keys[i]. */
	private ArrayList<TimeEntity> timers = new ArrayList<TimeEntity>();
	private ArrayList<String> keys = new ArrayList<String>();
	/**
	 * AutoSwitch keys that hold no timer, in slot order. The add button takes the first one, and
	 * once data has arrived RECEIVE_DATA hides the button whenever this list is empty.
	 */
	private ArrayList<String> freeKeys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.w2_timing);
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
				TimingBean bean = new TimingBean();
				bean.setNum("0");
				edit(freeKeys.get(0), bean);
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new SocketClockAdapter(this, timers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TimeEntity timer = timers.get(position);
				TimingBean bean = new TimingBean();
				// The outlet arrives as two digits such as "02"; parsing it and printing it again
				// gives "2" for the editor.
				bean.setNum(String.valueOf(Integer.parseInt(timer.getSocketNum())));
				bean.setHour(timer.getHour());
				bean.setMin(timer.getMinute());
				// Character 0 of the week string is the on/off flag and the rest are weekday
				// flags, so "10000011" gives on with weekdays "0000011".
				bean.setOnoff(getString(timer.getWeek().charAt(0) == '1' ? R.string.on : R.string.off));
				bean.setXingqi(timer.getWeek().substring(1));
				edit(keys.get(position), bean);
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	/**
	 * Adding and editing open the editor the same way; the key in "autoset" names the AutoSwitch
	 * slot being worked on.
	 */
	private void edit(String key, TimingBean bean) {
		Intent intent = new Intent(this, SetTimingActivity.class);
		intent.putExtra("alarmnumbean", bean);
		intent.putExtra("autoset", key);
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on every resume, so data reports come back here whenever the screen returns to
		// the front.
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, progressDialog);
		// One status request now and a retry after 2 seconds. If nothing has arrived by 10
		// seconds, TIMEOUT closes the dialog with a toast; RECEIVE_DATA removes both pending
		// messages.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		// Drops every pending message, so no status request or toast fires after the screen is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty reports and reports from other devices are ignored; the did is compared without
		// case.
		if (dataMap.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		// attributes is replaced rather than merged, so it holds only the latest report. The
		// parsing then runs on the handler, which was created with the activity on the main
		// thread, where the views may be changed.
		attributes.clear();
		attributes.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries a Handler_key ordinal, so the enum order must match the values that
			// are sent.
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				sdkHolder.getDeviceStatus(device);
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(progressDialog);
				handler.removeMessages(Handler_key.GET_STATUS.ordinal());
				handler.removeMessages(Handler_key.TIMEOUT.ordinal());
				timers.clear();
				keys.clear();
				freeKeys.clear();
				for (int i = 1; i <= 4; i++) {
					String key = "AutoSwitch" + i;
					// Each slot is eight hex digits: hour, minute, week, outlet. For example
					// "0C1E8302" gives hour "0C", minute "1E", week from "83" and outlet "02". A
					// missing or short value, or outlet "00", marks the slot as free.
					String hex = ByteUtil.bytesToHex((byte[]) attributes.get(key));
					if (hex.length() < 8 || "00".equals(hex.substring(6, 8))) {
						freeKeys.add(key);
						continue;
					}
					TimeEntity timer = new TimeEntity();
					timer.setHour(hex.substring(0, 2));
					timer.setMinute(hex.substring(2, 4));
					timer.setWeek(HexUtil.toBinary(hex.substring(4, 6)));
					timer.setSocketNum(hex.substring(6, 8));
					timers.add(timer);
					keys.add(key);
				}
				// Hidden when all four slots hold timers, so add is only offered while a slot is
				// free.
				addButton.setVisibility(freeKeys.isEmpty() ? View.GONE : View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(TimingActivity.this, R.string.no_data_response);
				break;
			}
		}
	};
}
