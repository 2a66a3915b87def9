/*
 * Draws a fixed list of nine sensor rows and turns taps into device commands. Rows 0 to 7 are
 * numbered sensors, each with a type name or stored custom name, a registration icon, a QR add
 * button, a channel switch and a push switch. Row 8 is the infrared row, with a fixed name and no
 * QR button. Each row's state is read from three bit strings held by reference with the caller;
 * each switch tap edits its bit in place and sends the whole bitfield back as SensorSwitch or
 * PushSwitch. updateData swaps in new bit strings and redraws.
 */
package com.selbenix.moudle.wp7.sensor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.ByteUtil;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.wp7.activity.SensorActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;

import zxing.activity.CaptureActivity;

public class SensorAdapter extends BaseAdapter {

	private ByteUtil commandSender;
	private GizWifiDevice device;

	private SensorActivity activity;
	/**
	 * Bit string of at least 16 characters, sent back as two bytes. The channel switch of row n is
	 * at index 11 - n (row 0 at 11, row 8 at 3), and the infrared registration is at index 2.
	 */
	private StringBuilder sensorStatus;
	/**
	 * Bit string of at least 24 characters, sent back as three bytes. The push bit of row n is at
	 * index 19 - n, so rows 0 to 8 use indexes 19 down to 11.
	 */
	private StringBuilder pushStatus;
	/**
	 * Registration bits for rows 0 to 7, at index 11 - n. Row 8 reads its registration from
	 * sensorStatus instead.
	 */
	private StringBuilder registeredStatus;
	private String[] typeNames;
	private SensorNameStore nameStore;
	private String deviceMac;
	/**
	 * Type index for each row into typeNames; the value 11 marks a custom name kept in nameStore.
	 */
	private ArrayList<Integer> sensorTypes;

	public SensorAdapter(SensorActivity activity, ByteUtil commandSender, GizWifiDevice device, StringBuilder sensorStatus, StringBuilder pushStatus, StringBuilder registeredStatus, String deviceMac, ArrayList<Integer> sensorTypes) {
		this.activity = activity;
		this.commandSender = commandSender;
		this.device = device;
		this.sensorStatus = sensorStatus;
		this.pushStatus = pushStatus;
		this.registeredStatus = registeredStatus;
		this.sensorTypes = sensorTypes;
		this.deviceMac = deviceMac;

		nameStore = new SensorNameStore(activity);
		typeNames = activity.getResources().getStringArray(R.array.sensor_types);
	}

