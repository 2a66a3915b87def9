/*
 * Shows and switches the armed state of zones held in the device's SingleZoneArm attribute.
 * onResume asks for status repeatedly and arms a timeout. onReceiveData accepts only non-empty
 * reports from this device and posts RECEIVE_DATA, which turns the attribute's bytes into a binary
 * string in statusBits and refreshes the list. Each of the ten rows reads one character of
 * statusBits. A user tap on a row's toggle flips that character and writes the whole string back
 * under SingleZoneArm.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.common.ByteUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneStatusActivity extends BaseActivity {
	
	private Activity activity;
	private GizWifiDevice device;
	private ZoneStatusAdapter adapter;
	private ProgressDialog progressDialog;
	
	/**
	 * Starts empty, and the list shows no rows until a report gives all 16 bits, so no row shows
	 * or writes a state that was not read.
	 */
	private StringBuilder statusBits = new StringBuilder();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_status);
		activity = this;
		findViewById(R.id.ivBack)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (null != intent) {
			device = intent.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);
			ListView listView = (ListView) findViewById(R.id.lv_list);
			adapter = new ZoneStatusAdapter();
			listView.setAdapter(adapter);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Status is requested now and at 2, 4 and 7 seconds. The first report cancels the rest and
		// the 10-second TIMEOUT.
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
		DialogUtils.dismissDialog(progressDialog);
		// Clears all pending messages so that no status request or no-data toast runs after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty reports, and reports from other devices matched by did ignoring case, leave
		// attributes and the timeout untouched.
		if (dataMap.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.removeMessages(Handler_key.TIMEOUT.ordinal());
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}
	
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what carries a Handler_key ordinal, so it maps back through values() in the order
			// the keys are declared.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case GET_STATUS:
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case RECEIVE_DATA:
					DialogUtils.dismissDialog(progressDialog);
					if (attributes != null && attributes.size() > 0) {
						handler.removeMessages(Handler_key.GET_STATUS.ordinal());
						handler.removeMessages(Handler_key.TIMEOUT.ordinal());
						try {
							// If the attribute is not a byte array, the cast throws before
							// statusBits is touched, so the list keeps its previous bits.
							byte[] bytes = (byte[]) attributes.get("SingleZoneArm");
							String zoneArm = ByteUtil.bytesToHex(bytes);
							// The report replaces the whole string. With fewer than 16
							// characters the list shows no rows.
							statusBits.delete(0, statusBits.length());
							statusBits.append(HexUtil.toBinary(zoneArm));
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case TIMEOUT:
					DialogUtils.dismissDialog(progressDialog);
					ToastUtil.showShort(ZoneStatusActivity.this, R.string.no_data_response);
					break;
			}
		}
	};

	class ZoneStatusAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Ten rows once a report has given the bits: zones 1 to 9, then one row for zones 10
			// to 99.
			return statusBits.length() < 16 ? 0 : 10;
		}
		
		@Override
		public Object getItem(int position) {
			// Uses the same mapping as the toggle: row 0 is the last character, and row 9 is the
			// character at index 6.
			return statusBits.charAt(15 - position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ZoneStatusViewHolder holder = null;
			if (null == convertView) {
				holder = new ZoneStatusViewHolder();
				convertView = View.inflate(activity, R.layout.item_zone, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.statusToggle = (ToggleButton) convertView.findViewById(R.id.item_tb_status);
				convertView.setTag(holder);
			} else {
				holder = (ZoneStatusViewHolder) convertView.getTag();
			}
			// Rows 0 to 8 use stored names for zones 1 to 9. Row 9 uses a formatted label with
			// "10-99" because one bit covers that whole range.
			if (position < 9) {
				holder.nameView.setText(userSession.getZoneName(device.getMacAddress(),position + 1));
			} else {
				holder.nameView.setText(String.format(activity.getString(R.string.fangqu_num_str), "10-99"));
			}
			// zone bits are read from the end of the string: zone 1 is the last character
			holder.statusToggle.setChecked(statusBits.charAt(15 - position) == '1');
			// The new listener is attached after setChecked, and isPressed filters out changes
			// made in code, so binding a recycled row does not send a command.
			holder.statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (buttonView.isPressed()) {
						// The local string is changed first, so the command carries the new bit
						// together with every other zone's last known bit. For example, tapping
						// row 2 on sets index 13 to '1'.
						statusBits.replace(15 - position, 15 - position + 1, isChecked ? "1" : "0");
						sdkHolder.sendCommand(device, "SingleZoneArm",
								HexUtil.hexToBytes(HexUtil.binaryToHex(statusBits.toString())));
					}
				}
			});
			return convertView;
		}
	}

	class ZoneStatusViewHolder {
		private TextView nameView;
		private ToggleButton statusToggle;
	}
	
}
