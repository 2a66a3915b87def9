/*
 * Lists eight outlets and a relay of one device as toggle rows, each with a name the user can
 * edit. onReceiveData posts UPDATE_UI for matching reports, and that handler case copies the nine
 * Boolean attributes into outletStates in a fixed order. When a toggle is clicked, getOutletKey
 * maps the row position back to the same key to build the command. Names are stored in userSession
 * per MAC address and 1-based row number, and a rename posts UPDATE to redraw the list. Polling
 * starts on resume only when a device was passed in.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SocketActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;

    private SocketAdapter adapter;

    /**
     * Keeps the most recent rename dialog so onDestroy can dismiss it.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;

    /**
     * Holds nine entries once filled, Outlet1 to Outlet8 and then Relay, with the row position
     * equal to the index; it stays empty, and the list shows no rows, until the first report.
     */
    private ArrayList<Boolean> outletStates = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_w1);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);// 返回按钮

        ListView listView = (ListView) findViewById(R.id.socket_lv);
        adapter = new SocketAdapter();
        listView.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回键
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a device, no listener, progress dialog or polling is set up.
        if (device != null) {
            device.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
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
        DialogUtils.dismissDialog(progressDialog, dialog);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * UPDATE only redraws the list after a rename; UPDATE_UI reloads the outlet states from
     * attributes and stops polling.
     */
    private enum Handler_key {UPDATE, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT}

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what must be a Handler_key ordinal, or the array lookup throws.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case UPDATE_UI:// 更新UI
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes == null || attributes.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // States are rebuilt from scratch on each report, and the order here must
                        // match getOutletKey so each toggle sends to the key of its own row.
                        outletStates.clear();
                        outletStates.add((Boolean) attributes.get("Outlet1"));
                        outletStates.add((Boolean) attributes.get("Outlet2"));
                        outletStates.add((Boolean) attributes.get("Outlet3"));
                        outletStates.add((Boolean) attributes.get("Outlet4"));
                        outletStates.add((Boolean) attributes.get("Outlet5"));
                        outletStates.add((Boolean) attributes.get("Outlet6"));
                        outletStates.add((Boolean) attributes.get("Outlet7"));
                        outletStates.add((Boolean) attributes.get("Outlet8"));
                        // Relay becomes position 8, the ninth row.
                        outletStates.add((Boolean) attributes.get("Relay"));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        // Any failure here, such as a value that is not a Boolean, is only logged.
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(SocketActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {// 数据返回
        if (dataMap.isEmpty()) {
            return;
        }
        if (device.getDid().equalsIgnoreCase(this.device.getDid())) {// 判断是否是当前设备
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    class SocketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return outletStates != null ? outletStates.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return outletStates != null ? outletStates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SocketActivity.this, R.layout.item_socket_new, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_socketName);
                holder.editButton = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.switchButton = (ToggleButton) convertView.findViewById(R.id.tb_onoff);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Names are looked up by MAC address and 1-based row, so position 0 uses number 1.
            holder.nameText.setText(userSession.getName(device.getMacAddress(), position + 1));
            holder.switchButton.setChecked(outletStates.get(position));
            // The listener is attached again on each bind so that a recycled view sends for its
            // current position.
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the toggle's new checked state under this row's key. outletStates is
                    // not changed here and is refreshed only by the next report.
                    sdkHolder.sendCommand(device, getOutletKey(position), ((ToggleButton) v).isChecked());
                }
            });
            // Copied to a final local so the listener can read the row's current label as the
            // dialog's starting text.
            final ViewHolder finalHolder = holder;
            holder.editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog = DialogUtils.createInputDialog(
                            SocketActivity.this,
                            getString(R.string.ple_socket_name),
                            getString(R.string.socket_name),
                            finalHolder.nameText.getText().toString(),
                            new DialogCallback() {

                                @Override
                                public void onAction(String data, DialogInterface dialog) {
                                    // Saves the new name under the same MAC and 1-based number
                                    // used for display, then posts UPDATE to redraw the list.
                                    userSession.setName(device.getMacAddress(), position + 1, data);
                                    handler.sendEmptyMessage(Handler_key.UPDATE.ordinal());
                                }
                            });
                    dialog.show();

                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
            public ImageView editButton;
            public ToggleButton switchButton;
        }
    }


    /**
     * Positions 0 to 7 map to Outlet1 to Outlet8, and position 8 or any other value, including a
     * negative one, maps to Relay; for example, position 3 gives Outlet4.
     */
    public String getOutletKey(int pos) {
        String outlet;
        switch (pos) {
            case 0:
                outlet = "Outlet1";
                break;
            case 1:
                outlet = "Outlet2";
                break;
            case 2:
                outlet = "Outlet3";
                break;
            case 3:
                outlet = "Outlet4";
                break;
            case 4:
                outlet = "Outlet5";
                break;
            case 5:
                outlet = "Outlet6";
                break;
            case 6:
                outlet = "Outlet7";
                break;
            case 7:
                outlet = "Outlet8";
                break;
            case 8:
                outlet = "Relay";
                break;
            default:
                outlet = "Relay";
                break;
        }
        return outlet;
    }
}
