/*
 * Main control screen for a WP6 or WP7 alarm host. On resume refreshStatus polls the device three
 * times and arms a 7 s timeout. onReceiveData copies a matching report into attributes and posts
 * RECEIVED, which cancels the remaining polls. RECEIVED then checks the password and draws the arm
 * delay, battery level and arm state, plus a live countdown on WP7. statusBits holds the last
 * Status value, and the arm toggle edits only its last bit before sending it back. Other taps send
 * SOSAlarm or DelayArm, or open sub-screens with the device under "currentDevice".
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DisplayUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_WP6 extends BaseActivity implements View.OnClickListener {
    /**
     * Ordinals double as Message.what values, and handleMessage decodes them with
     * values()[msg.what], so reordering the constants changes what queued messages mean.
     */
    private enum handler_key {RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, REFRESH_LOG_COUNT, COUNTDOWN}

    private TextView titleText;
    private TextView countText;
    private TextView powerText;
    private TextView delayText;
    private TextView statusDelayText;
    private ProgressDialog progressDialog;
    private ImageView statusImage;
    private ImageView sosImage;
    private ImageView batteryImage;
    /**
     * 判断是否处于布防状态
     */
    private boolean isArmed = true;
    private GizWifiDevice device;
    private Dialog passwordDialog;
    private boolean isUsbCharging;
    /**
     * Counts status queries for the debug log only and is reset in onStop. As a byte it wraps to
     * -128 after 127.
     */
    private byte requestCount;
    /**
     * The last Status value as a binary string, updated on every RECEIVED. A tap on the status
     * icon flips only char 7 and sends the whole string back, so the other bits are echoed
     * unchanged.
     */
    private StringBuilder statusBits = new StringBuilder("00000000");
    private LinearLayout sensorLayout;
    private LinearLayout remoteLayout;
    private LinearLayout clockLayout;
    private LinearLayout timingLayout;
    private LinearLayout delayLayout;
    private Dialog delayDialog;
    private int delaySeconds;
    /**
     * 256 entries, "0" to "255", so a list index equals the delay in seconds. They are filled only
     * when the device is present.
     */
    private String[] delayOptions = new String[0xff + 1];
    /**
     * True while the one-second COUNTDOWN chain is running. It stops later reports from resetting
     * countdownSeconds mid-count.
     */
    private boolean isCountingDown;
    private int countdownSeconds;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key what = handler_key.values()[msg.what];
            switch (what) {
                case RECEIVED:
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        if (attributes != null && attributes.size() > 0) {
                            // A reply arrived, so drop the remaining polls and the no-response
                            // timeout.
                            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                            handler.removeMessages(handler_key.GET_STATUE.ordinal());
                            String password = ByteUtil.bytesToHex(
                                    (byte[]) attributes.get("Password"));
                            checkPassword(password);

                            // DelayArm is raw bytes read as hex; for example, {0x1E} gives "1E",
                            // which is 30 and shows "30s". A value of 0 leaves the label blank.
                            delaySeconds = Integer.parseInt(ByteUtil.bytesToHex((byte[])
                                    attributes.get("DelayArm")), 16);
                            if (delaySeconds == 0) {
                                delayText.setText("");
                            } else {
                                delayText.setText(delaySeconds + "s");
                            }

                            if (!isUsbCharging) {
                                int battery = Integer.parseInt(ByteUtil.bytesToHex((byte[])
                                        attributes.get("BattertVol")), 16);
                                // 128 is taken as the USB-charging marker. For example, byte 0x80
                                // parses to 128, shows the USB text and sets level 7.
                                boolean isUsbCharging = battery == 128;
                                batteryImage.setImageResource(R.drawable
                                        .battery_signal_wp6);
                                if (isUsbCharging) {
                                    powerText.setText(getString(R.string.usb_charge));
                                    batteryImage.setImageLevel(7);
                                } else {
                                    powerText.setText(battery + "%");
                                    // Percent maps to drawable levels: below 20 gives 1, 45 gives
                                    // 3, 99 gives 5 and exactly 100 gives 6. Values from 101 to
                                    // 127, or above 128, leave the level as it was.
                                    if (battery < 20) {
                                        batteryImage.setImageLevel(1);
                                    } else if (battery < 40) {
                                        batteryImage.setImageLevel(2);
                                    } else if (battery < 60) {
                                        batteryImage.setImageLevel(3);
                                    } else if (battery < 80) {
                                        batteryImage.setImageLevel(4);
                                    } else if (battery < 100) {
                                        batteryImage.setImageLevel(5);
                                    } else if (battery == 100) {
                                        batteryImage.setImageLevel(6);
                                    }
                                }
                            }

                            // Status comes as a value whose string form is parsed as decimal, not
                            // hex like the byte-array attributes above.
                            String status = attributes.get("Status") + "";
                            int status_Int = Integer.parseInt(status);
                            statusBits.delete(0, statusBits.length());
                            statusBits.append(HexUtil.byteToBinary(status_Int));
                            // Char 7, the last of the eight, is the arm flag: '0' shows the arm
                            // icon and sets isArmed, and anything else shows disarm.
                            char armBit = statusBits.charAt(7);
                            if (armBit == '0') {
                                statusImage.setImageResource(R.drawable.icon_arm);
                                isArmed = true;
                            } else {
                                statusImage.setImageResource(R.drawable.icon_disarm);
                                isArmed = false;
                            }

                            if (device.getProductName().equals("WP7")) {
                                String delay = ByteUtil.bytesToHex((byte[]) attributes.get("Delaying"));
                                int delay_temp = Integer.parseInt(delay, 16);
                                Logger.error("delay", "delay = " + countdownSeconds + "; " +
                                        "delay_temp = " + delay_temp + "; isArm = " + isArmed);
                                // Delaying at 0 ends any countdown. A non-zero value seeds
                                // countdownSeconds only when no countdown is running, so repeated
                                // reports don't restart the local count.
                                if (delay_temp == 0) {
                                    countdownSeconds = 0;
                                    isCountingDown = false;
                                    statusDelayText.setVisibility(View.INVISIBLE);
                                    handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                                } else if (!isCountingDown) {
                                    countdownSeconds = delay_temp;
                                }
                                // Removing the queued tick before sending a new one keeps exactly
                                // one COUNTDOWN chain alive per report.
                                handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                                handler.sendEmptyMessage(handler_key.COUNTDOWN.ordinal());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case COUNTDOWN:
                    // Each tick shows the current value, decrements it and reschedules itself
                    // after 1 s. Starting at 3, it shows 3, 2 and 1, and the tick at 0 hides the
                    // label and clears isCountingDown.
                    if (countdownSeconds > 0) {
                        isCountingDown = true;
                        if (statusDelayText.getVisibility() != View.VISIBLE) {
                            statusDelayText.setVisibility(View.VISIBLE);
                        }
                        statusDelayText.setText(countdownSeconds + "s");
                        countdownSeconds--;
                        handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
                    } else {
                        handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                        statusDelayText.setVisibility(View.INVISIBLE);
                        isCountingDown = false;
                    }
                    break;
                case GET_STATUE:
                    //1.发送查询指令
                    if (device != null) {
                        // Each of the three queries from refreshStatus that is still queued when
                        // it fires bumps the counter, so a slow reply can log up to 3.
                        requestCount++;
                        Logger.debug("TAG", "获取数据次数" + requestCount);
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    //没有收到返回的命令
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(DeviceControlActivity_WP6.this, R.string
                            .no_data_response);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wp6);

        DisplayUtils.initWindow(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);
        Intent data = getIntent();
        if (data != null) {
            // This screen reads the device from the "GizWifiDevice" extra, while every sub-screen
            // it opens gets it under "currentDevice".
            device = data.getParcelableExtra("GizWifiDevice");
        }

        // initViews reads device.getProductName(), so it needs the extra to be present.
        initViews();
        bindListeners();

        if (device != null) {
            // Index i holds the string of i, which lets delaySeconds serve as the preselected
            // index in the delay dialog.
            for (int i = 0; i < 0xFF + 1; i++) {
                delayOptions[i] = "" + i;
            }
        }
    }

    private void initViews() {
        ImageView menuButton = (ImageView) findViewById(R.id.ivMenu);
        ImageView editButton = (ImageView) findViewById(R.id.tv_bianji);
        menuButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tvTitle_name);
        countText = (TextView) findViewById(R.id.tv_count);
        powerText = (TextView) findViewById(R.id.tv_power);
        delayText = (TextView) findViewById(R.id.tv_delay);
        statusDelayText = (TextView) findViewById(R.id.tv_status_delay);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        statusImage = (ImageView) findViewById(R.id.ib_status);
        sosImage = (ImageView) findViewById(R.id.iv_sos);
        batteryImage = (ImageView) findViewById(R.id.ib_log);

        LinearLayout logLayout = (LinearLayout) findViewById(R.id.ll_log);
        LinearLayout sosLayout = (LinearLayout) findViewById(R.id.ll_sos);
        sensorLayout = (LinearLayout) findViewById(R.id.ll_sensor);
        remoteLayout = (LinearLayout) findViewById(R.id.ll_remote);
        clockLayout = (LinearLayout) findViewById(R.id.ll_clock);
        timingLayout = (LinearLayout) findViewById(R.id.ll_timing);
        delayLayout = (LinearLayout) findViewById(R.id.ll_delay);

        ImageView homeImageView = (ImageView) findViewById(R.id.iv_wp6);


        // WP7 hosts get a different picture and the SOS row. Everything else keeps the layout
        // defaults.
        if (device.getProductName().equals("WP7")) {
            homeImageView.setImageResource(R.drawable.img_wp7);
            sosLayout.setVisibility(View.VISIBLE);
        }

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("zh")) {

        }

        // Until the first report, the battery area shows the USB-charging icon and text.
        isUsbCharging = false;
        batteryImage.setImageResource(R.drawable.icon_battery7);
        powerText.setText(getString(R.string.usb_charge));

        logLayout.setOnClickListener(this);
    }


    private void bindListeners() {
        statusImage.setOnClickListener(this);
        sensorLayout.setOnClickListener(this);
        remoteLayout.setOnClickListener(this);
        clockLayout.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        sosImage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset so the debug count starts from zero on the next visit.
        requestCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog, passwordDialog, delayDialog);
        if (null != device) {
            // Unsubscribe and detach the listener so reports stop arriving for this finished
            // screen.
            device.setSubscribe(false);
            device.setListener(null);
        }
        handler.removeCallbacksAndMessages(null);
        // refreshStatus checks for a null handler, so a late call after destruction does nothing.
        handler = null;
    }

    /**
     * 刷新状态信息
     */
    private void refreshStatus() {
        if (handler != null && device != null) {
            if (deviceListener != null) {
                device.setListener(deviceListener);
            }
            DialogUtils.showDialog(this, progressDialog);
            //查询寄主的状态
            handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 7000);
            if (null != device) {
                // The title shows the user's remark when one is set, and otherwise the product
                // name.
                if (StringUtils.isEmpty(device.getRemark())) {
                    titleText.setText(device.getProductName());
                } else {
                    titleText.setText(device.getRemark());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
                break;
            case R.id.ib_status:
                // isArmed flips right away, but the icon changes only when the next RECEIVED
                // reports the new Status. For example, "00000000" (armed) becomes "00000001" and
                // is sent as 1.
                if (isArmed) {
                    isArmed = false;
                    statusBits.replace(7, 8, "1");
                    sdkHolder.sendCommand(device, "Status", Integer.parseInt
                            (statusBits.toString (), 2));
                } else {
                    isArmed = true;
                    statusBits.replace(7, 8, "0");
                    sdkHolder.sendCommand(device, "Status", Integer.parseInt
                            (statusBits.toString (), 2));
                }
                break;
            case R.id.iv_sos:
                sdkHolder.sendCommand(device, "SOSAlarm", true);
                break;
            case R.id.ll_log:
                if (null != device) {
                    Intent sceneIntent = new Intent(DeviceControlActivity_WP6.this, SceneActivity.class);
                    sceneIntent.putExtra("currentDevice", device);
                    startActivity(sceneIntent);
                }
                break;
            case R.id.ll_sensor:
                if (null != device) {
                    Intent i;
                    if (device.getProductName().equals("WP7")) {
                        i = new Intent(DeviceControlActivity_WP6.this, com.selbenix.moudle.wp7.activity.SensorActivity.class);
                    } else {
                        i = new Intent(DeviceControlActivity_WP6.this, SensorActivity.class);
                    }

                    i.putExtra("currentDevice", device);
                    startActivity(i);
                }
                break;
            case R.id.ll_remote:
                if (null != device) {
                    Intent i = new Intent(DeviceControlActivity_WP6.this, RemoteActivity.class);
                    i.putExtra("currentDevice", device);
                    startActivity(i);
                }
                break;
            case R.id.ll_clock:
                if (null != device) {
                    Intent clockIntent = new Intent(DeviceControlActivity_WP6.this, ClockActivity.class);
                    clockIntent.putExtra("currentDevice", device);
                    startActivity(clockIntent);
                }
                break;
            case R.id.ll_timing:
                if (null != device) {
                    Intent timing = new Intent(DeviceControlActivity_WP6.this, TimingActivity.class);
                    timing.putExtra("currentDevice", device);
                    startActivity(timing);
                }
                break;
            case R.id.ll_delay:
                // The dialog is rebuilt on each tap so that the current delaySeconds is
                // preselected. It may open before any data, with delaySeconds still 0.
                delayDialog = DialogUtils.createListDialog(this, null, delayOptions, delaySeconds, new DialogUtils.ListSelectCallback() {
                    @Override
                    public void onItemSelected(int index, String s) {
                        // The chosen seconds become hex padded to two characters, then one byte.
                        // For example, "5" gives "05" and "255" gives "ff".
                        String hex = Integer.toHexString(Integer.parseInt(s));
                        int i = hex.length();
                        for (int j = 0; j < 2 - i; j++) {
                            hex = "0" + hex;
                        }
                        sdkHolder.sendCommand(device, "DelayArm", HexUtil
                                .hexToBytes(hex));
                    }
                });
                delayDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * An empty device password needs nothing. "1234" or the saved password for this did are
     * accepted. Otherwise a password dialog opens, unless one is already showing,
     * and the entered value is saved for this did.
     */
    protected void checkPassword(String devicePassword) {
        boolean hasPasswordOnDevice = !StringUtils.isEmpty(devicePassword);
        if (hasPasswordOnDevice) {
            final String did = device.getDid();
            String savedPassword = userSession.getPassword(did);
            Logger.debug("TAG", "保存密码mac:=" + savedPassword + ";设备实时密码 = " + devicePassword);
            boolean isEqualsDefaultPassword = devicePassword.equals("1234");
            if (!isEqualsDefaultPassword) {
                //不是默认密码
                boolean isEqualsSavedPassword = devicePassword.equals(savedPassword);
                //不是保存的密码
                if (!isEqualsSavedPassword) {
                    // RECEIVED can run several times per refresh, so a new dialog is created only
                    // when none is showing.
                    if ((passwordDialog == null || !passwordDialog.isShowing())) {
                        passwordDialog = DialogUtils.createPasswordDialog(this, devicePassword, new DialogCallback() {
                            @Override
                            public void onAction(String newPassword, DialogInterface dialog) {
                                // Whatever the user enters is stored for this did. The next report
                                // then passes only if the device's password equals that saved
                                // value.
                                userSession.savePassword(did, newPassword);
                            }
                        }, 4);
                        DialogUtils.showDialog(this, passwordDialog);
                    }
                }
            }

        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device,
                              ConcurrentHashMap<String, Object> dataMap) {
        // Only non-empty reports whose did matches this screen's device, ignoring case, are used.
        // Handling goes through the handler so RECEIVED runs on its thread.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(
                this.device.getDid())) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
}
