/*
 * Shows a device's sensor and push settings as a list and adds scanned codes to the device. Each
 * time the screen resumes, it asks for device status at once, again after 2 and 4 seconds, and
 * gives up after 7 seconds. onReceiveData copies matching device data into attributes and posts
 * RECEIVE_DATA. Handling RECEIVE_DATA stops the remaining polls and the timeout, then expands the
 * PushSwitch, SensorSwitch and SensorFlag byte arrays into binary-digit text held in three
 * builders shared with SensorListAdapter. onActivityResult joins a six-hex-digit scan result with
 * an address taken from the request code and sends it as a QCodeAdd command.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.adapter.SensorListAdapter;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class RemoteActivity extends BaseActivity {

    private ListView listView;

    private GizWifiDevice device;

    private SensorListAdapter adapter;

    private ProgressDialog progressDialog;

    /**
     * Binary-digit text of the PushSwitch attribute, one character per bit; it holds 24 zeros
     * until the first status report is parsed.
     */
    private StringBuilder pushSwitchStatus = new StringBuilder("000000000000000000000000");

    /**
     * Binary-digit text of SensorSwitch, holding 16 zeros until a status report is parsed.
     */
    private StringBuilder sensorSwitchStatus = new StringBuilder("0000000000000000");

    /**
     * Binary-digit text of SensorFlag, filled the same way as the two builders above.
     */
    private StringBuilder sensorFlagStatus = new StringBuilder("0000000000000000");

    /**
     * Message kinds for the handler; each message's what field is the constant's ordinal.
     */
    private enum HandlerKey {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only HandlerKey ordinals are posted to this private handler, so msg.what indexes
            // values() directly; any other value would throw.
            HandlerKey handlerKey = HandlerKey.values()[msg.what];
            switch (handlerKey) {
                case GET_STATUS: {
                    if (device != null) {
                        // The status answer is not returned here; it arrives later through
                        // onReceiveData.
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                }
                case RECEIVE_DATA: {
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        if (attributes != null && attributes.size() > 0) {
                            // Once a status report with data arrives, the polls and the timeout
                            // still queued from onResume are dropped, so no further request or
                            // no-response toast follows.
                            handler.removeMessages(HandlerKey.GET_STATUS.ordinal());
                            handler.removeMessages(HandlerKey.TIMEOUT.ordinal());

                            // Each attribute is hex-formatted, split on spaces, and each piece is
                            // appended as binary text; the builders are cleared and refilled in
                            // place, so the objects given to the adapter in onCreate are the same
                            // ones passed to updateStatus.
                            byte[] pushSwitch = ((byte[]) attributes.get("PushSwitch"));
                            String[] pushStatus = HexUtil.bytesToHex(pushSwitch).split(" ");
                            pushSwitchStatus.delete(0,
                                    pushSwitchStatus.length());
                            for (int i = 0; i < pushStatus.length; i++) {
                                pushSwitchStatus.append(HexUtil.toBinary(pushStatus[i]));
                            }

                            byte[] sensorSwitch = ((byte[]) attributes.get("SensorSwitch"));
                            String[] sensorStatus = HexUtil.bytesToHex(sensorSwitch).split(" ");
                            sensorSwitchStatus.delete(0,
                                    sensorSwitchStatus.length());
                            for (int i = 0; i < sensorStatus.length; i++) {
                                sensorSwitchStatus.append(HexUtil.toBinary(sensorStatus[i]));
                            }

                            byte[] sensorFlag = ((byte[]) attributes.get("SensorFlag"));
                            String[] sensorFlagSign = HexUtil.bytesToHex(sensorFlag).split(" ");
                            sensorFlagStatus.delete(0,
                                    sensorFlagStatus.length());
                            for (int i = 0; i < sensorFlagSign.length; i++) {
                                sensorFlagStatus.append(HexUtil.toBinary(sensorFlagSign[i]));
                            }

                            adapter.updateStatus(sensorSwitchStatus, pushSwitchStatus, sensorFlagStatus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adapter.updateStatus(sensorSwitchStatus, pushSwitchStatus, sensorFlagStatus);
                    }
                    break;
                }
                case TIMEOUT: {
                    // Reached only if no status report with data was handled within 7 seconds of
                    // onResume, because that handling removes this message.
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_wp6);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote));
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The device must arrive as the currentDevice extra; the inherited deviceListener is
            // registered on it before the list is built.
            device = intent.getParcelableExtra("currentDevice");
            device.setListener(deviceListener);

            listView = (ListView) findViewById(R.id.lv_list);
            adapter = new SensorListAdapter(this, sdkHolder, device, sensorSwitchStatus,
                    pushSwitchStatus, sensorFlagStatus, device.getMacAddress());
            listView.setAdapter(adapter);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts on every resume: one status request now, two more at 2 and 4 seconds,
        // and a timeout at 7 seconds that closes the dialog and shows a no-response toast.
        progressDialog.show();
        handler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(HandlerKey.TIMEOUT.ordinal(), 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        // Dropping every queued message keeps delayed polls and the timeout from running after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Only non-empty data for the device shown here, with IDs compared ignoring case, replace
        // attributes; parsing happens in the handler through RECEIVE_DATA.
        if (!dataMap.isEmpty()) {
            if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
                attributes.clear();
                attributes.putAll(dataMap);
                handler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Only a result of exactly six hex characters is accepted; anything else shows an
            // error toast and sends nothing.
            if (scanResult == null || "".equals(scanResult) || scanResult.length() != 6 || !HexUtil.isHexString(scanResult)) {
                Toast.makeText(this, getResources().getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
            } else {
                String code = "";
                int addr = requestCode;

                // Request codes 100-107 map to address 4-11, and 200-203 map to 0-3. The address
                // is appended in hex: code 105 gives 9, padded to "09", and code 107 gives 11,
                // written "0b". Any other request code leaves the prefix as a single "0".
                if (addr >= 100 && addr < 108) {
                    addr = addr - 100;
                    addr = addr + 4;
                    code = code + Integer.toHexString(addr);
                } else if (addr >= 200 && addr < 204) {
                    addr = addr - 200;
                    code = code + addr;
                }
                if (code.length() < 2) {
                    code = "0" + code;
                }
                // The two-digit address prefix plus the six scanned digits make eight hex digits:
                // request code 201 with scan A1B2C3 gives prefix 01 and the command 01A1B2C3, sent
                // as the QCodeAdd attribute.
                code = code + scanResult;
                sdkHolder.sendCommand(device, "QCodeAdd", HexUtil.hexToBytes(code));
            }
        }
    }
}
