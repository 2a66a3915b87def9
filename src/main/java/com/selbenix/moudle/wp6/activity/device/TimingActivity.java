/*
 * Shows the device's four timer slots, AutoArm1 to AutoArm4, and a switch for timing push
 * messages, and lets the user add, open, edit or delete a timer. onResume asks the device for its
 * status up to three times and arms a timeout. onReceiveData copies a matching reply into
 * attributes and posts RECEIVE_DATA, whose handler rebuilds the parallel timeEntities and
 * timerKeys lists and the unusedKeys pool from the four slots. Edits go out through
 * sdkHolder.sendCommand under the slot's key, and adding or opening a timer hands that key and the
 * timer's fields to SetTimeActivity.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.moudle.wp6.adapter.TimeAdapter;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;

    private ProgressDialog progressDialog;
    private Dialog confirmDialog;

    private RelativeLayout pushLayout;
    private ToggleButton timingSwitch;
    private ListView listView;
    private ImageView addButton;
    private TimeAdapter adapter;

    /**
     * Row index taken on long click and read later by the delete dialog's callback, which runs
     * after this listener has returned.
     */
    private int selectedPosition;

    /**
     * timeEntities and timerKeys are kept parallel: index i of both is the same timer, so a list
     * position picks its slot key. unusedKeys holds the slots with no timer, in AutoArm order.
     */
    private ArrayList<TimeEntity> timeEntities = new ArrayList<>();
    private ArrayList<String> timerKeys = new ArrayList<>();
    private ArrayList<String> unusedKeys = new ArrayList<>();

    /**
     * Bits of the last PushSwitch value read, eight characters per byte; the timing toggle edits
     * it in place and sends all of it back.
     */
    private StringBuilder pushSwitchBits = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_timing);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.timing));
        addButton = (ImageView) findViewById(R.id.iv_add);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Everything except the title and the back button is set up only when an intent is
        // present.
        Intent intent = getIntent();
        if (intent != null) {
            device = intent.getParcelableExtra("currentDevice");

            pushLayout = (RelativeLayout) findViewById(R.id.rl_push);
            timingSwitch = (ToggleButton) findViewById(R.id.tb_timing_switch);
            listView = (ListView) findViewById(R.id.lv_list);
            // The adapter reports an edited row by its position, and timerKeys maps that position
            // to the slot key the command is written to.
            adapter = new TimeAdapter(this, timeEntities) {
                @Override
                public void onCommandChanged(int position, String hexCommand) {
                    sdkHolder.sendCommand(device, timerKeys.get(position), HexUtil.hexToBytes(hexCommand));
                }
            };

            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPosition = position;

                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    confirmDialog = DialogUtils.createConfirmDialog(TimingActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes three zero bytes to the slot; its week byte then matches the
                            // "00000000" pattern that addTimeEntry skips, so at the next status
                            // reply the slot leaves the list and returns to unusedKeys.
                            sdkHolder.sendCommand(device, timerKeys.get(selectedPosition), HexUtil.hexToBytes("000000"));
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    return true;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TimeEntity entity = timeEntities.get(position);

                    Intent intent = new Intent(TimingActivity.this, SetTimeActivity.class);
                    intent.putExtra("type", 1);
                    // The hour as the device holds it, 50 higher for a disabled timer.
                    intent.putExtra("hour", entity.getCmdHex().substring(0, 2));
                    // Minute is passed as the two raw hex characters and week as the 8-character
                    // bit string.
                    intent.putExtra("minute", entity.getMinute());
                    intent.putExtra("week", entity.getWeek());
                    intent.putExtra("currentDevice", device);
                    intent.putExtra("key", timerKeys.get(position));
                    startActivity(intent);
                }
            });
            timingSwitch.setOnClickListener(this);

            // 提示框初始化
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));

            addButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, so the status is reread after returning from
        // SetTimeActivity.
        device.setListener(deviceListener);
        DialogUtils.showDialog(this, progressDialog);

        // Requests status now and again at 2 s and 4 s; the first reply with data cancels the
        // pending requests and the 7 s TIMEOUT, so the timeout fires only when no such reply
        // arrives.
        messageHandler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
        messageHandler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000);
        messageHandler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 4000);
        messageHandler.sendEmptyMessageDelayed(HandlerKey.TIMEOUT.ordinal(), 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog, confirmDialog);
        // Drops the pending delayed status requests and the timeout so none of them runs after the
        // activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // Adding takes the first free slot and removes it from the pool at once, so a
                // second tap gets the next one. For example, with AutoArm1 and AutoArm3 in use the
                // pool is [AutoArm2, AutoArm4] and AutoArm2 is used.
                if (unusedKeys.size() > 0) {
                    Intent intent = new Intent(this, SetTimeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("hour", "");
                    intent.putExtra("minute", "");
                    // A new timer starts with an empty hour and minute and this week pattern.
                    intent.putExtra("week", "01111111");
                    intent.putExtra("currentDevice", device);
                    intent.putExtra("key", unusedKeys.remove(0));
                    startActivity(intent);
                } else {
                    // Reached when all four slots already hold timers.
                    Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tb_timing_switch:
                // Only bit 10 (third bit of the second byte) belongs to timing; the other 23 bits
                // are sent back as last read. The toggle is shown only when a timer exists, which
                // is also when pushSwitchBits has been filled.
                String binary = pushSwitchBits.replace(10, 11, timingSwitch.isChecked() ? "1" : "0").toString();
                // Each 8-bit group becomes one byte in hex, giving six characters for the three
                // bytes of PushSwitch.
                String hexCommand = HexUtil.binaryToHex(binary.substring(0, 8)) + HexUtil.binaryToHex(binary.substring(8, 16)) + HexUtil.binaryToHex(binary.substring(16, 24));
                sdkHolder.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexCommand));
                break;
        }
    }

    /**
     * Built as a field with no Looper argument, so it runs on the thread that creates the
     * activity. msg.what carries a HandlerKey ordinal.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // values()[what] maps the ordinal back to its HandlerKey.
            HandlerKey key = HandlerKey.values()[msg.what];
            switch (key) {
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        // An empty attributes map leaves the lists and the pending requests
                        // untouched, but the progress dialog has already been closed.
                        if (attributes != null && attributes.size() > 0) {
                            messageHandler.removeMessages(HandlerKey.TIMEOUT.ordinal());
                            messageHandler.removeMessages(HandlerKey.GET_STATUS.ordinal());

                            // The lists are rebuilt from scratch. The pool starts with all four
                            // slots, and addTimeEntry removes each slot that holds a timer, in
                            // slot order.
                            timeEntities.clear();
                            timerKeys.clear();
                            unusedKeys.clear();
                            unusedKeys.add("AutoArm1");
                            unusedKeys.add("AutoArm2");
                            unusedKeys.add("AutoArm3");
                            unusedKeys.add("AutoArm4");

                            // AutoArm values are turned into unspaced hex, because addTimeEntry
                            // reads its fields at fixed character offsets.
                            addTimeEntry(ByteUtil.bytesToHex((byte[]) attributes.get("AutoArm1")), "AutoArm1");
                            addTimeEntry(ByteUtil.bytesToHex((byte[]) attributes.get("AutoArm2")), "AutoArm2");
                            addTimeEntry(ByteUtil.bytesToHex((byte[]) attributes.get("AutoArm3")), "AutoArm3");
                            addTimeEntry(ByteUtil.bytesToHex((byte[]) attributes.get("AutoArm4")), "AutoArm4");

                            // The push row is shown only when at least one timer exists, and only
                            // then is pushSwitchBits refilled.
                            if (timeEntities.size() > 0) {
                                pushLayout.setVisibility(View.VISIBLE);
                                // Here the PushSwitch hex is split on spaces, one piece per byte.
                                // Each byte is appended as 8 bits, so byte n takes characters 8n
                                // to 8n+7, and charAt(10) is the third bit from the left of the
                                // second byte.
                                String[] bytes = HexUtil.bytesToHex((byte[]) attributes.get("PushSwitch")).split(" ");
                                // Cleared first so the bits of an earlier reply don't pile up.
                                pushSwitchBits.delete(0, pushSwitchBits.length());
                                for (int i = 0; i < bytes.length; i++) {
                                    pushSwitchBits.append(HexUtil.toBinary(bytes[i]));
                                }
                                timingSwitch.setChecked(pushSwitchBits.charAt(10) == '1');
                            } else {
                                pushLayout.setVisibility(View.GONE);
                            }

                            adapter.setTimes(timeEntities);
                        }
                    } catch (Exception e) {
                        // A non-decimal hour makes parsing stop here; the list shows the timers
                        // read before it.
                        e.printStackTrace();
                        adapter.setTimes(timeEntities);
                    }
                    break;
                case GET_STATUS:
                    // Skipped when no device came with the intent.
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case TIMEOUT:
                    // Reached when no reply with data arrived within 7 s of onResume.
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(TimingActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    public void onReceiveData(GizWifiDevice deviceReceive, ConcurrentHashMap<String, Object> dataMap) {
        // Empty updates are ignored, so they neither refresh the list nor cancel the timeout.
        if (dataMap.isEmpty()) return;
        // Replies for other devices are dropped by comparing device ids, ignoring case.
        if (deviceReceive.getDid().equalsIgnoreCase(device.getDid())) {
            // attributes is replaced as a whole, and then RECEIVE_DATA is posted so that the views
            // are updated on the handler's thread.
            attributes.clear();
            attributes.putAll(dataMap);
            messageHandler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
        }
    }

    /**
     * cmdHex holds three bytes as six hex characters, in the order hour, minute, week. A slot is
     * listed only when its week byte passes the check below; a listed slot's key is moved from
     * unusedKeys to timerKeys.
     */
    private void addTimeEntry(String cmdHex, String key) {
        String weekBinary = HexUtil.toBinary(cmdHex.substring(4, 6));
        // A week byte that is all zero, or that has only its first bit set, marks an empty slot,
        // which stays in unusedKeys.
        if (!weekBinary.equals("00000000") && !weekBinary.equals("10000000")) {
            TimeEntity entity = new TimeEntity();
            // 小时值加50表示该定时已禁用
            int hour = Integer.parseInt(cmdHex.substring(0, 2));
            // The hour's two characters are parsed as decimal. For example, "58" gives 58, which
            // is at least 50, so the timer is disabled and its hour is 8, stored as "08"; "07"
            // stays enabled as "07".
            if (hour >= 50) {
                hour -= 50;
                entity.setEnable(false);
            } else {
                entity.setEnable(true);
            }
            String hourStr = String.valueOf(hour);
            // Padded to two digits so that the hour lines up with the two-character minute.
            if (hourStr.length() == 1) hourStr = "0" + hourStr;
            entity.setHour(hourStr);
            entity.setMinute(cmdHex.substring(2, 4));
            entity.setWeek(HexUtil.toBinary(cmdHex.substring(4, 6)));
            entity.setCmdHex(cmdHex);
            timeEntities.add(entity);
            timerKeys.add(key);
            unusedKeys.remove(key);
        }
    }

    /**
     * Message kinds for messageHandler, which are sent and read only by ordinal.
     */
    private enum HandlerKey {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }
}
