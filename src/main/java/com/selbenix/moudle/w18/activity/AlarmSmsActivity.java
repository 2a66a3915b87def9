/*
 * Lets the user view, add, edit and delete up to three SMS alarm numbers held in a device's
 * SMSNum1 to SMSNum3 attributes. Each time the screen resumes it asks the device for its status.
 * The reply passes from onReceiveData to the handler, which rebuilds the number list, the
 * row-to-key map and the free key list together. Adding, editing and swiping to delete only send a
 * command with the encoded slot; the shown list changes only when the device next reports its
 * data. getKeyAt relies on rowToKey and freeKeys from the latest reply, and takes a key out of
 * freeKeys when a number is added.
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
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenu;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuCreator;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuItem;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView;
import com.selbenix.moudle.w1.activity.zuohua.SwipeMenuListView.OnMenuItemClickListener;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSmsActivity extends BaseActivity implements OnClickListener {

	private ImageView back;
	private ImageView add;
	private SwipeMenuListView alarmnumLv;
	private NumberListAdapter adapter;
	private ProgressDialog pd;
	private GizWifiDevice device;
	/**
	 * Maps a list row to the attribute key its number came from; since empty slots are skipped,
	 * row 0 can belong to SMSNum2.
	 */
	HashMap<Integer, String> rowToKey = new HashMap<Integer, String>();
	/**
	 * Keys of empty slots, refilled as SMSNum1 to SMSNum3 on each reply and then thinned by
	 * addNumber; getKeyAt removes the first one when a number is added.
	 */
	private ArrayList<String> freeKeys = new ArrayList<String>();
	/**
	 * Numbers decoded from filled slots, in slot order, backing the adapter.
	 */
	private List<String> nums = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		// requestStatus, called from onResume after onCreate, talks to this device.
		device = getIntent().getParcelableExtra("GizWifiDevice");

		initViews();
		setListeners();

	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.ivBack);
		add = (ImageView) findViewById(R.id.iv_add);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(this.getResources().getString(R.string.alarm_sms_title));
		alarmnumLv = (SwipeMenuListView) findViewById(R.id.lv_alarmnum);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

				deleteItem.setWidth(dpToPx(90));

				deleteItem.setIcon(R.drawable.ic_delete);

				menu.addMenuItem(deleteItem);
			}
		};
		alarmnumLv.setMenuCreator(creator);

		alarmnumLv.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// Only one menu item exists, so index is ignored; position is always an existing
				// row, so getKeyAt looks the key up in rowToKey rather than taking a free one.
				String key = getKeyAt(position);
				JSONObject jsonObject = new JSONObject();
				try {
					// an all-zero number with a trailing 01 clears the slot
					jsonObject.put(key, ByteEncoder.encode(HexUtil.hexToBytes("000000000000000000000000000000000001")));
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// The row stays on screen until the device reports its new data and the handler
				// rebuilds the list.
				sdkHolder.sendCommand(device, jsonObject);
			}
		});

	}

	private void setListeners() {

		alarmnumLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Dialog confirmDialog = new Dialog(AlarmSmsActivity.this);
				View contentView = View.inflate(AlarmSmsActivity.this, R.layout.dialog_edit_number, null);
				TextView title = (TextView) contentView.findViewById(R.id.tv_change_num);
				title.setText(getString(R.string.input_phone_number));
				final EditText numEt = (EditText) contentView.findViewById(R.id.et_change_num);
				// Starts with the current number and puts the cursor after its last character.
				numEt.setText(nums.get(position));
				numEt.setSelection(nums.get(position).length());
				Button cancel = (Button) contentView.findViewById(R.id.btn_change_cancel);
				Button confirm = (Button) contentView.findViewById(R.id.btn_change_confirm);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (numEt.getText().toString().trim().equals("")) {
							numEt.setError(AlarmSmsActivity.this.getResources().getString(R.string.number_can_not_be_empty));
						} else {
							// '+' and '*' become A and B because those are hex digits, so every
							// kept character fits one nibble of the slot; all other characters,
							// such as spaces or dashes, are dropped, so "+86 123" gives "A86123",
							// six characters.
							String numText = numEt.getText().toString();
							String textAdd = numText.replace('+', 'A');
							String textStar = textAdd.replace('*', 'B');
							String num = textStar.replaceAll("[^AB\\d]", "");
							// The count goes ahead of the digits, where addNumber reads the slot's
							// first byte back as the length.
							String size = HexUtil.intToHex(num.length());
							StringBuffer content = new StringBuffer();
							content.append(num);
							// pad the number with zeros to 32 digits
							if (32 - num.length() > 0) {
								for (int i = 0; i < 32 - num.length(); i++) {
									content.append("0");
								}
							}
							// With "A86123" the padding adds 26 zeros, so the hex string is the
							// count followed by 32 digit characters, turned into bytes and then
							// encoded for the command.
							byte[] finalByte = HexUtil.hexToBytes(size + content.toString());
							String encoded = ByteEncoder.encode(finalByte);
							// position is an existing row, so its key comes from rowToKey and the
							// same slot is overwritten.
							sdkHolder.sendCommand(device, getKeyAt(position), encoded);
							confirmDialog.dismiss();
						}
					}
				});
				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Neither back nor a touch outside closes the dialog; only its two buttons do.
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.setCancelable(false);
				confirmDialog.setContentView(contentView);
				confirmDialog.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Toggles the keyboard half a second after the dialog shows, from a timer
						// thread, which then ends.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) numEt.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								timer.cancel();
							}
						}, 500);
					}
				});
				confirmDialog.show();
			}
		});

		// Both image buttons go to this activity's onClick.
		back.setOnClickListener(AlarmSmsActivity.this);
		add.setOnClickListener(AlarmSmsActivity.this);

		// Built here and shown by requestStatus, which onResume calls after this.
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loging));
		pd.setCancelable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if a reply or timeout has not already done so.
		DialogUtils.dismissDialog(pd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				this.finish();
				break;
			case R.id.iv_add:
				// The device holds three number slots, SMSNum1 to SMSNum3. No free key left also
				// means slots taken by adds the device has not answered yet.
				if (nums.size() >= 3 || freeKeys.isEmpty()) {
					Toast.makeText(this, this.getResources().getString(R.string.three_group_limit), Toast.LENGTH_SHORT).show();
				} else {
					final Dialog addDialog = new Dialog(this);
					View contentView = View.inflate(this, R.layout.dialog_edit_number, null);
					TextView title = (TextView) contentView.findViewById(R.id.tv_change_num);
					title.setText(getString(R.string.input_phone_number));
					final EditText numEt = (EditText) contentView.findViewById(R.id.et_change_num);
					numEt.setText("");
					Button cancel = (Button) contentView.findViewById(R.id.btn_change_cancel);
					Button confirm = (Button) contentView.findViewById(R.id.btn_change_confirm);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							addDialog.dismiss();
						}
					});
					confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (numEt.getText().toString().trim().equals("")) {
								numEt.setError(AlarmSmsActivity.this.getResources().getString(R.string.number_can_not_be_empty));
							} else {
								String numText = numEt.getText().toString();
								String textAdd = numText.replace('+', 'A');
								String textStar = textAdd.replace('*', 'B');
								String num = textStar.replaceAll("[^AB\\d]", "");
								String size = HexUtil.intToHex(num.length());
								StringBuffer content = new StringBuffer();
								content.append(num);
								// pad the number with zeros to 32 digits
								if (32 - num.length() > 0) {
									for (int i = 0; i < 32 - num.length(); i++) {
										content.append("0");
									}
								}
								byte[] finalByte = HexUtil.hexToBytes(size + content.toString());
								String encoded = ByteEncoder.encode(finalByte);
								// nums.size() is one past the last row, so getKeyAt takes the
								// first free key; with SMSNum1 and SMSNum3 filled, freeKeys holds
								// only SMSNum2 and nums.size() is 2, so the number goes to
								// SMSNum2. That key stays out of freeKeys until the next reply
								// refills it, which blocks a second add in the meantime.
								sdkHolder.sendCommand(device, getKeyAt(nums.size()), encoded);
								addDialog.dismiss();
							}
						}
					});
					addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addDialog.setCanceledOnTouchOutside(false);
					addDialog.setCancelable(false);
					addDialog.setContentView(contentView);
					addDialog.show();
				}
				break;
		}
	}

	/**
	 * applyDimension returns a float and the cast drops the fraction; 90 dp at a density of 2.0
	 * gives 180.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	class NumberListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nums != null ? nums.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return nums != null ? nums.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when there is none to recycle; a recycled one carries
			// its ViewHolder in its tag, saving the findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AlarmSmsActivity.this, R.layout.activity_alarmnum_item_w18, null);
				holder.num = (TextView) convertView.findViewById(R.id.item_alarm_nums);
				holder.index = (TextView) convertView.findViewById(R.id.item_alarmnum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.num.setText(nums.get(position));
			String label = AlarmSmsActivity.this.getResources().getString(R.string.number1);
			// Rows are numbered from 1, so the first row shows the label followed by 1, whatever
			// slot key it holds.
			holder.index.setText(label + (position + 1));
			return convertView;
		}

		class ViewHolder {
			public TextView index;
			public TextView num;
		}

	}

	/**
	 * Message what values are these ordinals, and handleMessage turns them back with values().
	 */
	private enum HandlerKey {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	/**
	 * Built with no looper given, the handler runs on the thread that created the activity, so
	 * onReceiveData posts to it and the list and dialogs are touched there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (HandlerKey.values()[msg.what]) {
				case RECEIVED:
					DialogUtils.dismissDialog(pd);
					try {
						if (attributes != null && attributes.size() > 0) {
							// A reply cancels the pending two-second retry and the ten-second
							// timeout set by requestStatus.
							handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT.ordinal());
							handler.removeMessages(HandlerKey.GET_STATUE.ordinal());

							// All three structures are rebuilt from scratch so they describe only
							// this reply; freeKeys starts full and addNumber takes out each filled
							// slot.
							nums.clear();
							rowToKey.clear();
							freeKeys.clear();
							freeKeys.add("SMSNum1");
							freeKeys.add("SMSNum2");
							freeKeys.add("SMSNum3");
							// The hex dump is split on spaces, so each array element is one byte
							// and the first is the slot's count.
							String num1Hex = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum1"));
							String[] nums1 = num1Hex.split(" ");
							String num2Hex = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum2"));
							String[] nums2 = num2Hex.split(" ");
							String num3Hex = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum3"));
							String[] nums3 = num3Hex.split(" ");
							addNumber("SMSNum1", nums1);
							addNumber("SMSNum2", nums2);
							addNumber("SMSNum3", nums3);

							// The adapter is made and attached on the first reply; later replies
							// only refresh it.
							if (adapter == null) {
								adapter = new NumberListAdapter();
								alarmnumLv.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				case GET_STATUE:
					// The same message serves both the first request and the retry.
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case GET_STATUE_TIMEOUT:
					// No reply within ten seconds: the waiting dialog goes away and the user is
					// told no data came back.
					DialogUtils.dismissDialog(pd);
					ToastUtil.showShort(AlarmSmsActivity.this, R.string.no_data_response);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Called with nums.size() it changes freeKeys, so it is called once per add, after onClick has
	 * checked that a free key is left.
	 */
	private String getKeyAt(int position) {
		// a position past the end means a new number, which takes the first free key
		return (position == nums.size()) ? freeKeys.remove(0) : rowToKey.get(position);

	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {

		// Data from other devices is ignored, comparing ids case-insensitively; an empty map is
		// dropped, so a RECEIVED posted here always follows a non-empty copy.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			// The inherited attributes map is replaced rather than merged, then read by the
			// handler on its own thread.
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(HandlerKey.RECEIVED.ordinal());
		}
	}

	private void requestStatus() {
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, pd);
		// One request now and a retry after 2 seconds; the timeout fires at 10 seconds unless a
		// reply removes both pending messages first.
		handler.sendEmptyMessage(HandlerKey.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	/**
	 * Decodes one slot from a space-separated hex dump of its bytes. The first byte counts the
	 * digits that follow, each digit being one hex character, so a leading "09" keeps the nine
	 * characters after it. A and B turn back into + and *. Filled slots are taken out of the free
	 * key list, and rowToKey keeps the key of the row the number takes.
	 */
	public void addNumber(String key, String[] data) {
		// the first byte holds the number's length; "00" means the slot is empty
		if (!data[0].equals("00")) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				buffer.append(data[i]);
			}
			// The count is parsed as hex, so "0C" keeps twelve characters; starting at 2 skips the
			// count byte itself.
			String newData = buffer.substring(2, Integer.parseInt(data[0], 16) + 2);
			nums.add(newData.replace('A', '+').replace('B', '*'));
			// The row index is the new number's position in nums.
			rowToKey.put(nums.size() - 1, key);
			// freeKeys was refilled just before, so the key is found and removed.
			freeKeys.remove(freeKeys.indexOf(key));
		}

	}
}
