/*
 * Lists up to three alarm phone numbers held in the device data points AlarmNum1 to AlarmNum3, and
 * lets the user add, edit or swipe-delete them. Each onResume queries device status at once and
 * again after 2 s, with a 10 s timeout. onReceiveData copies data for the matching device into the
 * inherited attributes map and posts RECEIVED, which rebuilds phoneNumbers, rowToSlot and
 * freeSlots through loadNumber. Add, edit and delete only send commands, using slotKey to pick the
 * data point, so the list changes only when a later reply is loaded. A number travels as hex: a
 * leading count read from the first pair, then the digits, with '+' stored as A and '*' as B.
 */
package com.selbenix.moudle.w18.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView.OnMenuItemClickListener;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmNumActivity extends BaseActivity implements OnClickListener {
	private ProgressDialog progressDialog;
	private AlarmNumAdapter adapter;
	private GizWifiDevice device;
	private SwipeMenuListView listView;
	private ImageView backButton;
	private ImageView addButton;

	/**
	 * Maps a list row to its slot name, "AlarmNum1" to "AlarmNum3". freeSlots holds the slot
	 * names that have no number.
	 */
	HashMap<Integer, String> rowToSlot = new HashMap<>();
	private ArrayList<String> freeSlots = new ArrayList<>();
	/**
	 * Rows shown in the list, in the slot order of the last loaded reply.
	 */
	private List<PhoneNumBean> phoneNumbers = new ArrayList<PhoneNumBean>();

	// 主要用于查询设备状态的handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ordinals arrive in msg.what: RECEIVED is 0, GET_STATUE_TIMEOUT is 1 and GET_STATUE
			// is 2.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				// 这里调用查询
				if (device != null)
					sdkHolder.getDeviceStatus(device);
				break;
			case RECEIVED:
				DialogUtils.dismissDialog(progressDialog);
				try {
					// An empty reply leaves the previous list and the pending messages as they
					// are.
					if (attributes == null || attributes.size() <= 0)
						return;
					// Only the timeout is cancelled. The GET_STATUE posted 2 s after the start
					// stays pending, so a second reply can rebuild the list again.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					// All three structures are reset together, and freeSlots is refilled before
					// loading, because loadNumber removes each loaded slot from freeSlots and
					// needs it to be present.
					phoneNumbers.clear();
					rowToSlot.clear();
					freeSlots.clear();
					freeSlots.add("AlarmNum1");
					freeSlots.add("AlarmNum2");
					freeSlots.add("AlarmNum3");

					// Each bytesToHex result is split on spaces into hex pairs. Slots then load in
					// order, so if only AlarmNum2 and AlarmNum3 hold numbers, they become rows 0
					// and 1 and freeSlots keeps only AlarmNum1.
					String[] st1 = HexUtil.bytesToHex(
							(byte[]) attributes.get("AlarmNum1")).split(" ");
					String[] st2 = HexUtil.bytesToHex(
							(byte[]) attributes.get("AlarmNum2")).split(" ");
					String[] st3 = HexUtil.bytesToHex(
							(byte[]) attributes.get("AlarmNum3")).split(" ");

					// load alarm numbers
					loadNumber("AlarmNum1", st1);
					loadNumber("AlarmNum2", st2);
					loadNumber("AlarmNum3", st3);

					// The adapter is created on the first loaded reply and reused after that.
					if (adapter == null) {
						adapter = new AlarmNumAdapter();
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(AlarmNumActivity.this, R.string.no_data_response);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		device = getIntent().getParcelableExtra("GizWifiDevice");

		initViews();
		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		addButton = (ImageView) findViewById(R.id.iv_add);
		listView = (SwipeMenuListView) findViewById(R.id.lv_alarmnum);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// The swipe menu has a single delete item, 90 dp wide.
				deleteItem.setWidth(dpToPx(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Here position is below the list size, so slotKey looks the slot up in rowToSlot
				// and does not touch freeSlots.
				String slot = slotKey(position);
				JSONObject sendCmd = new JSONObject();

				try {
					// The slot is set to a fixed byte pattern passed through ByteEncoder and sent
					// as a JSON object. The row is not removed here; the list changes only when a
					// later status reply is loaded.
					sendCmd.put(
							slot,
							ByteEncoder
									.encode(HexUtil
											.hexToBytes("000000000000000000000000000000000001")));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				sdkHolder.sendCommand(device, sendCmd);
				// set数据点到机智云
			}
		});
	}

	private void bindListeners() {
		// 为list的每一条数据设置监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Dialog dialog = new Dialog(AlarmNumActivity.this);
				View dialogview = View.inflate(AlarmNumActivity.this,
						R.layout.dialog_edit_number, null);
				TextView tv_change_num = (TextView) dialogview
						.findViewById(R.id.tv_change_num);
				tv_change_num.setText(AlarmNumActivity.this
						.getString(R.string.input_phone_number));
				final EditText et_change_num = (EditText) dialogview
						.findViewById(R.id.et_change_num);
				// The dialog opens with the row's current number and the cursor at its end.
				et_change_num.setText(phoneNumbers.get(position).getPhone());
				et_change_num.setSelection(phoneNumbers.get(position).getPhone()
						.length());
				Button btn_cancel = (Button) dialogview
						.findViewById(R.id.btn_change_cancel);
				Button btn_confirm = (Button) dialogview
						.findViewById(R.id.btn_change_confirm);

				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btn_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A blank or spaces-only entry sets an error on the field and keeps the
						// dialog open.
						if (et_change_num.getText().toString().trim()
								.equals("")) {
							et_change_num
									.setError(getResources()
											.getString(
													R.string.number_can_not_be_empty));
						} else {
							String num = et_change_num.getText().toString();
							// '+' and '*' become A and B, and every other character is dropped,
							// leaving only hex digits. Example: "+86 13-5" becomes "A86135", six
							// characters.
							num = num.replace('+', 'A');
							num = num.replace('*', 'B');
							num = num.replaceAll("[^AB\\d]", "");
							// The count covers only the filtered digits, which is exactly how many
							// characters loadNumber reads back.
							String length = HexUtil.intToHex(num.length());

							StringBuffer numBuffer = new StringBuffer();
							numBuffer.append(num);
							// Pads with '0' up to 32 digits; for example, six digits get 26 zeros.
							// Input longer than 32 digits gets no padding.
							if (32 - num.length() > 0) {
								for (int i = 0; i < 32 - num.length(); i++) {
									numBuffer.append("0");
								}
							}

							// The count goes in front, where loadNumber reads it from the first
							// hex pair.
							num = length + numBuffer.toString();
							String encodeNum = ByteEncoder.encode(HexUtil
									.hexToBytes(num));
							// position is an existing row, so this rewrites that row's slot as
							// found in rowToSlot.
							sdkHolder.sendCommand(device,
									slotKey(position), encodeNum);
							dialog.dismiss();
							
						}
					}
				});
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setContentView(dialogview);
				dialog.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Toggles the soft keyboard 500 ms after the edit dialog shows, from the
						// timer's thread, which then ends. The add dialog does not do this.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) et_change_num
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								timer.cancel();
							}
						}, 500);
					}
				});
				dialog.show();
			}
		});

		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		// 创建提示框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status is requested on every resume, so coming back to this screen reloads the numbers.
		requestStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.iv_add:
			// Only three slots exist. The free-slot check also counts slots taken by adds the device
			// has not answered yet, and keeps slotKey from taking from an empty freeSlots.
			if (phoneNumbers.size() >= 3 || freeSlots.isEmpty()) {
				Toast.makeText(
						this,
						getResources().getString(R.string.three_group_limit),
						Toast.LENGTH_SHORT).show();
				return;
			}

			final Dialog dialog = new Dialog(this);
			View dialogview = View.inflate(this, R.layout.dialog_edit_number,
					null);
			TextView tv_change_num = (TextView) dialogview
					.findViewById(R.id.tv_change_num);
			tv_change_num.setText(getString(R.string.input_phone_number));
			final EditText et_change_num = (EditText) dialogview
					.findViewById(R.id.et_change_num);
			et_change_num.setText("");
			Button btn_cancel = (Button) dialogview
					.findViewById(R.id.btn_change_cancel);
			Button btn_confirm = (Button) dialogview
					.findViewById(R.id.btn_change_confirm);

			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et_change_num.getText().toString().trim().equals("")) {
						et_change_num.setError(getResources().getString(
								R.string.number_can_not_be_empty));
					} else {
						String num = et_change_num.getText().toString();
						num = num.replace('+', 'A');
						num = num.replace('*', 'B');
						num = num.replaceAll("[^AB\\d]", "");
						String length = HexUtil.intToHex(num.length());

						StringBuffer numBuffer = new StringBuffer();
						numBuffer.append(num);
						if (32 - num.length() > 0) {
							for (int i = 0; i < 32 - num.length(); i++) {
								numBuffer.append("0");
							}
						}

						num = length + numBuffer.toString();
						String encodeNum = ByteEncoder.encode(HexUtil
								.hexToBytes(num));

						// The index equals phoneNumbers.size(), so slotKey takes and removes the
						// first free slot. A cancelled add takes no slot, because slotKey is
						// called only on confirm.
						sdkHolder.sendCommand(device,
								slotKey(phoneNumbers.size()),
								encodeNum);
						dialog.dismiss();
					}
				}
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(dialogview);
			dialog.show();

		default:
			break;
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()) {
			// Data whose did does not match this activity's device, ignoring case, is ignored.
			// Matching data replaces attributes and is handled on the handler's thread.
			if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
				attributes.clear();
				attributes.putAll(dataMap);
				handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			}
		}
	}

	/**
	 * values()[msg.what] depends on this order, and every sender uses ordinal().
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	private void requestStatus() {
		// Sets the inherited deviceListener on the device, shows the dialog, then sends a query at
		// once, another after 2000 ms, and a timeout at 10000 ms.
		device.setListener(deviceListener);
		DialogUtils.showDialog(this,progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	private int dpToPx(int dp) {
		// Example: 90 dp at a display density of 2.0 gives 180 px; the int cast drops any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	String slotKey(int index) {
		// An index equal to the list size means a new number: the first free slot is taken and
		// removed, so each call hands out a different slot. Otherwise the slot is looked up by the
		// row, so two slots holding the same number keep their own rows.
		if (index == phoneNumbers.size()) {
			return freeSlots.remove(0);
		} else {
			return rowToSlot.get(index);
		}

	}

	class AlarmNumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return phoneNumbers != null ? phoneNumbers.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return phoneNumbers != null ? phoneNumbers.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PhoneNumBean phoneNumBean = phoneNumbers.get(position);
			final AlarmNumViewHolder holder;

			if (convertView == null) {
				holder = new AlarmNumViewHolder();
				convertView = View.inflate(AlarmNumActivity.this,
						R.layout.activity_alarmnum_item_w18, null);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.item_alarm_nums);
				holder.slotText = (TextView) convertView
						.findViewById(R.id.item_alarmnum);

				convertView.setTag(holder);
			} else {
				holder = (AlarmNumViewHolder) convertView.getTag();
			}

			holder.phoneText.setText(phoneNumBean.getPhone());
			// The label number is the row position plus one, not the slot name, so a number held
			// in AlarmNum2 is labelled 1 when AlarmNum1 is empty.
			holder.slotText.setText(getResources().getString(R.string.number1)
					+ (position + 1));
			return convertView;
		}

		class AlarmNumViewHolder {
			public TextView phoneText;
			public TextView slotText;
		}
	}

	public void loadNumber(String slotName, String[] hexPairs) {
		String phone = "";
		// A first pair of "00" is a zero count, so the slot is treated as empty: it gets no row
		// and stays in freeSlots.
		if (hexPairs[0].equals("00")) {
			return;
		}
		PhoneNumBean phoneNumBean = new PhoneNumBean();

		StringBuffer phoneString = new StringBuffer();
		for (int i = 0; i < hexPairs.length; i++) {
			phoneString.append(hexPairs[i]);
		}
		// The first pair is the digit count in hex, and the digits start after its two characters.
		// Example: pairs 06 A8 61 35 join to "06A86135...", the count is 6, and substring(2, 8)
		// gives "A86135", shown as "+86135". A count larger than the joined length throws, and
		// RECEIVED's catch handles it.
		phone = phoneString.substring(2,
				Integer.parseInt(hexPairs[0], 16) + 2);
		phone = phone.replace('A', '+');
		phone = phone.replace('B', '*');
		phoneNumBean.setPhone(phone);
		phoneNumbers.add(phoneNumBean);

		// The new row index, size minus one, maps to this slot so slotKey can find it for edit and
		// delete.
		rowToSlot.put(phoneNumbers.size() - 1, slotName);
		// slot is taken, remove it from the free slots
		freeSlots.remove(freeSlots.indexOf(slotName));
	}
}
