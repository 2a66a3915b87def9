/*
 * Backs a ListView of one hub's sensors whose rows are laid out by fixed position. Headers sit at
 * 0, 5, 10 and 15, remotes at 1–4, PIR rows at 6–9 and door rows at 11–14 (the last two share one
 * layout), and every row from 16 on is an "other" sensor. getView inflates or recycles a per-type
 * holder, fills it from the SensorEntity at that position and from names that SensorNameStore
 * keeps under macAddress, then attaches fresh listeners. Those listeners build a bit string from
 * the entity plus the one changed value and pass it, as bytes, to SensorActivity.sendSetting. Name
 * edits go only to the store, while add, delete and QR scan requests go to other SensorActivity
 * methods.
 */
package com.selbenix.moudle.wm522.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogUtils.ListSelectCallback;
import com.selbenix.util.HexUtil;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm522.entity.SensorEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows are read purely by index, so the sensors list must be ordered to match the fixed sections:
 * sensors.get(position) is taken as a remote, PIR, door or other sensor according only to where it
 * sits.
 */
public class SensorListAdapter extends BaseAdapter {
    /**
     * getViewTypeCount returns this count, and the four type values below run from 0 to 3.
     * ListView needs every value from getItemViewType to fall in 0..count-1 and recycles a
     * convertView only into rows of the same type. That is what lets getView cast the tag of a
     * recycled view without checking it.
     */
    private final int VIEW_TYPE_COUNT = 4;
    private final int VIEW_TYPE_LABEL = 0;
    private final int VIEW_TYPE_REMOTE = 1;
    private final int VIEW_TYPE_PIR = 2;
    private final int VIEW_TYPE_OTHER = 3;

    /**
     * Supplies the strings, the tone and model name/code/index lookups, and every outgoing
     * command: startQrScan, sendAddOrDeleteSensor and sendSetting.
     */
    private SensorActivity activity;
    private ArrayList<SensorEntity> sensors;
    /**
     * dialog holds the most recently opened name-input dialog, and toneDialog the most recent tone
     * or model list. Each opening overwrites the reference, so only the latest of each can be
     * reached later, and both stay null until first opened.
     */
    private Dialog dialog, toneDialog;
    private SensorNameStore nameStore;
    private String macAddress;

    /**
     * The list is kept by reference, and macAddress keys every name lookup and name change in
     * nameStore.
     */
    public SensorListAdapter(SensorActivity activity,
                             ArrayList<SensorEntity> sensors, SensorNameStore nameStore, String macAddress) {
        this.activity = activity;
        this.sensors = sensors;
        this.nameStore = nameStore;
        this.macAddress = macAddress;
    }

    /**
     * Replaces the backing list and triggers a rebind of the visible rows. That rebind reattaches
     * every listener, so no click handler keeps a SensorEntity from the old list. The new list
     * must follow the same position layout.
     */
    public void setSensors(ArrayList<SensorEntity> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    /**
     * Hands the latest name dialog and the latest tone/model dialog to DialogUtils.dismissDialog.
     * Earlier dialogs were overwritten in the fields and are not reached here.
     */
    public void dismissDialogs() {
        DialogUtils.dismissDialog(dialog, toneDialog);
    }

    /**
     * The type comes from the position alone, never from the entity. For example, 3 falls in 1–4
     * and gives VIEW_TYPE_REMOTE; 7 and 12 both give VIEW_TYPE_PIR because door rows reuse the PIR
     * layout; 16 or anything above falls through to VIEW_TYPE_OTHER.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        // Rows 0, 5, 10 and 15 are section headers
        if (position == 0 || position == 5 || position == 10 || position == 15) {
            type = VIEW_TYPE_LABEL;
        } else if ((position > 0 && position < 5)) {
            type = VIEW_TYPE_REMOTE;
        } else if ((position > 5 && position < 10)
                || (position > 10 && position < 15)) {
            type = VIEW_TYPE_PIR;
        } else {
            type = VIEW_TYPE_OTHER;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Every entry in sensors becomes a row, headers included, so the list also has an entry at
     * each of 0, 5, 10 and 15 even though header rows read nothing from it. A list of 16 or fewer
     * entries shows no "other" rows at all.
     */
    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return sensors.get(position);
    }

