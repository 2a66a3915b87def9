/*
 * Shows one list that mixes three kinds of rows: cloud devices (GizWifiDevice), cameras found on
 * the local network (LocalDevice) and saved contacts. Taps and long presses on each row lead to
 * binding, unbinding, deletion, setup or monitoring screens. The host MainActivity loads, binds,
 * unbinds and subscribes the cloud devices, and then calls back into updateDeviceList and
 * openControlActivity. ContactManager supplies the contacts and runs the local searches, and the
 * broadcasts handled by actionReceiver end in adapter refreshes. Opening device settings takes two
 * broadcasts: ENTER_DEVICE_SETTING starts a P2PManager password check, and ACK_RET_CHECK_PASSWORD,
 * matched through pendingContact and passwordCheckCancelled, decides what follows.
 */
package com.selbenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.jwkj.CallActivity;
import com.jwkj.activity.AddApDeviceActivity;
import com.jwkj.activity.AddContactNextActivity;
import com.jwkj.activity.ApMonitorActivity;
import com.jwkj.activity.MainControlActivity;
import com.jwkj.helper.ConnectionHelper;
import com.jwkj.utils.ToastUtils;
import com.jwkj.utils.Utils;
import com.jwkj.utils.WifiHelper;
import com.jwkj.data.APContact;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.entity.LocalDevice;
import com.jwkj.global.NpcCommon;
import com.jwkj.global.ContactManager;
import com.p2p.core.P2PManager;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.DeviceListAdapter;
import com.selbenix.moudle.g18.kr8218.LoginActivity;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w1.widget.RefreshableListView;
import com.selbenix.moudle.w18.activity.MainControlActivity_W18;
import com.selbenix.moudle.w19.MainControlActivity_W19;
import com.selbenix.moudle.w2.activity.W2ControlActivity;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.wcd18.DeviceControlActivity_CD18;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.onboarding.DevicePosActivity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.Navigator;
import com.selbenix.util.NetworkUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class DeviceListFragment_final extends Fragment {

    private RefreshableListView deviceListView;
    private DeviceListAdapter deviceAdapter;

    /**
     * Set by a cast in onCreateView, so the host activity must be a MainActivity or the cast
     * throws; every handler below reaches the host through this field.
     */
    private MainActivity activity;

    /**
     * Built once in initViews and reused for every unbind prompt; its confirm action reads
     * selectedDevice when the button is pressed, so it always unbinds the device that was last
     * tapped or long-pressed.
     */
    private Dialog unbindDialog;
    /**
     * Rebuilt for each contact delete prompt; only the newest one is kept, and that one is
     * dismissed in onDestroy.
     */
    private Dialog contactDialog;

    /**
     * Written by both the click and the long-click handlers; unbindDialog reads it.
     */
    private GizWifiDevice selectedDevice;

    //密码验证的P进度条
    private ProgressDialog progressDialog;

    /**
     * Guards the unregister call in onDestroy, because Android throws IllegalArgumentException
     * when unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_devicelist, null);
        activity = (MainActivity) getActivity();
        initViews(view);
        // Registered before the online-state request and the local search below, so broadcasts
        // that follow those calls are not missed.
        registerReceivers();
        ContactManager contactManager = ContactManager.getInstance();
        contactManager.requestOnlineStates();
        contactManager.searchLocalDevices();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed gates the settings and password-check broadcasts, so progress dialogs and
        // control screens only start while this list is in the foreground.
        resumed = true;
        // Switched on here and off in onPause, so the two calls always come in pairs with the
        // fragment's visibility.
        ConnectionHelper.setActive(true);
        // Reloads the cloud devices every time the list comes back, so changes made in screens
        // opened from here are reflected.
        activity.loadDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        ConnectionHelper.setActive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still on screen, because a dialog left open after its fragment is
        // destroyed leaks its window.
        DialogUtils.dismissDialog(unbindDialog, progressDialog, contactDialog);

        if (receiverRegistered) {
            activity.unregisterReceiver(actionReceiver);
        }
    }

    private void initViews(View view) {
        ImageView ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().startActivity(activity, DevicePosActivity.class);
            }
        });

        deviceListView = (RefreshableListView) view.findViewById(R.id.lvDevices);
        // Confirm action for unbinding: the dialog closes first; when no network is available, a
        // toast is shown and the device stays bound.
        unbindDialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.showShort(activity, getResources().getString(R.string.wlwlj));
                    return;
                }

                activity.unbindDevice(selectedDevice);
            }
        });
        deviceAdapter = new DeviceListAdapter(activity);
        deviceListView.setAdapter(deviceAdapter);
        // Pull-to-refresh does two things: the host reloads the cloud devices, and the task
        // searches for local devices and contacts. The spinner is stopped in updateDeviceList, not
        // by the task.
        deviceListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshableListView view) {

                activity.loadDeviceList();

                new DeviceRefreshTask().execute();

            }
        });

        // Long press: a type 1 row asks to unbind, but only when the device is bound; a type 2 row
        // does nothing; a type 3 row asks to delete, but only when onLineState is 1. Returning
        // true consumes the press, so the click listener does not also fire.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceListAdapter.DeviceItem item = deviceAdapter.getDeviceItem(position);
                if (item != null) {
                    switch (item.type) {
                        case 1:
                            selectedDevice = (GizWifiDevice) item.data;
                            if (selectedDevice != null) {
                                if (selectedDevice.isBind()) {
                                    DialogUtils.showDialog(activity, unbindDialog);
                                }
                            }
                            break;
                        case 2:

                            break;
                        case 3:
                            final Contact selectedContact = (Contact) item.data;
                            // The index is looked up now and captured by the dialog, so the delete
                            // uses the row position from when the prompt opened.
                            final int index = deviceAdapter.indexOfContact(selectedContact);
                            if (selectedContact.onLineState == 1) {
                                contactDialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // refreshHandler is passed in so that the adapter is
                                        // refreshed after the delete. Afterwards the contact's
                                        // folder /sdcard/SmartHome/<userId>/<contactId> is removed
                                        // as well.
                                        ContactManager.getInstance().delete(selectedContact, index, refreshHandler);
                                        //删除告警信息获取
                                        File file = new File("/sdcard/SmartHome/" + NpcCommon.userId + "/" +
                                                selectedContact.contactId);
                                        Utils.deleteFile(file);
                                        dialog.dismiss();
                                    }
                                });
                                DialogUtils.showDialog(activity, contactDialog);
                            }

                            break;
                    }
                }
                return true;
            }
        });

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceListAdapter.DeviceItem item = deviceAdapter.getDeviceItem(position);
                if (item != null) {
                    // Disables the list for 2000 ms so a double tap cannot start two screens or
                    // two bind requests. The re-enable is queued before the switch, so early
                    // returns below still re-enable the list.
                    deviceListView.setEnabled(false);
                    deviceListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListView.setEnabled(true);
                        }
                    }, 2000);
                    switch (item.type) {
                        case 1:
                            selectedDevice = (GizWifiDevice) item.data;
                            if (selectedDevice != null) {
                                // Any status other than online or controlled offers to unbind
                                // instead of opening the device.
                                if (selectedDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceOnline &&
                                        selectedDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceControlled){
                                    DialogUtils.showDialog(activity, unbindDialog);
                                    return;
                                }

                                // A bound device is subscribed; an unbound one is bound first.
                                // Both calls go to the host.
                                if (selectedDevice.isBind()) {
                                    activity.subscribeDevice(selectedDevice);
                                } else {
                                    activity.bindDevice(selectedDevice);
                                }
                            }
                            break;
                        case 2:
                            // A discovered local device is copied field by field into a new
                            // Contact, which the setup screens receive as the "contact" extra.
                            LocalDevice device = (LocalDevice) item.data;
                            Contact contact = new Contact();
                            contact.contactId = device.contactId;
                            contact.contactName = device.name;
                            contact.contactType = device.type;
                            contact.contactFlag = device.contactFlag;
                            contact.messageCount = 0;
                            contact.activeUser = NpcCommon.userId;
                            contact.rtspflag = device.rtspFlag;
                            // The host address is taken before the branch below may replace
                            // ipadressAddress, so ipFlag always comes from the discovered address.
                            String ipadress = device.address.getHostAddress();
                            contact.ipadressAddress = device.address;

                            Intent addIntent = new Intent();
                            if (device.getFlag() == 1) {
                                addIntent.setClass(activity, AddContactNextActivity.class);
                                addIntent.putExtra("isCreatePassword", false);
                            } else if (device.getFlag() == 0) {
                                addIntent.setClass(activity, AddContactNextActivity.class);
                                addIntent.putExtra("isCreatePassword", true);
                            } else {
                                try {
                                    contact.ipadressAddress = InetAddress.getByName("192.168.1.1");
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                }
                                addIntent.setClass(activity, AddApDeviceActivity.class);
                                addIntent.putExtra("isCreatePassword", false);
                                // The AP path sends isAPModeConnect=1 with the stored password
                                // only when the phone's Wi-Fi is connected to a network named
                                // after the contact and a non-empty password is saved for it;
                                // otherwise it sends 0.
                                if (WifiHelper.getInstance().isConnectedTo(contact.contactName)) {
                                    APContact localContact = DataManager.findAPContact(activity, NpcCommon.userId, contact.contactId);
                                    if (localContact != null && localContact.Pwd != null && localContact.Pwd.length() > 0) {
                                        contact.contactPassword = localContact.Pwd;
                                        addIntent.putExtra("isAPModeConnect", 1);
                                    } else {
                                        addIntent.putExtra("isAPModeConnect", 0);
                                    }
                                } else {
                                    addIntent.putExtra("isAPModeConnect", 0);
                                }
                            }
                            addIntent.putExtra("contact", contact);
                            addIntent.putExtra("ipFlag", ipadress.substring(ipadress.lastIndexOf(".") + 1, ipadress.length()));
                            activity.startActivity(addIntent);
                            break;
                        case 3:
                            final Contact selectedContact = (Contact) item.data;
                            int index = deviceAdapter.indexOfContact(selectedContact);
                            // An online contact either shows a toast asking to change the phone's
                            // network, when isConnectApWifi is set, or opens setup or connection.
                            // A tap on an offline contact offers to delete it.
                            if (selectedContact.onLineState == 1) {
                                if (selectedContact.isConnectApWifi) {
                                    ToastUtils.show(activity, R.string.change_phone_net);
                                } else {
                                    LocalDevice localDevice = ContactManager.getInstance().getLocalDevice(selectedContact.contactId);
                                    if (localDevice != null) {
                                        // The new contact carries only the id, type, message count
                                        // and user, with no name or password, and isCreatePassword
                                        // is true, so setup starts from scratch for a device that
                                        // is also visible on the local network.
                                        Contact newContact = new Contact();
                                        newContact.contactId = localDevice.contactId;
                                        newContact.contactType = localDevice.type;
                                        newContact.messageCount = 0;
                                        newContact.activeUser = NpcCommon.userId;
                                        Intent intent = new Intent();
                                        intent.setClass(activity, AddContactNextActivity.class);
                                        intent.putExtra("isCreatePassword", true);
                                        intent.putExtra("contact", newContact);
                                        String localAddress = localDevice.address.getHostAddress();
                                        intent.putExtra("ipFlag", localAddress.substring(localAddress.lastIndexOf(".") + 1, localAddress.length()));
                                        activity.startActivity(intent);
                                    } else {
                                        // Used when no local device matches this contact's id;
                                        // connectContact chooses the screen by contactType.
                                        connectContact(selectedContact);
                                    }
                                }
                            } else {
                                contactDialog = DialogUtils.createConfirmDialog(activity, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ContactManager.getInstance().delete(selectedContact, index, refreshHandler);
                                        //删除告警信息获取
                                        File file = new File("/sdcard/SmartHome/" + NpcCommon.userId + "/" +
                                                selectedContact.contactId);
                                        Utils.deleteFile(file);
                                        dialog.dismiss();
                                    }
                                });
                                DialogUtils.showDialog(activity, contactDialog);
                            }
                            break;
                    }
                }
            }
        });

        // The text is made visible here. It opens LoginActivity and finishes the host, which
        // leaves this list entirely.
        TextView tvRegister = (TextView) view.findViewById(R.id.tv_sms);
        tvRegister.setVisibility(View.VISIBLE);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });

    }

    /**
     * Receives the cloud device list: it ends a pull-to-refresh spinner if one is running, then
     * hands the devices to the adapter, which rebuilds the rows.
     */
    public void updateDeviceList(List<GizWifiDevice> devices) {
        if (deviceListView.isRefreshing()) {
            deviceListView.finishRefresh();
        }
        deviceAdapter.setDevices(devices);
    }

    /**
     * Maps the product name to its control screen, with some names sharing one screen (W1/W10,
     * KR-W2-V/W2, WP6/WP7). An unknown name leaves intent null, so nothing opens. The device
     * travels under the "GizWifiDevice" extra.
     */
    public void openControlActivity(GizWifiDevice device) {
        Intent intent = null;
        if (device.getProductName().equals("W1") || device.getProductName().equals("W10")) {
            intent = new Intent(activity, MainControlActivity_W1.class);
        } else if (device.getProductName().equals("KR-S72")) {
            intent = new Intent(activity, com.selbenix.moudle.s72.MainControlActivity.class);
        } else if (device.getProductName().equals("KR-W2-V") || device.getProductName().equals("W2")) {
            intent = new Intent(activity, W2ControlActivity.class);
        } else if (device.getProductName().equals("W18")) {
            intent = new Intent(activity, MainControlActivity_W18.class);
        } else if (device.getProductName().equals("W19")) {
            intent = new Intent(activity, MainControlActivity_W19.class);
        } else if (device.getProductName().equals("K7")) {
            intent = new Intent(activity, MainControlActivity_K7.class);
        } else if (device.getProductName().equals("GD13")) {
            intent = new Intent(activity, DeviceControlActivity_GD13.class);
        } else if (device.getProductName().equals("K5")) {
            intent = new Intent(activity, MainControlActivity_K5.class);
        }else if(device.getProductName().equals("WP6") || device.getProductName().equals("WP7")){
            intent = new Intent(activity, DeviceControlActivity_WP6.class);
        }else if(device.getProductName().equals("WM7")){
            intent = new Intent(activity, MainControlActivity_wm7.class);
        }else if(device.getProductName().equals("WM522")){
            intent = new Intent(activity, MainControlActivity_wm522.class);
        }else if(device.getProductName().equals("WGD16")){
            intent = new Intent(activity, DeviceControlActivity_GD16.class);
        }else if(device.getProductName().equals("WCD18")){
            intent = new Intent(activity, DeviceControlActivity_CD18.class);
        }else if(device.getProductName().equals("W20")){
            intent = new Intent(activity, MainControlActivity_W20.class);
        }

        if (intent != null) {
            intent.putExtra("GizWifiDevice", device);
            // Uses the fragment's own startActivity, so the fragment must still be attached when
            // the host calls this method.
            startActivity(intent);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Any
     * message it receives, whatever its content, only refreshes the adapter; ContactManager.delete
     * is given this handler.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            deviceAdapter.refresh();
        }

        ;
    };

    private boolean resumed;

    /**
     * Set when the user cancels the progress dialog, and reset to false for each new check, so a
     * late password result for a cancelled check is ignored.
     */
    private boolean passwordCheckCancelled;

    /**
     * The contact from the latest ENTER_DEVICE_SETTING broadcast; it stays set until the next one
     * replaces it, and the password-result branch acts on it.
     */
    private Contact pendingContact;

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A contacts refresh asks for online states again before redrawing; the state and
            // search-end broadcasts only redraw.
            if (intent.getAction().equals("com.selbenix.w18.refresh.contants")) {
                ContactManager.getInstance().requestOnlineStates();
                deviceAdapter.refresh();
            } else if (intent.getAction().equals("com.selbenix.w18.GET_FRIENDS_STATE")) {
                deviceAdapter.refresh();
            } else if (intent.getAction().equals("com.selbenix.w18.LOCAL_DEVICE_SEARCH_END")) {
                deviceAdapter.refresh();
            } else if (intent.getAction().equals("com.selbenix.w18.RET_GET_REMOTE_DEFENCE")) {
                // state defaults to -1 when the extra is missing, and contactId "1" is ignored. A
                // state of 4 shows a network error and a state of 3 shows a password error, but
                // only for a query the user started (isClickGetDefenceState); that flag is then
                // cleared so later results stay silent.
                int state = intent.getIntExtra("state", -1);
                String contactId = intent.getStringExtra("contactId");
                if (contactId.equals("1")) {
                    return;
                }
                Contact curContact = ContactManager.getInstance().findContact(contactId);
                if (state == 4) {

                    if (curContact != null && curContact.isClickGetDefenceState)
                        ToastUtils.show(activity, R.string.net_error);
                } else if (state == 3) {

                    if (curContact != null && curContact.isClickGetDefenceState)
                        ToastUtils.show(activity, R.string.password_error);
                }

                if (curContact != null && curContact.isClickGetDefenceState)
                    ContactManager.getInstance().setClickGetDefenceState(contactId, false);

                deviceAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.selbenix.w18.RET_SET_REMOTE_DEFENCE")) {
                // Only a state of 0 for contactId "1" triggers a follow-up defence-state query;
                // every other result is dropped here.
                int state = intent.getIntExtra("state", -1);
                String contactId = intent.getStringExtra("contactId");
                if (state == 0 && contactId.equals("1")) {
                    P2PManager.getInstance().getDefenceState(contactId, "0");
                }
            } else if (intent.getAction().equals("com.selbenix.w18.ENTER_DEVICE_SETTING")) {
                // Ignored while not resumed. Otherwise it shows a progress dialog that can be
                // cancelled only with the back button, not by touching outside it, and sends the
                // password check for the contact carried in the broadcast.
                if (!resumed) return;
                pendingContact = (Contact) intent.getSerializableExtra("contact");
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        passwordCheckCancelled = true;
                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Cleared after the dialog is shown and before the check is sent, so only a cancel
                // of this dialog can set it again.
                passwordCheckCancelled = false;
                P2PManager.getInstance().checkPassword(pendingContact.contactId, pendingContact.contactPassword);
                // A 20 × 1000 = 20000 ms timeout: if the dialog is still showing, it is dismissed
                // and a time-out toast is shown. After a result or a cancel the dialog is already
                // gone, so nothing happens.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            DialogUtils.dismissDialog(progressDialog);
                            ToastUtils.show(activity, R.string.time_out);
                        }
                    }
                }, 20 * 1000);
            } else if (intent.getAction().equals("com.selbenix.w18.ACK_RET_CHECK_PASSWORD")) {
                // Results are dropped when the list is in the background, when no check was
                // started or when the user cancelled.
                if (!resumed || pendingContact == null) return;

                int result = intent.getIntExtra("result", -1);
                if (passwordCheckCancelled) {
                    return;
                }
                // 9997 closes the dialog and opens MainControlActivity with type 2. 9999 and 9996
                // close the dialog and show an error. 9998 resends the same check while the dialog
                // stays up; the first 20-second timeout is not restarted. Any other value changes
                // nothing.
                if (result == 9997) {
                    DialogUtils.dismissDialog(progressDialog);
                    Intent controlIntent = new Intent();
                    controlIntent.setClass(activity, MainControlActivity.class);
                    controlIntent.putExtra("contact", pendingContact);
                    controlIntent.putExtra("type", 2);
                    activity.startActivity(controlIntent);
                } else if (result == 9999) {
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtils.show(activity, R.string.password_error);
                } else if (result == 9998) {
                    if (pendingContact != null) {
                        P2PManager.getInstance().checkPassword(pendingContact.contactId, pendingContact.contactPassword);
                    }
                } else if (result == 9996) {
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtils.show(activity,R.string.insufficient_permissions);
                }
            }
        }
    };

    /**
     * Opens a live connection screen according to contactType. Types 2, 7 and 5 need a non-empty
     * id and password and no matching local device, and then open ApMonitorActivity in a new task.
     * Type 3 places an outgoing call to contactId through CallActivity.
     */
    private void connectContact(Contact contact) {
        if (contact.contactType == 2
                || contact.contactType == 7
                || contact.contactType == 5) {
            if (ContactManager.getInstance().getLocalDevice(contact.contactId) == null) {
                if (contact.contactId == null
                        || contact.contactId.equals("")) {
                    ToastUtils.show(activity, R.string.username_error);
                } else {
                    if (contact.contactPassword == null
                            || contact.contactPassword.equals("")) {
                        ToastUtils.show(activity, R.string.password_error);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, ApMonitorActivity.class);
                        intent.putExtra("contact", contact);
                        intent.putExtra("connectType", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            }
        } else if (contact.contactType == 3) {
            if (contact.contactId == null || contact.contactId.equals("")) {
                ToastUtils.show(activity,R.string.username_error);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, CallActivity.class);
                intent.putExtra("callId", contact.contactId);
                intent.putExtra("contact", contact);
                intent.putExtra("isOutCall", true);
                intent.putExtra("type", 0);
                activity.startActivity(intent);
            }
        } else {
            // For all other types, the AP network toast is only a warning and does not stop the
            // flow. The monitor opens only when the numeric id is below 256: "42" opens it, while
            // "1024" does nothing.
            if (contact.isConnectApWifi) {
                ToastUtils.show(activity, R.string.change_phone_net);
            }
            if (Integer.parseInt(contact.contactId) < 256)
            {
                Intent intent = new Intent();
                intent.setClass(activity, ApMonitorActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("connectType", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * All seven actions handled by actionReceiver are registered on the host activity, so the
     * receiver keeps working until onDestroy unregisters it. The flag records that registration
     * happened.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selbenix.w18.refresh.contants");
        filter.addAction("com.selbenix.w18.GET_FRIENDS_STATE");
        filter.addAction("com.selbenix.w18.LOCAL_DEVICE_SEARCH_END");
        filter.addAction("com.selbenix.w18.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.selbenix.w18.RET_SET_REMOTE_DEFENCE");
        filter.addAction("com.selbenix.w18.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.selbenix.w18.ENTER_DEVICE_SETTING");
        activity.registerReceiver(actionReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Runs the local search off the main thread; when ContactManager holds any contacts, it also
     * requests online and defence states and then waits one second. It returns null and has no
     * onPostExecute, so the list is updated only through the broadcasts and updateDeviceList.
     */
    private class DeviceRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            ContactManager contactManager = ContactManager.getInstance();
            contactManager.searchLocalDevices();
            if (contactManager.size() != 0) {
                contactManager.requestOnlineStates();
                contactManager.refreshDefenceState();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
