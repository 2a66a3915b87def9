/*
 * Shows six ringtone names for one hex digit of a two-character device value, ticks the current
 * one, previews a sound when a row is tapped and writes a newly picked digit back to the device.
 * onCreate takes the device, data point key, current value and digit position from the intent,
 * then asks for the device status. Tapping a new row sends a command, polls the status and arms a
 * 10-second timeout. Reports come in through onReceiveData, which fills the shared attributes map
 * and posts RECEIVED; the handler then stores the latest value and, if a write is pending,
 * compares the reported digit with the picked row.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class RingtoneListActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    private RingtoneAdapter adapter;
    private String[] ringtoneNames;
    /**
     * selectedIndex is the row whose tick is shown, and charPosition is the index of the edited
     * digit in the hex string.
     */
    private int selectedIndex, charPosition;
    /**
     * dataValue is the last known hex text of the data point, and dataPointKey names it both in
     * attributes and in sent commands.
     */
    private String dataValue, dataPointKey;
    private Ringtone ringtone;
    /**
     * ringtonePlaying drives the play or stop toggle on repeat taps, and awaitingResponse makes
     * only the first report after a send get judged.
     */
    private boolean ringtonePlaying, awaitingResponse;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message code is a handler_key ordinal, so values()[msg.what] maps it back and
            // any other code would throw here.
            switch (handler_key.values()[msg.what]) {

                case GET_STATUE:

                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    ToastUtil.showShort(RingtoneListActivity.this, R.string.no_data_response);
                    break;

                case RECEIVED:

                    if (attributes != null && attributes.size() > 0) {
                        try {
                            // Any report cancels both the pending poll and the 10-second timeout,
                            // so no "no response" toast follows a late but successful reply.
                            handler.removeMessages(handler_key.GET_STATUE.ordinal());
                            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                            // A missing key or a non-byte value throws, and the catch below skips
                            // the whole update.
                            String dataHex = HexUtil.bytesToHex((byte[]) attributes.get(dataPointKey)).trim();
                            // The other digit of a pick is kept from the device's latest value.
                            dataValue = dataHex;
                            if (awaitingResponse) {
                                awaitingResponse = false;
                                // The reported digit is read at charPosition and parsed as hex, so
                                // "24" at position 1 gives 4, compared with the row stored at
                                // selection time.
                                int reportedIndex = Integer.parseInt(dataHex.substring(charPosition, charPosition + 1), 16);
                                if (reportedIndex == selectedIndex) {
                                    ToastUtil.showShort(RingtoneListActivity.this, getString(R.string.modify_success));
                                } else {
                                    ToastUtil.showShort(RingtoneListActivity.this, getString(R.string.modify_failed));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtonelist_w20);
        Intent intent = this.getIntent();

        if (intent != null) {

            device = intent.getParcelableExtra("currentDevice");
            dataPointKey = intent.getStringExtra("dataPoint");
            dataValue = intent.getStringExtra("data");
            charPosition = intent.getIntExtra("position", 0);
            // The intent value must have a hex digit at charPosition. For example "53" at position
            // 0 gives row 5, and a digit above 5 leaves no row ticked.
            selectedIndex = Integer.parseInt(dataValue.substring(charPosition, charPosition + 1), 16);
            // The inherited deviceListener is registered and the device subscribed before the
            // status request, so its reply can reach onReceiveData.
            device.setSubscribe(true);
            device.setListener(deviceListener);
            // The passed value is "00" until the device has reported, so it is read here.
            sdkHolder.getDeviceStatus(device);
            // Row order matters: row 0 previews the system notification tone, and each other row's
            // index is passed to playSound and written as the digit.
            ringtoneNames = new String[]{
                    getString(R.string.alarm_ringtone0_w20),
                    getString(R.string.alarm_ringtone1_w20),
                    getString(R.string.alarm_ringtone2_w20),
                    getString(R.string.alarm_ringtone3_w20),
                    getString(R.string.alarm_ringtone4_w20),
                    getString(R.string.alarm_ringtone5_w20)
            };

            initView();

        }
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.lv_tingtone);
        adapter = new RingtoneAdapter();
        listView.setAdapter(adapter);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the ticked row only toggles the preview, with no command sent, using the
                // same source choice as for a new row.
                if (selectedIndex == position) {
                    if (ringtonePlaying) {
                        if (position == 0) {
                            stopRingtone();
                        } else {
                            MyApplication.getInstance().pauseAll();
                        }
                        ringtonePlaying = false;
                    } else {

                        if (position == 0) {
                            playRingtone();
                        } else {
                            MyApplication.getInstance().playSound(position, 5);
                        }
                        ringtonePlaying = true;
                    }
                } else {
                    // Row 0's preview is the system ringtone, which playSound does not stop.
                    stopRingtone();
                    if (position == 0) {
                        playRingtone();
                    } else {
                        MyApplication.getInstance().playSound(position, 5);
                    }
                    // This rebuilds the two-character value, replacing only the digit at
                    // charPosition and keeping the other digit from the device's value. For
                    // example, "23" at position 1 with row 4 gives "24", and at position 0 with
                    // row 5 gives "53". Any non-zero charPosition replaces the second digit.
                    String data = null;
                    if (charPosition == 0) {
                        data = Integer.toHexString(position) + dataValue.charAt(1);
                    } else {
                        data = dataValue.charAt(0) + Integer.toHexString(position);
                    }
                    // The bytes come from the rebuilt two-digit hex text, so the value keeps the
                    // length it had before.
                    sdkHolder.sendCommand(device, dataPointKey, HexUtil.hexToBytes(data));
                    // The preview started just above counts as playing, so the next tap on this
                    // row stops it.
                    ringtonePlaying = true;
                    awaitingResponse = true;
                    // The poll runs at once and the timeout toast follows after 10000 ms unless a
                    // report arrives first.
                    handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
                    handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
                    // selectedIndex is updated before any reply, so RECEIVED checks the report
                    // against the new row and the tick moves at once.
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }


    /**
     * Builds one row per ringtone name, with the tick icon shown only on selectedIndex and hidden
     * (INVISIBLE) on all others.
     */
    private class RingtoneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ringtoneNames.length;
        }

        @Override
        public Object getItem(int position) {
            return ringtoneNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder kept in the tag, so inflating and lookups happen
            // only for new rows.
            if (convertView == null) {
                convertView = View.inflate(RingtoneListActivity.this, R.layout.item_ringtone, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_select);
                viewHolder.text = (TextView) convertView.findViewById(R.id.tv_ringtone);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(ringtoneNames[position]);
            if (selectedIndex == position) {
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    private class ViewHolder {
        private TextView text;
        private ImageView icon;
    }


    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // The superclass gets this activity's device, not the one passed in.
        super.onReceiveData(this.device, dataMap);
        // Empty reports and reports from another device (Did compared ignoring case) are dropped.
        if (!dataMap.isEmpty() && (this.device.getDid().equalsIgnoreCase(device.getDid()))) {
            // attributes is cleared before the copy, so the handler sees only the newest report;
            // posting moves the work to the handler's thread.
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    /**
     * Only the ordinals are sent as message codes, and every send and read goes through ordinal(),
     * so reordering stays consistent.
     */
    private enum handler_key {
        /**
         * 收到数据
         */
        RECEIVED,
        /**
         * 获取数据
         */
        GET_STATUE,
        /***
         * 获取数据超时
         **/
        GET_STATUE_TIMEOUT
    }

    /**
     * 获取系统使用的默认通知铃声Uri
     */
    private Uri getDefaultRingtoneUri() {
        // Returns the default notification sound setting, which backs row 0.
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    }

    // 根据uri获取铃声
    public Ringtone getRingtone() {
        Uri defaultRingtoneUri = getDefaultRingtoneUri();
        // RingtoneManager 铃声管理类
        return RingtoneManager.getRingtone(this, defaultRingtoneUri);

    }


    /**
     * The Ringtone is created on first play and reused until stopRingtone clears it.
     */
    private void playRingtone() {
        if (ringtone == null) {
            ringtone = getRingtone();
        }
        ringtone.play();

    }

    private void stopRingtone() {
        if (ringtone != null) {
            ringtone.stop();
            // Clearing the field makes the next play fetch the current default sound again, and a
            // stop with nothing playing does nothing.
            ringtone = null;
        }
    }
}
