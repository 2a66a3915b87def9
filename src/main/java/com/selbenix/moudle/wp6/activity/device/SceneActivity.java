/*
 * Lets the user run, rename and configure four scenes for one device: 1 home, 2 out, 3 get-up and
 * 4 sleep. Scene names and definitions are read from userSession, keyed by the device MAC. A
 * definition whose first character is '1' counts as defined, and its next nine characters are
 * copied into bits 3 to 11 of the last reported SensorSwitch bits, which are then sent back to the
 * device. Those bits are refreshed from status reports that onReceiveData forwards to the handler;
 * status is requested on creation and after 2 and 7 seconds. Tapping a scene label opens
 * SceneSetActivity for that scene, and a long press renames it.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class SceneActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private GizWifiDevice device;
    /**
     * Gives the anonymous listeners in onCreate the activity reference they use to build input
     * dialogs.
     */
    private SceneActivity activity;
    private TextView homeTextView, outTextView, getupTextView, sleepTextView;
    private Dialog sceneTipDialog;

    // SensorSwitch状态
    private StringBuilder sensorSwitchBits = new StringBuilder("0000000000000000");
    /**
     * Scene chosen by the last activateScene call, kept in a field because the tip dialog's
     * confirm button reads it later to open SceneSetActivity for that scene.
     */
    private int sceneNum;
    /**
     * It is cleared by the next RECEIVE_DATA, which shows the scene-set toast, so the toast
     * follows the first status report handled after a scene command.
     */
    private boolean sceneSetPending; // 只在执行场景时置位

    private enum HandlerKey {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only HandlerKey ordinals are posted to this private handler, so msg.what indexes
            // values() directly.
            HandlerKey handlerKey = HandlerKey.values()[msg.what];
            switch (handlerKey) {
                case GET_STATUS:
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case RECEIVE_DATA: {
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        if (attributes != null && attributes.size() > 0) {
                            // A status report with data drops the polls still queued from
                            // onCreate.
                            handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
                            handler.removeMessages(HandlerKey.GET_STATUS.ordinal());
                            // SensorSwitch is hex-formatted, split on spaces, and each piece is
                            // appended as binary text, giving the base that activateScene edits;
                            // if this throws, the builder keeps either its previous text or only
                            // part of the new one.
                            byte[] sensorSwitch = ((byte[]) attributes.get("SensorSwitch"));
                            String[] sensorStatus = HexUtil.bytesToHex(sensorSwitch).split(" ");
                            sensorSwitchBits.delete(0, sensorSwitchBits.length());
                            for (int i = 0; i < sensorStatus.length; i++) {
                                sensorSwitchBits.append(HexUtil.toBinary(sensorStatus[i]));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs whether or not parsing succeeded, so the toast still appears after a
                    // scene command.
                    if (sceneSetPending) {
                        ToastUtil.showShort(SceneActivity.this, R.string.scene_set_ok);
                        sceneSetPending = false;
                    }
                    break;
                }
                case TIMEOUT: {
                    DialogUtils.dismissDialog(progressDialog);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_wp6);
        activity = this;

        ImageView ivBack, home, out, getup, sleep;
        ivBack = (ImageView) findViewById(R.id.ivBack);
        home = (ImageView) findViewById(R.id.iv_home);
        out = (ImageView) findViewById(R.id.iv_out);
        getup = (ImageView) findViewById(R.id.iv_getup);
        sleep = (ImageView) findViewById(R.id.iv_sleep);
        homeTextView = (TextView) findViewById(R.id.tv_scene_home);
        outTextView = (TextView) findViewById(R.id.tv_scene_out);
        getupTextView = (TextView) findViewById(R.id.tv_scene_getup);
        sleepTextView = (TextView) findViewById(R.id.tv_scene_sleep);

        Intent intent = getIntent();
        if (intent != null) {
            // The device comes from the currentDevice extra, and every click and long-click
            // handler is attached only when an intent is present.
            device = intent.getParcelableExtra("currentDevice");
            ivBack.setOnClickListener(this);
            home.setOnClickListener(this);
            out.setOnClickListener(this);
            getup.setOnClickListener(this);
            sleep.setOnClickListener(this);
            homeTextView.setOnClickListener(this);
            outTextView.setOnClickListener(this);
            getupTextView.setOnClickListener(this);
            sleepTextView.setOnClickListener(this);
            device.setListener(deviceListener);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));
            progressDialog.setCanceledOnTouchOutside(false);

            // Shown when an undefined scene is activated; confirming opens SceneSetActivity for
            // sceneNum, the scene just tapped.
            sceneTipDialog = DialogUtils.createConfirmDialog(this, null, getString(R.string.scene_tip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (device != null) {
                                Intent intent = new Intent(SceneActivity.this, SceneSetActivity.class);
                                intent.putExtra("SceneNum", sceneNum);
                                intent.putExtra("currentDevice", device);
                                startActivity(intent);
                            }
                        }
                    });

            // A long press renames scene 1: the input dialog starts with the current label, and
            // the entered name is shown and stored under the device MAC. Returning true consumes
            // the press, so the label's click handler does not also open SceneSetActivity.
            homeTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), homeTextView.getText().toString(), new DialogCallback() {
                        @Override
                        public void onAction(String result, DialogInterface dialogInterface) {
                            homeTextView.setText(result);
                            userSession.setSceneName(device.getMacAddress(), 1, result);
                        }
                    }).show();
                    return true;
                }
            });

            // Same renaming as above, stored as scene 2.
            outTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), outTextView.getText().toString(), new DialogCallback() {
                        @Override
                        public void onAction(String result, DialogInterface dialogInterface) {
                            outTextView.setText(result);
                            userSession.setSceneName(device.getMacAddress(), 2, result);
                        }
                    }).show();
                    return true;
                }
            });

            // Same renaming as above, stored as scene 3.
            getupTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), getupTextView.getText().toString(), new DialogCallback() {
                        @Override
                        public void onAction(String result, DialogInterface dialogInterface) {
                            getupTextView.setText(result);
                            userSession.setSceneName(device.getMacAddress(), 3, result);
                        }
                    }).show();
                    return true;
                }
            });

            // Same renaming as above, stored as scene 4.
            sleepTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtils.createInputDialog(activity, activity.getString(R.string.ple_scene_name), activity.getString(R.string.scene_name), sleepTextView.getText().toString(), new DialogCallback() {
                        @Override
                        public void onAction(String result, DialogInterface dialogInterface) {
                            sleepTextView.setText(result);
                            userSession.setSceneName(device.getMacAddress(), 4, result);
                        }
                    }).show();
                    return true;
                }
            });

            // Status is requested now and again at 2 and 7 seconds; this runs once at creation,
            // not on every resume as in RemoteActivity.
            handler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 7000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering on each resume points device callbacks back at this activity after
        // returning from SceneSetActivity. Redrawing the four labels then shows any names or
        // definitions changed there.
        device.setListener(deviceListener);
        updateSceneView(homeTextView, 1);
        updateSceneView(outTextView, 2);
        updateSceneView(getupTextView, 3);
        updateSceneView(sleepTextView, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both dialogs and drops queued polls so none run after the activity is gone.
        DialogUtils.dismissDialog(sceneTipDialog, progressDialog);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The label shows the stored scene name. A definition starting with '1' gets white text on
     * that scene's colour, and any number other than 1 to 3 uses the sleep colour. Otherwise the
     * label gets black text on the alpha colour.
     */
    private void updateSceneView(TextView textView, int scene) {
        textView.setText(userSession.getSceneName(device.getMacAddress(), scene));
        if (userSession.getSceneSwitch(device.getMacAddress(), scene).charAt(0) == '1') {
            textView.setTextColor(Color.WHITE);
            if (scene == 1)
                textView.setBackgroundColor(getResources().getColor(R.color.scene_home));
            else if (scene == 2)
                textView.setBackgroundColor(getResources().getColor(R.color.scene_out));
            else if (scene == 3)
                textView.setBackgroundColor(getResources().getColor(R.color.scene_getup));
            else
                textView.setBackgroundColor(getResources().getColor(R.color.scene_sleep));
        }
        else {
            textView.setBackgroundColor(getResources().getColor(R.color.alpha));
            textView.setTextColor(Color.BLACK);
        }
    }

    private void activateScene(int num) {
        sceneNum = num;
        // The stored definition must have at least ten characters, since index 0 and substring(1,
        // 10) are read.
        String sceneStatus = userSession.getSceneSwitch(device.getMacAddress(), sceneNum);
        if (sceneStatus.charAt(0) == '0') { // 若场景未定义，弹出提示框
            DialogUtils.showDialog(this, sceneTipDialog);
        } else {
            sensorSwitchBits.replace(3, 12, sceneStatus.substring(1, 10)); // 场景的第2至10个字符，对应传感器防区开关状态bit3-bit11
            // Example: with current bits 0000000000000000 and definition 1111000001, characters
            // 111000001 replace positions 3 to 11, giving 0001110000010000. That value is
            // converted to hex and sent as SensorSwitch, while bits 0 to 2 and 12 to 15 keep their
            // last reported values.
            String cmd = HexUtil.binaryToHex(sensorSwitchBits.toString());
            sdkHolder.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(cmd));
            // sensorSwitchBits changes only here and when status is parsed, so a second activation
            // before the next report starts from the bits the first one wrote.
            sceneSetPending = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Image taps run a scene, and label taps open SceneSetActivity for that scene number.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.iv_getup:
                activateScene(3);
                break;
            case R.id.iv_home:
                activateScene(1);
                break;
            case R.id.iv_out:
                activateScene(2);
                break;
            case R.id.iv_sleep:
                activateScene(4);
                break;
            case R.id.tv_scene_getup:
                if (device != null) {
                    Intent intent = new Intent(this, SceneSetActivity.class);
                    intent.putExtra("SceneNum", 3);
                    intent.putExtra("currentDevice", device);
                    startActivity(intent);
                }
                break;
            case R.id.tv_scene_home:
                if (device != null) {
                    Intent intent = new Intent(this, SceneSetActivity.class);
                    intent.putExtra("SceneNum", 1);
                    intent.putExtra("currentDevice", device);
                    startActivity(intent);
                }
                break;
            case R.id.tv_scene_out:
                if (device != null) {
                    Intent intent = new Intent(this, SceneSetActivity.class);
                    intent.putExtra("SceneNum", 2);
                    intent.putExtra("currentDevice", device);
                    startActivity(intent);
                }
                break;
            case R.id.tv_scene_sleep:
                if (device != null) {
                    Intent intent = new Intent(this, SceneSetActivity.class);
                    intent.putExtra("SceneNum", 4);
                    intent.putExtra("currentDevice", device);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Only non-empty data for this activity's device, with IDs compared ignoring case, replace
        // attributes; parsing and the scene toast are left to RECEIVE_DATA in the handler.
        if (!dataMap.isEmpty()) {
            if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
                attributes.clear();
                attributes.putAll(dataMap);
                handler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
            }
        }
    }
}