	@Override
	public int getCount() {
		// Eight numbered sensors plus the infrared row at position 8.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects; getView reads all state from the bit strings by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder localHolder;
		// Row views are recycled through ViewHolder, so each branch below resets colors, text,
		// visibility and listeners instead of relying on the inflated defaults.
		if (convertView == null) {
			localHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_sensor_wp6, null);
			localHolder.icon = (ImageView) convertView.findViewById(R.id.iv_status);
			localHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			localHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			localHolder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
			localHolder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
			localHolder.addQrIcon = (ImageView) convertView.findViewById(R.id.iv_addQr);
			localHolder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
			localHolder.sensorLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sensor);
			localHolder.pushText = (TextView) convertView.findViewById(R.id.tv_push);
			localHolder.switchText = (TextView) convertView.findViewById(R.id.tv_switch);
			convertView.setTag(localHolder);
		} else {
			localHolder = (ViewHolder) convertView.getTag();
		}

		// Row 7 gets its own background color with white text; every other row is reset to white
		// with black text.
		if (position == 7) {
			localHolder.sensorLayout.setBackgroundColor(Color.parseColor("#ff1d1d"));
			localHolder.nameText.setTextColor(Color.WHITE);
			localHolder.pushText.setTextColor(Color.WHITE);
			localHolder.switchText.setTextColor(Color.WHITE);
		} else {
			localHolder.sensorLayout.setBackgroundColor(Color.WHITE);
			localHolder.nameText.setTextColor(Color.BLACK);
			localHolder.pushText.setTextColor(Color.BLACK);
			localHolder.switchText.setTextColor(Color.BLACK);
		}

		if (position == 8) {
			localHolder.nameText.setText(activity.getString(R.string.infrared));
			localHolder.nameText.setOnClickListener(null);
			localHolder.addQrIcon.setVisibility(View.GONE);
			// For the infrared row, registration is read from sensorStatus index 2, not from
			// registeredStatus.
			if (sensorStatus.charAt(2) == '1') {
				localHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				localHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
				localHolder.statusText.setText(activity.getString(R.string.sensor_del));
			} else {
				localHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				localHolder.statusText.setTextColor(Color.BLACK);
				localHolder.statusText.setText(activity.getString(R.string.sensor_add));
			}

			// 设置红外传感器通道开关
			if (sensorStatus.charAt(3) == '1') {
				localHolder.switchToggle.setChecked(true);
				localHolder.pushLayout.setVisibility(View.VISIBLE);
				// Index 19 - 8 = 11 is the infrared push bit.
				localHolder.pushToggle.setChecked(pushStatus.charAt(19 - position) == '1');
			} else {
				localHolder.switchToggle.setChecked(false);
				localHolder.pushLayout.setVisibility(View.GONE);
				localHolder.pushToggle.setChecked(pushStatus.charAt(19 - position) == '1');
			}

			// 添加删除红外传感器事件
			localHolder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between add and remove by flipping bit 2, then sends the first 16
					// bits as two bytes.
					String binaryStr = sensorStatus.replace(2, 3, sensorStatus.charAt(2) == '1' ? "0" : "1").toString();
					String hex = HexUtil.binaryToHex(binaryStr.substring(0, 8)) + HexUtil.binaryToHex(binaryStr.substring(8, 16));
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hex));
				}
			});
			// 传感器通道开关事件监听
			localHolder.switchToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (localHolder.switchToggle.isChecked()) {
						localHolder.pushLayout.setVisibility(View.VISIBLE);
					} else {
						localHolder.pushLayout.setVisibility(View.GONE);
					}

					// Index 11 - 8 = 3, the same bit this row's switch was drawn from.
					String binaryStr = sensorStatus.replace(11 - position, 12 - position, localHolder.switchToggle.isChecked() ? "1" : "0").toString();
					String hex = HexUtil.binaryToHex(binaryStr.substring(0, 8)) + HexUtil.binaryToHex(binaryStr.substring(8, 16));
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hex));
				}
			});
			// 推送开关事件监听
			localHolder.pushToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only this row's bit changes; the other push bits are sent back as last read
					// or last edited.
					String binaryStr = pushStatus.replace(19 - position, 20 - position, localHolder.pushToggle.isChecked() ? "1" : "0").toString();
					String hex = HexUtil.binaryToHex(binaryStr.substring(0, 8)) + HexUtil.binaryToHex(binaryStr.substring(8, 16)) + HexUtil.binaryToHex(binaryStr.substring(16, 24));
					commandSender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hex));
				}
			});

		} else {
			localHolder.addQrIcon.setVisibility(View.VISIBLE);

			// 设置传感器名字
			if (sensorTypes.get(position) == 11) {
				// The name is kept per device MAC and 1-based sensor number. When none is stored,
				// a numbered default is shown.
				String name = nameStore.getSensorName(deviceMac, position + 1);
				if (StringUtils.isEmpty(name)) {
					localHolder.nameText.setText(String.format(activity.getString(R.string.custom_num), position + 1));
				} else {
					localHolder.nameText.setText(name);
				}
			} else {
				// typeNames entries are format strings that take the sensor number; for example,
				// row 2 shows number 3.
				localHolder.nameText.setText(String.format(Locale.US, typeNames[sensorTypes.get(position)], position + 1));
			}
			localHolder.nameText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// There are twelve slots so that a dialog index doubles as the type value
					// sent, and the row's current type is preselected.
					String[] types = new String[12];
					for (int i = 0; i < typeNames.length; i++) {
						types[i] = String.format(typeNames[i], position + 1);
					}
					DialogUtils.createListDialog(activity, "", types, sensorTypes.get(position), new DialogUtils.ListSelectCallback() {

						@Override
						public void onItemSelected(int type, String item) {
							// Choosing type 11 asks for a name, saves it locally and then sends
							// type 11. Any other choice sends its type at once.
							if (type == 11) {
								DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_sensor_name), activity.getString(R.string.sensor_name), localHolder.nameText.getText().toString(), new DialogCallback() {

									@Override
									public void onAction(String name, DialogInterface dialog) {
										nameStore.setSensorName(deviceMac, position + 1, name);
										// For example, row 0 writes the attribute Sensor1Name.
										commandSender.sendCommand(device, String.format(Locale.US, "Sensor%dName", position + 1), 11);
									}
								}).show();
							} else {
								commandSender.sendCommand(device, String.format(Locale.US, "Sensor%dName", position + 1), type);
							}
						}
					}).show();
				}
			});

			// 设置传感器状态
			if (registeredStatus.charAt(11 - position) == '1') {
				// A registered row gets the remove icon and a QR button with no action. An
				// unregistered row gets the add icon and a QR button that starts a scan.
				localHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				if (position == 7) {
					localHolder.statusText.setTextColor(Color.WHITE);
				} else {
					localHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
				}
				localHolder.statusText.setText(activity.getString(R.string.sensor_del));
				localHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_press));
				localHolder.addQrIcon.setOnClickListener(null);
			} else {
				localHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				if (position == 7) {
					localHolder.statusText.setTextColor(Color.WHITE);
				} else {
					localHolder.statusText.setTextColor(Color.BLACK);
				}
				localHolder.statusText.setText(activity.getString(R.string.sensor_add));
				localHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_unpress));
				localHolder.addQrIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The request code is the row plus 100, e.g. 103 for row 3, so the scan
						// result can be matched to its row.
						activity.startActivityForResult(intent, position + 100);
					}
				});
			}

			// 设置传感器通道开关
			if (sensorStatus.charAt(11 - position) == '1') {
				localHolder.switchToggle.setChecked(true);
				localHolder.pushLayout.setVisibility(View.VISIBLE);
				// The push toggle is set in both branches so that a recycled view never keeps
				// another row's state while hidden.
				localHolder.pushToggle.setChecked(pushStatus.charAt(19 - position) == '1');
			} else {
				localHolder.switchToggle.setChecked(false);
				localHolder.pushLayout.setVisibility(View.GONE);
				localHolder.pushToggle.setChecked(pushStatus.charAt(19 - position) == '1');
			}

			// 添加删除传感器事件
			localHolder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sensor number sent is the row plus 5, e.g. 5 for row 0 and 12 for row 7.
					// Registration is checked at tap time to choose DelSensor or AddSensor.
					String hex = HexUtil.intToHex(position + 5);
					if (registeredStatus.charAt(11 - position) == '1') {
						commandSender.sendCommand(device, "DelSensor", HexUtil.hexToBytes(hex));
					} else {
						commandSender.sendCommand(device, "AddSensor", HexUtil.hexToBytes(hex));
						Toast.makeText(activity, activity.getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 传感器通道开关事件监听
			localHolder.switchToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The push row follows the switch at once, without waiting for a reply.
					if (localHolder.switchToggle.isChecked()) {
						localHolder.pushLayout.setVisibility(View.VISIBLE);
					} else {
						localHolder.pushLayout.setVisibility(View.GONE);
					}

					// replace edits the shared builder in place, so the caller's copy changes too,
					// and the next send from any row includes this bit.
					String binaryStr = sensorStatus.replace(11 - position, 12 - position, localHolder.switchToggle.isChecked() ? "1" : "0").toString();
					String hex = HexUtil.binaryToHex(binaryStr.substring(0, 8)) + HexUtil.binaryToHex(binaryStr.substring(8, 16));
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hex));
				}
			});
			// 推送开关事件监听
			localHolder.pushToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String binaryStr = pushStatus.replace(19 - position, 20 - position, localHolder.pushToggle.isChecked() ? "1" : "0").toString();
					String hex = HexUtil.binaryToHex(binaryStr.substring(0, 8)) + HexUtil.binaryToHex(binaryStr.substring(8, 16)) + HexUtil.binaryToHex(binaryStr.substring(16, 24));
					commandSender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hex));
				}
			});
		}
		return convertView;
	}

	/**
	 * Takes the new values by reference and redraws. Click listeners read these fields when
	 * tapped, so they act on the latest values. Lengths must allow the indexes and substrings
	 * above: 16 characters of sensor state, 24 of push state and 12 of registration.
	 */
	public void updateData(StringBuilder sensorStatus, StringBuilder pushStatus, StringBuilder registeredStatus, ArrayList<Integer> sensorTypes) {
		this.sensorStatus = sensorStatus;
		this.pushStatus = pushStatus;
		this.registeredStatus = registeredStatus;
		this.sensorTypes = sensorTypes;
		notifyDataSetChanged();
	}

	/**
	 * Row views cached in each row's tag so that recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		ImageView icon;

		TextView statusText;

		TextView nameText;

		ToggleButton switchToggle;

		ToggleButton pushToggle;

		ImageView addQrIcon;

		LinearLayout pushLayout;

		RelativeLayout sensorLayout;

		TextView switchText;

		TextView pushText;
	}
}
