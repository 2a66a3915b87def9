/*
 * Reads and sets the attribute of one of 99 zones through the SetZoneAttr data point. Its hex
 * value holds the 1-based zone in the first byte and the 1-based attribute after it, and attribute
 * 00 is sent as a query. onResume subscribes, shows progress, queries zone 1 at 0, 2, 4 and 7
 * seconds and arms a 10-second timeout; the first report cancels whatever is still pending.
 * Picking a zone queries it. Picking an attribute writes it and sets waitingForSave, so the next
 * report with an attribute is judged against the saved choice.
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

import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAttrActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;
    private Button zoneBtn, attrBtn;
    private Dialog alertDialog;
    private ProgressDialog progressDialog;
    private String[] zoneNames, attrNames;
    /**
     * previousZoneIndex and previousAttrIndex record the zone and attribute at the moment an
     * attribute was chosen, so the reply can be checked against them.
     */
    private int zoneIndex, attrIndex, previousZoneIndex, previousAttrIndex;
    /**
     * Set only by an attribute pick and cleared only by a report that holds an attribute.
     */
    private boolean waitingForSave;
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (handler_key.values()[msg.what]) {

                case GET_STATUE:

                    if (device != null) {
                        // The poll is a zone 1 query ("01" zone, "00" attribute), not a general
                        // status read.
                        sdkHolder.sendCommand(device, "SetZoneAttr", HexUtil.hexToBytes("0100"));
                    }

                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(ZoneAttrActivity.this, R.string.no_data_response);
                    break;

                case RECEIVED:

                    DialogUtils.dismissDialog(progressDialog);

                    if (attributes != null && attributes.size() > 0) {

                        // The first report cancels the timeout and every queued retry.
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());

                        try {
                            String dataHex = HexUtil.bytesToHex((byte[]) attributes.get("SetZoneAttr")).trim();
                            // For example "0302" gives zone index 2 and attribute index 1. A zone
                            // byte of 00 gives -1, and the button text is then kept.
                            zoneIndex = Integer.parseInt(dataHex.substring(0, 2), 16) - 1;
                            if (zoneIndex >= 0) {
                                zoneBtn.setText(zoneNames[zoneIndex]);
                            }

                            // An attribute of 00 gives -1, which skips the save check and leaves
                            // waitingForSave set for a later report. A value of 9 or more makes
                            // attrNames throw into the catch.
                            attrIndex = Integer.parseInt(dataHex.substring(2).trim(), 16) - 1;
                            if (attrIndex >= 0) {
                                attrBtn.setText(attrNames[attrIndex]);
                                // A save counts as successful when the reported zone and
                                // attribute equal those at the time of choosing.
                                if (waitingForSave) {
                                    waitingForSave = false;
                                    if (zoneIndex == previousZoneIndex && attrIndex == previousAttrIndex) {
                                        ToastUtil.showShort(ZoneAttrActivity.this, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showShort(ZoneAttrActivity.this, getString(R.string.modify_failed));
                                    }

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
        setContentView(R.layout.activity_zone_attr_w20);
        Intent intent = this.getIntent();

        if (intent != null) {

            device = intent.getParcelableExtra("currentDevice");

            initViews();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));

            // Entry i is labelled zone i + 1, matching the 1-based zone byte.
            zoneNames = new String[99];
            for (int i = 0; i < zoneNames.length; i++) {
                zoneNames[i] = String.format(getString(R.string.fangqu_num), (i + 1));
            }
            // The order sets the codes: entry i is sent and read as attribute i + 1, 1 to 8.
            attrNames = new String[]{
                    getString(R.string.ordinary),
                    getString(R.string.left_behind),
                    getString(R.string.intelligence),
                    getString(R.string.emergency),
                    getString(R.string.guanbi),
                    getString(R.string.doorbell),
                    getString(R.string.usher),
                    getString(R.string.old_man)
            };

        }
    }

    private void initViews() {
        zoneBtn = (Button) findViewById(R.id.btn_zone);
        attrBtn = (Button) findViewById(R.id.btn_attr);
        Button searchBtn = (Button) findViewById(R.id.btn_search);
        Button saveBtn = (Button) findViewById(R.id.btn_save);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        zoneBtn.setText(String.format(getString(R.string.fangqu_num), 1));

        zoneBtn.setOnClickListener(this);
        attrBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set only if one exists, but the polling and progress dialog run anyway.
        if (handler != null && device != null) {
            if (deviceListener != null) {
                device.setListener(deviceListener);
                device.setSubscribe(true);
            }
            DialogUtils.showDialog(this, progressDialog);
            handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
            // The repeated polls at 2, 4 and 7 seconds retry the query in case earlier ones get no
            // reply before the timeout.
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4 * 1000);
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7 * 1000);
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zone:
                alertDialog = DialogUtils.createListDialog(this, getString(R.string.zone_attr_tip1_w20), zoneNames, zoneIndex, new DialogUtils.ListSelectCallback() {

                    @Override
                    public void onItemSelected(int index, String text) {
                        zoneIndex = index;
                        zoneBtn.setText(text);
                        // Selecting a zone queries it with attribute 00 and shows progress, closed
                        // by the next report or any timeout still pending from onResume.
                        sdkHolder.sendCommand(device, "SetZoneAttr", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1) + "00"));
                        progressDialog.show();
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_attr:
                alertDialog = DialogUtils.createListDialog(this, getString(R.string.zone_attr_tip2_w20), attrNames, attrIndex, new DialogUtils.ListSelectCallback() {

                    @Override
                    public void onItemSelected(int index, String text) {
                        attrIndex = index;
                        attrBtn.setText(text);
                        waitingForSave = true;
                        // The zone and attribute are saved before sending so the reply can be
                        // compared with this choice even if they change later.
                        previousZoneIndex = zoneIndex;
                        previousAttrIndex = attrIndex;
                        // "0" plus the 1-based attribute gives two digits for 1 to 8. For example
                        // zone index 2 and attribute index 4 send the zone byte for 3 followed by
                        // "05".
                        sdkHolder.sendCommand(device, "SetZoneAttr", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1) + "0" + (attrIndex + 1)));
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_search://查询

                // Runs the same query as choosing a zone, for the current zoneIndex.
                sdkHolder.sendCommand(device, "SetZoneAttr", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1) + "00"));

                break;
            case R.id.btn_save://保存
                // Resends the current choice without setting waitingForSave, so no success or
                // failure toast follows.
                sdkHolder.sendCommand(device, "SetZoneAttr", HexUtil.hexToBytes(HexUtil.intToHex(zoneIndex + 1) + "0" + (attrIndex + 1)));
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty() && (this.device.getDid().equalsIgnoreCase(device.getDid()))) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(alertDialog, progressDialog);
        // Removes the queued retries and the timeout so none of them runs after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
