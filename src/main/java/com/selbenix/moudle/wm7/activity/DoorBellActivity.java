/*
 * Shows eight sensor slots of one Gizwits Wi-Fi device and edits their settings by writing the
 * device's packed "SensorsAttr" value back. onResume asks for device status right away, retries at
 * 2, 4 and 7 seconds, and shows a timeout toast at 10 seconds. When onReceiveData gets data for
 * this device, it posts UPDATE_UI, which cancels the pending polls, turns the bytes into a hex
 * string in sensorAttrs, and reparses that string into one RemoteEntity per slot for the list
 * adapter. Each row control changes one 4-character slice of sensorAttrs and sends the whole
 * string. A scanned QR code pairs a sensor with the slot that was tapped.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.wm7.entity.RemoteEntity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogUtils.ListSelectCallback;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class DoorBellActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice gizWifiDevice;
    private Dialog nameDialog;
    private Dialog musicDialog;
    private SensorAdapter adapter;
    private ArrayList<RemoteEntity> entities = new ArrayList<>();
    /**
     * Holds 32 hex characters, 4 for each of the 8 slots. Starting as all zeros lets the first
     * loadEntities call build eight slots that are not added. Each row handler replaces its own
     * slice in place, so the other seven slots are resent as last parsed.
     */
    private StringBuilder sensorAttrs = new StringBuilder("00000000000000000000000000000000");


    /**
     * Set when a row's QR icon is tapped and read later in onActivityResult, because the scan
     * result comes back after this adapter callback has returned.
     */
    private int clickedPosition;// 点击的item位置
    /**
     * Device-wide music index from "MusicIdx". An added slot whose fix-music flag is off shows
     * this name on its button.
     */
    private int defaultMusicIndex;
    private ProgressDialog progressDialog;

    /**
     * Messages carry a constant's ordinal as msg.what, and handleMessage maps it back through
     * values(). Senders and the receiver stay in step only as long as both use ordinal().
     */
    private enum Handler_key {
        UPDATE_UI,
        GET_STATUE,
        GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(progressDialog);
                    // Pending polls and the timeout are cancelled only when attributes actually
                    // hold data. Otherwise they keep running and the dialog can come back on the
                    // next resume.
                    if (attributes != null && attributes.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        try {
                            // Concatenating with "" accepts a number or a string value. A missing
                            // key gives "null", which fails to parse, and the catch below keeps
                            // the previous list.
                            defaultMusicIndex = Integer.parseInt(attributes.get("MusicIdx") + "");
                            sensorAttrs.delete(0, sensorAttrs.length());
                            // loadEntities reads characters 0 to 32 of this string, so the device
                            // value must convert to at least 32 hex characters (16 bytes).
                            sensorAttrs.append(ByteUtil.bytesToHex((byte[]) attributes.get("SensorsAttr")));
                            loadEntities(sensorAttrs);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GET_STATUE:
                    if (gizWifiDevice != null) {
                        // Only requests status. The answer arrives asynchronously through
                        // onReceiveData, which posts UPDATE_UI.
                        sdkHolder.getDeviceStatus(gizWifiDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached when 10 seconds pass after onResume with no UPDATE_UI that carried
                    // data.
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(DoorBellActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        // The caller passes the device under the "GizWifiDevice" key. If it is absent, onResume
        // starts no polling.
        gizWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
    }

    private void initViews() {

        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.sensor));
        findViewById(R.id.iv_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_remote);
        // Must run before the adapter exists, because getView indexes entities by position and
        // getCount always reports 8.
        loadEntities(sensorAttrs);
        adapter = new SensorAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != gizWifiDevice) {
            // Points the device's callbacks at the inherited deviceListener each time the screen
            // becomes visible.
            gizWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            // Sends one immediate status request and three retries at 2, 4 and 7 seconds, then a
            // timeout at 10 seconds. The first UPDATE_UI with data cancels whatever is still
            // pending.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog,nameDialog, musicDialog);
        // Dropping every queued message stops polls and the timeout from running after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device,
                              ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty maps and reports from other devices by comparing device IDs without regard
        // to case.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(gizWifiDevice.getDid())) {
            // Replaces the inherited attributes map completely, then lets the handler rebuild the
            // list on the thread the handler was created on.
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Parses the sensor attributes: 8 sensors, 4 hex chars each
     * (one flag byte followed by one music index byte).
     */
    private void loadEntities(StringBuilder sb) {
        // Flags are read from the left of the first byte's binary form, so bit 7 is added, bit 6
        // enabled, bit 5 push and bit 4 fixed music. For example, "C103" gives C1 = 11000001:
        // added, enabled, no push, device music, index 3. Bytes below 0x80 only decode correctly
        // if toBinary keeps leading zeros.
        entities.clear();
        for (int i = 0; i < 8; i++) {
            String item = sb.substring(i * 4, (i + 1) * 4);
            String binaryItem = HexUtil.toBinary(item.substring(0, 2));
            RemoteEntity entity = new RemoteEntity();
            entity.setAdded(binaryItem.charAt(0) == '1');
            entity.setEnable(binaryItem.charAt(1) == '1');
            entity.setPush(binaryItem.charAt(2) == '1');
            entity.setFixMusic(binaryItem.charAt(3) == '1');
            entity.setMusicIndex(Integer.parseInt((item.substring(2, 4)), 16));
            // The key is the slot index. Row handlers use key * 4 to find this slot's slice in
            // sensorAttrs.
            entity.setKey(i);
            entities.add(entity);
        }
    }

    private String getMusicName(int index) {
        // Throws if the index is outside music_list. A music byte from the device, or from
        // MusicIdx, must lie within the array.
        return getResources().getStringArray(R.array.music_list)[index];
    }

    private int findMusicIndex(String name) {
        String[] nameArr = getResources().getStringArray(R.array.music_list);
        for (int i = 0; i < nameArr.length; i++) {
            if (name.equals(nameArr[i])) {
                return i;
            }
        }
        // A name that is not in the list falls back to index 0.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when the QR icon launches CaptureActivity.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String code = data.getExtras().getString("result");
            // Only exactly six hex characters are accepted. The payload is the slot byte (position
            // + 5) followed by the three code bytes. For example, slot 2 with "A1B2C3" gives
            // "07A1B2C3" when intToHex yields two digits. The success toast appears as soon as the
            // command is sent, not when the device confirms it.
            if (code.length() == 6 && HexUtil.isHexString(code)) {
                byte[] bytes = HexUtil.hexToBytes(HexUtil.intToHex(clickedPosition + 0x05) + code);
                sdkHolder.sendCommand(gizWifiDevice, "QCodeAdd", bytes);
                Toast.makeText(this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    class SensorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed to match the eight entities loadEntities always builds. getItem returns null,
            // so rows read entities directly.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every listener is attached again on each bind and closes over
            // this position's entity.
            final RemoteEntity entity = entities.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(DoorBellActivity.this, R.layout.item_bell, null);
                holder = new ViewHolder();
                holder.addImage = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.qrImage = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.ll_music);
                holder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.controlToggle = (ToggleButton) convertView.findViewById(R.id.tb_control);
                holder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
                holder.musicButton = (Button) convertView.findViewById(R.id.btn_music);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置备注
            holder.nameText.setText(userSession.getSensorName(gizWifiDevice.getMacAddress(), position + 1));
            if (entity.isAdded()) {
                holder.addImage.setImageResource(R.drawable.new_icon_delete_round);
                holder.qrImage.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.qrImage.setEnabled(false);
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.VISIBLE);
                holder.tipsText.setVisibility(View.GONE);
                holder.pushToggle.setChecked(entity.isPush());
                holder.controlToggle.setChecked(entity.isEnable());
                // With fix-music on, the button shows the slot's own music and is enabled. With it
                // off, it shows the device default greyed out and disabled.
                holder.musicButton.setText(entity.isFixMusic() ? getMusicName(entity.getMusicIndex()) : getMusicName(defaultMusicIndex));
                holder.musicButton.setBackgroundColor(entity.isFixMusic() ? getResources().getColor(R.color.new_style_w1) : getResources().getColor(R.color.button_gray));
                holder.switchToggle.setChecked(entity.isFixMusic());
                holder.musicButton.setEnabled(entity.isFixMusic());
            } else {
                holder.addImage.setImageResource(R.drawable.new_icon_add_round);
                holder.qrImage.setImageResource(R.drawable.new_icon_qrcode);
                holder.qrImage.setEnabled(true);
                // INVISIBLE keeps the push row's space in the layout, while the music row is
                // removed with GONE.
                holder.pushLayout.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.GONE);
            }
            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity.isAdded()) {
                        // Slots are numbered on the wire as position + 5, so slot 0 is 0x05 and
                        // slot 7 is 0x0C. Nothing changes locally. The row updates only when the
                        // device reports new data.
                        sdkHolder.sendCommand(gizWifiDevice, "DelSensor", HexUtil.hexToBytes(HexUtil.intToHex(position + 0x05)));
                    } else {
                        sdkHolder.sendCommand(gizWifiDevice, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(position + 0x05)));
                    }
                }
            });
            holder.qrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    Intent intent = new Intent(DoorBellActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 100);
                }
            });
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameDialog = DialogUtils.createInputDialog(DoorBellActivity.this, getString(R.string.ple_sensor_name), getString(R.string.sensor_name), ((TextView) v).getText().toString(), new DialogCallback() {
                        @Override
                        public void onAction(String name, DialogInterface dialog) {
                            // Saves the name for this MAC and slot, then rebinds so the new name
                            // shows at once.
                            userSession.setSensorName(gizWifiDevice.getMacAddress(), position + 1, name);
                            notifyDataSetChanged();
                        }
                    });
                    nameDialog.show();
                }
            });
            holder.switchToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds this slot's flag byte from the entity with only the fix-music bit
                    // inverted, and the low four bits always zero. Added, enabled, no push, fix
                    // off, music 3 becomes 1101 0000 = D0, so the slice is "D003".
                    StringBuilder binaryStringBuilder = new StringBuilder();
                    binaryStringBuilder.append(entity.isAdded() ? "1" : "0");
                    binaryStringBuilder.append(entity.isEnable() ? "1" : "0");
                    binaryStringBuilder.append(entity.isPush() ? "1" : "0");
                    binaryStringBuilder.append(entity.isFixMusic() ? "0" : "1");
                    binaryStringBuilder.append("0000");
                    StringBuilder item = new StringBuilder();
                    item.append(HexUtil.binaryToHex(binaryStringBuilder.toString()));
                    item.append(HexUtil.intToHex(entity.getMusicIndex()));
                    sensorAttrs.replace(entity.getKey() * 4, entity.getKey() * 4 + 4, item.toString());
                    // The entity itself is not changed here. A second tap before the device
                    // reports back builds the same byte again.
                    sdkHolder.sendCommand(gizWifiDevice, "SensorsAttr", HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });
            holder.pushToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder binaryStringBuilder = new StringBuilder();
                    binaryStringBuilder.append(entity.isAdded() ? "1" : "0");
                    binaryStringBuilder.append(entity.isEnable() ? "1" : "0");
                    // Same rebuild as the fix-music handler, but inverting only the push bit.
                    binaryStringBuilder.append(entity.isPush() ? "0" : "1");
                    binaryStringBuilder.append(entity.isFixMusic() ? "1" : "0");
                    binaryStringBuilder.append("0000");
                    StringBuilder item = new StringBuilder();
                    item.append(HexUtil.binaryToHex(binaryStringBuilder.toString()));
                    item.append(HexUtil.intToHex(entity.getMusicIndex()));
                    sensorAttrs.replace(entity.getKey() * 4, entity.getKey() * 4 + 4, item.toString());
                    sdkHolder.sendCommand(gizWifiDevice, "SensorsAttr", HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });
            holder.controlToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder binaryStringBuilder = new StringBuilder();
                    binaryStringBuilder.append(entity.isAdded() ? "1" : "0");
                    // Same rebuild, inverting only the enable bit.
                    binaryStringBuilder.append(entity.isEnable() ? "0" : "1");
                    binaryStringBuilder.append(entity.isPush() ? "1" : "0");
                    binaryStringBuilder.append(entity.isFixMusic() ? "1" : "0");
                    binaryStringBuilder.append("0000");
                    StringBuilder item = new StringBuilder();
                    item.append(HexUtil.binaryToHex(binaryStringBuilder.toString()));
                    item.append(HexUtil.intToHex(entity.getMusicIndex()));
                    sensorAttrs.replace(entity.getKey() * 4, entity.getKey() * 4 + 4, item.toString());
                    sdkHolder.sendCommand(gizWifiDevice, "SensorsAttr", HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });
            holder.musicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list opens with the slot's current music index selected.
                    musicDialog = DialogUtils.createListDialog(DoorBellActivity.this, getString(R.string.music_list), getResources().getStringArray(R.array.music_list), entity.getMusicIndex(), new ListSelectCallback() {
                        @Override
                        public void onItemSelected(int index, String name) {
                            StringBuilder binaryStringBuilder = new StringBuilder();
                            binaryStringBuilder.append(entity.isAdded() ? "1" : "0");
                            binaryStringBuilder.append(entity.isEnable() ? "1" : "0");
                            binaryStringBuilder.append(entity.isPush() ? "1" : "0");
                            // All four flags are kept as they are. Only the music byte changes, to
                            // the position of the chosen name in music_list.
                            binaryStringBuilder.append(entity.isFixMusic() ? "1" : "0");
                            binaryStringBuilder.append("0000");
                            StringBuilder item = new StringBuilder();
                            item.append(HexUtil.binaryToHex(binaryStringBuilder.toString()));
                            item.append(HexUtil.intToHex(findMusicIndex(name)));
                            sensorAttrs.replace(entity.getKey() * 4, entity.getKey() * 4 + 4, item.toString());
                            sdkHolder.sendCommand(gizWifiDevice, "SensorsAttr", HexUtil.hexToBytes(sensorAttrs.toString()));
                        }
                    });
                    musicDialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private ImageView addImage;
        private TextView nameText;
        private TextView tipsText;
        private ImageView qrImage;
        private LinearLayout pushLayout;
        private LinearLayout musicLayout;
        private ToggleButton pushToggle;
        private ToggleButton controlToggle;
        private ToggleButton switchToggle;
        private Button musicButton;
    }
}
