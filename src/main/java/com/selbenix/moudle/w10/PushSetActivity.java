/*
 * Shows ten push-notification toggles for one device and keeps them in step with the device's
 * 16-character PushSwitch bit string. onCreate takes the device from the intent, builds the rows
 * from the all-'0' switchBits, then queries status at once and again after 2 s, with a 10 s
 * timeout, all through one Handler keyed by Handler_key ordinals. onReceiveData copies data for
 * the matching device into the inherited attributes map and posts RECEIVE_DATA, which decodes
 * PushSwitch into switchBits and the row entities. Each toggle click flips one character of
 * switchBits and sends both bytes back as PushSwitch.
 */
package com.selbenix.moudle.w10;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手机推送设置
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice gizDevice;
    /**
     * Sixteen '0'/'1' characters for the two PushSwitch bytes. Rows 0 to 7 use indexes 7 down to
     * 0, and rows 8 and 9 use 15 and 14. initViews, RECEIVE_DATA and the toggle listener all use
     * this same mapping, so a change must be made in all three.
     */
    private StringBuilder switchBits = new StringBuilder("0000000000000000");
    /**
     * Row models in display order; a row's list position is the case index used in the toggle
     * listener.
     */
    private ArrayList<PushEntity> entities = new ArrayList<>(16);
    private ProgressDialog progressDialog;
    private PushAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_w10);

        gizDevice = getIntent().getParcelableExtra("GizWifiDevice");

        initViews();

        requestDeviceData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        // Drops the pending delayed GET_DATA and TIMEOUT messages so they do not reach a finished
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * msg.what carries the ordinal and handleMessage indexes values() with it, so every sender
     * must use ordinal(); a what outside 0 to 2 throws.
     */
    private enum Handler_key {
        GET_DATA, RECEIVE_DATA, TIMEOUT;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_DATA:
                    sdkHolder.getDeviceStatus(gizDevice);
                    break;

                case RECEIVE_DATA:
                    // The dialog is dismissed even when attributes is empty, and in that case the
                    // pending query and timeout are left to run.
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        if (attributes != null && attributes.size() > 0) {
                            // A usable reply cancels the 10 s timeout and the second query posted
                            // 2 s after the start.
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_DATA.ordinal());

                            String spacedHex = HexUtil.bytesToHex((byte[]) attributes.get("PushSwitch"));
                            // bytesToHex output is split on spaces and rejoined, so toBinary
                            // receives one unbroken hex string.
                            String[] hexPairs = spacedHex.split(" ");
                            String hex = "";
                            for (int i = 0; i < hexPairs.length; i++) {
                                hex += hexPairs[i];
                            }
                            // switchBits is rebuilt in place. The fixed indexes below need
                            // toBinary to give at least 16 characters; a shorter result throws,
                            // and the catch prints it and skips notifyDataSetChanged.
                            switchBits.delete(0, switchBits.length());
                            switchBits.append(HexUtil.toBinary(hex));

                            // Example: a first half of "00000001" has '1' only at index 7, so only
                            // row 0 ends up checked.
                            entities.get(0).setChecked(switchBits.charAt(7) == '1');    // 报警
                            entities.get(1).setChecked(switchBits.charAt(6) == '1');    // 外出布防
                            entities.get(2).setChecked(switchBits.charAt(5) == '1');    // 撤防
                            entities.get(3).setChecked(switchBits.charAt(4) == '1');    // 留守
                            entities.get(4).setChecked(switchBits.charAt(3) == '1');    // 交流断电
                            entities.get(5).setChecked(switchBits.charAt(2) == '1');    // 交流恢复
                            entities.get(6).setChecked(switchBits.charAt(1) == '1');    // 低电压
                            entities.get(7).setChecked(switchBits.charAt(0) == '1');    // 防拆
                            entities.get(8).setChecked(switchBits.charAt(15) == '1');   // 系统开启
                            entities.get(9).setChecked(switchBits.charAt(14) == '1');   // 系统关闭

                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TIMEOUT:
                    // Runs only if no non-empty reply arrived within 10 s, since RECEIVE_DATA
                    // removes this message.
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 请求设备数据
     */
    private void requestDeviceData() {
        // With no device in the intent, nothing is requested, the dialog never shows and every row
        // stays unchecked.
        if (gizDevice != null) {
            gizDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            // One query now and a second after 2000 ms unless a reply cancels it; the timeout
            // follows at 10000 ms.
            handler.sendEmptyMessage(Handler_key.GET_DATA.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_DATA.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        ImageView backView = (ImageView) this.findViewById(R.id.setting_ivBack);
        backView.setOnClickListener(this);

        // Rows are built from the initial all-'0' switchBits, so every toggle starts off until
        // RECEIVE_DATA fills them. initViews must run before requestDeviceData because the handler
        // uses entities, adapter and progressDialog.
        entities.add(new PushEntity(getString(R.string.push_alarm), switchBits.charAt(7) == '1'));
        entities.add(new PushEntity(getString(R.string.push_arm), switchBits.charAt(6) == '1'));
        entities.add(new PushEntity(getString(R.string.push_disarm), switchBits.charAt(5) == '1'));
        entities.add(new PushEntity(getString(R.string.push_stay), switchBits.charAt(4) == '1'));
        entities.add(new PushEntity(getString(R.string.push_ac_off), switchBits.charAt(3) == '1'));
        entities.add(new PushEntity(getString(R.string.push_ac_on), switchBits.charAt(2) == '1'));
        entities.add(new PushEntity(getString(R.string.push_low_battery), switchBits.charAt(1) == '1'));
        entities.add(new PushEntity(getString(R.string.push_tamper), switchBits.charAt(0) == '1'));
        entities.add(new PushEntity(getString(R.string.push_system_on), switchBits.charAt(15) == '1'));
        entities.add(new PushEntity(getString(R.string.push_system_off), switchBits.charAt(14) == '1'));

        ListView lv_push = (ListView) this.findViewById(R.id.lv_push);
        adapter = new PushAdapter();
        lv_push.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ivBack:
                this.finish();
                break;

            default:
                // Any click other than back sends the current switchBits unchanged, encoded the
                // same way as in the toggle listener.
                String switchHex = HexUtil.binaryToHex(switchBits.substring(0, 8)) +
                        HexUtil.binaryToHex(switchBits.substring(8, 16));
                sdkHolder.sendCommand(gizDevice, "PushSwitch", HexUtil.hexToBytes(switchHex));
                break;
        }
    }

    @Override
    public void onReceiveData(GizWifiDevice device,
                              ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()) {
            // Only data whose did matches this activity's device, ignoring case, is kept; the
            // decoding then runs on the handler's thread.
            if (device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
                attributes.clear();
                attributes.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
            }
        }
    }

    class PushAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The entity and position are captured again on each bind, so a recycled row's
            // listener edits the row it now shows.
            final PushEntity entity = entities.get(position);
            final PushViewHolder holder;
            if (convertView == null) {
                holder = new PushViewHolder();
                convertView = View.inflate(PushSetActivity.this, R.layout.item_push, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_push);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                convertView.setTag(holder);
            } else {
                holder = (PushViewHolder) convertView.getTag();
            }

            holder.nameText.setText(entity.getName());
            holder.toggle.setChecked(entity.isChecked());
            holder.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A rebound row shows the entity's state, so it follows the toggle.
                    entity.setChecked(((ToggleButton) v).isChecked());
                    // Each case writes the toggle's new state into that row's single character;
                    // replace(i, i + 1, ...) keeps the length at 16.
                    switch (position) {
                        case 0: // 报警
                            switchBits.replace(7, 8, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 1: // 外出布防
                            switchBits.replace(6, 7, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 2: // 撤防
                            switchBits.replace(5, 6, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 3: // 留守
                            switchBits.replace(4, 5, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 4: // 交流断电
                            switchBits.replace(3, 4, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 5: // 交流恢复
                            switchBits.replace(2, 3, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 6: // 低电压
                            switchBits.replace(1, 2, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 7: // 防拆
                            switchBits.replace(0, 1, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 8: // 系统开启
                            switchBits.replace(15, 16, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 9: // 系统关闭
                            switchBits.replace(14, 15, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        default:
                            break;
                    }
                    // Each 8-character half goes through binaryToHex and the two results are
                    // joined, first half first. For example, alarm on with everything else off
                    // gives halves "00000001" and "00000000".
                    String switchHex = HexUtil.binaryToHex(switchBits.substring(0, 8)) +
                            HexUtil.binaryToHex(switchBits.substring(8, 16));
                    sdkHolder.sendCommand(gizDevice, "PushSwitch", HexUtil.hexToBytes(switchHex));
                }
            });

            return convertView;
        }

    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    class PushViewHolder {
        private TextView nameText;
        private ToggleButton toggle;
    }

}
