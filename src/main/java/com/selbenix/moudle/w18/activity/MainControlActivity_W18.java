/*
 * Shows an alarm panel's arm state and how many of its settings are in use, and sends arm, disarm
 * and stay commands to it. On each resume it sets the device listener, shows a progress dialog and
 * queues status requests through messageHandler. Data that arrives in onReceiveData is copied into
 * attributes and passed back to the handler as a RECEIVED message. That message cancels the
 * pending requests and the timeout, checks the device password, updates the arm icons and fills in
 * the phone, SMS and timer counts. The other rows open sub-screens and pass the same device in the
 * intent under "GizWifiDevice".
 */
package com.selbenix.moudle.w18.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.util.HexUtil;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W18 extends BaseActivity implements View.OnClickListener {

    private ImageView menuIcon;
    private TextView titleText;
    private ImageView editIcon;
    private ImageView armIcon;
    private ImageView disarmIcon;
    private ImageView stayIcon;
    private LinearLayout alarmNumLayout, alarmSmsLayout, fangquLayout, timingLayout;
    private TextView alarmNumCountText, alarmSmsCountText, timingCountText;
    /**
     * Started on an arm icon when it is tapped and cleared in updateArmStatus, so the icon keeps
     * pulsing until the next status report arrives.
     */
    private ScaleAnimation blinkAnimation;// 闪动的动画效果
    private ProgressDialog progressDialog;
    private GizWifiDevice device;

    /**
     * The ordinals of these constants are used as Message.what, and handleMessage maps them back
     * with values(), so both sides stay consistent as long as only these constants are sent.
     */
    private enum handler_key {
    	RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_w18);

        // The device comes from the launching intent; refreshDevice does nothing when it is
        // missing.
        device = getIntent().getParcelableExtra("GizWifiDevice");

        bindViews();
        bindClickListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is fetched again on every resume, so returning from a sub-screen shows any
        // settings changed there.
        refreshDevice();
    }

    private void refreshDevice() {
        if (device != null) {
            // The listener is set before any status request so that the reply reaches
            // onReceiveData.
            device.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            // One request goes out at once and a second one 2 seconds later; the 10-second timeout
            // dismisses the dialog and shows a toast unless a non-empty RECEIVED message removes
            // these pending messages first.
            messageHandler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
            messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
            messageHandler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

            if (device != null) {
                // When the remark is empty, the title falls back to the product name.
                if (StringUtils.isEmpty(device.getRemark())) {
                    titleText.setText(device.getProductName());
                } else {
                    titleText.setText(device.getRemark());
                }
            }
        }
    }

    private void bindViews() {
        menuIcon = (ImageView) findViewById(R.id.ivMenu);
        titleText = (TextView) findViewById(R.id.tvTitle_main);
        editIcon = (ImageView) findViewById(R.id.tv_bianji);
        armIcon = (ImageView) findViewById(R.id.main_bufang);// 布防
        disarmIcon = (ImageView) findViewById(R.id.main_cefang);// 撤防
        stayIcon = (ImageView) findViewById(R.id.main_liushou);// 留守
        alarmNumLayout = (LinearLayout) findViewById(R.id.main_rl_01);
        alarmSmsLayout = (LinearLayout) findViewById(R.id.main_rl_02);
        fangquLayout = (LinearLayout) findViewById(R.id.main_rl_03);
        timingLayout = (LinearLayout) findViewById(R.id.main_rl_04);
        alarmNumCountText = (TextView) findViewById(R.id.iv_edit1);
        alarmSmsCountText = (TextView) findViewById(R.id.iv_edit2);
        timingCountText = (TextView) findViewById(R.id.iv_edit4);

        // Created once here; refreshDevice shows it, and it is dismissed on the first RECEIVED
        // message or on the timeout.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

        // 定义闪动的动画效果
        blinkAnimation = AnimationFactory.createScaleAnimation();
    }

    private void bindClickListeners() {
        menuIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        armIcon.setOnClickListener(this);
        disarmIcon.setOnClickListener(this);
        stayIcon.setOnClickListener(this);
        alarmNumLayout.setOnClickListener(this);
        alarmSmsLayout.setOnClickListener(this);
        fangquLayout.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:// 菜单
                finish();
                break;
            case R.id.main_bufang:// 布防
                // The codes "0", "1" and "2" for arm, disarm and stay are the same values that
                // updateArmStatus reads back. The icon images do not change here, only when the
                // device reports its new state.
                sdkHolder.sendCommand(device, "Arm_Disarm", "0");
                armIcon.startAnimation(blinkAnimation);
                break;
            case R.id.main_cefang:// 撤防
                sdkHolder.sendCommand(device, "Arm_Disarm", "1");
                disarmIcon.startAnimation(blinkAnimation);
                break;
            case R.id.main_liushou:// 留守
                sdkHolder.sendCommand(device, "Arm_Disarm", "2");
                stayIcon.startAnimation(blinkAnimation);
                break;
            case R.id.main_rl_01:
                Intent alarmNumIntent = new Intent(this, AlarmNumActivity.class);
                alarmNumIntent.putExtra("GizWifiDevice", device);
                startActivity(alarmNumIntent);
                break;
            case R.id.main_rl_02:
                Intent alarmSmsIntent = new Intent(this, AlarmSmsActivity.class);
                alarmSmsIntent.putExtra("GizWifiDevice", device);
                startActivity(alarmSmsIntent);
                break;
            case R.id.main_rl_03:
                Intent fangquIntent = new Intent(this, FangquActivity.class);
                fangquIntent.putExtra("GizWifiDevice", device);
                // deviceType "W18" tells the shared zone screen which panel model it is serving.
                fangquIntent.putExtra("deviceType", "W18");
                startActivity(fangquIntent);
                break;
            case R.id.main_rl_04:
                Intent timingIntent = new Intent(this, TimingArmDisarmActivity.class);
                timingIntent.putExtra("GizWifiDevice", device);
                startActivity(timingIntent);
                break;
            case R.id.tv_bianji:// 编辑
                Intent intentDetail = new Intent(this, DeviceManageDetailActivity.class);
                intentDetail.putExtra("deviceType", "W18");
                intentDetail.putExtra("GizWifiDevice", device);
                startActivity(intentDetail);
                break;
            default:
                break;
        }
    }

    // 设置布防、撤防、留守图标状态
    private void updateArmStatus(String armStatus) {
        // Any value other than "0", "1" or "2" leaves the icons unchanged, but the animations
        // below are still cleared.
        if ("0".equals(armStatus)) { // 布防
            armIcon.setImageResource(R.drawable.new_arm);
            disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
            stayIcon.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("1".equals(armStatus)) {// 撤防
            armIcon.setImageResource(R.drawable.new_arm_unchecked);
            disarmIcon.setImageResource(R.drawable.new_disarm);
            stayIcon.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("2".equals(armStatus)) {// 留守
            armIcon.setImageResource(R.drawable.new_arm_unchecked);
            disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
            stayIcon.setImageResource(R.drawable.new_stay);
        }

        // All three icons are cleared because this method does not know which one onClick started
        // pulsing.
        try {
            disarmIcon.clearAnimation();
            armIcon.clearAnimation();
            stayIcon.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that delayed status requests or the timeout toast do not
        // run after the activity is gone.
        DialogUtils.dismissDialog(progressDialog, passwordDialog);
        messageHandler.removeCallbacksAndMessages(null);
        // Unsubscribes and detaches the listener so that no more reports come back to this
        // destroyed screen.
        device.setSubscribe(false);
        device.setListener(null);
    }

    /**
     * A Handler built without a looper argument is bound to the looper of the thread that creates
     * it, which for an activity field is the UI thread, so every view update in handleMessage runs
     * there.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                // The dialog is dismissed even when attributes turn out to be empty.
                DialogUtils.dismissDialog(progressDialog);
                try {
                    // 設備狀態
                    if (null != attributes && attributes.size() > 0) {
                        // Only a non-empty report cancels the retry and the timeout.
                        messageHandler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        messageHandler.removeMessages(handler_key.GET_STATUE.ordinal());

                        // The password bytes become a hex string, which promptPassword compares
                        // with "1234" and with the saved password.
                        String password = ByteUtil.bytesToHex((byte[]) attributes.get("Password"));
                        promptPassword(password);

                        // Concatenating with "" turns the value into a string, so a missing value
                        // becomes "null" and matches none of the states.
                        String armStatus = attributes.get("Arm_Disarm") + "";
                        updateArmStatus(armStatus);

                        // Each phone slot is turned into hex text and split on spaces, and a slot
                        // whose first byte is "00" is counted as empty.
                        String alarmNum1 = HexUtil.bytesToHex((byte[]) attributes.get("AlarmNum1"));
                        String alarmNum1Tel[] = alarmNum1.split(" ");

                        String alarmNum2 = HexUtil.bytesToHex((byte[]) attributes.get("AlarmNum2"));
                        String alarmNum2Tel[] = alarmNum2.split(" ");

                        String alarmNum3 = HexUtil.bytesToHex((byte[]) attributes.get("AlarmNum3"));
                        String alarmNum3Tel[] = alarmNum3.split(" ");

                        // For example, if the slots' first bytes are "13", "00" and "00", the
                        // total is 2 and the label shows 1 number set.
                        int alarmNumTotal = 0;
                        if (alarmNum1Tel[0].equals("00"))
                            alarmNumTotal++;
                        if (alarmNum2Tel[0].equals("00"))
                            alarmNumTotal++;
                        if (alarmNum3Tel[0].equals("00"))
                            alarmNumTotal++;

                        String smsNum1 = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum1"));
                        String smsNum1Tel[] = smsNum1.split(" ");

                        String smsNum2 = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum2"));
                        String smsNum2Tel[] = smsNum2.split(" ");

                        String smsNum3 = HexUtil.bytesToHex((byte[]) attributes.get("SMSNum3"));
                        String smsNum3Tel[] = smsNum3.split(" ");

                        int smsNumTotal = 0;
                        if (smsNum1Tel[0].equals("00"))
                            smsNumTotal++;
                        if (smsNum2Tel[0].equals("00"))
                            smsNumTotal++;
                        if (smsNum3Tel[0].equals("00"))
                            smsNumTotal++;

                        // A timer slot counts as set unless its hex text is exactly "FF FF FF FF
                        // 00", so the count runs from 0 to 2.
                        int autoArmTotal = 0;
                        String autoArm1 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm1")).trim();
                        if (!autoArm1.equals("FF FF FF FF 00")) {
                            autoArmTotal = 1;
                        }

                        String autoArm2 = HexUtil.bytesToHex((byte[]) attributes.get("AutoArm2")).trim();
                        if (!autoArm2.equals("FF FF FF FF 00")) {
                            autoArmTotal = autoArmTotal + 1;
                        }

                        // Three minus the empty count gives the number of configured slots; the
                        // phone label and the SMS label both use the baojingdhsl string.
                        alarmNumCountText.setText((3 - alarmNumTotal) + " " + getResources().getString(R.string.baojingdhsl)); // 报警电话数量
                        alarmSmsCountText.setText((3 - smsNumTotal) + " " + getResources().getString(R.string.baojingdhsl)); // 短信电话数量
                        timingCountText.setText(autoArmTotal + " " + getResources().getString(R.string.dingshisl));// 定时布撤设置数量
                    }
                } catch (Exception e) {
                    // A missing attribute or an unexpected type throws here, which stops the
                    // update partway and leaves the fields set so far in place.
                    e.printStackTrace();
                }
                break;
                case GET_STATUE:

                if (device != null) {
                    // The reply arrives asynchronously through onReceiveData, not as the result of
                    // this call.
                    sdkHolder.getDeviceStatus(device);
                }
                break;
                case GET_STATUE_TIMEOUT:

                // Runs only if no non-empty report arrived within 10 seconds of refreshDevice.
                DialogUtils.dismissDialog(progressDialog);
                ToastUtil.showShort(MainControlActivity_W18.this, R.string.no_data_response);
                break;
                default:
                break;
            }
        }
    };

    // 回调方法：WIFISDK的消息返回处理
    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> map){
        // Ignores empty maps and reports whose did differs, compared without regard to case, from
        // the device shown here.
        if (!map.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            // Clearing first ensures that keys missing from the new report do not keep values from
            // an older one.
            attributes.clear();
            attributes.putAll(map);
            // Hands processing to messageHandler so that the view updates run on the UI thread.
            messageHandler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
    /**
     * Kept as a field so that promptPassword can check isShowing and onDestroy can dismiss it.
     */
    private Dialog passwordDialog;

    /**
     * The first four characters of the stored password for this did are compared (all of it when
     * shorter). A dialog opens only when the device password matches neither "1234" nor that
     * prefix. It also opens only when no password dialog is already showing, so repeated status
     * reports don't stack dialogs. The user's input is saved under the same did.
     */
    protected void promptPassword(String password) {
        if (!StringUtils.isEmpty(password)) {
            final String did = device.getDid();
            String storedPwd = userSession.getPassword(did);
            // For example, a stored "123456" gives "1234" and a stored "12" stays "12".
            String storedPwdPrefix = storedPwd.length() < 4 ? storedPwd : storedPwd.substring(0, 4);
            if (!password.equals("1234") && !password.equals(storedPwdPrefix)) {
                if (passwordDialog == null || !passwordDialog.isShowing()) {
                    passwordDialog = DialogUtils.createPasswordDialog(MainControlActivity_W18.this, password, new DialogCallback() {
                        @Override
                        public void onAction(String result, DialogInterface dialog) {
                            userSession.savePassword(did, result);
                        }
                    }, 4);
                    DialogUtils.showDialog(MainControlActivity_W18.this, passwordDialog);
                }
            }
        }
    }
}
