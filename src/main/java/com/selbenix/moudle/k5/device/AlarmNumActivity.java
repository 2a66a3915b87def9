/*
 * Shows and edits the three alarm phone slots of the GizWifiDevice passed in the starting intent.
 * onResume shows a progress dialog and queues status requests at 0, 2, 3 and 7 seconds, plus a
 * timeout at 10 seconds. onReceiveData copies matching device data into attributes and posts
 * RECEIVE_DATA. The handler then cancels the pending requests and the timeout, and decodes
 * AlarmNum1 to AlarmNum3 into each slot's rows. Tapping a slot opens an edit dialog prefilled from
 * its last decoded value and sends the entered hex as bytes. Long-pressing a filled slot sends a
 * fixed value after a delete confirmation.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmNumActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

    private RelativeLayout numberLayout1, emptyLayout1;
    /**
     * Holds the last decoded value of each slot as digits, a comma and the option hex, and is
     * handed to the edit dialog; it stays ",03" until data arrives.
     */
    private String phone1Value = ",03", phone2Value = ",03", phone3Value = ",03";
    private TextView number1Text, option1Text;

    private RelativeLayout numberLayout2, emptyLayout2;
    private TextView number2Text, option2Text;

    private RelativeLayout numberLayout3, emptyLayout3;
    private TextView number3Text, option3Text;

    private GizWifiDevice gizDevice;
    private Activity activity;
    /**
     * Holds the most recently created dialog so that onDestroy can dismiss it.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;

    /**
     * Created without a Looper, so it runs on the thread that builds the activity (the main
     * thread), where view updates are allowed. msg.what carries a Handler_key ordinal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (gizDevice != null) {
                        // Each queued poll asks again, until a RECEIVE_DATA with data removes the
                        // remaining ones.
                        sdkHolder.getDeviceStatus(gizDevice);//获取状态
                    }
                    break;
                case RECEIVE_DATA:
                    // The progress dialog closes on any RECEIVE_DATA, but the pending polls and
                    // the timeout are cancelled only when attributes is non-empty.
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUS.ordinal());

                            // All three slots share one try block, so an exception while decoding
                            // one slot leaves the following slots unchanged.
                            try {
                                updateAlarmNum(ByteUtil.bytesToHex((byte[]) attributes.get("AlarmNum1")).trim(), 1);
                                updateAlarmNum(ByteUtil.bytesToHex((byte[]) attributes.get("AlarmNum2")).trim(), 2);
                                updateAlarmNum(ByteUtil.bytesToHex((byte[]) attributes.get("AlarmNum3")).trim(), 3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(AlarmNumActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmnum_list_k5);
        activity = this;

        final ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmNumActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The views and the progress dialog are set up only inside this branch.
            gizDevice = intent.getParcelableExtra("currentDevice");
            gizDevice.setListener(deviceListener);

            numberLayout1 = (RelativeLayout) findViewById(R.id.rl_num1);
            emptyLayout1 = (RelativeLayout) findViewById(R.id.rl_no1);
            numberLayout1.setOnClickListener(this);
            emptyLayout1.setOnClickListener(this);
            number1Text = (TextView) findViewById(R.id.tv_num1);
            option1Text = (TextView) findViewById(R.id.tv_opt1);

            numberLayout2 = (RelativeLayout) findViewById(R.id.rl_num2);
            emptyLayout2 = (RelativeLayout) findViewById(R.id.rl_no2);
            numberLayout2.setOnClickListener(this);
            emptyLayout2.setOnClickListener(this);
            number2Text = (TextView) findViewById(R.id.tv_num2);
            option2Text = (TextView) findViewById(R.id.tv_opt2);

            numberLayout3 = (RelativeLayout) findViewById(R.id.rl_num3);
            emptyLayout3 = (RelativeLayout) findViewById(R.id.rl_no3);
            numberLayout3.setOnClickListener(this);
            emptyLayout3.setOnClickListener(this);
            number3Text = (TextView) findViewById(R.id.tv_num3);
            option3Text = (TextView) findViewById(R.id.tv_opt3);

            numberLayout1.setOnLongClickListener(this);
            numberLayout2.setOnLongClickListener(this);
            numberLayout3.setOnLongClickListener(this);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loging));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the screen reads the alarm numbers again.
        progressDialog.show();
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 3000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
        // If no data with attributes arrives within 10 seconds, TIMEOUT closes the dialog and
        // shows no_data_response.
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog,dialog);
        // Removes the queued polls and the timeout so that none of them runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Overrides the base class's data callback. It ignores empty maps and data for another
        // device (did compared ignoring case), replaces attributes with the rest and leaves the
        // decoding to the handler.
        if (dataMap.isEmpty()) {
            return;
        }
        if (gizDevice.getDid().equalsIgnoreCase(device.getDid())) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());//接收到数据
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_no1:
            case R.id.rl_num1:
                // The dialog's input is converted with hexToBytes and sent as AlarmNum1; the rows
                // change only when new device data is received.
                dialog = DialogUtils.createAlarmNumDialog(activity, getString(R.string.phone1), phone1Value, new DialogCallback() {
                    @Override
                    public void onAction(String input, DialogInterface dialog) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum1", HexUtil.hexToBytes(input));
                    }
                });
                dialog.show();
                break;
            case R.id.rl_no2:
            case R.id.rl_num2:
                dialog = DialogUtils.createAlarmNumDialog(activity, getString(R.string.phone2), phone2Value, new DialogCallback() {
                    @Override
                    public void onAction(String input, DialogInterface dialog) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum2", HexUtil.hexToBytes(input));
                    }
                });
                dialog.show();
                break;
            case R.id.rl_no3:
            case R.id.rl_num3:
                dialog = DialogUtils.createAlarmNumDialog(activity, getString(R.string.phone3), phone3Value, new DialogCallback() {
                    @Override
                    public void onAction(String input, DialogInterface dialog) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum3", HexUtil.hexToBytes(input));
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rl_num1:
                // Only the filled-slot rows have long-click listeners; confirming writes a fixed
                // hex value to AlarmNum1.
                dialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum1", HexUtil.hexToBytes("000000000000000000000000000000000003"));
                    }
                });
                dialog.show();
                break;
            case R.id.rl_num2:
                dialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum2", HexUtil.hexToBytes("000000000000000000000000000000000003"));
                    }
                });
                dialog.show();
                break;
            case R.id.rl_num3:
                dialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sdkHolder.sendCommand(gizDevice, "AlarmNum3", HexUtil.hexToBytes("000000000000000000000000000000000003"));
                    }
                });
                dialog.show();
                break;
        }
        // Returning true consumes the long press, so the slot's edit dialog does not also open.
        return true;
    }

    /**
     * Decodes one slot from a hex string of at least 36 characters. The first two characters give
     * the digit count n, the next n characters are the number (one digit per hex character, with A
     * shown as * and B as +), and characters 34 and 35 are the option byte. Example: a string
     * starting "0412A9" gives n = 4 and the number 12*9.
     */
    private void updateAlarmNum(String alarmNum, int index) {
        int n = 0;
        n = Integer.parseInt(alarmNum.substring(0, 2), 16);
        // A count of 0 shows the empty-slot row instead of the number row, and the digits then
        // come out empty.
        if (n != 0) {
            if (index == 1) {
                emptyLayout1.setVisibility(View.GONE);
                numberLayout1.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                emptyLayout2.setVisibility(View.GONE);
                numberLayout2.setVisibility(View.VISIBLE);
            } else if (index == 3) {
                emptyLayout3.setVisibility(View.GONE);
                numberLayout3.setVisibility(View.VISIBLE);
            }

        } else {
            if (index == 1) {
                emptyLayout1.setVisibility(View.VISIBLE);
                numberLayout1.setVisibility(View.GONE);
            } else if (index == 2) {
                emptyLayout2.setVisibility(View.VISIBLE);
                numberLayout2.setVisibility(View.GONE);
            } else if (index == 3) {
                emptyLayout3.setVisibility(View.VISIBLE);
                numberLayout3.setVisibility(View.GONE);
            }

        }
        String digits = alarmNum.substring(2, n + 2).replace("A", "*").replace("B", "+");
        String optionHex = alarmNum.substring(34, 36);
        // Characters 7, 6 and 5 of this binary string select the tel, sms and cid labels, so
        // toBinary must return at least eight characters.
        String binaryString = HexUtil.toBinary(optionHex);

        StringBuilder sb = new StringBuilder();

        if (binaryString.charAt(7) == '1') {
            sb.append(getString(R.string.alarmnum_tel)).append(", ");
        }

        if (binaryString.charAt(6) == '1') {
            sb.append(getString(R.string.alarmnum_sms)).append(", ");
        }

        if (binaryString.charAt(5) == '1') {
            sb.append(getString(R.string.alarmnum_cid)).append(", ");
        }

        // Removes the trailing ", ": the tel and sms labels become "tel, sms" without the final
        // separator, and with no option set the text stays empty.
        if (sb.length() >= 2 && sb.charAt(sb.length() - 2) == ',') {
            sb.delete(sb.length() - 2, sb.length());
        }
        if (index == 1) {
            number1Text.setText(digits);
            option1Text.setText(sb.toString());
            // Stores the raw option hex, not the labels, so the edit dialog receives the same
            // option byte the device reported.
            phone1Value = digits + "," + optionHex;
        } else if (index == 2) {
            number2Text.setText(digits);
            option2Text.setText(sb.toString());
            phone2Value = digits + "," + optionHex;
        } else if (index == 3) {
            number3Text.setText(digits);
            option3Text.setText(sb.toString());
            phone3Value = digits + "," + optionHex;
        }

    }

    /**
     * Message codes for the handler, sent as ordinal() and mapped back through values().
     */
    private enum Handler_key {

        GET_STATUS, RECEIVE_DATA, TIMEOUT

    }
}
