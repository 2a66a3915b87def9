/*
 * Shows and edits the eight button slots of a doorbell device, keeping each slot's state as two
 * bytes of hex in buttonAttrs. onResume polls the device for status on a timed schedule.
 * onReceiveData copies a matching device's data into attributes and posts UPDATE_UI, which
 * rebuilds buttonAttrs from Button1Attr to Button8Attr, decodes it into remoteEntities through
 * loadRemoteEntities and refreshes DoorBellAdapter. Row controls send commands back to the device:
 * pairing, unpairing, a QR scan returned through onActivityResult, and new ButtonNAttr bytes built
 * from the row's last decoded flags with one flag or the music index changed. Slot flags on screen
 * change only when fresh device data is decoded again.
 */
package com.selbenix.moudle.wm522.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.wm7.entity.RemoteEntity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * 门铃界面
 */
public class DoorBellActivity extends BaseActivity {
    /**
     * Each constant's ordinal is used as Message.what, and handleMessage maps it back through
     * values(), so a what outside 0 to 2 would throw ArrayIndexOutOfBoundsException.
     */
    private enum Handler_key {
        UPDATE_UI,//更新数据
        GET_STATUE,//获取状态
        GET_STATUE_TIMEOUT,//获取状态超时
    }

    private DoorBellAdapter adapter;
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    /**
     * Set by a row's QR icon click before CaptureActivity starts, and read in onActivityResult to
     * put the slot number, 1 to 8, into the QCodeAdd payload.
     */
    private int selectedIndex;//要添加遥控器的按键索引
    /**
     * Parsed from MusicIdx; paired rows without fixed music show this name on their disabled music
     * button.
     */
    private int defaultMusicIndex;//默认音乐索引
    private Dialog listDialog;
    private Dialog inputDialog;
    /**
     * Refilled by loadRemoteEntities with eight entries in slot order, which lets the adapter
     * report a fixed count of 8 and index this list by position.
     */
    private ArrayList<RemoteEntity> remoteEntities = new ArrayList<RemoteEntity>();
    /**
     * Eight slots of four hex characters each: two for the flag byte and two for the music index.
     * Starting as all zeros, it decodes to eight unpaired slots with music index 0, so the list
     * can be drawn before the device answers.
     */
    private StringBuilder buttonAttrs = new StringBuilder("00000000000000000000000000000000");
    /**
     * Holds the first 52 names of music_list_wm522; a slot's music index is used directly as an
     * index here, and findMusicIndex maps a picked name back to its position.
     */
    private String[] musicNames = new String[52];
    private ImmersionBar immersionBar;
    /**
     * Serialises the UI update posted from onReceiveData with the status polls and the timeout
     * scheduled in onResume.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(progressDialog);
                    // With no data the progress dialog still closes, but pending polls and the
                    // timeout message stay queued.
                    if (attributes == null || attributes.size() <= 0) {
                        return;
                    }
                    // Once data arrives, the remaining polls and the 10-second timeout from
                    // onResume are cancelled, so no late no-data toast appears.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Appending "" turns whatever object MusicIdx holds into text before
                        // parsing; a missing key gives "null" and a NumberFormatException, caught
                        // below.
                        defaultMusicIndex = Integer.parseInt(attributes.get("MusicIdx") + "");
                        // Rebuilt from Button1Attr through Button8Attr in slot order, each byte
                        // array turned into hex, so slot i is expected at characters 4i to 4i+3.
                        buttonAttrs.delete(0, buttonAttrs.length());
                        for (int i = 0; i < 8; i++) {
                            buttonAttrs.append(ByteUtil.bytesToHex((byte[]) attributes.get(String.format(Locale.US, "Button%dAttr", (i + 1)))));
                        }
                        loadRemoteEntities(buttonAttrs);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent 10 seconds after onResume and removed only by an UPDATE_UI that had data,
                // so it fires when no usable data came back in time.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(DoorBellActivity.this, R.string.no_data_response);
                    break;
                // Each poll asks for the device status; the answer is handled when it reaches
                // onReceiveData.
                case GET_STATUE:
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader.setBackgroundColor(getResources().getColor(R.color.bg_wm522));
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.bg_wm522)   //状态栏颜色
                .fitsSystemWindows(true)
                .init();
        // When the intent lacks this extra, onResume skips the listener and all polling.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // Copies exactly 52 entries, so the resource array must hold at least 52 strings or
        // arraycopy throws.
        System.arraycopy(getResources().getStringArray(R.array.music_list_wm522), 0, musicNames, 0, 52);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.door_bell));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_remote);
        // Fills remoteEntities from the all-zero buttonAttrs before the adapter is attached, since
        // getView reads an entry for each of its eight positions.
        loadRemoteEntities(buttonAttrs);
        adapter = new DoorBellAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls at 0, 2, 4 and 7 seconds in case a request goes unanswered; a response cancels the
        // rest through UPDATE_UI, and without one the message at 10 seconds closes the dialog and
        // shows a toast.
        if (device != null) {
            device.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
        DialogUtils.dismissDialog(progressDialog, listDialog, inputDialog);
        // Drops every pending poll and timeout so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // An empty map or data from a device with another did is ignored; otherwise attributes is
        // replaced as a whole, not merged, before the update is posted.
        if (!map.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            attributes.clear();
            attributes.putAll(map);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * 加载遥控器列表
     */
    private void loadRemoteEntities(StringBuilder stringBuilder) {
        remoteEntities.clear();
        for (int i = 0; i < 8; i++) {
            // 32位字符串按4个一分割
            String string = stringBuilder.substring(i * 4, (i + 1) * 4);
            // 第一个字节的位：已添加、使能、推送、固定音乐
            String firstByte = HexUtil.toBinary(string.substring(0, 2));
            RemoteEntity remoteEntity = new RemoteEntity();
            // Example, matching the bit order the toggles write: chunk "D005" has flag byte "D0",
            // bits 1101 0000, so the slot is added, enabled, not pushing and uses fixed music,
            // with music index 0x05, which is 5.
            remoteEntity.setAdded(firstByte.charAt(0) == '1');
            remoteEntity.setEnable(firstByte.charAt(1) == '1');
            remoteEntity.setPush(firstByte.charAt(2) == '1');
            remoteEntity.setFixMusic(firstByte.charAt(3) == '1');
            // Parsed as one hex byte, 0 to 255; getMusicName uses it directly against the 52
            // names.
            remoteEntity.setMusicIndex(Integer.parseInt(string.substring(2, 4), 16));
            remoteEntity.setKey(i);
            remoteEntities.add(remoteEntity);
        }
    }

