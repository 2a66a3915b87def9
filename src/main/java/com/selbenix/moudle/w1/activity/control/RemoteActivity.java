/*
 * Shows one row per remote control paired with a device and lets the user add, delete, pair by QR
 * code or mute each one by sending commands through sdkHolder. On resume it polls the device
 * status several times. When a matching report arrives, onReceiveData copies it into attributes
 * and posts UPDATE_UI, whose handler decodes SensorStatus and RemoteAttr through parseStatus into
 * telecontrollers and refreshes RemoteAdapter. Commands never edit the list directly, so rows
 * change only when the device reports new data. awaitingAddResult ties a sent add, delete or QR
 * command to the AddError value of a later report, so an error dialog appears only after such a
 * command.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TelecontrollerBean;
import com.selbenix.moudle.w1.activity.dialog.AddErrorDialog;
import com.selbenix.w18.R;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.NetworkUtils;
import com.selbenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class RemoteActivity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;


    /**
     * Holds one bean per bit of the study status; the list index is both the row position and the
     * bit index that toggleSound edits.
     */
    private ArrayList<TelecontrollerBean> telecontrollers = new ArrayList<TelecontrollerBean>();// 遥控器集合

    /**
     * Holds the reversed binary form of the first RemoteAttr element, so character i is row i's
     * sound flag; toggleSound works on a copy and never writes back here.
     */
    private String soundStatus;// 遥控提示音状态



    private RemoteAdapter adapter = null;


    private AddErrorDialog addErrorDialog = null;

    /**
     * Stores the row whose QR scan is running. It is saved before the scanner starts because the
     * activity result does not say which row it belongs to.
     */
    private int pendingPosition;
    private ProgressDialog progressDialog;

    /**
     * Set after each EditSensors or AddQR command and cleared only when an AddError dialog is
     * actually shown.
     */
    private boolean awaitingAddResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_remote);
        adapter = new RemoteAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                finish();
                break;
        }
    }

    class RemoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return telecontrollers.size();
        }

        @Override
        public Object getItem(int position) {
            return telecontrollers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are attached again on every bind because row views are recycled; each
            // closure captures this call's position and bean, so a reused view acts on its new
            // row.
            final TelecontrollerBean bean = telecontrollers.get(position);
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(RemoteActivity.this, R.layout.item_remote_new, null);
                holder.addButton = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.qrButton = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.soundToggle = (ToggleButton) convertView.findViewById(R.id.tb_sound1);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // The label is 1-based, so position 0 is shown as remote 1.
            holder.nameText.setText(String.format(getString(R.string.remote_format), position + 1));
            holder.soundToggle.setChecked(bean.getSound().equals("1"));
            // A study flag of "1" puts the row in delete mode: the add icon becomes a delete icon
            // and the QR button is disabled and greyed.
            holder.addButton.setImageResource(bean.getStudy().equals("1") ? R.drawable.new_icon_delete_round : R.drawable.new_icon_add_round);
            holder.qrButton.setEnabled(!bean.getStudy().equals("1"));
            holder.qrButton.setImageResource(bean.getStudy().equals("1") ? R.drawable.new_icon_qrcode_disable : R.drawable.new_icon_qrcode);

            /*-------------------------添加/删除-------------------------*/
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.getStudy().equals("1")) {
                        deleteRemote(position);
                    } else {
                        // Add sends the 1-based row number; for example, position 2 sends 3.
                        sendEditSensors(position + 1);
                    }
                }
            });
           /*-------------------------二维码操作-------------------------*/
            holder.qrButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!bean.getStudy().equals("1")) {
                        startQrScan(position);
                    }
                }
            });
            /*-------------------------蜂鸣器的开关操作-------------------------*/
            holder.soundToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSound(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Flips this row's bit in a copy of soundStatus and sends the whole bit string as RemoteAttr.
     * The copy is reversed back before HexUtil.binaryToHex so the bits return to the order
     * HexUtil.toBinary produced. Example: with soundStatus 10000000 and row 2 muted, the copy
     * becomes 10100000, and 00000101 is what gets converted. The row's toggle is only confirmed
     * once the next report rebuilds the list.
     */
    private void toggleSound(int position) {
        /*-------------------------对应的开关设置-------------------------*/
        StringBuffer soundSb = new StringBuffer(soundStatus);
        boolean soundOff = telecontrollers.get(position).getSound().equals("0");
        soundSb.replace(position, position + 1, soundOff ? "1" : "0");
        String hex = HexUtil.binaryToHex(soundSb.reverse().toString());
        byte[] send = HexUtil.hexToBytes(hex);
        String value = ByteEncoder.encode(send);
        sdkHolder.sendCommand(device, "RemoteAttr", value);
    }

    /**
     * The delete code equals the add code for the same row plus 128; for example, position 2 sends
     * 131 where add would send 3.
     */
    private void deleteRemote(int position) {// 编号加 129 后发送
        int code = 129 + position;
        sendEditSensors(code);
    }

    /**
     * Add and delete both go through here and differ only by code. The code passes through
     * HexUtil.intToHex, HexUtil.hexToBytes and ByteEncoder.encode before being sent under
     * EditSensors.
     */
    private void sendEditSensors(int code) {
        String study = HexUtil.intToHex(code);
        byte[] bytes = HexUtil.hexToBytes(study);
        String value = ByteEncoder.encode(bytes);
        sdkHolder.sendCommand(device, "EditSensors", value);
        // Arms the AddError check in UPDATE_UI for the reports that follow.
        awaitingAddResult = true;

    }

    private void startQrScan(int position) {


        // Scanning starts only with a network connection; otherwise a toast is shown and
        // pendingPosition keeps its old value.
        if (NetworkUtils.isNetworkAvailable(this)) {
            this.pendingPosition = position;
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(new Intent(this, CaptureActivity.class),
                    100);
        } else {
            Toast.makeText(this, R.string.please_connect_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String result = data.getExtras().getString("result");
                    // Only a 6-character string that HexUtil.isHexString accepts is used; anything
                    // else shows code_error and sends nothing.
                    if (result.length() == 6 && HexUtil.isHexString(result)) {
                        // The 1-based row number is put in front of the scanned code, so position
                        // 0 with code ABC123 sends intToHex(1) followed by ABC123.
                        String hexString = HexUtil.intToHex(pendingPosition + 1) + result;
                        byte[] hexToBytes = HexUtil.hexToBytes(hexString);
                        String hexToBase64 = ByteEncoder.encode(hexToBytes);
                        sdkHolder.sendCommand(device, "AddQR", hexToBase64);
                        // This toast only confirms that the command was sent; any error shows up
                        // later through AddError in UPDATE_UI.
                        Toast.makeText(RemoteActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
                        awaitingAddResult = true;
                    } else {
                        Toast.makeText(RemoteActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    class ItemHolder {
        private TextView nameText;
        private ImageView addButton;
        private ImageView qrButton;
        private ToggleButton soundToggle;
    }

    /**
     * Builds one bean per bit of the first SensorStatus element and appends it to telecontrollers,
     * so the caller must clear the list first, as UPDATE_UI does. Both bit strings are reversed so
     * that index 0 is the last character of HexUtil.toBinary's output, and row i takes bit i of
     * each. The row count comes from the length of the study string, and soundStatus must be at
     * least that long.
     */
    public void parseStatus(String[] sensorStatus, String[] remoteAttr) {
        // 取出遥控音变状态
        String soundStr0 = HexUtil.toBinary(remoteAttr[0]);
        String soundStr = new StringBuffer(soundStr0).reverse().toString();
        soundStatus = soundStr;

        // 取出遥控学习状态
        String study0 = HexUtil.toBinary(String.valueOf(sensorStatus[0]));

        String study = new StringBuffer(study0).reverse().toString();
        for (int i = 0; i < study.length(); i++) {
            TelecontrollerBean bean = new TelecontrollerBean();
            bean.setStudy(String.valueOf(study.charAt(i)));
            bean.setSound(String.valueOf(soundStatus.charAt(i)));
            telecontrollers.add(bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        device.setListener(deviceListener);
        DialogUtils.showDialog(this, progressDialog);
        // Polls now and again at 2, 4 and 7 seconds, with a timeout at 10 seconds; the first
        // UPDATE_UI that carries data cancels the remaining polls and the timeout.
        handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        if (addErrorDialog != null) {
            addErrorDialog.dismiss();
        }
        // Removes pending polls and the timeout so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {// 数据返回
        // Empty reports are ignored, and reports from other devices are skipped by the
        // case-insensitive did comparison below.
        if (dataMap.isEmpty()) {
            return;
        }
        if (device.getDid().equalsIgnoreCase(this.device.getDid())) {// 判断是否是当前设备
            // Replaces the contents of attributes and posts UPDATE_UI, so all UI work runs in
            // handler instead of in this callback.
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Message what values are these ordinals, and handleMessage indexes values() with them, so any
     * other what value would throw.
     */
    private enum Handler_key {UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT}

    /**
     * The handler is created while the activity is being constructed, so it runs on the main
     * thread's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:// 更新UI
                    // The progress dialog is dismissed even when attributes turns out to be empty;
                    // in that case the pending polls and the timeout stay scheduled.
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes == null || attributes.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        String[] sensorStatusArr = HexUtil.bytesToHex(((byte[]) attributes.get("SensorStatus"))).split(" ");
                        String[] remoteAttr = HexUtil.bytesToHex(((byte[]) attributes.get("RemoteAttr"))).split(" ");
                        // The list is cleared first because parseStatus only appends.
                        telecontrollers.clear();
                        parseStatus(sensorStatusArr, remoteAttr);
                        adapter.notifyDataSetChanged();

                        String addError = String.valueOf(attributes.get("AddError"));
                        // An error dialog needs both a nonzero AddError and a command sent since
                        // the last dialog, so later reports with the same error do not reopen it.
                        if (!"0".equals(addError)) {
                            if (awaitingAddResult) {
                                // Only one error dialog is open at a time. awaitingAddResult is cleared
                                // only once a dialog is actually shown.
                                if (addErrorDialog == null || !addErrorDialog.isShowing()) {
                                    addErrorDialog = new AddErrorDialog(RemoteActivity.this, device, addError);
                                    addErrorDialog.show();
                                    awaitingAddResult = false;
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any decode failure, such as a missing attribute or a value that is not a
                        // byte array, is only logged; steps already done in this case are not
                        // undone.
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    // Requests a fresh report, whose answer comes back through onReceiveData.
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached only when no report with data arrived within 10 seconds, because
                    // UPDATE_UI removes this message.
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }
    };

}
