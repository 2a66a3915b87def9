/*
 * Drives a fixed nine-row list of sensor slots for one device: eight numbered sensors and a final
 * infrared row. Each row reads its state from three bit strings held as StringBuilders shared with
 * the caller. Switch and push toggles edit those builders in place and then send the whole packed
 * string to the device through sender. Add and delete taps on numbered sensors only send a
 * command; addState is never changed here, and new state arrives only through updateStates. Sensor
 * names are kept per device MAC and sensor number in a SensorNameStore, and QR scanning is
 * launched with a row-specific request code.
 */
package com.selbenix.moudle.wp6.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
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
import com.selbenix.moudle.wp6.activity.device.SensorActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

import zxing.activity.CaptureActivity;

public class SensorAdapter extends BaseAdapter {
	private SensorActivity activity;
	private ByteUtil sender;
	private GizWifiDevice device;
	/**
	 * Bit string where numbered row p uses index 11-p for its on/off switch (row 0 → 11, row 7 →
	 * 4). The infrared row uses index 3 for its switch and index 2 for added or removed. Only the
	 * first 16 characters are sent, as two 8-character groups.
	 */
	private StringBuilder switchState;
	/**
	 * Bit string indexed 19-p for row p's push flag, so rows 0 to 8 use indices 19 down to 11; the
	 * first 24 characters are sent as three 8-character groups.
	 */
	private StringBuilder pushState;
	/**
	 * Added flag for numbered row p at index 11-p; the adapter only reads it, and a new one comes
	 * in through updateStates.
	 */
	private StringBuilder addState;
	private String deviceMac;
	private SensorNameStore nameStore;

	/**
	 * Keeps references to the caller's builders, not copies, so edits made by the toggles below
	 * are seen by the caller too.
	 */
	public SensorAdapter(SensorActivity activity, ByteUtil sender, GizWifiDevice device, StringBuilder switchState, StringBuilder pushState, StringBuilder addState, String deviceMac) {
		this.activity = activity;
		this.sender = sender;
		this.device = device;
		this.switchState = switchState;
		this.pushState = pushState;
		this.addState = addState;
		this.deviceMac = deviceMac;
		nameStore = new SensorNameStore(activity);
	}