    /**
     * No bounds check is done, so position must be 0 to 51.
     */
    private String getMusicName(int position) {
        return musicNames[position];
    }

    /**
     * Exact-name linear search; duplicates resolve to the first match, and a name not found
     * returns 0, the same as the first name.
     */
    private int findMusicIndex(String name) {
        for (int i = 0; i < musicNames.length; i++) {
            if (name.equals(musicNames[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Only the scan started with request code 100 from a row's QR icon reaches here.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            if (result.length() == 6 && HexUtil.isHexString(result)) {
                // The slot number follows a leading "1", so selectedIndex 2 with scan "A1B2C3"
                // gives "13A1B2C3", four bytes sent as QCodeAdd.
                String payload = "1" + (selectedIndex + 1) + result;
                byte[] sendBytes = HexUtil.hexToBytes(payload);
                sdkHolder.sendCommand(device, "QCodeAdd", sendBytes);
                // Shown right after sending, without waiting for the device to report the slot as
                // added.
                Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds the eight slot rows from remoteEntities; each bind reattaches every listener,
     * capturing that row's entity and position so commands target the right slot.
     */
    private class DoorBellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Matches the eight entries loadRemoteEntities creates.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Rows read remoteEntities directly, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RemoteEntity entity = remoteEntities.get(position);
            final DoorBellItemHolder holder;
            // Views are inflated once and cached in a DoorBellItemHolder tag; recycled rows reuse
            // those references.
            if (convertView == null) {
                convertView = View.inflate(DoorBellActivity.this, R.layout.item_bell, null);
                holder = new DoorBellItemHolder();
                holder.addIcon = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.qrIcon = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.ll_music);
                holder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.controlToggle = (ToggleButton) convertView.findViewById(R.id.tb_control);
                holder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
                holder.musicButton = (Button) convertView.findViewById(R.id.btn_music);
                convertView.setTag(holder);
            } else {
                holder = (DoorBellItemHolder) convertView.getTag();
            }
            String str = "";
            // Slots 1 to 5 have fixed names; slots 6 to 8 use names saved per device MAC address
            // under zone numbers 1 to 3.
            switch (position) {
                case 0:
                    str = getString(R.string.doorbell_home);
                    break;
                case 1:
                    str = getString(R.string.doorbell_office);
                    break;
                case 2:
                    str = getString(R.string.doorbell_front);
                    break;
                case 3:
                    str = getString(R.string.doorbell_back);
                    break;
                case 4:
                    str = getString(R.string.doorbell_garage);
                    break;
                case 5:
                    str = userSession.getZoneName(device.getMacAddress(), 1);
                    break;
                case 6:
                    str = userSession.getZoneName(device.getMacAddress(), 2);
                    break;
                case 7:
                    str = userSession.getZoneName(device.getMacAddress(), 3);
                    break;
            }
            holder.nameText.setText(str);
            // Paired rows lock the QR icon and show push, enable and music controls; the music
            // button is enabled only with fixed music, otherwise it turns grey and shows the
            // default music.
            if (entity.isAdded()) {// 已配对
                holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.qrIcon.setEnabled(false);
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.VISIBLE);
                holder.tipsText.setVisibility(View.GONE);
                holder.pushToggle.setChecked(entity.isPush());
                holder.controlToggle.setChecked(entity.isEnable());
                if (entity.isFixMusic()) {
                    holder.musicButton.setText(getMusicName(entity.getMusicIndex()));
                    holder.musicButton.setBackgroundColor(getResources().getColor(R.color.bg_wm522));
                } else {
                    holder.musicButton.setText(getMusicName(defaultMusicIndex));
                    holder.musicButton.setBackgroundColor(getResources().getColor(R.color.button_gray));
                }
                holder.switchToggle.setChecked(entity.isFixMusic());
                holder.musicButton.setEnabled(entity.isFixMusic());
            } else {// 未配对
                holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
                holder.qrIcon.setEnabled(true);
                // INVISIBLE keeps the push row's space, while GONE removes the music row from the
                // layout.
                holder.pushLayout.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.GONE);
            }
            // Sends "1" plus the slot number as one byte, for example position 3 gives "14", 0x14,
            // as DelSensor for a paired slot or AddSensor otherwise.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (entity.isAdded()) {
                        String data = "1" + (position + 1);
                        byte[] sendBytes = HexUtil.hexToBytes(data);
                        sdkHolder.sendCommand(device, "DelSensor", sendBytes);
                    } else {
                        String data = "1" + (position + 1);
                        byte[] sendBytes = HexUtil.hexToBytes(data);
                        sdkHolder.sendCommand(device, "AddSensor", sendBytes);
                    }
                }
            });
            // The slot is remembered before scanning because onActivityResult only gets the
            // scanned text back.
            holder.qrIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    Intent intent = new Intent(DoorBellActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 100);
                }
            });
            // Only slots 6 to 8 can be renamed; position - 4 maps them to zone numbers 1 to 3, the
            // same numbers used to read the names above.
            if (position > 4) {
                holder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inputDialog = DialogUtils.createInputDialog(DoorBellActivity.this, getString(R.string.ple_zone_name), getString(R.string.zone_name), ((TextView) v).getText().toString(), new DialogCallback() {

                            @Override
                            public void onAction(String name, DialogInterface dialogInterface) {
                                userSession.setZoneName(device.getMacAddress(), position - 4, name);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        inputDialog.show();
                    }
                });
            } else {
                // Cleared because a recycled view may still carry the rename listener of a
                // renamable row.
                holder.nameText.setOnClickListener(null);
            }
            // Builds the flag byte from the entity as last decoded, high bits first: added,
            // enable, push, fixed music, then four zeros; this control inverts fixed music. An
            // added, enabled, non-pushing slot without fixed music gives "11010000", byte 0xD0,
            // followed by the hex of the music index.
            holder.switchToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String str = (entity.isFixMusic() ? "0" : "1") + "0000";
                    str = (entity.isPush() ? "1" : "0") + str;
                    str = (entity.isEnable() ? "1" : "0") + str;
                    str = (entity.isAdded() ? "1" : "0") + str;
                    str = HexUtil.binaryToHex(str) + HexUtil.intToHex(entity.getMusicIndex());
                    // The entity itself is not changed, so the row matches the device only after
                    // new data is decoded, and a second tap before then sends the same value.
                    sdkHolder.sendCommand(device, String.format(Locale.US, "Button%dAttr", (position + 1)), HexUtil.hexToBytes(str));
                }
            });
            // Same byte layout, with only the push bit inverted.
            holder.pushToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String str = (entity.isFixMusic() ? "1" : "0") + "0000";
                    str = (entity.isPush() ? "0" : "1") + str;
                    str = (entity.isEnable() ? "1" : "0") + str;
                    str = (entity.isAdded() ? "1" : "0") + str;
                    str = HexUtil.binaryToHex(str) + HexUtil.intToHex(entity.getMusicIndex());
                    sdkHolder.sendCommand(device, String.format(Locale.US, "Button%dAttr", (position + 1)), HexUtil.hexToBytes(str));
                }
            });
            // Same byte layout, with only the enable bit inverted.
            holder.controlToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String str = (entity.isFixMusic() ? "1" : "0") + "0000";
                    str = (entity.isPush() ? "1" : "0") + str;
                    str = (entity.isEnable() ? "0" : "1") + str;
                    str = (entity.isAdded() ? "1" : "0") + str;
                    str = HexUtil.binaryToHex(str) + HexUtil.intToHex(entity.getMusicIndex());
                    sdkHolder.sendCommand(device, String.format(Locale.US, "Button%dAttr", (position + 1)), HexUtil.hexToBytes(str));
                }
            });
            // Opens the list with the slot's current index preselected; the pick keeps all four
            // flags and replaces only the music index.
            holder.musicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listDialog = DialogUtils.createListDialog(DoorBellActivity.this, getString(R.string.music_list), musicNames, entity.getMusicIndex(), new DialogUtils.ListSelectCallback() {

                        @Override
                        public void onItemSelected(int index, String name) {
                            String str1 = (entity.isFixMusic() ? "1" : "0") + "0000";
                            str1 = (entity.isPush() ? "1" : "0") + str1;
                            str1 = (entity.isEnable() ? "1" : "0") + str1;
                            str1 = (entity.isAdded() ? "1" : "0") + str1;
                            // The index comes from the picked name via findMusicIndex rather than
                            // from the index argument.
                            str1 = HexUtil.binaryToHex(str1) + HexUtil.intToHex(findMusicIndex(name));
                            sdkHolder.sendCommand(device, String.format(Locale.US, "Button%dAttr", (position + 1)), HexUtil.hexToBytes(str1));
                        }
                    });
                    listDialog.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's views so getView avoids repeated findViewById on recycled rows.
     */
    class DoorBellItemHolder {
        private ImageView addIcon;
        private TextView nameText;
        private TextView tipsText;
        private ImageView qrIcon;
        private LinearLayout pushLayout;
        private LinearLayout musicLayout;
        private ToggleButton pushToggle;
        private ToggleButton controlToggle;
        private ToggleButton switchToggle;
        private Button musicButton;
    }

}
