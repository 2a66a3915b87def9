/*
 * Shows a device's three alarm phone-number slots in a swipeable list, reads them from the device
 * status, and lets the user edit or clear each slot. onResume starts refreshStatus, which polls
 * the device through the handler. onReceiveData copies matching data into the shared attributes
 * map and posts RECEIVED, whose branch rebuilds alarmNums with parseAlarmBasic or
 * parseAlarmWithRfid and then refreshes AlarmAdapter. getAlarmKey ties a list position to its
 * attribute key, which is used both by the swipe delete, which sends a command for that key, and
 * by the row tap, which opens SetAlarmActivity for that slot.
 */
package com.selbenix.moudle.w2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNumActivity extends BaseActivity implements View.OnClickListener {

	private SwipeMenuListView alarmList;
	private ImageView backButton;
	/**
	 * Rebuilt on every RECEIVED that carries data; row order is slot order, so position 0 is
	 * AlarmNum1, and the adapter reads this list directly.
	 */
	private List<PhoneNumBean> alarmNums = new ArrayList<PhoneNumBean>();
	private AlarmAdapter adapter;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;
	/**
	 * Set in onCreate only when the product name is exactly "K7"; it selects parseAlarmBasic,
	 * which reads no RFID bit, instead of parseAlarmWithRfid.
	 */
	private boolean isK7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum);

		// The device comes from the launching intent; when it is absent, isK7 stays false and
		// refreshStatus does nothing, so the list is never filled.
		device = getIntent().getParcelableExtra("GizWifiDevice");
		if (device != null) {
			String productName = device.getProductName();
			if (productName.equals("K7")) {
				isK7 = true;
			}
		}

		initViews();
		initListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		alarmList = (SwipeMenuListView) findViewById(R.id.lv_alarmnum);
		// 设置menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only one menu item is added, so onMenuItemClick can ignore its index argument.
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// dpToPx keeps the button the same physical width across screen densities.
				item.setWidth(dpToPx(90));
				item.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(item);
			}
		};
		alarmList.setMenuCreator(creator);
		alarmList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Clearing a slot sends a fixed encoded value under that slot's key. The row is
				// not removed locally: alarmNums changes only when a later RECEIVED rebuilds it. A
				// position outside 0 to 2 gives a null key.
				String alarmKey = getAlarmKey(position);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(alarmKey,
							ByteEncoder.encode(HexUtil.hexToBytes("000000000000000000000000000000000001")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sdkHolder.sendCommand(device, jsonObject);
			}
		});

	}

	private void initListeners() {
		alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AlarmNumActivity.this,
						SetAlarmActivity.class);
				// The tapped bean, its attribute key under the "autoswitch" extra and the device
				// are passed on so the next screen can edit that slot; onResume polls again when
				// this screen returns, so the edit shows up.
				intent.putExtra("alarmnumbean", alarmNums.get(position));
				String alarmKey = getAlarmKey(position);
				intent.putExtra("autoswitch", alarmKey);
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
			}
		});
		backButton.setOnClickListener(this);

		// Must exist before onResume, because refreshStatus shows this dialog and the handler
		// branches dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}

	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty updates and data for other devices are dropped. The map is copied into attributes
		// and the UI work is posted to the handler, so parsing and adapter updates run on the
		// handler's thread.
		if (!dataMap.isEmpty()
				&& device.getDid().equalsIgnoreCase(this.device.getDid())) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

	private void refreshStatus() {
		if (device != null) {
			// Re-registered on each resume so that this screen's deviceListener receives the
			// device's updates.
			device.setListener(deviceListener);
			DialogUtils.showDialog(this, progressDialog);
			// Status is requested at 0, 2 and 4 seconds. The first RECEIVED with data cancels the
			// remaining requests and the 10-second timeout; if none arrives, the timeout dismisses
			// the dialog and shows a no-response toast.
			handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}

	}

	/**
	 * Messages carry ordinal() of these constants, and handleMessage maps msg.what back through
	 * values(), so both ends must use this enum.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	/**
	 * Created in a field initializer on the activity's thread, so this Handler binds to the main
	 * looper and its branches may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The dialog is dismissed even when attributes is empty; in that case the pending
				// polls and the timeout are left to run.
				DialogUtils.dismissDialog(progressDialog);
				List<PhoneNumBean> shown = new ArrayList<PhoneNumBean>(alarmNums);
				try {
					if (attributes != null && attributes.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
								.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						// The list is rebuilt from AlarmNum1, AlarmNum2 and AlarmNum3 in that
						// order, which keeps list positions aligned with getAlarmKey. If parsing
						// throws, the catch below puts back the rows shown before.
						alarmNums.clear();
						// Each slot is read as raw bytes and turned into space-separated hex
						// pairs; a value that is not a byte array throws ClassCastException, which
						// is handled by the catch below.
						byte[] phonebyte1 = (byte[]) attributes
								.get("AlarmNum1");
						String hexStr1 = HexUtil.bytesToHex(phonebyte1);

						byte[] phonebyte2 = (byte[]) attributes
								.get("AlarmNum2");
						String hexStr2 = HexUtil.bytesToHex(phonebyte2);

						byte[] phonebyte3 = (byte[]) attributes
								.get("AlarmNum3");
						String hexStr3 = HexUtil.bytesToHex(phonebyte3);

						String[] str1 = hexStr1.split(" ");
						String[] str2 = hexStr2.split(" ");
						String[] str3 = hexStr3.split(" ");
						if (isK7) {
							AlarmNumActivity.this.parseAlarmBasic(str1);
							AlarmNumActivity.this.parseAlarmBasic(str2);
							AlarmNumActivity.this.parseAlarmBasic(str3);
						} else {
							AlarmNumActivity.this.parseAlarmWithRfid(str1);
							AlarmNumActivity.this.parseAlarmWithRfid(str2);
							AlarmNumActivity.this.parseAlarmWithRfid(str3);
						}

						// The adapter is created on the first successful parse, so the list stays
						// blank until then; later parses only notify it.
						if (adapter == null) {
							adapter = new AlarmAdapter();
							alarmList.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					alarmNums.clear();
					alarmNums.addAll(shown);
				}

				break;

			case GET_STATUE:
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;

			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(AlarmNumActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	class AlarmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is zero before the first successful parse and three afterwards, because
			// each pass adds one row per slot and a failed pass restores the previous rows.
			return alarmNums != null ? alarmNums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return alarmNums != null ? alarmNums.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, matching the position-based slot keys.
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Views are reused through the holder stored as the tag, so each bind must set every
			// field it shows.
			AlarmViewHolder holder = null;
			PhoneNumBean bean = alarmNums.get(position);
			if (convertView == null) {
				holder = new AlarmViewHolder();
				convertView = View.inflate(AlarmNumActivity.this,
						R.layout.item_alarmnum, null);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.item_alarm_nums);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.item_alarm_type);
				holder.slotText = (TextView) convertView
						.findViewById(R.id.item_alarmnum);
				holder.emptyLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_weisz_alarm);
				holder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.alarm_llAppointment);
				convertView.setTag(holder);
			} else {
				holder = (AlarmViewHolder) convertView.getTag();
			}

			// An empty phone marks an unset slot: the placeholder is shown, and the content is
			// hidden with INVISIBLE, which keeps its space in the row.
			if ("".equals(bean.getPhone())) {
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.emptyLayout.setVisibility(View.INVISIBLE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.phoneText.setText(bean.getPhone());
				holder.typeText.setText(bean.getType());
				// The slot label is 1-based: position 0 shows the alarm_nums text followed by 1.
				holder.slotText.setText(getResources().getString(
						R.string.alarm_nums)
						+ (position + 1));

			}

			return convertView;
		}

		class AlarmViewHolder {
			public TextView phoneText;
			public TextView slotText;
			public TextView typeText;
			public RelativeLayout emptyLayout;
			public LinearLayout contentLayout;
		}
	}

	/**
	 * At a display density of 2.0, 90 dp returns 180 pixels; the cast truncates any fraction.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Maps a list position to the device attribute key of that alarm number.
	 */
	String getAlarmKey(int position) {
		// Positions 0, 1 and 2 map to the three keys; any other position returns null.
		String alarmkey = null;
		switch (position) {
		case 0:
			alarmkey = "AlarmNum1";
			break;
		case 1:
			alarmkey = "AlarmNum2";
			break;
		case 2:
			alarmkey = "AlarmNum3";
			break;

		default:
			break;
		}
		return alarmkey;
	}

	/**
	 * Turns one slot's hex pairs into a row holding a phone number and a type line, and appends
	 * the row to alarmNums. Pair 0 is the digit count and pair 17 holds the flag bits.
	 */
	public void parseAlarmWithRfid( String[] hexPairs) {

		PhoneNumBean bean = new PhoneNumBean();

		// 获取报警号码
		// 00 的位置为电话号码的长度, 在此基础上获取号码的长度位置
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < hexPairs.length; j++) {
			buffer.append(hexPairs[j]);
		}
		// The pairs are joined without separators, so each digit is one hex character after the
		// leading count pair. Example: pairs "04","12","34" give phoneEnd 6 and characters 2 to 5,
		// "1234". Any letters A and B then become * and +.
		int phoneEnd = 2 + Integer.parseInt(hexPairs[0], 16);
		String content = buffer.substring(2, phoneEnd);
		bean.setPhone(content.replace('A', '*').replace('B', '+'));

		// 获取类型
		String stateAll = HexUtil.toBinary(hexPairs[17]);
		StringBuffer typeNames = new StringBuffer();
		String cid = stateAll.substring(stateAll.length() - 4,
				stateAll.length() - 3);
		String voice = stateAll.substring(stateAll.length() - 1,
				stateAll.length());
		String sms = stateAll.substring(stateAll.length() - 2,
				stateAll.length() - 1);
		String rfid = stateAll.substring(stateAll.length() - 3,
				stateAll.length() - 2);
		// A set CID bit wins, so only the CID label is shown and the other bits are ignored. When
		// no bit is set, the type line is the label and colon with nothing after them.
		if ("1".equals(cid)) {
			typeNames.append(getResources().getString(R.string.alarm_cid));
		} else {
			if ("1".equals(voice)) {
				typeNames.append(getResources().getString(R.string.alarm_phone));
				if ("1".equals(sms)) {
					typeNames.append("，"
							+ getResources().getString(R.string.alarm_sms));
					if ("1".equals(rfid)) {
						typeNames.append("，"
								+ getResources().getString(R.string.alarm_rfid));
					}
				} else if ("0".equals(sms)) {
					if ("1".equals(rfid)) {
						typeNames.append("，"
								+ getResources().getString(R.string.alarm_rfid));
					}
				}
			} else if ("0".equals(voice)) {
				if ("1".equals(sms)) {
					typeNames.append(getResources().getString(R.string.alarm_sms));
					if ("1".equals(rfid)) {
						typeNames.append("，"
								+ getResources().getString(R.string.alarm_rfid));
					}
				} else if ("0".equals(sms)) {
					if ("1".equals(rfid)) {
						typeNames.append(getResources().getString(
								R.string.alarm_rfid));
					}
				}
			}
		}
		bean.setType(getResources().getString(R.string.alarm_types) + "："
				+ typeNames.toString());

		alarmNums.add(bean);

	}

	/**
	 * Uses the same layout as parseAlarmWithRfid but reads only the CID, voice and SMS bits; it is
	 * used for K7 devices.
	 */
	public void parseAlarmBasic(String[] hexPairs) {

		PhoneNumBean bean = new PhoneNumBean();

		// 获取报警号码
		// 00 的位置为电话号码的长度, 在此基础上获取号码的长度位置
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < hexPairs.length; j++) {
			buffer.append(hexPairs[j]);
		}
		int phoneEnd = 2 + Integer.parseInt(hexPairs[0], 16);
		String content = buffer.substring(2, phoneEnd);
		bean.setPhone(content.replace('A', '*').replace('B', '+'));

		// 获取类型
		String stateAll = HexUtil.toBinary(hexPairs[17]);
		StringBuffer typeNames = new StringBuffer();
		String cid = stateAll.substring(stateAll.length() - 4,
				stateAll.length() - 3);
		String voice = stateAll.substring(stateAll.length() - 1,
				stateAll.length());
		String sms = stateAll.substring(stateAll.length() - 2,
				stateAll.length() - 1);
		if ("1".equals(cid)) {
			typeNames.append(getResources().getString(R.string.alarm_cid));
		} else {
			if ("1".equals(voice)) {
				typeNames.append(getResources().getString(R.string.alarm_phone));
				if ("1".equals(sms)) {
					typeNames.append("，"
							+ getResources().getString(R.string.alarm_sms));
				}
			} else if ("0".equals(voice)) {
				if ("1".equals(sms)) {
					typeNames.append(getResources().getString(R.string.alarm_sms));
				}
			}
		}
		bean.setType(getResources().getString(R.string.alarm_types) + "："
				+ typeNames.toString());

		alarmNums.add(bean);

	}
}
