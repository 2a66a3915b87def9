/*
 * Lists the four timed slots stored in a Gizwits device's AutoArm1 to AutoArm4 data points, and
 * lets the user add, edit, enable or clear them. Each onResume starts a status query through
 * messageHandler. onReceiveData copies a matching report into attributes and posts RECEIVED. That
 * handler clears timingBeans, keys and pendingKeys and rebuilds them by calling parseTiming once
 * per slot, in slot order. TimingBuCheFangAdapter draws timingBeans, while its toggles and the
 * long-press dialog write a slot back with sdkHolder.sendCommand; editing and adding open
 * SetTimingBuCheFangActivity with the slot's data point name.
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
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingBuCheFangActivity extends BaseActivity {

    private ListView listView;
    private TimingBuCheFangAdapter adapter;
    private ImageView backButton; // 返回
    private Button addButton; // 添加
    private GizWifiDevice device; // 设备
    private ProgressDialog progressDialog;
    private Dialog dialog;
    /**
     * Data point names of the listed slots. parseTiming appends to this list and to timingBeans in
     * the same step, so a row position selects both its bean and its slot name.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Names of slots whose first byte is 00, in slot order. Each add tap removes the first one, so
     * repeated taps before the next report use successive free slots.
     */
    private ArrayList<String> pendingKeys = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance of this activity. initViews assigns a new list on
     * each creation.
     */
    private static ArrayList<TimingBuCheFangBean> timingBeans; // 数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_timingbuchefang);
        // Reports from any other device are ignored in onReceiveData, and every command goes to
        // this device.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        setListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.timing_bcf_lv);
        addButton = (Button) findViewById(R.id.timing_bcf_bt);
        backButton = (ImageView) findViewById(R.id.timing_bcf_ivBack);

        timingBeans = new ArrayList<>();
        adapter = new TimingBuCheFangAdapter();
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
                    Intent intent = new Intent(TimingBuCheFangActivity.this, SetTimingBuCheFangActivity.class);
                    intent.putExtra("GizWifiDevice", device);
                    intent.putExtra("jsonkey", pendingKeys.remove(0));
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimingBuCheFangActivity.this, SetTimingBuCheFangActivity.class);
                // The same position indexes timingBeans and keys, which stay aligned because
                // parseTiming adds to both together.
                intent.putExtra("timingbcfbean", timingBeans.get(position));
                intent.putExtra("jsonkey", keys.get(position));
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                dialog = DialogUtils.createConfirmDialog(TimingBuCheFangActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the slot by writing six zero bytes to its data point. The list
                        // itself is not changed here; it changes only when a later report is
                        // parsed.
                        sdkHolder.sendCommand(device, keys.get(position), HexUtil.hexToBytes("000000000000"));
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
        // Re-reads every slot whenever the screen returns to the front, including after
        // SetTimingBuCheFangActivity closes.
        startStatusQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog, dialog);
        // Drops the queued retry and the 10 second timeout so neither runs after destroy.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads one slot from its hex text, expecting byte pairs separated by single spaces. Byte 0 of
     * 00 marks the slot unset and only queues its name in pendingKeys. Otherwise, bytes 1 to 5
     * give the enable flag, hour, minute, day bits and state, and the bean and its name are
     * appended together.
     */
    private void parseTiming(String key, String hex){
        TimingBuCheFangBean timingBean = new TimingBuCheFangBean();
        String[] parts = hex.split(" ");

        if (parts[0].equals("00")) { // 00 表示该定时未设置
            pendingKeys.add(key);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                sb.append(part);
            }
            // Spaces are dropped, e.g. "01 01 08 1E 7F 02" becomes "0101081E7F02". Byte n then
            // starts at character 2n, which the toggle uses to patch byte 1.
            timingBean.setBeanHex(sb.toString());
            timingBean.setBeanKey(key);

            // The binary text of byte 4 without its first character; weekdaysText turns each 1 in
            // it into a day label.
            String days = HexUtil.toBinary(parts[4]).substring(1);
            timingBean.setXingqi(days);

            timingBean.setEnable(parts[1]); // 01 开关标志
            timingBean.setHour(parts[2]); // 小时
            timingBean.setMin(parts[3]); // 分钟
            timingBean.setZhuangtai(parts[5]); // 布防/撤防/留守 状态
            timingBean.setWeeks(weekdaysText(days));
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
        // Scans from the last character down, so the text runs from weekName(6) to weekName(0).
        // For example, "1000001" gives the monday label, a space, the sunday label and a trailing
        // space; no 1s give an empty string.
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
                name = getString(R.string.sunday);
                break;
            case 1:
                name = getString(R.string.saturday);
                break;
            case 2:
                name = getString(R.string.friday);
                break;
            case 3:
                name = getString(R.string.thirsday);
                break;
            case 4:
                name = getString(R.string.wednesday);
                break;
            case 5:
                name = getString(R.string.tuesday);
                break;
            case 6:
                name = getString(R.string.monday);
                break;
        }
        return name;
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Accepts only non-empty reports from the device this screen was opened with.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(TimingBuCheFangActivity.this.device.getDid()))
            return;
        // Copies the report into the inherited attributes map and leaves the parsing to
        // messageHandler instead of this callback.
        attributes.clear();
        attributes.putAll(dataMap);
        messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    private void startStatusQuery() {
        device.setListener(deviceListener);
        DialogUtils.showDialog(TimingBuCheFangActivity.this, progressDialog);
        // Asks for status now and again after 2 seconds. Unless a non-empty RECEIVED removes them
        // first, DISCONNECTED fires after 10 seconds, hides the progress dialog and shows a
        // no-response toast.
        messageHandler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        messageHandler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10 * 1000);
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message here is posted with a handler_key ordinal, so values()[msg.what]
            // recovers the constant.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    device.getDeviceStatus();
                    break;
                case RECEIVED:
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        messageHandler.removeMessages(handler_key.DISCONNECTED.ordinal());
                        messageHandler.removeMessages(handler_key.GET_STATUS.ordinal());
                        String autoJson1 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm1"));
                        String autoJson2 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm2"));
                        String autoJson3 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm3"));
                        String autoJson4 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm4"));
                        // All three lists are rebuilt from scratch. The slots are parsed in number
                        // order so that rows and the first pending key follow slots 1 to 4.
                        timingBeans.clear();
                        keys.clear();
                        pendingKeys.clear();

                        //note: 赋值有顺序
                        parseTiming("AutoArm1", autoJson1);
                        parseTiming("AutoArm2", autoJson2);
                        parseTiming("AutoArm3", autoJson3);
                        parseTiming("AutoArm4", autoJson4);

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DISCONNECTED:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(TimingBuCheFangActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    class TimingBuCheFangAdapter extends BaseAdapter {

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
            final TimingBuCheFangBean bean = timingBeans.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TimingBuCheFangActivity.this, R.layout.item_timing_new_w1, null);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.statusView = (TextView) convertView.findViewById(R.id.item_status);
                holder.weekView = (TextView) convertView.findViewById(R.id.item_week);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.timing_tbTimingFlag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Byte 5 chooses the label: 00 and 01 each have their own, and any other value falls
            // to the third.
            if (bean.getZhuangtai().equals("00")) {
                holder.statusView.setText(getResources().getString(R.string.bufang));
            } else if (bean.getZhuangtai().equals("01")) {
                holder.statusView.setText(getResources().getString(R.string.chefang));
            } else {
                holder.statusView.setText(getResources().getString(R.string.liushou));
            }
            holder.timeView.setText(bean.getHour() + ":" + bean.getMin());
            holder.weekView.setText(bean.getWeeks());
            holder.toggle.setChecked(bean.getEnable().equals("01"));
            holder.toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb = new StringBuilder(bean.getBeanHex());
                    // Characters 2 and 3 hold byte 1, the enable flag. For example, "0101081E7F02"
                    // is sent as "0100081E7F02" when switched off; the other bytes are resent as
                    // read and the bean is left unchanged.
                    sb.replace(2, 4, ((ToggleButton) v).isChecked() ? "01" : "00");
                    byte[] b = HexUtil.hexToBytes(sb.toString());
                    sdkHolder.sendCommand(device, bean.getBeanKey(), b);
                }
            });
            // The add button is hidden once four slots are listed. Its visibility is recomputed
            // only while rows are drawn.
            if (TimingBuCheFangActivity.timingBeans.size() >= 4) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's views in its tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView timeView, statusView, weekView;
        private ToggleButton toggle;
    }
}