	@Override
	public int getCount() {
		// Always nine rows: positions 0 to 7 are numbered sensors 1 to 8 and position 8 is the
		// infrared row; the bit indexing below depends on this range.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no backing item objects; all per-row data comes from the bit strings.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final SensorViewHolder holder;
		// Inflates and caches child views only for new rows. A recycled view keeps its holder in
		// its tag, so every property and listener below is set again on each call to clear what
		// the previous row left.
		if (view == null) {
			holder = new SensorViewHolder();
			view = View.inflate(activity, R.layout.item_sensor_wp6, null);
			holder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
			holder.statusText = (TextView) view.findViewById(R.id.tv_status);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.switchToggle = (ToggleButton) view.findViewById(R.id.tb_switch);
			holder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push);
			holder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
			holder.pushLayout = (LinearLayout) view.findViewById(R.id.ll_push);
			holder.sensorLayout = (RelativeLayout) view.findViewById(R.id.rl_sensor);
			holder.pushText = (TextView) view.findViewById(R.id.tv_push);
			holder.switchText = (TextView) view.findViewById(R.id.tv_switch);
			view.setTag(holder);
		} else {
			holder = (SensorViewHolder) view.getTag();
		}
		// Position 7 is drawn with a red background and white text. Every other row resets to
		// white with black text, which matters because views are recycled.
		if (position == 7) {
			holder.sensorLayout.setBackgroundColor(Color.parseColor("#ff1d1d"));
			holder.nameText.setTextColor(Color.WHITE);
			holder.pushText.setTextColor(Color.WHITE);
			holder.switchText.setTextColor(Color.WHITE);
		} else {
			holder.sensorLayout.setBackgroundColor(Color.WHITE);
			holder.nameText.setTextColor(Color.BLACK);
			holder.pushText.setTextColor(Color.BLACK);
			holder.switchText.setTextColor(Color.BLACK);
		}
		// the last row is the infrared sensor
		if (position == 8) {
			holder.nameText.setText(activity.getString(R.string.infrared));
			// Cleared so a recycled view does not keep the rename listener of a numbered row.
			holder.nameText.setOnClickListener(null);
			holder.addQrIcon.setVisibility(View.GONE);
			if (switchState.charAt(2) == '1') {
				holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				holder.statusText.setTextColor(Color.parseColor("#ee0000"));
				holder.statusText.setText(activity.getString(R.string.sensor_del));
			} else {
				holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				holder.statusText.setTextColor(Color.BLACK);
				holder.statusText.setText(activity.getString(R.string.sensor_add));
			}
			if (switchState.charAt(3) == '1') {
				holder.switchToggle.setChecked(true);
				holder.pushLayout.setVisibility(View.VISIBLE);
				// The push toggle is set even while its layout is hidden, so it shows the right
				// state as soon as the switch turns on; for position 8 this reads index 11.
				if (pushState.charAt(19 - position) == '1') {
					holder.pushToggle.setChecked(true);
				} else {
					holder.pushToggle.setChecked(false);
				}
			} else {
				holder.switchToggle.setChecked(false);
				holder.pushLayout.setVisibility(View.GONE);
				if (pushState.charAt(19 - position) == '1') {
					holder.pushToggle.setChecked(true);
				} else {
					holder.pushToggle.setChecked(false);
				}
			}
			holder.statusIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The infrared row has no add or delete command: it flips switchState index 2
					// in place and resends the switch bits.
					if (switchState.charAt(2) == '1') {
						switchState.replace(2, 3, "0");
					} else {
						switchState.replace(2, 3, "1");
					}
					String string = switchState.toString();
					// Packs the first 16 characters as two 8-bit groups, each turned to hex, and
					// sends the joined hex as bytes; characters past index 15 are not sent.
					String msg = HexUtil.binaryToHex(string.substring(0, 8));
					msg += HexUtil.binaryToHex(string.substring(8, 16));
					sender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(msg));
				}
			});
			holder.switchToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ToggleButton has already flipped its checked state when onClick runs, so
					// isChecked is the new value. For position 8 this writes index 3, the same bit
					// the row reads.
					if (holder.switchToggle.isChecked()) {
						holder.pushLayout.setVisibility(View.VISIBLE);
						switchState.replace(11 - position, 11 + 1 - position, "1");
					} else {
						holder.pushLayout.setVisibility(View.GONE);
						switchState.replace(11 - position, 11 + 1 - position, "0");
					}
					String string = switchState.toString();
					String msg = HexUtil.binaryToHex(string.substring(0, 8));
					msg += HexUtil.binaryToHex(string.substring(8, 16));
					sender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(msg));
				}
			});
			holder.pushToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.pushToggle.isChecked()) {
						// Writes the push bit at 19-position (index 11 for this row) and sends 24
						// characters as three groups.
						pushState.replace(19 - position, 19 + 1 - position, "1");
					} else {
						pushState.replace(19 - position, 19 + 1 - position, "0");
					}
					String string = pushState.toString();
					String msg = HexUtil.binaryToHex(string.substring(0, 8));
					msg += HexUtil.binaryToHex(string.substring(8, 16));
					msg += HexUtil.binaryToHex(string.substring(16, 24));
					sender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(msg));
				}
			});
		} else {
			holder.addQrIcon.setVisibility(View.VISIBLE);
			// Names are stored under the device MAC and the 1-based sensor number, so position 0
			// is sensor 1. An empty name falls back to the numbered default text.
			String name = nameStore.getSensorName(deviceMac, position + 1);
			if (StringUtils.isEmpty(name)) {
				holder.nameText.setText(String.format(activity.getString(R.string.sensor_num), position + 1));
			} else {
				holder.nameText.setText(name);
			}
			holder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog = DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_sensor_name), activity.getString(R.string.sensor_name), holder.nameText.getText().toString(), new DialogCallback() {

						@Override
						public void onAction(String name, DialogInterface dialog) {
							// Saves and shows whatever the dialog returns; the name is not checked
							// here.
							nameStore.setSensorName(deviceMac, position + 1, name);
							holder.nameText.setText(name);
						}
					});
					dialog.show();
				}
			});
			if (addState.charAt(11 - position) == '1') {
				holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				// Status text on the red row 7 stays white so it can still be read.
				if (position == 7) {
					holder.statusText.setTextColor(Color.WHITE);
				} else {
					holder.statusText.setTextColor(Color.parseColor("#ee0000"));
				}
				holder.statusText.setText(activity.getString(R.string.sensor_del));
				holder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_press));
				// Added sensors get the pressed QR icon and no scan listener, so scanning opens
				// only for slots not yet added.
				holder.addQrIcon.setOnClickListener(null);
			} else {
				holder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				if (position == 7) {
					holder.statusText.setTextColor(Color.WHITE);
				} else {
					holder.statusText.setTextColor(Color.BLACK);
				}
				holder.statusText.setText(activity.getString(R.string.sensor_add));
				holder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_unpress));
				holder.addQrIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent openCameraIntent = new Intent();
						openCameraIntent.setClass(activity, CaptureActivity.class);
						openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The request code is position + 100, e.g. 102 for position 2 (sensor 3),
						// so the result can be matched to its slot by subtracting 100.
						activity.startActivityForResult(openCameraIntent, position + 100);
					}
				});
			}
			if (switchState.charAt(11 - position) == '1') {
				holder.switchToggle.setChecked(true);
				holder.pushLayout.setVisibility(View.VISIBLE);
				if (pushState.charAt(19 - position) == '1') {
					holder.pushToggle.setChecked(true);
				} else {
					holder.pushToggle.setChecked(false);
				}
			} else {
				holder.switchToggle.setChecked(false);
				holder.pushLayout.setVisibility(View.GONE);
				if (pushState.charAt(19 - position) == '1') {
					holder.pushToggle.setChecked(true);
				} else {
					holder.pushToggle.setChecked(false);
				}
			}
			holder.statusIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sensor id sent is 5 + position, e.g. 5 for sensor 1 and 12 for sensor 8.
					// The command follows addState, which this click does not change, so the row
					// shows a new state only once updateStates supplies fresh builders.
					String msg = HexUtil.intToHex(5 + position);
					if (addState.charAt(11 - position) == '1') {
						sender.sendCommand(device, "DelSensor", HexUtil.hexToBytes(msg));
					} else {
						sender.sendCommand(device, "AddSensor", HexUtil.hexToBytes(msg));
						Toast.makeText(activity, activity.getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.switchToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.switchToggle.isChecked()) {
						holder.pushLayout.setVisibility(View.VISIBLE);
						// Same bit rule as the infrared row, e.g. position 0 writes index 11 and
						// position 7 writes index 4.
						switchState.replace(11 - position, 11 + 1 - position, "1");
					} else {
						holder.pushLayout.setVisibility(View.GONE);
						switchState.replace(11 - position, 11 + 1 - position, "0");
					}
					String string = switchState.toString();
					String msg = HexUtil.binaryToHex(string.substring(0, 8));
					msg += HexUtil.binaryToHex(string.substring(8, 16));
					sender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(msg));
				}
			});
			holder.pushToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.pushToggle.isChecked()) {
						pushState.replace(19 - position, 19 + 1 - position, "1");
					} else {
						pushState.replace(19 - position, 19 + 1 - position, "0");
					}
					String string = pushState.toString();
					String msg = HexUtil.binaryToHex(string.substring(0, 8));
					msg += HexUtil.binaryToHex(string.substring(8, 16));
					msg += HexUtil.binaryToHex(string.substring(16, 24));
					sender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(msg));
				}
			});
		}

		return view;
	}

	/**
	 * Listeners read these fields at click time, so after this call every toggle edits the new
	 * builders; notifyDataSetChanged redraws all nine rows from them.
	 */
	public void updateStates(StringBuilder switchState, StringBuilder pushState, StringBuilder addState) {
		this.switchState = switchState;
		this.pushState = pushState;
		this.addState = addState;
		notifyDataSetChanged();
	}

	private class SensorViewHolder {
		ImageView statusIcon;
		TextView statusText;
		TextView nameText;
		ToggleButton switchToggle;
		ToggleButton pushToggle;
		ImageView addQrIcon;
		LinearLayout pushLayout;
		RelativeLayout sensorLayout;
		TextView pushText;
		TextView switchText;
	}
}
