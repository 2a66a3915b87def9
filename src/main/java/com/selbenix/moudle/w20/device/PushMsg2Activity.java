/*
 * Edits the text name stored on the device for one of 99 remote slots (type 0) or 99 zone slots
 * (any other type). Every request is a 32-byte PushText value: byte 0 is the slot id and the rest
 * is UTF-8 text. onResume asks for the current slot's text and retries until a 10-second timeout.
 * onReceiveData copies data from the matching device into the inherited attributes map and posts
 * RECEIVED. The handler fills the edit box only when the reply's id byte equals the id of the slot
 * on screen. Saving sends the trimmed text, then compares the echoed text with what was sent.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.Logger;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class PushMsg2Activity extends BaseActivity implements View.OnClickListener {
	private EditText et_msg;
	private Button btn_num;
	private Button btn_easy_set;
	private TextView tv_type;
	private TextView tv_save;
	private GizWifiDevice currentDevice;
	private String[] zoneSlots;
	private String[] remoteSlots;
	private String[] remoteNames;
	private String[] zoneNames;
	private int type;
	/**
	 * Zero-based index into the slot list. The id sent is currentSetNum + 1 for remotes (1..99)
	 * and currentSetNum + 129 for zones (129..227).
	 */
	private int currentSetNum = 0;
	private int remoteChecked;
	private int zoneChecked;
	/**
	 * Set by save so the next matching reply is compared with savedText, reported as success or
	 * failure, and then cleared.
	 */
	private boolean awaitingSave = false;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	private String savedText = "";
	/**
	 * Receives the 31 text bytes that follow the id byte of each reply; it is reused and fully
	 * overwritten every time.
	 */
	private byte[] buf = new byte[31];
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.what always carries a handler_key ordinal, which is mapped back here through
			// values().
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				if (attributes != null && attributes.size() > 0) {
					try {
						byte[] data = (byte[]) attributes.get("PushText");
						Logger.debug("jdoe_PushMsg2Activity_handleMessage16",
								"PushText = " + Arrays.toString(data));
						Logger.debug("jdoe_PushMsg2Activity_handleMessage",
								"PushText = " + new String(data));
						// Expects a reply of at least 32 bytes: byte 0 is the id and the next 31
						// are text. The trim also drops the zero padding, because trim removes
						// every char up to U+0020, including NUL.
						System.arraycopy(data, 1, buf, 0, 31);
						String text = (new String(buf)).trim();
						if ((int) attributes.get("PushFlag") == 0) {
							// Example: zone type with currentSetNum 2 gives 131, which is -125 as
							// a byte, so it is compared in byte form with data[0]. Replies for
							// other slots are ignored, and the pending polls and timeout keep
							// running.
							if ((byte) (type == 0 ? (currentSetNum + 1)
									: (currentSetNum + 129)) == data[0]) {
								DialogUtils.dismissDialog(progressDialog);
								// Removing the pending polls and the timeout here keeps the
								// no-response toast from showing after a good reply.
								handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
										.ordinal());
								handler.removeMessages(handler_key.GET_STATUE
										.ordinal());
								et_msg.setText(text);
								if (awaitingSave) {
									if (text.equals(savedText)) {
										ToastUtil.showShort(
												PushMsg2Activity.this,
												getString(R.string.modify_success));
									} else {
										ToastUtil.showShort(
												PushMsg2Activity.this,
												getString(R.string.modify_failed));
									}
									awaitingSave = false;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				// A read request is the slot id followed by 31 zero bytes, because buildCommand
				// pads an empty string that way.
				if (currentDevice != null) {
					if (type == 0) {
						sdkHolder.sendCommand(
								currentDevice,
								"PushText",
								buildCommand(currentSetNum + 1,
										""));
					} else {
						sdkHolder.sendCommand(
								currentDevice,
								"PushText",
								buildCommand(
										currentSetNum + 129, ""));

					}
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(PushMsg2Activity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg2_w20);
		Intent intent = getIntent();
		if (intent != null) {
			currentDevice = intent.getParcelableExtra("currentDevice");
			type = intent.getIntExtra("type", 0);
			initViews();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
			// Labels are 1-based: index i shows i + 1, matching the id offsets used for sending.
			zoneSlots = new String[99];
			remoteSlots = new String[99];
			for (int i = 0; i < 99; i++) {
				zoneSlots[i] = String.format(getString(R.string.fangqu_num), i + 1);
			}
			for (int i = 0; i < 99; i++) {
				remoteSlots[i] = String.format(
						getString(R.string.remotes_format), i + 1);
			}
			remoteNames = getResources().getStringArray(R.array.remote_names);
			zoneNames = getResources().getStringArray(R.array.zone_names);
			// The dialog stays up until a matching reply or the timeout scheduled in onResume.
			progressDialog.show();
		}
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_type = (TextView) findViewById(R.id.tv_type);
		btn_num = (Button) findViewById(R.id.btn_num);
		btn_easy_set = (Button) findViewById(R.id.btn_easy_set);
		et_msg = (EditText) findViewById(R.id.et_msg);
		// The cursor stays hidden until the user taps the field (see the et_msg case in onClick).
		et_msg.setCursorVisible(false);
		et_msg.setOnClickListener(this);
		// type 0 labels the screen for remotes and any other value labels it for zones; the same
		// test picks the id offset everywhere.
		if (type == 0) {
			tv_type.setText(getString(R.string.zone_attr_tip0_w20));
			btn_num.setText(String.format(getString(R.string.remotes_format), 1));
			et_msg.setHint(getString(R.string.ple_remote_name));
		} else {
			tv_type.setText(getString(R.string.zone_attr_tip1_w20));
			btn_num.setText(String.format(getString(R.string.fangqu_num), 1));
			et_msg.setHint(getString(R.string.ple_zone_name));
		}

		btn_num.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_easy_set.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null && currentDevice != null) {
			if (deviceListener != null) {
				currentDevice.setListener(deviceListener);
				currentDevice.setSubscribe(true);
			}
			// One immediate read, retries at 2, 4 and 7 seconds, then the timeout at 10 seconds; a
			// matching reply cancels whatever is still queued.
			handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.et_msg:
			et_msg.setCursorVisible(true);
			break;
		case R.id.btn_num:
			et_msg.setCursorVisible(false);
			if (type == 0) {// 遥控器
				dialog = DialogUtils.createListDialog(this,
						getString(R.string.zone_attr_tip0_w20), remoteSlots,
						currentSetNum, new DialogUtils.ListSelectCallback() {

							@Override
							public void onItemSelected(int index, String name) {
								// The slot changes before the read is sent, so RECEIVED accepts
								// only replies for the newly chosen id.
								currentSetNum = index;
								btn_num.setText(name);
								sdkHolder
										.sendCommand(currentDevice,
												"PushText",
												buildCommand(
														currentSetNum + 1, ""));
								progressDialog.show();
							}
						});
			} else {
				dialog = DialogUtils.createListDialog(this,
						getString(R.string.zone_attr_tip1_w20), zoneSlots,
						currentSetNum, new DialogUtils.ListSelectCallback() {
							@Override
							public void onItemSelected(int index, String name) {
								currentSetNum = index;
								btn_num.setText(name);
								sdkHolder
										.sendCommand(currentDevice,
												"PushText",
												buildCommand(
														currentSetNum + 129, ""));
								progressDialog.show();
							}
						});
			}
			dialog.show();

			break;
		case R.id.btn_easy_set:
			et_msg.setCursorVisible(false);
			if (type == 0) {// 遥控器
				dialog = DialogUtils.createListDialog(this,
						getString(R.string.zone_attr_tip0_w20), remoteNames,
						remoteChecked, new DialogUtils.ListSelectCallback() {

							@Override
							public void onItemSelected(int index, String name) {
								// Only fills the edit box with a preset name; nothing is sent
								// until save is pressed.
								remoteChecked = index;
								et_msg.setText(name);
							}
						});
			} else {
				dialog = DialogUtils.createListDialog(this,
						getString(R.string.zone_attr_tip1_w20), zoneNames,
						zoneChecked, new DialogUtils.ListSelectCallback() {
							@Override
							public void onItemSelected(int index, String name) {
								zoneChecked = index;
								et_msg.setText(name);
							}
						});
			}
			dialog.show();
			break;
		case R.id.tv_save:
			String value = et_msg.getText().toString().trim();
			int len = getByteLength(value);
			// The 16-byte limit is measured in UTF-8 bytes by getByteLength.
			if (len > 16) {
				ToastUtil.showShort(PushMsg2Activity.this,
						getString(R.string.zone_attr_tip4_w20));
				return;
			}
			et_msg.setCursorVisible(false);
			// Set before sending so that the echoed reply is judged against savedText.
			awaitingSave = true;
			savedText = value;
			if (type == 0) {// 遥控器
				sdkHolder.sendCommand(currentDevice, "PushText",
						buildCommand(currentSetNum + 1, value));
			} else {
				sdkHolder.sendCommand(currentDevice, "PushText",
						buildCommand(currentSetNum + 129, value));
			}
			// A matching reply removes this timeout together with any pending polls.
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Only data from the device this screen was opened for is kept. The attributes map is
		// replaced as a whole and then read on the handler.
		if (!dataMap.isEmpty()) {
			if (currentDevice.getDid().equalsIgnoreCase(device.getDid())) {
				attributes.clear();
				attributes.putAll(dataMap);
				handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(dialog, progressDialog);
	}

	/**
	 * Returns 32 bytes: the id truncated to a byte, then the content's UTF-8 bytes from index 1,
	 * with every other byte zero. Empty content gives 31 zero bytes and serves as a read request.
	 * Save keeps non-empty content to 16 bytes, which fits in the 31 free bytes. Example: id 1
	 * with "ab" gives 1, 97, 98 and then 29 zeros.
	 */
	private byte[] buildCommand(int id, String content) {
		byte[] bytes = new byte[32];
		bytes[0] = (byte) id;
		try {
			byte[] contentBytes;
			if (content.length() > 0) {
				contentBytes = content.getBytes("UTF-8");
			} else {
				contentBytes = new byte[31];
			}
			System.arraycopy(contentBytes, 0, bytes, 1, contentBytes.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Ordinals act as Message.what codes and are decoded with values(), so the order of the
	 * constants defines the codes.
	 */
	private enum handler_key {
		// 已接受到数据
		RECEIVED,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}

	/**
	 * Counts U+4E00 to U+9FA5 as 3 bytes and every other char as its UTF-8 size, a surrogate as
	 * half of its 4-byte character; e.g. one such character plus "ab" gives 5, "é" gives 2.
	 */
	private int getByteLength(String value) { // 用于获取字符的byte长度，一个汉字占3个字节
		int valueLength = 0;
		String chinese = "[\u4E00-\u9FA5]";
		for (int i = 0; i < value.length(); i++) {
			String temp = value.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 3;
			} else {
				valueLength += Character.isSurrogate(temp.charAt(0)) ? 2 : temp.getBytes(StandardCharsets.UTF_8).length;
			}
		}
		return valueLength;
	}
}
