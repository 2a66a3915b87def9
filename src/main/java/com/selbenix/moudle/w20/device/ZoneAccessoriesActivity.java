/*
 * Shows how many remotes (type 0) or sensors (any other type) a device reports, and sends add,
 * delete and delete-all commands for a zone chosen from 1 to 99. onResume subscribes to the
 * device, shows a progress dialog, asks for the status and arms a 10-second timeout. onReceiveData
 * copies matching reports into the shared attributes map and posts RECEIVED. The handler then
 * closes the dialog, cancels the timeout and shows the count from RemoteNum or SensorNum. Zone
 * commands send the 0-based zone index plus 1 for remotes or plus 129 for sensors.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAccessoriesActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    private Button zoneBtn;
    private Dialog alertDialog;
    private ProgressDialog progressDialog;
    private String[] zoneNames;
    private TextView numTv;
    /**
     * type selects remotes (0) or sensors (anything else), zoneIndex is the 0-based chosen zone,
     * and count is the number passed in the intent.
     */
    private int type, zoneIndex, count;
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Message codes are handler_key ordinals, so values()[msg.what] maps them back.
            switch (handler_key.values()[msg.what]) {

                case GET_STATUE:

                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }

                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(ZoneAccessoriesActivity.this, R.string.no_data_response);
                    break;

                case RECEIVED:

                    // The dialog closes on every report, even one that holds no usable data.
                    DialogUtils.dismissDialog(progressDialog);

                    if (attributes != null && attributes.size() > 0) {

                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());

                        try {
                            String num = null;
                            // The count is read from the data point that matches the type, and a
                            // missing or bad value throws into the catch, leaving the shown number
                            // as it was.
                            if (type == 0) {
                                num = ByteUtil.bytesToHex((byte[]) attributes.get("RemoteNum")).trim();

                            } else {
                                num = ByteUtil.bytesToHex((byte[]) attributes.get("SensorNum")).trim();
                            }
                            // The hex text is shown in decimal, for example "0A" shows 10.
                            numTv.setText(Integer.parseInt(num, 16) + "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    };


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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_accessories_w20);
        Intent intent = this.getIntent();

        if (intent != null) {

            device = intent.getParcelableExtra("currentDevice");
            type = intent.getIntExtra("type", 0);
            count = intent.getIntExtra("number", 0);
            initViews();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));

            // Entry i is labelled zone i + 1, so the list index equals zoneIndex.
            zoneNames = new String[99];
            for (int i = 0; i < zoneNames.length; i++) {
                zoneNames[i] = String.format(getString(R.string.fangqu_num), (i + 1));
            }

        }
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView typeTv = (TextView) findViewById(R.id.tv_type);
        numTv = (TextView) findViewById(R.id.tv_num);
        // The count from the intent is shown until the first report replaces it.
        numTv.setText(String.valueOf(count));
        zoneBtn = (Button) findViewById(R.id.btn_zone);
        zoneBtn.setText(String.format(getString(R.string.fangqu_num), 1));
        Button addBtn = (Button) findViewById(R.id.btn_add);
        Button deleteBtn = (Button) findViewById(R.id.btn_delete);
        Button deleteAll = (Button) findViewById(R.id.btn_delete_all);
        if (type == 0) {
            typeTv.setText(getString(R.string.remoteNum));
        } else {
            typeTv.setText(getString(R.string.sensorNum));
        }

        zoneBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        deleteAll.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the count is fetched again every time the screen returns.
        if (handler != null && device != null && deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
            DialogUtils.showDialog(this, progressDialog);
            handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zone://防区
                // The dialog opens with the current zoneIndex pre-selected, and a pick only
                // updates the index and button text, with nothing sent.
                alertDialog = DialogUtils.createListDialog(this, getString(R.string.zone_attr_tip1_w20), zoneNames, zoneIndex, new DialogUtils.ListSelectCallback() {

                    @Override
                    public void onItemSelected(int index, String text) {
                        zoneIndex = index;
                        zoneBtn.setText(text);
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_add://添加
                if (type == 0) {
                    // For example zone index 4 sends 5 for a remote and 133 for a sensor, turned
                    // into hex text by HexUtil.intToHex and then into bytes.
                    sdkHolder.sendCommand(device, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1)));
                } else {
                    sdkHolder.sendCommand(device, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 129)));
                }
                break;
            case R.id.btn_delete://删除
                if (type == 0) {
                    // Deleting uses the same zone numbering as adding, with only the data point
                    // name changed.
                    sdkHolder.sendCommand(device, "DelZone", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1)));
                } else {
                    sdkHolder.sendCommand(device, "DelZone", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 129)));
                }
                break;
            case R.id.btn_delete_all://删除全部
                if (type == 0) {
                    // Delete-all sends one fixed byte for each type.
                    sdkHolder.sendCommand(device, "DelZone", HexUtil.hexToBytes("64"));
                } else {
                    sdkHolder.sendCommand(device, "DelZone", HexUtil.hexToBytes("E4"));
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports are kept only when not empty and from this device (Did compared ignoring case),
        // and the map is replaced, not merged.
        if (!dataMap.isEmpty() && (this.device.getDid().equalsIgnoreCase(device.getDid()))) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed on the way out.
        DialogUtils.dismissDialog(alertDialog, progressDialog);
    }
}
