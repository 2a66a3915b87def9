/*
 * On resume it shows the device name and requests status, so the current password arrives through
 * onReceiveData. Two rows open dialogs. The name dialog calls setCustomInfo, and its outcome comes
 * back in onSetCustomInfo. The password dialog sends a command and stores the password locally
 * right away, without waiting for the device to report it back.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Name and 4-digit password of a WP6 or WP7 ("currentDevice", from the panel's tv_bianji). A new
 * name becomes the device's remark, which the panel shows as its title on resume. A new password
 * is sent as data point Password, "4321" as the bytes 0x43 0x21 that the panel reads back as
 * "4321", and saved for the did, where the panel's password check looks for it.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;
    private TextView deviceNameText;
    private TextView passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_wp6);
        // Arrives under "currentDevice", not the "GizWifiDevice" key that the control screens
        // read.
        device = getIntent().getParcelableExtra("currentDevice");
        deviceNameText = (TextView) findViewById(R.id.tv_deviceName);
        passwordText = (TextView) findViewById(R.id.tv_password);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_deviceName).setOnClickListener(this);
        findViewById(R.id.rl_pwd).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so data and custom-info callbacks reach this screen.
        device.setListener(deviceListener);
        // An empty remark falls back to the product name.
        if (StringUtils.isEmpty(device.getRemark())) {
            deviceNameText.setText(device.getProductName());
        } else {
            deviceNameText.setText(device.getRemark());
        }
        sdkHolder.getDeviceStatus(device);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_deviceName:
                // The dialog opens with the name now shown, so OK without any edit sends the same
                // name back.
                DialogUtils.createInputDialog(this, getString(R.string.ple_device_name),
                        getString(R.string.device_name), deviceNameText.getText().toString(),
                        new DialogCallback() {
                            @Override
                            public void onAction(String name, DialogInterface dialog) {
                                // The same text goes into both the remark and the alias argument.
                                // The label changes only after onSetCustomInfo reports success.
                                device.setCustomInfo(name, name);
                            }
                        }).show();
                break;
            case R.id.rl_pwd:
                // The number dialog cuts input at 4 digits, so the length check below only rejects
                // shorter entries, an empty one included.
                DialogUtils.createNumberDialog(this, getString(R.string.ple_device_pawd), "", "",
                        new DialogCallback() {
                            @Override
                            public void onAction(String password, DialogInterface dialog) {
                                if (password.length() != 4) {
                                    ToastUtil.showShort(DeviceInfoActivity.this,
                                            R.string.password_length_must_be_4);
                                } else {
                                    // The digit text goes to the device as bytes, and the password
                                    // is saved under the did at once, whether or not the device
                                    // later reports it back.
                                    sdkHolder.sendCommand(device, "Password", sdkHolder.toBytes(password));
                                    userSession.savePassword(device.getDid(), password);
                                }
                            }
                        }, 4).show();
                break;
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Every report replaces the label with the Password bytes as hex text.
        passwordText.setText(ByteUtil.bytesToHex((byte[]) dataMap.get("Password")));
    }

    @Override
    public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // The label takes the remark the SDK now holds; after a failure the old name stays.
            deviceNameText.setText(device.getRemark());
        } else {
            ToastUtil.showShort(this, R.string.device_name_modify_failed);
        }
    }
}
