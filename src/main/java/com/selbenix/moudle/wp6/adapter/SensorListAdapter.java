/*
 * Binds the device's remote rows to three bit strings held in StringBuilders: sensorFlagBits marks
 * added remotes, sensorSwitchBits holds the switches and pushSwitchBits the push settings. Row p
 * stands for slot p + 1. A switch or push click edits the shared builder in place, packs the whole
 * string into bytes and sends it through dataSender. updateStatus swaps in fresh builders and
 * redraws the list. Names are stored per device MAC in SensorNameStore. QR scans start
 * CaptureActivity with a request code that RemoteActivity receives.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.ByteUtil;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.wp6.activity.device.RemoteActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.w18.R;

import zxing.activity.CaptureActivity;

/**
 * Always shows four remote slots of one device. Slot state comes from three bit strings whose
 * last character belongs to slot 1.
 */
public class SensorListAdapter extends BaseAdapter {

    private RemoteActivity activity;
    private ByteUtil dataSender;
    private String deviceMac;
    private GizWifiDevice device;
    /**
     * These are the caller's own builders, not copies, so the in-place edits in the click handlers
     * also change the caller's state.
     */
    private StringBuilder sensorSwitchBits, pushSwitchBits, sensorFlagBits;
    private SensorNameStore sensorNameStore;

    public SensorListAdapter(RemoteActivity activity, ByteUtil dataSender,
                             GizWifiDevice device, StringBuilder sensorSwitchBits,
                             StringBuilder pushSwitchBits, StringBuilder sensorFlagBits, String deviceMac) {
        this.activity = activity;
        this.dataSender = dataSender;
        this.device = device;
        this.sensorSwitchBits = sensorSwitchBits;
        this.pushSwitchBits = pushSwitchBits;
        this.sensorFlagBits = sensorFlagBits;
        this.deviceMac = deviceMac;
        sensorNameStore = new SensorNameStore(activity);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object; each row's state comes only from its position in the bit
        // strings.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RemoteViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RemoteViewHolder();
            convertView = View.inflate(activity, R.layout.item_sensor_wp6, null);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
            viewHolder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
            viewHolder.addQrIcon = (ImageView) convertView.findViewById(R.id.iv_addQr);
            viewHolder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RemoteViewHolder) convertView.getTag();
        }

        // Slots are 1-based, so row 0 reads slot 1. An empty stored name shows the remote_num text
        // formatted with the slot number.
        String name = sensorNameStore.getName(deviceMac, position+1);
        if ("".equals(name)) {
            viewHolder.nameView.setText(String.format(activity.getString(R.string.remote_num), position + 1));
        } else {
            viewHolder.nameView.setText(name);
        }

        // Listeners are set again on every bind so that a recycled view always acts on the slot of
        // its current row.
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createInputDialog(activity,
                        activity.getString(R.string.ple_remote_name), activity.getString(R.string.remote_name),
                        viewHolder.nameView.getText().toString(),
                        new DialogCallback() {

                            @Override
                            public void onAction(String text, DialogInterface dialogInterface) {

                                // Saves the name and updates this row directly, without a
                                // notifyDataSetChanged.
                                sensorNameStore.setName(deviceMac, position+1, text);
                                viewHolder.nameView.setText(text);
                            }
                        }).show();
            }
        });

        // sensorFlagBits has 16 characters, and row p uses index 15 - p, e.g. row 2 reads index 13.
        if (sensorFlagBits.charAt(15 - position) == '1') {//已添加
            viewHolder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
            viewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
            viewHolder.statusText.setText(activity.getString(R.string.sensor_del));
            viewHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_press));
            // Cleared so that a recycled view from an unadded row does not keep its scan action.
            viewHolder.addQrIcon.setOnClickListener(null);
        } else {//未添加
            viewHolder.statusIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
            viewHolder.statusText.setTextColor(Color.BLACK);
            viewHolder.statusText.setText(activity.getString(R.string.sensor_add));
            viewHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_unpress));
            viewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, CaptureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request codes 200 to 203 tell the activity which row the scan result belongs
                    // to.
                    activity.startActivityForResult(intent, position+200);
                }
            });
        }

        // The push row is visible only while the switch is on. The push toggle is set from its bit
        // either way, so it is already correct when the row appears. Push uses index 23 - p, so
        // row 0 reads index 23.
        if (sensorSwitchBits.charAt(15 - position) == '1') {
            viewHolder.switchToggle.setChecked(true);
            viewHolder.pushLayout.setVisibility(View.VISIBLE);
            viewHolder.pushToggle.setChecked(pushSwitchBits.charAt(23 - position) == '1');
        } else {
            viewHolder.switchToggle.setChecked(false);
            viewHolder.pushLayout.setVisibility(View.GONE);
            viewHolder.pushToggle.setChecked(pushSwitchBits.charAt(23 - position) == '1' ? true : false);
        }

        viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number p + 1 is converted to hex and sent as bytes. The command depends
                // on the flag bit at the time of the click.
                String code = HexUtil.intToHex(position+1);
                if (sensorFlagBits.charAt(15 - position) == '1') {
                    dataSender.sendCommand(device, "DelSensor", HexUtil.hexToBytes(code));
                } else {
                    dataSender.sendCommand(device, "AddSensor", HexUtil.hexToBytes(code));
                    Toast.makeText(activity, activity.getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.switchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.switchToggle.isChecked()) {//开启
                    viewHolder.pushLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.pushLayout.setVisibility(View.GONE);
                }
                // The builder is edited before sending, so the list state already shows the change
                // before the device confirms it. The 16 characters are cut into two 8-character
                // groups, each converted by binaryToHex. The first group becomes the first byte,
                // and slot 1 ends up in the last bit of the second byte.
                String bits = sensorSwitchBits.replace(15-position, 16-position,
                        viewHolder.switchToggle.isChecked()?"1":"0").toString();
                String hex = HexUtil.binaryToHex(bits.substring(0, 8)) + HexUtil.binaryToHex(bits.substring(8, 16));
                dataSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hex));
            }
        });
        viewHolder.pushToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bits = pushSwitchBits.replace(23-position, 24-position,
                        viewHolder.pushToggle.isChecked()?"1":"0").toString();
                // Three 8-character groups give three bytes, packed the same way as the switch
                // bits.
                String hex = HexUtil.binaryToHex(bits.substring(0, 8)) + HexUtil.binaryToHex(bits.substring(8, 16))
                        + HexUtil.binaryToHex(bits.substring(16, 24));
                dataSender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hex));
            }
        });

        return convertView;
    }

    /**
     * Replaces the references, so later toggle edits write into the new builders.
     */
    public void updateStatus(StringBuilder sensorSwitchBits, StringBuilder pushSwitchBits, StringBuilder sensorFlagBits) {
        this.sensorSwitchBits = sensorSwitchBits;
        this.pushSwitchBits = pushSwitchBits;
        this.sensorFlagBits = sensorFlagBits;
        notifyDataSetChanged();
    }

    private class RemoteViewHolder {
        ImageView statusIcon, addQrIcon;
        TextView statusText, nameView;
        ToggleButton switchToggle, pushToggle;
        LinearLayout pushLayout;
    }
}
