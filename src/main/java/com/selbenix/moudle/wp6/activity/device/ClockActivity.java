/*
 * Shows and edits the device's two alarm slots, ClockAlarm1 and ClockAlarm2. onResume shows a
 * progress dialog and asks the device for its status. onReceiveData copies a matching report into
 * attributes and posts RECEIVE_DATA. The handler then rebuilds timeEntities and unusedKeys through
 * parseAlarm and refreshes the adapter. Tapping a row or the add button opens SetTimeActivity for
 * one slot key. Confirming a long-press delete writes zero bytes to that slot. Both paths map a
 * list row to its slot from what unusedKeys still holds.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.moudle.wp6.adapter.TimeListAdapter;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Screen for the device's two alarm slots, ClockAlarm1 and ClockAlarm2. unusedKeys holds the slots
 * that are still free, and timeEntities holds the set ones in slot order.
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each constant's ordinal is sent as Message.what, and handleMessage turns it back with
	 * values()[msg.what], so the enum order must match the codes that are sent.
	 */
	private enum Handler_key {GET_STATUS, RECEIVE_DATA, TIMEOUT}

	private ImageView addButton;
	private ListView listView;
	private ArrayList<TimeEntity> timeEntities = new ArrayList<>();
	private ArrayList<String> unusedKeys = new ArrayList<>();
	private GizWifiDevice device;
	private TimeListAdapter adapter;
	/**
	 * The last long-pressed row, stored 1-based. The delete callback treats 1 as the first row and
	 * any other value as the second.
	 */
	private int selectedPosition;
	private ProgressDialog progressDialog;
	private Dialog confirmDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case GET_STATUS:
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case RECEIVE_DATA:
					DialogUtils.dismissDialog(progressDialog);
					try {
						if (attributes != null && attributes.size() > 0) {
							// Cancel the pending second query and the timeout, so a reply within 7
							// seconds also stops the no-response toast.
							handler.removeMessages(Handler_key.TIMEOUT.ordinal());
							handler.removeMessages(Handler_key.GET_STATUS.ordinal());
							// The lists are rebuilt from scratch. Both slots start free, and
							// parseAlarm removes each slot it finds set. Slots are parsed 1 then
							// 2, so timeEntities keeps slot order.
							timeEntities.clear();
							unusedKeys.clear();
							unusedKeys.add("ClockAlarm1");
							unusedKeys.add("ClockAlarm2");
							String clockContent1 = ByteUtil.bytesToHex((byte[]) attributes.get
                                    ("ClockAlarm1"));
							parseAlarm(clockContent1, "ClockAlarm1");
							String clockContent2 = ByteUtil.bytesToHex((byte[]) attributes.get
									("ClockAlarm2"));
							parseAlarm(clockContent2, "ClockAlarm2");
							adapter.setEntities(timeEntities);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case TIMEOUT:
					// Reached 7 seconds after onResume unless RECEIVE_DATA removed it first.
					DialogUtils.dismissDialog(progressDialog);
					ToastUtil.showShort(ClockActivity.this, R.string.no_data_response);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.clock));

		addButton = (ImageView) findViewById(R.id.iv_add);
		ImageView back = (ImageView) findViewById(R.id.ivBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent data = getIntent();
		if (null != data) {
			device = data.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);

			listView = (ListView) findViewById(R.id.lv_list);
			adapter = new TimeListAdapter(ClockActivity.this, timeEntities);
			listView.setAdapter(adapter);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view,
				                               int position, long id) {
					selectedPosition = position + 1;
					if (confirmDialog != null) {
						confirmDialog.dismiss();
						// The one dialog built in onCreate is reused, and dismissing before
						// showing restarts it cleanly.
						confirmDialog.show();
					}
					return true;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
				                        int position, long id) {
					TimeEntity entity = timeEntities.get(position);
					Intent intent = new Intent(ClockActivity.this, SetTimeActivity.class);

					intent.putExtra("type", 0);
					intent.putExtra("hour", entity.getHour());
					intent.putExtra("minute", entity.getMinute());
					intent.putExtra("week", entity.getWeek());
					intent.putExtra("currentDevice", device);
					// Map the row back to its slot. With both slots set, row 0 is ClockAlarm1 and
					// row 1 is ClockAlarm2. With one slot free, the only row belongs to the other
					// slot; for example, unusedKeys ["ClockAlarm1"] gives key ClockAlarm2.
					if (unusedKeys.size() == 0) {
						if (position == 0) {
							intent.putExtra("key", "ClockAlarm1");
						} else {
							intent.putExtra("key", "ClockAlarm2");
						}
					} else if (unusedKeys.size() == 1) {
						if (unusedKeys.contains("ClockAlarm1")) {
							intent.putExtra("key", "ClockAlarm2");
						} else {
							intent.putExtra("key", "ClockAlarm1");
						}
					}

					startActivity(intent);
				}
			});

			progressDialog = new ProgressDialog(ClockActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
			progressDialog.setCanceledOnTouchOutside(false);

			confirmDialog = DialogUtils.createConfirmDialog(this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Uses the same row-to-slot mapping as a tap. It writes three zero bytes,
					// whose week byte 00 parseAlarm then reads as a free slot.
					if (unusedKeys.size() == 0) {
						if (selectedPosition == 1) {
							sdkHolder.sendCommand(device, "ClockAlarm1", HexUtil.hexToBytes("000000"));
						} else {
							sdkHolder.sendCommand(device, "ClockAlarm2", HexUtil.hexToBytes("000000"));
						}
					} else if (unusedKeys.size() == 1) {
						if (unusedKeys.contains("ClockAlarm1")) {
							sdkHolder.sendCommand(device, "ClockAlarm2", HexUtil.hexToBytes("000000"));
						} else {
							sdkHolder.sendCommand(device, "ClockAlarm1", HexUtil.hexToBytes("000000"));
						}
					}

					dialog.dismiss();
				}
			});
			addButton.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again each time SetTimeActivity returns, so the list reloads: query now and after 2
		// s, and give up after 7 s.
		progressDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog, confirmDialog);
		// Clears every queued poll and timeout so none reach views of a destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// No free slot means both alarms are set. unusedKeys is also empty before the first data
		// arrives, so this message shows then too.
		if (unusedKeys.size() == 0) {
			Toast.makeText(ClockActivity.this, getString(R.string.group_limit_2), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(ClockActivity.this, SetTimeActivity.class);

			intent.putExtra("type", 0);
			intent.putExtra("hour", "");
			intent.putExtra("minute", "");
			intent.putExtra("week", "01111111");
			intent.putExtra("currentDevice", device);
			// remove(0) hands out the first free slot, ClockAlarm1 when both are free. The key
			// stays out of unusedKeys until the next RECEIVE_DATA rebuilds the list.
			intent.putExtra("key", unusedKeys.remove(0));

			startActivity(intent);
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty reports for this screen's did are used. The data goes through the
		// handler, so parsing and list updates run on the handler's thread.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(
				this.device.getDid())) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	/**
	 * clockContent is hex: chars 0-1 are the hour, 2-3 the minute, 4-5 the week byte. For example,
	 * "0730FE" gives hour "07", minute "30" and week "11111110". A week of 00000000 or 10000000
	 * marks the slot unused, so it stays in unusedKeys.
	 */
	private void parseAlarm(String clockContent, String key) {
		String weekBin = HexUtil.toBinary(clockContent.substring(4, 6));
		if (!weekBin.equals("00000000")) {
			if (!weekBin.equals("10000000")) {
				TimeEntity entity = new TimeEntity();
				entity.setHour(clockContent.substring(0, 2));
				entity.setMinute(clockContent.substring(2, 4));
				entity.setWeek(HexUtil.toBinary(clockContent.substring(4, 6)));
				timeEntities.add(entity);
				// The slot holds a real alarm, so it no longer counts as free; removing a key that
				// is absent changes nothing.
				unusedKeys.remove(key);
			}
		}
	}
}
