/*
 * Lists the device's two timed arm/disarm slots and opens SetTimingDisarmActivity to edit or fill
 * one. Each onResume re-attaches the device listener, shows a progress dialog, and asks the device
 * for its status now and again after two seconds, with a ten-second timeout. onReceiveData copies
 * data from the matching device into attributes and posts RECEIVE_DATA. The handler then cancels
 * the retry and the timeout, decodes AutoArm1 and AutoArm2 into the parallel rows, beans and keys
 * lists or into freeKeys, and refreshes the list. All list changes happen in handleMessage.
 */
package com.selbenix.moudle.w18.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The timed arm/disarm slots of a W18, AutoArm1 and AutoArm2: arm hour and minute, disarm hour
 * and minute, each two digits read as hex, and the weekdays (Sunday to Monday in the low seven
 * bits), as SetTimingDisarmActivity writes them. "FF FF FF FF 00" marks a free slot. A tap edits
 * a slot; the add button opens the editor on the first free slot.
 */
public class TimingArmDisarmActivity extends BaseActivity {

    /** Day names by weekday flag, flag 0 being Sunday. */
    private static final int[] DAYS = { R.string.sunday, R.string.saturday, R.string.friday,
            R.string.thirsday, R.string.wednesday, R.string.tuesday, R.string.monday };

    /**
     * Comes from the intent; its did filters out data from other devices.
     */
    private GizWifiDevice device;
    private ImageView addButton;
    private ArrayAdapter<String> adapter;
    private ProgressDialog progressDialog;
    /** Parallel lists: row i shows rows[i] and is slot keys[i]. */
    private ArrayList<String> rows = new ArrayList<String>();
    private ArrayList<TimingDisarmBean> beans = new ArrayList<TimingDisarmBean>();
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Slot keys with no schedule, AutoArm1 before AutoArm2; the add button opens the first one.
     */
    private ArrayList<String> freeKeys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_timing);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.w18_timing);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads freeKeys when tapped and passes no bean, since the slot is new.
                edit(freeKeys.get(0), null);
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(keys.get(position), beans.get(position));
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging));
    }

    private void edit(String key, TimingDisarmBean bean) {
        Intent intent = new Intent(this, SetTimingDisarmActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("jsonkey", key);
        intent.putExtra("GizWifiDevice", device);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so on return from the editor this screen fetches the data
        // anew and shows the saved slots.
        device.setListener(deviceListener);
        DialogUtils.showDialog(this, progressDialog);
        // The second request after 2 s covers a first request that gets no answer; both are
        // cancelled once data arrives.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        // Removing every message keeps a queued request or the timeout from running after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty reports and reports from other devices.
        if (dataMap.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) {
            return;
        }
        // attributes is replaced as a whole, not merged.
        attributes.clear();
        attributes.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    /**
     * Each message's what is the key's ordinal, and handleMessage maps it back through values().
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUS:
                    sdkHolder.getDeviceStatus(device);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(progressDialog);
                    // Cancels the pending retry and the timeout, so a good answer is never
                    // followed by a timeout toast.
                    handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                    handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                    // All four lists are rebuilt together, so rows, beans and keys keep matching
                    // indices for the list view.
                    rows.clear();
                    beans.clear();
                    keys.clear();
                    freeKeys.clear();
                    for (int i = 1; i <= 2; i++) {
                        String key = "AutoArm" + i;
                        String hex = HexUtil.bytesToHex((byte[]) attributes.get(key));
                        // 14 characters is five two-character fields joined by single spaces, the
                        // same length as the free marker, so parts[0] to parts[4] exist below.
                        // Shorter data counts as a free slot.
                        if (hex.length() < 14 || hex.equals("FF FF FF FF 00")) {
                            freeKeys.add(key);
                            continue;
                        }
                        String[] parts = hex.split(" ");
                        TimingDisarmBean bean = new TimingDisarmBean();
                        bean.setStartHour(parts[0]);
                        bean.setStartMinute(parts[1]);
                        bean.setEndHour(parts[2]);
                        bean.setEndMinute(parts[3]);
                        // Drops the first character to keep seven day flags, with flag 0 for
                        // Sunday to match the order of DAYS.
                        bean.setXingqi(HexUtil.toBinary(parts[4]).substring(1));
                        StringBuilder days = new StringBuilder();
                        // Walks from flag 6 down to flag 0, so days list Monday first: flags
                        // "0000011" give the Monday string, then the Tuesday string.
                        for (int day = 6; day >= 0; day--) {
                            if (bean.getXingqi().charAt(day) == '1') {
                                days.append(getString(DAYS[day])).append(' ');
                            }
                        }
                        // Row text: the arm time and the disarm time from the raw hex fields, then
                        // the days on a second line.
                        rows.add(getString(R.string.bufang) + " " + parts[0] + ":" + parts[1] + "   "
                                + getString(R.string.chefang) + " " + parts[2] + ":" + parts[3] + "\n" + days);
                        beans.add(bean);
                        keys.add(key);
                    }
                    // Hidden once both slots are in use.
                    addButton.setVisibility(freeKeys.isEmpty() ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    // Reached only when no data has arrived within ten seconds of the last resume.
                    ToastUtil.showShort(TimingArmDisarmActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };
}