    /**
     * The position doubles as the id, so ids follow row order rather than the sensor and change
     * meaning when setSensors swaps the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works in three steps: get the holder for this row's type, fill its widgets from the entity
     * and nameStore, then replace every listener. A new view is inflated and tagged; a recycled
     * one has its tag read. Listeners are set on every bind, not only at inflation, because a
     * recycled view still carries closures over another row's final position and entity, and those
     * would send commands for the wrong sensor.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches type is assigned below; the other three stay null and are
        // never dereferenced for this row.
        OtherHolder otherHolder = null;
        PirHolder pirHolder = null;
        RemoteHolder remoteHolder = null;
        LabelHolder labelHolder = null;
        // Fetched for header rows too, although the label branch never uses it.
        final SensorEntity entity = sensors.get(position);
        int type = getItemViewType(position);
        // A null convertView means no view of this type is available for reuse. The layout is
        // inflated, its children are looked up once and cached in a holder stored as the view's
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_LABEL:
                    convertView = View.inflate(activity,
                            R.layout.item_sensor_label_wm522, null);
                    labelHolder = new LabelHolder();
                    labelHolder.labelText = (TextView) convertView
                            .findViewById(R.id.tv_type);
                    convertView.setTag(labelHolder);
                    break;
                case VIEW_TYPE_REMOTE:
                    convertView = View.inflate(activity,
                            R.layout.item_sensor_remote_wm522, null);
                    remoteHolder = new RemoteHolder();
                    remoteHolder.statusIcon = (ImageView) convertView
                            .findViewById(R.id.iv_status);
                    remoteHolder.addButton = (ImageView) convertView
                            .findViewById(R.id.iv_addQr);
                    remoteHolder.statusText = (TextView) convertView
                            .findViewById(R.id.tv_status);
                    remoteHolder.nameText = (TextView) convertView
                            .findViewById(R.id.tv_remoteName);
                    remoteHolder.ctrlToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_ctrl_remote);
                    remoteHolder.pushToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_push_remote);
                    convertView.setTag(remoteHolder);
                    break;
                case VIEW_TYPE_PIR:
                    // Door rows get this same layout and PirHolder, so a PIR row's view can be
                    // recycled into a door row and the other way round. The ids here (tv_pirName,
                    // tb_ctrl_pir, cb_pirType and so on) serve both.
                    convertView = View.inflate(activity,
                            R.layout.item_sensor_pir_door_wm522, null);
                    pirHolder = new PirHolder();
                    pirHolder.statusIcon = (ImageView) convertView
                            .findViewById(R.id.iv_status);
                    pirHolder.addButton = (ImageView) convertView
                            .findViewById(R.id.iv_addQr);
                    pirHolder.statusText = (TextView) convertView
                            .findViewById(R.id.tv_status);
                    pirHolder.nameText = (TextView) convertView
                            .findViewById(R.id.tv_pirName);
                    pirHolder.ctrlToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_ctrl_pir);
                    pirHolder.pushToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_push_pir);
                    pirHolder.typeCheck = (CheckBox) convertView
                            .findViewById(R.id.cb_pirType);
                    pirHolder.toneText = (TextView) convertView
                            .findViewById(R.id.tv_pirTone);
                    convertView.setTag(pirHolder);
                    break;
                case VIEW_TYPE_OTHER:
                    // Only this layout has a model field, and its ids differ from the PIR layout's
                    // (tv_otherName, tb_ctrl_other, cb_otherType). Each holder must therefore be
                    // filled from its own layout rather than shared.
                    convertView = View.inflate(activity,
                            R.layout.item_sensor_other_wm522, null);
                    otherHolder = new OtherHolder();
                    otherHolder.modelText = (TextView) convertView
                            .findViewById(R.id.tv_sensorModel);
                    otherHolder.statusIcon = (ImageView) convertView
                            .findViewById(R.id.iv_status);
                    otherHolder.addButton = (ImageView) convertView
                            .findViewById(R.id.iv_addQr);
                    otherHolder.statusText = (TextView) convertView
                            .findViewById(R.id.tv_status);
                    otherHolder.nameText = (TextView) convertView
                            .findViewById(R.id.tv_otherName);
                    otherHolder.ctrlToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_ctrl_other);
                    otherHolder.pushToggle = (ToggleButton) convertView
                            .findViewById(R.id.tb_push_other);
                    otherHolder.typeCheck = (CheckBox) convertView
                            .findViewById(R.id.cb_otherType);
                    otherHolder.toneText = (TextView) convertView
                            .findViewById(R.id.tv_otherTone);
                    convertView.setTag(otherHolder);
                    break;

                default:
                    break;
            }
        } else {
            // The cast holds only because ListView returns a view created for this same type. If
            // the ranges in getItemViewType and the count in getViewTypeCount fall out of step, a
            // holder of the wrong class could arrive here.
            switch (type) {
                case VIEW_TYPE_LABEL:
                    labelHolder = (LabelHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_REMOTE:
                    remoteHolder = (RemoteHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_PIR:
                    pirHolder = (PirHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_OTHER:
                    otherHolder = (OtherHolder) convertView.getTag();
                    break;

                default:
                    break;
            }

        }
        // Binding always runs, whether the view was just inflated or recycled, so every widget
        // state and listener set below overwrites whatever the previous row left behind.
        switch (type) {
            case VIEW_TYPE_LABEL:
                // The final else covers position 15, the only header position left once 0, 5 and
                // 10 are tested.
                if (position == 0) {
                    labelHolder.labelText.setText(activity
                            .getString(R.string.remote));
                } else if (position == 5) {
                    labelHolder.labelText.setText(activity
                            .getString(R.string.sensor_pir));
                } else if (position == 10) {
                    labelHolder.labelText.setText(activity
                            .getString(R.string.sensor_door));
                } else {
                    labelHolder.labelText.setText(activity
                            .getString(R.string.sensor_other));
                }

                break;
            case VIEW_TYPE_REMOTE:
                // For remotes the row position is itself the store index, 1 to 4, while the PIR,
                // door and other sections subtract their header position first.
                final String remoteName = nameStore.getRemoteName(macAddress, position);
                remoteHolder.nameText.setText(remoteName);
                // An added sensor shows the delete text and the pressed QR icon with its click
                // listener cleared. Clearing it matters: a recycled view last bound to an unadded
                // sensor would otherwise still start a scan. An unadded sensor shows the add text
                // and gets a new scan listener.
                if (entity.isAdded()) {
                    remoteHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                    remoteHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                    remoteHolder.statusText.setText(activity
                            .getString(R.string.sensor_del));
                    remoteHolder.addButton.setImageResource(R.drawable.icon_add_qr_press);
                    remoteHolder.addButton.setOnClickListener(null);
                } else {
                    remoteHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                    remoteHolder.statusText.setTextColor(Color.parseColor("#000000"));
                    remoteHolder.statusText.setText(activity
                            .getString(R.string.sensor_add));
                    remoteHolder.addButton.setImageResource(R.drawable.icon_add_qr_unpress);
                    remoteHolder.addButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The scan id is the section prefix followed by the row index, so
                            // position 3 gives "23".
                            activity.startQrScan("2" + position);
                        }
                    });
                }
                {
                    // The checked states are set while the listeners from the view's previous row
                    // are still attached, so setChecked can fire those old listeners. Their
                    // isPressed() check sees no touch and sends nothing, which keeps binding from
                    // emitting settings.
                    remoteHolder.ctrlToggle
                            .setChecked(entity.isEnable());
                    remoteHolder.pushToggle
                            .setChecked(entity.isPush());

                    remoteHolder.nameText
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // The input dialog is prefilled with the clicked view's
                                    // current text, which came from nameStore at bind time or from
                                    // an earlier edit written straight into the view.
                                    dialog = DialogUtils
                                            .createInputDialog(
                                                    activity,
                                                    activity.getString(R.string.ple_remote_name),
                                                    activity.getString(R.string.remote_name),
                                                    ((TextView) v).getText().toString(),
                                                    new DialogCallback() {

                                                        @Override
                                                        public void onAction(
                                                                String input,
                                                                DialogInterface dialog) {
                                                            // The name is stored through nameStore under
                                                            // macAddress and the remote index 1–4, then written
                                                            // straight into the clicked view. This handler sends
                                                            // nothing to the device.
                                                            nameStore.setRemoteName(
                                                                    macAddress,
                                                                    position,
                                                                    input);
                                                            ((TextView) v)
                                                                    .setText(input);
                                                        }
                                                    });
                                    dialog.show();
                                }
                            });
                    // Reads entity.isAdded() at click time and sends it with the same "2"+position
                    // id the scan uses, so position 4 sends "24". Choosing between adding and
                    // deleting is left to sendAddOrDeleteSensor.
                    remoteHolder.statusIcon
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    activity.sendAddOrDeleteSensor(
                                            entity.isAdded(), "2" + position);
                                }
                            });

                    remoteHolder.ctrlToggle
                            .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    // isPressed() separates a user tap from the setChecked call
                                    // made during binding, which changes the state while the
                                    // button is not pressed.
                                    if (buttonView.isPressed()) {
                                        // Bits: added, enabled, push, then padding
                                        String res = (entity.isAdded() ? "1" : "0")
                                                + (isChecked ? "1" : "0")
                                                + (entity.isPush() ? "1" : "0")
                                                + "00000";
                                        // The entity is not updated here; the added and push bits
                                        // come from its stored fields. For an added remote with
                                        // this toggle now checked and push off, res is "11000000".
                                        // The key is formatted with Locale.US so the digit stays
                                        // ASCII under any device locale, e.g. position 3 gives
                                        // "Remote3Attr".
                                        activity.sendSetting(String.format(Locale.US,
                                                        "Remote%dAttr", position),
                                                HexUtil.hexToBytes(HexUtil
                                                        .binaryToHex(res)));
                                    }
                                }
                            });
                    // Mirrors the control toggle, but here the new checked state replaces the push
                    // bit and the enabled bit comes from the entity.
                    remoteHolder.pushToggle
                            .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    if (buttonView.isPressed()) {
                                        String res = (entity.isAdded() ? "1" : "0")
                                                + (entity.isEnable() ? "1" : "0")
                                                + (isChecked ? "1" : "0")
                                                + "00000";
                                        // For an added remote that is disabled, with push now
                                        // checked, res is "10100000" and the key for position 2 is
                                        // "Remote2Attr".
                                        activity.sendSetting(String.format(Locale.US,
                                                        "Remote%dAttr", position),
                                                HexUtil.hexToBytes(HexUtil
                                                        .binaryToHex(res)));
                                    }
                                }
                            });
                }
                break;
            case VIEW_TYPE_PIR:
                // position - 5 maps rows 6–9 to index 1–4 for names, scan ids and setting keys
                // alike. Row 7 reads the second PIR name, scans with "32" and writes "PIR2Attr".
                if (position > 5 && position < 10) {
                    final String pirName = nameStore.getPirName(macAddress,position - 5);
                    pirHolder.nameText.setText(pirName);
                    // Same added and unadded display as the remote rows, including clearing the QR
                    // listener so a recycled view cannot scan for the sensor it last showed.
                    if (entity.isAdded()) {
                        pirHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                        pirHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                        pirHolder.statusText.setText(activity
                                .getString(R.string.sensor_del));
                        pirHolder.addButton.setImageResource(R.drawable.icon_add_qr_press);
                        pirHolder.addButton.setOnClickListener(null);
                    } else {
                        pirHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                        pirHolder.statusText.setTextColor(Color.parseColor("#000000"));
                        pirHolder.statusText.setText(activity
                                .getString(R.string.sensor_add));
                        pirHolder.addButton.setImageResource(R.drawable.icon_add_qr_unpress);
                        pirHolder.addButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.startQrScan("3" + (position - 5));
                            }
                        });
                    }
                    {
                        // As with remotes, these setChecked calls can fire listeners left from the
                        // previous row, and the isPressed() guards drop them. The checkbox reads
                        // checked as normal, and its label is picked from the entity at bind time.
                        pirHolder.ctrlToggle
                                .setChecked(entity.isEnable());
                        pirHolder.pushToggle
                                .setChecked(entity.isPush());
                        pirHolder.typeCheck
                                .setChecked(entity.isNormal());
                        pirHolder.typeCheck
                                .setText(entity.isNormal() ? R.string.ordinary
                                        : R.string.emergency);
                        // getAlarmToneName turns the entity's stored tone code into the label
                        // shown in the row.
                        pirHolder.toneText.setText(activity
                                .getAlarmToneName(entity.getAlarmTone()));

                        pirHolder.nameText
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        // Opens the PIR name dialog, prefilled with the row's
                                        // current text. The field now points at this dialog,
                                        // replacing any earlier one.
                                        dialog = DialogUtils
                                                .createInputDialog(
                                                        activity,
                                                        activity.getString(R.string.ple_pir_name),
                                                        activity.getString(R.string.pir_name),
                                                        ((TextView) v).getText().toString(),
                                                        new DialogCallback() {

                                                            @Override
                                                            public void onAction(
                                                                    String input,
                                                                    DialogInterface dialog) {
                                                                // Stored under the section index, not the row
                                                                // position, so row 8 saves PIR name 3. The view is
                                                                // then updated directly without rebinding the list.
                                                                nameStore.setPirName(
                                                                        macAddress,
                                                                        position - 5,
                                                                        input);
                                                                ((TextView) v)
                                                                        .setText(input);
                                                            }
                                                        });
                                        dialog.show();
                                    }
                                });
                        pirHolder.statusIcon
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The id has prefix "3" and the section index, so row 6
                                        // sends "31".
                                        activity.sendAddOrDeleteSensor(entity
                                                .isAdded(), "3" + (position - 5));
                                    }
                                });

                        pirHolder.ctrlToggle
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        // The bind step's setChecked runs without a press and is
                                        // skipped here, so only a tap sends a setting.
                                        if (buttonView.isPressed()) {
                                            // Bits: added, enabled, push, alarm type, tone, padding
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (isChecked ? "1" : "0")
                                                    + (entity.isPush() ? "1" : "0")
                                                    + (entity.isNormal() ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";
                                            // The type bit is inverted relative to isNormal():
                                            // normal is "0". For an added, normal sensor with push
                                            // off and this toggle now on, res is "1100", then the
                                            // entity's tone code, then "00". Row 9 writes key
                                            // "PIR4Attr".
                                            activity.sendSetting(
                                                    String.format(Locale.US, "PIR%dAttr",
                                                            position - 5),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.pushToggle
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        if (buttonView.isPressed()) {
                                            // The new push state fills the third bit, while
                                            // enabled, type and tone come from the entity as it
                                            // stands.
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (entity.isEnable() ? "1" : "0")
                                                    + (isChecked ? "1" : "0")
                                                    + (entity.isNormal() ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";
                                            activity.sendSetting(
                                                    String.format(Locale.US, "PIR%dAttr",
                                                            position - 5),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.typeCheck
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        if (buttonView.isPressed()) {
                                            // The box's new state is written inverted, checked
                                            // (normal) as "0" and unchecked (emergency) as "1",
                                            // matching how the other PIR listeners encode
                                            // entity.isNormal(). The checkbox text is not rechosen
                                            // here; it follows the entity on the next bind.
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (entity.isEnable() ? "1" : "0")
                                                    + (entity.isPush() ? "1" : "0")
                                                    + (isChecked ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";

                                            activity.sendSetting(
                                                    String.format(Locale.US, "PIR%dAttr",
                                                            position - 5),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.toneText
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        // The list opens preselected at getAlarmToneIndex of the
                                        // current tone code. The toneDialog field is shared with
                                        // the model list in "other" rows, so each opening replaces
                                        // the stored reference.
                                        toneDialog = DialogUtils
                                                .createListDialog(activity,
                                                        activity.getString(R.string.sensor_tone),
                                                        activity.getResources()
                                                                .getStringArray(
                                                                        R.array.alarm_tone),
                                                        activity.getAlarmToneIndex(entity
                                                                .getAlarmTone()),
                                                        new ListSelectCallback() {

                                                            @Override
                                                            public void onItemSelected(int index,
                                                                    String input) {
                                                                // getAlarmToneCode turns the chosen label back into
                                                                // a code that takes the tone's place in the string;
                                                                // every other bit still comes from the entity, so
                                                                // only the tone changes.
                                                                String res = (entity
                                                                        .isAdded() ? "1" : "0")
                                                                        + (entity
                                                                        .isEnable() ? "1" : "0")
                                                                        + (entity
                                                                        .isPush() ? "1" : "0")
                                                                        + (entity
                                                                        .isNormal() ? "0" : "1")
                                                                        + activity
                                                                        .getAlarmToneCode(input)
                                                                        + "00";
                                                                activity.sendSetting(
                                                                        String.format(Locale.US,
                                                                                "PIR%dAttr",
                                                                                position - 5),
                                                                        HexUtil.hexToBytes(HexUtil
                                                                                .binaryToHex(res)));
                                                            }
                                                        });
                                        toneDialog.show();

                                    }
                                });
                    }
                } else if (position > 10 && position < 15) {
                    // Door rows 11–14 subtract 10 and use the PIR holder and the same bit layout,
                    // but with their own name store, prefix "4" and key pattern. Row 12 becomes
                    // door 2, scan id "42" and key "Door2Attr".
                    final String doorName = nameStore.getDoorName(macAddress,position - 10);
                    pirHolder.nameText.setText(doorName);
                    // Display and QR listener handling repeat the PIR branch, again clearing the
                    // listener for added sensors.
                    if (entity.isAdded()) {
                        pirHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                        pirHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                        pirHolder.statusText.setText(activity
                                .getString(R.string.sensor_del));
                        pirHolder.addButton.setImageResource(R.drawable.icon_add_qr_press);
                        pirHolder.addButton.setOnClickListener(null);
                    } else {
                        pirHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                        pirHolder.statusText.setTextColor(Color.parseColor("#000000"));
                        pirHolder.statusText.setText(activity
                                .getString(R.string.sensor_add));
                        pirHolder.addButton.setImageResource(R.drawable.icon_add_qr_unpress);
                        pirHolder.addButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                activity.startQrScan("4" + (position - 10));
                            }
                        });
                    }
                    {
                        // Filled exactly like a PIR row, since both use PirHolder and the same
                        // layout.
                        pirHolder.ctrlToggle
                                .setChecked(entity.isEnable());
                        pirHolder.pushToggle
                                .setChecked(entity.isPush());
                        pirHolder.typeCheck
                                .setChecked(entity.isNormal());
                        pirHolder.typeCheck
                                .setText(entity.isNormal() ? R.string.ordinary
                                        : R.string.emergency);
                        pirHolder.toneText.setText(activity
                                .getAlarmToneName(entity.getAlarmTone()));
                        pirHolder.nameText
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        // Door names use their own prompt strings and their own
                                        // store slot, so door 1 and PIR 1 can hold different names
                                        // for the same mac address.
                                        dialog = DialogUtils
                                                .createInputDialog(
                                                        activity,
                                                        activity.getString(R.string.ple_door_name),
                                                        activity.getString(R.string.door_name),
                                                        ((TextView) v).getText().toString(),
                                                        new DialogCallback() {

                                                            @Override
                                                            public void onAction(
                                                                    String input,
                                                                    DialogInterface dialog) {
                                                                nameStore.setDoorName(
                                                                        macAddress,
                                                                        position - 10,
                                                                        input);
                                                                ((TextView) v)
                                                                        .setText(input);
                                                            }
                                                        });
                                        dialog.show();
                                    }
                                });
                        pirHolder.statusIcon
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Row 14 sends prefix "4" with index 4, giving "44".
                                        activity.sendAddOrDeleteSensor(entity
                                                .isAdded(), "4" + (position - 10));
                                    }
                                });

                        pirHolder.ctrlToggle
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        if (buttonView.isPressed()) {
                                            // Same bit order as the PIR control toggle: added, new
                                            // enabled state, push, inverted type, tone code, then
                                            // "00".
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (isChecked ? "1" : "0")
                                                    + (entity.isPush() ? "1" : "0")
                                                    + (entity.isNormal() ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";
                                            // Row 11 writes "Door1Attr", formatted with Locale.US
                                            // so the index stays in ASCII digits.
                                            activity.sendSetting(
                                                    String.format(Locale.US, "Door%dAttr",
                                                            position - 10),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.pushToggle
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        if (buttonView.isPressed()) {
                                            // Only the push bit comes from the toggle; the rest is
                                            // read from the door's entity.
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (entity.isEnable() ? "1" : "0")
                                                    + (isChecked ? "1" : "0")
                                                    + (entity.isNormal() ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";
                                            activity.sendSetting(
                                                    String.format(Locale.US, "Door%dAttr",
                                                            position - 10),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.typeCheck
                                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(
                                            CompoundButton buttonView,
                                            boolean isChecked) {
                                        if (buttonView.isPressed()) {
                                            // Checked (normal) encodes as "0" and unchecked as
                                            // "1", as in the PIR type box.
                                            String res = (entity.isAdded() ? "1" : "0")
                                                    + (entity.isEnable() ? "1" : "0")
                                                    + (entity.isPush() ? "1" : "0")
                                                    + (isChecked ? "0" : "1")
                                                    + entity.getAlarmTone()
                                                    + "00";

                                            activity.sendSetting(
                                                    String.format(Locale.US, "Door%dAttr",
                                                            position - 10),
                                                    HexUtil.hexToBytes(HexUtil
                                                            .binaryToHex(res)));
                                        }
                                    }
                                });
                        pirHolder.toneText
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(final View v) {
                                        // The tone list opens at the door's current tone index and
                                        // replaces whatever toneDialog held before.
                                        toneDialog = DialogUtils
                                                .createListDialog(activity,
                                                        activity.getString(R.string.sensor_tone),
                                                        activity.getResources()
                                                                .getStringArray(
                                                                        R.array.alarm_tone),
                                                        activity.getAlarmToneIndex(entity
                                                                .getAlarmTone()),
                                                        new ListSelectCallback() {

                                                            @Override
                                                            public void onItemSelected(int index,
                                                                    String input) {
                                                                // The selected label is turned into a code by
                                                                // getAlarmToneCode, and that code fills the tone
                                                                // bits.
                                                                String res = (entity
                                                                        .isAdded() ? "1" : "0")
                                                                        + (entity
                                                                        .isEnable() ? "1" : "0")
                                                                        + (entity
                                                                        .isPush() ? "1" : "0")
                                                                        + (entity
                                                                        .isNormal() ? "0" : "1")
                                                                        + activity
                                                                        .getAlarmToneCode((input))
                                                                        + "00";
                                                                activity.sendSetting(
                                                                        String.format(Locale.US,
                                                                                "Door%dAttr",
                                                                                position - 10),
                                                                        HexUtil.hexToBytes(HexUtil
                                                                                .binaryToHex(res)));
                                                            }
                                                        });
                                        toneDialog.show();

                                    }
                                });
                    }
                }
                break;
            case VIEW_TYPE_OTHER:
                // position - 15 makes row 16 index 1, row 17 index 2 and so on with no upper
                // bound, since every row past 15 is this type. Scan and delete ids take the prefix
                // "5", so row 16 gives "51".
                final String sensorName = nameStore.getSensorName(macAddress,position - 15);
                otherHolder.nameText.setText(sensorName);
                // Added and unadded display follows the other sections; the QR listener is cleared
                // for added sensors so a reused view cannot scan for a previous row.
                if (entity.isAdded()) {
                    otherHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                    otherHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                    otherHolder.statusText.setText(activity
                            .getString(R.string.sensor_del));
                    otherHolder.addButton.setImageResource(R.drawable.icon_add_qr_press);
                    otherHolder.addButton.setOnClickListener(null);
                } else {
                    otherHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                    otherHolder.statusText.setTextColor(Color.parseColor("#000000"));
                    otherHolder.statusText.setText(activity
                            .getString(R.string.sensor_add));
                    otherHolder.addButton.setImageResource(R.drawable.icon_add_qr_unpress);
                    otherHolder.addButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.startQrScan("5" + (position - 15));
                        }
                    });
                }
                {
                    // Besides the fields the PIR rows fill, this row shows the model name that
                    // getSensorModelName derives from the entity's model code.
                    otherHolder.ctrlToggle
                            .setChecked(entity.isEnable());
                    otherHolder.pushToggle
                            .setChecked(entity.isPush());
                    otherHolder.typeCheck
                            .setChecked(entity.isNormal());
                    otherHolder.typeCheck
                            .setText(entity.isNormal() ? R.string.ordinary
                                    : R.string.emergency);
                    otherHolder.toneText.setText(activity
                            .getAlarmToneName(entity.getAlarmTone()));
                    otherHolder.modelText.setText(activity
                            .getSensorModelName(entity.getSensorModel()));
                    otherHolder.nameText
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // Prefilled with the row's current name; confirming stores it
                                    // under the section index and writes it straight into the
                                    // view.
                                    dialog = DialogUtils
                                            .createInputDialog(
                                                    activity,
                                                    activity.getString(R.string.ple_sensor_name),
                                                    activity.getString(R.string.sensor_name),
                                                    ((TextView) v).getText().toString(),
                                                    new DialogCallback() {

                                                        @Override
                                                        public void onAction(
                                                                String input,
                                                                DialogInterface dialog) {
                                                            nameStore.setSensorName(
                                                                    macAddress,
                                                                    position - 15,
                                                                    input);
                                                            ((TextView) v)
                                                                    .setText(input);
                                                        }
                                                    });
                                    dialog.show();
                                }
                            });
                    otherHolder.statusIcon
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Row 17 sends "52": prefix "5" followed by index 2.
                                    activity.sendAddOrDeleteSensor(entity
                                            .isAdded(), "5" + (position - 15));
                                }
                            });

                    otherHolder.ctrlToggle
                            .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    if (buttonView.isPressed()) {
                                        // The attribute bits are built as for PIR rows, with the
                                        // new enabled state in second place.
                                        String res = (entity.isAdded() ? "1" : "0")
                                                + (isChecked ? "1" : "0")
                                                + (entity.isPush() ? "1" : "0")
                                                + (entity.isNormal() ? "0" : "1")
                                                + entity.getAlarmTone()
                                                + "00";
                                        // Padding and sensor model precede the attribute bits
                                        String res2 = "0000" + entity.getSensorModel() + res;
                                        // res2 places "0000" and the entity's model code ahead of
                                        // res, so these rows send a longer string than PIR and
                                        // door rows. Row 16 writes key "Sensor1Attr".
                                        activity.sendSetting(
                                                String.format(Locale.US,
                                                        "Sensor%dAttr",
                                                        position - 15),
                                                HexUtil.hexToBytes(HexUtil
                                                        .binaryToHex(res2)));
                                    }
                                }
                            });
                    otherHolder.pushToggle
                            .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    if (buttonView.isPressed()) {
                                        // The new push state replaces the third bit; the model
                                        // code is still read from the entity.
                                        String res = (entity.isAdded() ? "1" : "0")
                                                + (entity.isEnable() ? "1" : "0")
                                                + (isChecked ? "1" : "0")
                                                + (entity.isNormal() ? "0" : "1")
                                                + entity.getAlarmTone()
                                                + "00";

                                        String res2 = "0000" + entity.getSensorModel() + res;
                                        activity.sendSetting(
                                                String.format(Locale.US,
                                                        "Sensor%dAttr",
                                                        position - 15),
                                                HexUtil.hexToBytes(HexUtil
                                                        .binaryToHex(res2)));
                                    }
                                }
                            });
                    otherHolder.typeCheck
                            .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    if (buttonView.isPressed()) {
                                        // Checked (normal) becomes "0", and the model prefix is
                                        // added as in the other listeners of this row.
                                        String res = (entity.isAdded() ? "1" : "0")
                                                + (entity.isEnable() ? "1" : "0")
                                                + (entity.isPush() ? "1" : "0")
                                                + (isChecked ? "0" : "1")
                                                + entity.getAlarmTone()
                                                + "00";

                                        String res2 = "0000" + entity.getSensorModel() + res;
                                        activity.sendSetting(
                                                String.format(Locale.US,
                                                        "Sensor%dAttr",
                                                        position - 15),
                                                HexUtil.hexToBytes(HexUtil
                                                        .binaryToHex(res2)));
                                    }
                                }
                            });
                    otherHolder.toneText
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // The tone list opens at the current tone index and is kept in
                                    // toneDialog, the same field the model list uses.
                                    toneDialog = DialogUtils
                                            .createListDialog(activity,
                                                    activity.getString(R.string.sensor_tone),
                                                    activity.getResources()
                                                            .getStringArray(
                                                                    R.array.alarm_tone),
                                                    activity.getAlarmToneIndex(entity
                                                            .getAlarmTone()),
                                                    new ListSelectCallback() {

                                                        @Override
                                                        public void onItemSelected(int index, String input) {
                                                            // The chosen tone code replaces the tone bits, and
                                                            // the stored model code still leads res2, so the
                                                            // model is unchanged.
                                                            String res = (entity.isAdded() ? "1" :"0")
                                                                    + (entity.isEnable() ? "1" :"0")
                                                                    + (entity.isPush() ? "1" :"0")
                                                                    + (entity.isNormal() ? "0" :"1")
                                                                    + activity.getAlarmToneCode(input)
                                                                    + "00";
                                                            String res2 = "0000" + entity.getSensorModel() + res;
                                                            activity.sendSetting(
                                                                    String.format(Locale.US,
                                                                            "Sensor%dAttr",
                                                                            position - 15),
                                                                    HexUtil.hexToBytes(HexUtil
                                                                            .binaryToHex(res2)));
                                                        }
                                                    });
                                    toneDialog.show();

                                }
                            });
                    otherHolder.modelText
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // The model list opens at getSensorModelIndex of the current
                                    // code. It shares toneDialog with the tone list, so opening
                                    // one replaces the reference to the other.
                                    toneDialog = DialogUtils
                                            .createListDialog(activity,
                                                    activity.getString(R.string.sensor_model),
                                                    activity.getResources()
                                                            .getStringArray(
                                                                    R.array.sensor_model),
                                                    activity.getSensorModelIndex(entity
                                                            .getSensorModel()),
                                                    new ListSelectCallback() {

                                                        @Override
                                                        public void onItemSelected(int index, String input) {
                                                            // The attribute bits keep the entity's tone and
                                                            // flags; only the model part of res2 changes.
                                                            String res = (entity.isAdded() ? "1" : "0")
                                                                    + (entity.isEnable() ? "1" : "0")
                                                                    + (entity.isPush() ? "1" :"0")
                                                                    + (entity.isNormal() ? "0" :"1")
                                                                    + entity.getAlarmTone()
                                                                    + "00";
                                                            // getSensorModelCode turns the chosen label into the
                                                            // code placed after "0000". Row 18 writes the result
                                                            // to "Sensor3Attr".
                                                            String res2 = "0000"
                                                                    + activity.getSensorModelCode(input) + res;
                                                            activity.sendSetting(
                                                                    String.format(Locale.US,
                                                                            "Sensor%dAttr",
                                                                            position - 15),
                                                                    HexUtil.hexToBytes(HexUtil
                                                                            .binaryToHex(res2)));
                                                        }
                                                    });
                                    toneDialog.show();

                                }
                            });
                }
                break;

            default:
                break;
        }
        // getItemViewType only ever returns one of the four handled types, so the default branches
        // are not reached and convertView is never null here.
        return convertView;
    }

    /**
     * Each holder caches one layout's child views so a recycled row skips findViewById. The outer
     * adapter reads their private fields directly, which Java allows from the enclosing class.
     */
    class LabelHolder {
        private TextView labelText;
    }

    /**
     * Remote rows have no type checkbox, tone or model, so their bit strings carry only added,
     * enabled and push.
     */
    class RemoteHolder {
        private ImageView statusIcon, addButton;
        private TextView statusText, nameText;
        private ToggleButton ctrlToggle, pushToggle;
    }

    /**
     * Serves both PIR rows and door rows; the branch in getView picks the section by position.
     */
    class PirHolder {
        private ImageView statusIcon, addButton;
        private TextView statusText, nameText, toneText;
        private ToggleButton ctrlToggle, pushToggle;
        private CheckBox typeCheck;
    }

    /**
     * The only holder with modelText, which both shows the model and opens the model list.
     */
    class OtherHolder {
        private ImageView statusIcon, addButton;
        private TextView modelText, statusText, nameText, toneText;
        private ToggleButton ctrlToggle, pushToggle;
        private CheckBox typeCheck;
    }
}
