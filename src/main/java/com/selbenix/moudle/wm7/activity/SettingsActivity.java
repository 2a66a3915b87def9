/*
 * Shows and edits the settings of the device passed in the launching intent: its name, a
 * four-digit password, language, push mode, clock and firmware version. onResume polls the device
 * status at 0, 2, 4 and 7 seconds and schedules a timeout at 10 seconds. Each non-empty report for
 * this device is copied into the inherited attributes map, and UPDATE_UI then cancels the pending
 * polls and timeout and fills the views. User edits go out through sdkHolder.sendCommand or
 * setCustomInfo. All view updates run in the handler, which is created with the activity on the
 * main thread.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    private GizWifiDevice gizDevice;
    private Dialog deviceNameDialog, pwdDialog, languageDialog;
    private Button resetButton;//时间对准
    private TextView deviceNameView, pwdView, languageView, hostTimeView,
            hostVersionView;//设备名、密码、语言、主机时间、主机版本
    private ToggleButton modeToggle;//主机推送模式修改
    /**
     * 0 means Chinese and any other value English. It is read from the device's Language attribute
     * in UPDATE_UI and used as the preselected row of the language dialog.
     */
    private int languageIndex;
    private String[] languageItems;
    /**
     * Holds the name typed in the name dialog until onSetCustomInfo reports success, when
     * MODIFY_SUCCESS copies it into the view.
     */
    private String newDeviceName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wm7);
        // If the extra is absent this stays null, and onResume then skips the listener and all
        // polling.
        gizDevice = getIntent().getParcelableExtra("GizWifiDevice");

        // The item order must match languageIndexOf, which maps the first label to 0 and anything
        // else to 1.
        languageItems = new String[]{getString(R.string.chinese), getString(R.string.english)};

        initViews();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
        RelativeLayout pwdLayout = (RelativeLayout) findViewById(R.id.rl_device_pwd);
        RelativeLayout languageLayout = (RelativeLayout) findViewById(R.id.rl_language);
        resetButton = (Button) findViewById(R.id.btn_reset);

        deviceNameView = (TextView) findViewById(R.id.tv_deviceName);
        pwdView = (TextView) findViewById(R.id.tv_pwd);
        languageView = (TextView) findViewById(R.id.tv_language);
        hostTimeView = (TextView) findViewById(R.id.tv_hostTime);
        hostVersionView = (TextView) findViewById(R.id.tv_hostVersion);
        modeToggle = (ToggleButton) findViewById(R.id.tb_mode_change);

        backBtn.setOnClickListener(this);
        deviceNameLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        modeToggle.setOnClickListener(this);
        //progress
        progressDialog = new ProgressDialog(this);
        // Shown on every resume with a non-null device. It is dismissed by UPDATE_UI, by the
        // timeout or by a failed modify.
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_device_name://设备名
                deviceNameDialog = DialogUtils.createInputDialog(this,
                        getString(R.string.ple_device_name), getString(R.string.device_name),
                        deviceNameView.getText().toString(),
                        new DialogCallback() {

                            @Override
                            public void onAction(String text, DialogInterface dialogInterface) {

                                // The name is stored before the request so that the success
                                // callback can show it; the view is not changed here.
                                newDeviceName = text;
                                // The same text goes in as both arguments, and the result comes
                                // back through onSetCustomInfo.
                                gizDevice.setCustomInfo(text, text);
                            }
                        });
                deviceNameDialog.show();
                break;
            case R.id.rl_device_pwd://密码
                pwdDialog = DialogUtils.createNumberDialog(this,
                        getString(R.string.ple_device_pawd), null, null,
                        new DialogCallback() {

                            @Override
                            public void onAction(String text, DialogInterface dialogInterface) {

                                // Any length other than four only shows a toast, and nothing is
                                // sent.
                                if (text.length() != 4) {
                                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The password travels as the bytes of its digits read as hex.
                                // UPDATE_UI turns the received Password bytes back into hex for
                                // display.
                                byte[] pwdbytes = HexUtil.hexToBytes(text);
                                String pwdBase64 = ByteEncoder.encode(pwdbytes);
                                sdkHolder.sendCommand(gizDevice, "Password", pwdBase64);
                                // Saved locally under the device id right after sending, without
                                // waiting for any reply from the device.
                                userSession.savePassword(gizDevice.getDid(), text);
                            }
                        }, 4);
                pwdDialog.show();
                break;
            case R.id.rl_language://语言
                languageDialog = DialogUtils.createListDialog(this, getString(R.string.language),
                        languageItems, languageIndex, new DialogUtils.ListSelectCallback() {

                            @Override
                            public void onItemSelected(int index, String value) {

                                // Sends 0 or 1 derived from the chosen label, not the row index
                                // passed to the callback.
                                sdkHolder.sendCommand(gizDevice, "Language", languageIndexOf(value));
                            }
                        });
                languageDialog.show();
                break;
            case R.id.btn_reset://时间对准
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String time = format.format(new Date());
                // Drops the century so twelve digits remain, yyMMddHHmmss; UPDATE_UI adds "20"
                // back when it reads the clock.
                time = time.substring(2);
                String hex_str = "";
                // Six passes, one per two-digit field. Each field is parsed as decimal and
                // rewritten by intToHex, and UPDATE_UI reverses this with hexToDecimalString.
                for (int i = 0; i < time.length() / 2; i++) {
                    hex_str += HexUtil.intToHex(Integer.parseInt(time.substring(i*2, i*2+2)));
                }
                byte[] timeBytes = HexUtil.hexToBytes(hex_str);
                sdkHolder.sendCommand(gizDevice, "Realtime", timeBytes);
                break;
            case R.id.tb_mode_change:
                // The click has already flipped the toggle, so this sends the new state.
                sdkHolder.sendCommand(gizDevice, "ModePush", modeToggle.isChecked());
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gizDevice != null) {
            // Set on every resume so that status and custom-info callbacks reach this activity.
            gizDevice.setListener(deviceListener);
            //progress
            DialogUtils.showDialog(this, progressDialog);
            // An immediate poll plus three delayed retries. Whichever report arrives first
            // triggers UPDATE_UI, which removes the remaining polls and the 10-second timeout.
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
        DialogUtils.dismissDialog(progressDialog, deviceNameDialog,
                pwdDialog, languageDialog);
        // Drops any queued poll, timeout or UI update so none runs after the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceiveData(GizWifiDevice device,
                                 ConcurrentHashMap<String, Object> dataMap) {

        // Ignores empty maps and reports from other devices, which are matched by did without
        // regard to case.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
            // Each report replaces the whole previous snapshot instead of merging with it.
            this.attributes.clear();
            this.attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Posted to the handler so the name view is updated on the main thread.
            Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
        }
    }

    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every sender in this class puts a Handler_key ordinal in what, so it indexes
            // values() directly.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    // Dismissed even when the attributes are empty. In that case the polls and the
                    // timeout stay queued.
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());

                        //更新UI
                        try {
                            // Uses the device remark as the display name and falls back to the
                            // product name when it is empty.
                            if (StringUtils.isEmpty(gizDevice.getRemark())) {
                                deviceNameView.setText(gizDevice.getProductName());
                            } else {
                                deviceNameView.setText(gizDevice.getRemark());
                            }
                            // Any missing key or bad value throws into the catch below, and the
                            // later views keep their old text. For example, a missing Realtime
                            // leaves both host time and version unchanged.
                            String pwd = ByteUtil.bytesToHex((byte[]) attributes.get("Password"));
                            pwdView.setText(pwd);
                            languageIndex = Integer.parseInt(String.valueOf(attributes.get("Language")));
                            if (languageIndex == 0) {
                                languageView.setText(getString(R.string.chinese));
                            } else {
                                languageView.setText(getString(R.string.english));
                            }
                            // A missing ModePush gives a null that fails to unbox; that is caught
                            // by the same handler.
                            modeToggle.setChecked((Boolean) attributes.get("ModePush"));
                            String code = HexUtil.bytesToHex((byte[]) attributes.get("Realtime"));
                            // Six space-separated hex bytes: year of the century, month, day,
                            // hour, minute, second. A byte 0C, for example, shows as 12.
                            String[] time = code.split(" ");
                            String format_time = "20" + HexUtil.hexToDecimalString(time[0])
                                    + "-" + HexUtil.hexToDecimalString(time[1]) + "-" + HexUtil.hexToDecimalString(time[2])
                                    + "\n" + HexUtil.hexToDecimalString(time[3]) + ":" + HexUtil.hexToDecimalString(time[4])
                                    + ":" + HexUtil.hexToDecimalString(time[5]);
                            long now = System.currentTimeMillis();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.US);
                            Date hostDate = formatter.parse(format_time);
                            long device_time = hostDate.getTime();

                            //如果主机时间与当前手机时间相差超过一分钟则点对时按钮
                            if (gizDevice.isLAN() && (device_time < now - 60 * 1000 || device_time > now + 60 * 1000)) {
                                resetButton.performClick();
                            }

                            hostTimeView.setText(format_time);
                            // The version byte is read as hex and shown in decimal digits. 0x05
                            // gives "5", shown as V0.5, and 0x15 gives "21", shown as V2.1. A
                            // three-digit value such as 0x7B, which gives "123", shows only its
                            // first two digits as V1.2.
                            code = String.valueOf(Integer.parseInt(ByteUtil.bytesToHex((byte[]) attributes.get("Version")), 16));
                            if (code.length() == 1) {
                                hostVersionView.setText("V0." + code);
                            } else {
                                hostVersionView.setText("V" + code.charAt(0) + "." + code.charAt(1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case GET_STATUE:
                    if (gizDevice != null) {
                        // Asks for the current status; the answer arrives later through
                        // onReceiveData.
                        sdkHolder.getDeviceStatus(gizDevice);
                    }
                    break;
                // The status timeout and a failed name change show the same toast.
                case GET_STATUE_TIMEOUT://获取设备状态指令超时
                case MODIFY_FAILED:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;
                case MODIFY_SUCCESS:
                    deviceNameView.setText(newDeviceName);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Ordinals serve as Message.what values, so senders and handleMessage must both use this enum.
     */
    private enum Handler_key {
        MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT,
    }

    /**
     * Any label that is not the Chinese string maps to 1.
     */
    private int languageIndexOf(String language) {
        if (language.equals(getString(R.string.chinese))) {
            return 0;
        } else {
            return 1;
        }
    }
}
