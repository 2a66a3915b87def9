/*
 * Lists the four timed switch slots stored in a Gizwits device's AutoSwitch1 to AutoSwitch4 data
 * points, and lets the user add, edit, enable or clear them. onResume starts a status query on
 * messageHandler. onReceiveData copies a matching report into attributes and posts RECEIVED, which
 * rebuilds timingBeans, keys and pendingKeys by parsing each slot in number order.
 * TimingSocketAdapter draws the beans, and its toggles and the long-press dialog write slots back
 * through sdkHolder.sendCommand. SetTimingActivity receives the slot name under "autoset".
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时 -- 智能插座
 */
public class TimingSocketActivity extends BaseActivity {

    private ImageView backButton; // 返回
    private Button addButton; // 添加
    private ListView listView;
    private TimingSocketAdapter adapter;
    /**
     * Slot names of the listed beans, kept index-aligned with timingBeans so that a row position
     * also selects its data point.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Names of unset slots in number order. Each add tap consumes the first one, until the next
     * RECEIVED refills the list.
     */
    private ArrayList<String> pendingKeys = new ArrayList<String>();
    /**
     * Static and thus shared across instances; initViews assigns a fresh list on each creation.
     */
    private static ArrayList<TimingBean> timingBeans; // 数据
    private ProgressDialog progressDialog;
    private Dialog dialog;
    private GizWifiDevice device; // 设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        setListeners();
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.timingw2_list);
        addButton = (Button) findViewById(R.id.timing_socket_bt);
        backButton = (ImageView) findViewById(R.id.timing_socket_ivBack);

        timingBeans = new ArrayList<>();
        adapter = new TimingSocketAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    protected void setListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingKeys.size() >= 1) {
                    Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                    intent.putExtra("autoset", pendingKeys.remove(0));
                    intent.putExtra("GizWifiDevice", device);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                // The row position indexes keys and timingBeans alike, since parseTiming appends
                // to both together.
                intent.putExtra("autoset", keys.get(position));
                intent.putExtra("GizWifiDevice", device);
                intent.putExtra("alarmnumbean", timingBeans.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                dialog = DialogUtils.createConfirmDialog(TimingSocketActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writes seven zero bytes to the slot. The list is not changed here and
                        // shows the result only when a later report is parsed.
                        sdkHolder.sendCommand(device, keys.get(position), HexUtil.hexToBytes("00000000000000"));
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the front re-reads all slots, including after SetTimingActivity closes.
        startStatusQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog, dialog);
        // Removes the queued retry and the 10 second timeout so neither runs after destroy.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Parses one slot's space-separated byte pairs. A byte 0 of 00 marks the slot unset and only
     * queues its name in pendingKeys. Otherwise, bytes 1 to 6 give the enable flag, hour, minute,
     * day bits, action and socket number, and the bean and its name are appended together.
     */
    public void parseTiming (String key, String hex) {
        TimingBean timingBean = new TimingBean();
        String[] parts = hex.split(" ");
        // 00 表示该定时未设置
        if (parts[0].equals("00")) {
            pendingKeys.add(key);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String hb : parts) {
                sb.append(hb);
            }
            // Spaces are dropped so that byte n starts at character 2n, which the toggle relies on
            // to patch byte 1.
            timingBean.setBeanHex(sb.toString());
            timingBean.setBeanKey(key);

            // Binary text of byte 4 without its first character; weekdaysText turns each 1 in it
            // into a day label.
            String days = HexUtil.toBinary(parts[4]).substring(1);
            timingBean.setXingqi(days); // 星期标志
            String action = parts[5];
            // Only 01 counts as enabled; any other value shows the toggle off.
            timingBean.setEnable(parts[1].equals("01"));// 01 开关标志
            timingBean.setHour(parts[2]); // 小时
            timingBean.setMin(parts[3]); // 分钟

            // The action byte is reduced to two labels: 00 is off and every other value is on.
            if ("00".equals(action)) {
                timingBean.setOnoff(getResources().getString(R.string.off));
            } else {
                timingBean.setOnoff(getResources().getString(R.string.on));
            }
            timingBean.setWeeks(weekdaysText(days));
            // Parsed as a decimal number, so "03" becomes "3". A pair holding hex letters, such as
            // "0A", throws NumberFormatException.
            timingBean.setNum(String.valueOf(Integer.valueOf(parts[6]))); // 插座编号
            timingBeans.add(timingBean);
            keys.add(key);
        }
    }

    /**
     * 根据选中的星期返回对应的文字
     */
    public String weekdaysText(String xingqi) {
        StringBuffer weeks = new StringBuffer();
        int len = xingqi.length();
        // Scans from the last character down. For example, "0000011" gives the monday label, then
        // the tuesday label, each followed by a space.
        for (int i = len - 1; i >= 0; i--) {
            if ("1".equals("" + xingqi.charAt(i))) {
                weeks.append(weekName(i));
                weeks.append(" ");
            }
        }
        return weeks.toString();
    }

    /**
     * Index 0 is sunday and 6 is monday, the reverse of display order. Indexes outside 0 to 6 give
     * an empty string.
     */
    public String weekName(int position) {
        String name = "";
        switch (position) {
            case 0:
                name = getResources().getString(R.string.sunday);
                break;
            case 1:
                name = getResources().getString(R.string.saturday);
                break;
            case 2:
                name = getResources().getString(R.string.friday);
                break;
            case 3:
                name = getResources().getString(R.string.thirsday);
                break;
            case 4:
                name = getResources().getString(R.string.wednesday);
                break;
            case 5:
                name = getResources().getString(R.string.tuesday);
                break;
            case 6:
                name = getResources().getString(R.string.monday);
                break;
        }
        return name;
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Accepts only non-empty reports from the device this screen was opened with.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(TimingSocketActivity.this.device.getDid()))
            return;
        attributes.clear();
        attributes.putAll(dataMap);
        // Parsing runs later on messageHandler, not inside the SDK callback.
        messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    private void startStatusQuery() {
        device.setListener(deviceListener);
        DialogUtils.showDialog(TimingSocketActivity.this, progressDialog);
        // GET_STATUS is sent now and again after 2 seconds. DISCONNECTED follows after 10 seconds
        // unless a non-empty RECEIVED removes both first.
        messageHandler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        messageHandler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10 * 1000);
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are posted with handler_key ordinals, so values()[msg.what] recovers the
            // constant.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    device.getDeviceStatus();
                    break;
                case RECEIVED:
                    // The progress dialog is hidden even for an empty report, but in that case the
                    // retry and timeout stay queued.
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        messageHandler.removeMessages(handler_key.DISCONNECTED.ordinal());
                        messageHandler.removeMessages(handler_key.GET_STATUS.ordinal());
                        String autoJson1 = HexUtil.bytesToHex((byte[]) attributes.get("AutoSwitch1"));
                        String autoJson2 = HexUtil.bytesToHex((byte[]) attributes.get("AutoSwitch2"));
                        String autoJson3 = HexUtil.bytesToHex((byte[]) attributes.get("AutoSwitch3"));
                        String autoJson4 = HexUtil.bytesToHex((byte[]) attributes.get("AutoSwitch4"));
                        // All three lists are rebuilt from scratch and filled in slot order, so
                        // rows and the first pending key follow slot numbers 1 to 4.
                        timingBeans.clear();
                        keys.clear();
                        pendingKeys.clear();
                        //note: 赋值有顺序
                        parseTiming("AutoSwitch1", autoJson1);
                        parseTiming("AutoSwitch2", autoJson2);
                        parseTiming("AutoSwitch3", autoJson3);
                        parseTiming("AutoSwitch4", autoJson4);

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DISCONNECTED:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(TimingSocketActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    class TimingSocketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timingBeans != null ? timingBeans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return timingBeans != null ? timingBeans.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TimingBean bean = timingBeans.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TimingSocketActivity.this, R.layout.item_timing_new_w1, null);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.item_status);
                holder.weekView = (TextView) convertView.findViewById(R.id.item_week);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.timing_tbTimingFlag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.timeView.setText(bean.getHour() + ":" + bean.getMin());
            // Formats the socket number into the socket_num string and appends the on or off
            // label.
            holder.statusView.setText(String.format(getString(R.string.socket_num), bean.getNum()) + bean.getOnoff());
            holder.weekView.setText(bean.getWeeks());
            holder.toggle.setChecked(bean.isEnable());
            holder.toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder(bean.getBeanHex());
                    // Characters 2 and 3 of the compact hex hold byte 1, the enable flag. For
                    // example, "0101081E7F0003" becomes "0100081E7F0003" when switched off, and
                    // the rest of the slot is resent as read.
                    sb.replace(2, 4, ((ToggleButton) v).isChecked() ? "01" : "00");
                    byte[] b = HexUtil.hexToBytes(sb.toString());
                    sdkHolder.sendCommand(device, bean.getBeanKey(), b);
                }
            });
            // The add button is hidden once four slots are listed. Its visibility is recomputed
            // only while rows are drawn.
            if (TimingSocketActivity.timingBeans.size() >= 4) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        private TextView timeView, statusView, weekView;
        private ToggleButton toggle;
    }
}
