/*
 * Shows the four remote slots of one device and lets the user change them. onResume hooks the
 * device listener and queues status requests on the handler. onReceiveData copies incoming data
 * into attributes and posts UPDATE_UI, which writes the "RemotesAttr" bytes into attrString as hex
 * and rebuilds remoteEntities through parseRemoteAttrs. RemoteAdapter draws one row per slot; its
 * listeners send add, delete, attribute and QR-code commands back to the device, and
 * onActivityResult finishes the QR path. attrString is the state shared by the parser, the handler
 * and the toggle listeners.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm7.entity.RemoteEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class RemoteActivity extends BaseActivity implements View.OnClickListener {
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Zero-based slot index saved when a QR icon is tapped and read in onActivityResult after the
     * scan returns.
     */
    private int selectedPosition;
    private GizWifiDevice device;
    private ArrayList<RemoteEntity> remoteEntities = new ArrayList<>();
    private RemoteAdapter adapter;
    /**
     * Two hex characters per slot; the eight zeros give four slots with every flag off until the
     * device answers. parseRemoteAttrs reads characters 0 to 7, so it must hold at least eight.
     */
    private StringBuilder attrString = new StringBuilder("00000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();

    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_remote);
        // Parsing before the adapter is set ensures getView finds four entities for positions 0 to
        // 3.
        parseRemoteAttrs(attrString);
        adapter = new RemoteAdapter();
        listView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }


    /**
     * Constants travel as their ordinal in msg.what and come back through values()[msg.what], so
     * their order is the message code; a what outside 0 to 2 would throw.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(progressDialog);
                    // Pending status requests and the timeout are removed only once data has
                    // arrived, so a successful reply stops polling and suppresses the no-data
                    // toast.
                    if (attributes != null && attributes.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());

                        String shown = attrString.toString();
                        try {
                            // attrString is emptied before the new hex is appended; an exception
                            // below puts back the string and the rows shown before.
                            attrString.delete(0, attrString.length());
                            // A missing or non-byte[] value, or fewer than four bytes making the
                            // parse run past the end, lands in the catch block.
                            attrString.append(ByteUtil.bytesToHex((byte[]) attributes.get("RemotesAttr")));
                            remoteEntities.clear();
                            parseRemoteAttrs(attrString);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Restores the saved text and rebuilds the entities from it, so the
                            // list keeps showing the state from before this update.
                            attrString.replace(0, attrString.length(), shown);
                            parseRemoteAttrs(attrString);
                        }
                    }
                    break;

                case GET_STATUE:
                    if (device != null) {
                        // The reply is delivered to onReceiveData, which posts UPDATE_UI.
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }


    };


    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            // Poll the device status a few times, then give up after 10 seconds
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            // Requests go out at 0, 2, 4 and 7 seconds; this timeout fires at 10 seconds unless
            // UPDATE_UI with data removed it first.
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog, dialog);
        // Clears every queued status request and timeout, so none runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device,
                              ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty()) {
            return;
        }
        // Only data from the device this screen was opened for is applied; other devices' reports
        // are ignored.
        if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
            // Clearing first replaces the previous snapshot instead of merging with it.
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }

    }

    // One byte per remote; its first three binary digits are added, enabled and push
    private void parseRemoteAttrs(StringBuilder remoteString) {
        // Slot i reads characters i*2 and i*2+1, so slot 2 uses characters 4 and 5. If toBinary
        // turns "A0" into "10100000", that slot is added, not enabled, with push on.
        remoteEntities.clear();
        for (int i = 0; i < 4; i++) {
            String remoteAttr = HexUtil.toBinary(remoteString.substring(i * 2, (i + 1) * 2));
            RemoteEntity entity = new RemoteEntity();
            entity.setAdded(remoteAttr.charAt(0) == '1');
            entity.setEnable(remoteAttr.charAt(1) == '1');
            entity.setPush(remoteAttr.charAt(2) == '1');
            // The key is the slot index that the toggle listeners use to find this slot's two
            // characters in attrString.
            entity.setKey(i);
            remoteEntities.add(entity);
        }
    }

    class RemoteViewHolder {
        private TextView nameText;
        private ImageView qrIcon, addIcon;
        private LinearLayout pushLayout, controlLayout;
        private ToggleButton pushToggle, controlToggle;
    }

    /**
     * Always four rows, matching the four entities parseRemoteAttrs builds; getItem is not used
     * and returns null.
     */
    class RemoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return 4;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Depends on remoteEntities holding an entry for every position up to 3.
            final RemoteEntity entity = remoteEntities.get(position);

            RemoteViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(RemoteActivity.this, R.layout.item_remote_wm7, null);
                holder = new RemoteViewHolder();

                holder.addIcon = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.qrIcon = (ImageView) convertView.findViewById(R.id.cb_qr1);

                holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.controlLayout = (LinearLayout) convertView.findViewById(R.id.ll_control);

                holder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.controlToggle = (ToggleButton) convertView.findViewById(R.id.tb_control);

                convertView.setTag(holder);
            } else {
                holder = (RemoteViewHolder) convertView.getTag();
            }

            // Names are stored per device MAC address and one-based slot number.
            holder.nameText.setText(userSession.getRemoteName(device.getMacAddress(), position + 1));

            // An added slot shows a delete icon, disables QR pairing and shows its toggles. An
            // empty slot shows the add icon and hides the toggles with INVISIBLE, which keeps the
            // row height.
            if (entity.isAdded()) {
                holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.qrIcon.setEnabled(false);
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.controlLayout.setVisibility(View.VISIBLE);

                holder.pushToggle.setChecked(entity.isPush());
                holder.controlToggle.setChecked(entity.isEnable());
            } else {
                holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
                holder.qrIcon.setEnabled(true);
                holder.pushLayout.setVisibility(View.INVISIBLE);
                holder.controlLayout.setVisibility(View.INVISIBLE);
            }

            // Listeners are set on every call because rows are recycled; each one captures the
            // entity and position of the row it now shows.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (entity.isAdded()) {
                        // The payload is the one-based slot number turned into hex and then into
                        // bytes.
                        sdkHolder.sendCommand(device, "DelSensor",
                                HexUtil.hexToBytes(HexUtil
                                        .intToHex(position + 1)));
                    } else {
                        sdkHolder.sendCommand(device, "AddSensor",
                                HexUtil.hexToBytes(HexUtil
                                        .intToHex(position + 1)));
                    }
                }
            });

            holder.qrIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position has to be saved here because the result callback only receives
                    // request code 100.
                    selectedPosition = position;
                    Intent intent = new Intent(RemoteActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 100);
                }
            });

            holder.nameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog starts with the current name; confirming stores it and redraws
                    // the list so the row shows the new name.
                    dialog = DialogUtils.createInputDialog(RemoteActivity.this, getString(R.string.ple_remote_name), getString(R.string.remote_name),
                            ((TextView) v).getText().toString(), new DialogCallback() {

                                @Override
                                public void onAction(String data,
                                                     DialogInterface dialog) {
                                    userSession.setRemoteName(device.getMacAddress(),
                                            position + 1, data);
                                    adapter.notifyDataSetChanged();
                                }

                            });
                    dialog.show();
                }
            });

            holder.pushToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Builds the slot's eight bits as added, enable, flipped push, then five
                    // zeros. Example: added, enabled, push off gives "11000000". The lower five
                    // bits are always sent as zero.
                    String bits = (entity.isPush() ? "0" : "1") + "00000";
                    bits = (entity.isEnable() ? "1" : "0") + bits;
                    bits = (entity.isAdded() ? "1" : "0") + bits;

                    // Only attrString changes here; the entity keeps its old flags until the
                    // device's reply rebuilds the list.
                    attrString.replace(entity.getKey() * 2, entity.getKey() * 2 + 2, HexUtil.binaryToHex(bits));

                    // All four slots are sent in one command, so the other slots' bytes go out as
                    // attrString last held them.
                    sdkHolder.sendCommand(device, "RemotesAttr",
                            HexUtil.hexToBytes(attrString.toString()));

                }
            });

            holder.controlToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same layout as the push toggle, but the enable bit is flipped and push is
                    // kept.
                    String bits = (entity.isPush() ? "1" : "0") + "00000";
                    bits = (entity.isEnable() ? "0" : "1") + bits;
                    bits = (entity.isAdded() ? "1" : "0") + bits;

                    attrString.replace(entity.getKey() * 2, entity.getKey() * 2 + 2, HexUtil.binaryToHex(bits));

                    sdkHolder.sendCommand(device, "RemotesAttr",
                            HexUtil.hexToBytes(attrString.toString()));
                }
            });
            return convertView;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the QR scan started from a row's QR icon.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Bundle bundle = data.getExtras();
            String code = bundle.getString("result");
            // Only a six-character hex code is accepted; anything else shows the error toast and
            // sends nothing.
            if (code.length() == 6 && HexUtil.isHexString(code)) {
                // The payload is the one-based slot number in hex followed by the six code
                // characters.
                byte[] bytes = HexUtil.hexToBytes(HexUtil.intToHex(selectedPosition + 1) + code);
                sdkHolder.sendCommand(device, "QCodeAdd", bytes);
                // The success toast appears once the command is handed to sendCommand; no reply
                // from the device is awaited.
                Toast.makeText(RemoteActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(RemoteActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();

            }
        }

    }

}
