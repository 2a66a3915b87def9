/*
 * Shows the signed-in user's devices in a pull-to-refresh list, or an add-device panel when the
 * user has no stored contacts, plus a bar with the count of devices found by local network search.
 * One broadcast receiver, registered in onCreate and unregistered in onDestroy, drives most
 * updates: contact refreshes, friend-state arrivals, search results, connectivity changes and
 * password-check replies. Opening a device is a two-step exchange: ENTER_DEVICE_SETTING stores the
 * contact and asks P2PManager to check its password, and the ACK_RET_CHECK_PASSWORD reply, handled
 * only while resumed, opens MainControlActivity or shows an error. A pull and every resume after
 * the first run LoadDeviceStatesTask, which waits for the friend-state broadcast before ending the
 * spinner.
 */
package com.selbenix.moudle.n62biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.activity.LocalDeviceListActivity;
import com.jwkj.activity.MainControlActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.jwkj.helper.ConnectionHelper;
import com.jwkj.utils.ToastUtils;
import com.jwkj.utils.Utils;
import com.jwkj.data.Contact;
import com.jwkj.data.ContactStore;
import com.jwkj.global.ContactManager;
import com.jwkj.global.NpcCommon;
import com.jwkj.widget.LoadingDialog;
import com.lib.pullToRefresh.PullToRefreshBase;
import com.lib.pullToRefresh.PullToRefreshListView;
import com.p2p.core.P2PManager;
import com.selbenix.util.Logger;
import com.selbenix.w18.R;

import java.util.List;

/**
 * 监视界面
 * 显示内容：
 * 1、无设备绑定时显示“Add Device”
 * 2、用网络搜索本地设备，若搜索到设备，则显示搜索到的设备数量
 * 3、显示设备列表
 */
public class MonitorListActivity extends Activity {
    /**
     * Created in onCreate and released in onDestroy, so its lifetime matches this activity's.
     */
    private com.selbenix.moudle.n62biz.N62Manager listHelper;
    private DeviceListAdapter monitorAdapter;
    private PullToRefreshListView pullToRefreshList;
    RelativeLayout noDeviceLayout;
    private RelativeLayout localDeviceBar;
    private LinearLayout netStatusBar;
    private ListView innerListView;
    private ImageView backButton;
    private Button addNoDeviceButton;
    private TextView localDeviceCountText;
    /**
     * Guards unregisterReceiver in onDestroy and is set only after registration has been made.
     */
    private boolean receiverRegistered = false;
    /**
     * Written by the receiver on the main thread and read in LoadDeviceStatesTask's background
     * loop; volatile makes the write visible there so the wait can end early.
     */
    volatile boolean friendsStateReceived = false;
    /**
     * Flipped to false in onCreate right after the first online-state and friend-state requests.
     */
    boolean firstCreate = true;
    /**
     * True between onResume and onPause; password-check replies that arrive while it is false are
     * ignored, so no dialog change or activity start comes from a backgrounded screen.
     */
    boolean resumed;
    /**
     * While true, password-check replies are skipped entirely.
     */
    boolean passwordCheckPending;
    /**
     * Lets onResume skip the refresh task on the resume that directly follows onCreate, which has
     * already requested states.
     */
    boolean firstResume = true;
    boolean pendingFlag = false;
    /**
     * Null-checked before dismissing and set to null afterwards, so a second terminal reply does
     * not dismiss it again.
     */
    LoadingDialog loadingDialog;
    private Context context;
    public static boolean firstRunFlag = true;
    /**
     * Both animations are loaded at the end of bindListeners.
     */
    Animation scaleAmplifyAnim;
    Animation scaleNarrowAnim;

    /**
     * Set from the ENTER_DEVICE_SETTING extras; the password-reply branches rely on it for the
     * retry and for the extra passed to MainControlActivity, so that broadcast must come before
     * any reply.
     */
    private Contact selectedContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jw_activity_monitor);
        context = this;

        listHelper = new com.selbenix.moudle.n62biz.N62Manager(context);

        // Registering before the views are found works because onReceive runs on the main thread,
        // which is busy in onCreate, so no broadcast is handled until the view fields are set.
        registerReceivers();

        // Asks for online states and friend states up front so the list can show device status
        // without waiting for a pull.
        if (firstCreate) {
            firstCreate = !firstCreate;
            ContactManager manager = ContactManager.getInstance();
            manager.requestOnlineStates();
            manager.refreshFriendStates();
        }

        // findViews must run first because bindListeners dereferences every view field it sets.
        findViews();
        bindListeners();

        // The bar shows the size of the local search result as plain text, for example 3 devices
        // gives "3"; an empty result hides the bar.
        List localDevices = ContactManager.getInstance().getLocalDevices();
        if (localDevices.size() > 0) {
            localDeviceBar.setVisibility(View.VISIBLE);
            localDeviceCountText.setText(localDevices.size() + "");
        } else {
            localDeviceBar.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        addNoDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, RadarAddFirstActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        localDeviceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LocalDeviceListActivity.class);
                startActivity(intent);
            }
        });
        // Each pull stamps the last-updated label with the current date and time in abbreviated
        // form, then starts the task, whose finishRefresh closes the spinner.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new LoadDeviceStatesTask().execute();
            }
        });

        pullToRefreshList.setShowIndicator(false);

        // PullToRefreshListView wraps a plain ListView, so the adapter is attached to the inner
        // view it returns.
        innerListView = pullToRefreshList.getRefreshableView();
        monitorAdapter = new DeviceListAdapter(context);
        innerListView.setAdapter(monitorAdapter);

        List localDevices = ContactManager.getInstance().getLocalDevices();
        if (localDevices.size() > 0) {
            localDeviceBar.setVisibility(View.VISIBLE);
            localDeviceCountText.setText(localDevices.size() + "");
        } else {
            localDeviceBar.setVisibility(View.GONE);
        }

        // Picks the panel from the count of contacts stored for NpcCommon.userId: zero shows the
        // add-device panel and hides the list, one or more does the reverse.
        if (ContactStore.findContactsByOwner(context, NpcCommon.userId).size() > 0) {
            noDeviceLayout.setVisibility(View.GONE);
            pullToRefreshList.setVisibility(View.VISIBLE);
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            pullToRefreshList.setVisibility(View.GONE);
        }

        scaleAmplifyAnim = AnimationUtils.loadAnimation(context, R.anim.jw_scale_amplify_ys);
        scaleNarrowAnim = AnimationUtils.loadAnimation(context, R.anim.jw_scale_narrow_ys);
    }

    private void findViews() {
        netStatusBar = (LinearLayout) findViewById(R.id.net_status_bar_top);
        localDeviceBar = (RelativeLayout) findViewById(R.id.local_device_bar_top);
        localDeviceCountText = (TextView) findViewById(R.id.text_local_device_count);

        backButton = (ImageView) findViewById(R.id.iv_list_back);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listView_monitor);

        noDeviceLayout = (RelativeLayout) findViewById(R.id.layout_no_device);

        addNoDeviceButton = (Button) findViewById(R.id.add_noDevice);
    }

    public void registerReceivers() {
        // One filter covers both the app's own actions and the system CONNECTIVITY_ACTION, so a
        // single receiver handles all of them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selbenix.w18.refresh.contants");
        filter.addAction("com.selbenix.w18.GET_FRIENDS_STATE");
        filter.addAction("com.selbenix.w18.LOCAL_DEVICE_SEARCH_END");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.selbenix.w18.ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.selbenix.w18.RET_GET_REMOTE_DEFENCE");
        filter.addAction("com.selbenix.w18.SETTING_WIFI_SUCCESS");
        filter.addAction("com.selbenix.w18.DIAPPEAR_ADD");
        filter.addAction("com.selbenix.w18.ADD_CONTACT_SUCCESS");
        filter.addAction("com.selbenix.w18.DELETE_DEVICE_ALL");
        filter.addAction("com.selbenix.w18.RET_GET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.w18.RET_SET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.w18.ACK_RET_SET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.w18.ACK_RET_GET_BIND_ALARM_ID");
        filter.addAction("com.selbenix.w18.ENTER_DEVICE_SETTING");

        // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps delivery to
        // broadcasts from this app and the system, which still includes CONNECTIVITY_ACTION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Dispatches on the intent action; it runs on the main thread, so each branch can update views
     * directly.
     */
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A contact refresh only ever moves from the add-device panel to the list, never back,
            // then redraws rows and recomputes the local device bar.
            if (intent.getAction().equals("com.selbenix.w18.refresh.contants")) {
                ContactManager contactManager = ContactManager.getInstance();
                contactManager.requestOnlineStates();
                if (noDeviceLayout.getVisibility() == View.VISIBLE) {
                    noDeviceLayout.setVisibility(View.GONE);
                    pullToRefreshList.setVisibility(View.VISIBLE);
                }
                monitorAdapter.notifyDataSetChanged();

                List localDevices = contactManager.getLocalDevices();
                if (localDevices.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCountText.setText(localDevices.size() + "");
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.selbenix.w18.GET_FRIENDS_STATE")) {
                // Setting the flag after redrawing releases LoadDeviceStatesTask's wait loop on
                // its next one-second check.
                monitorAdapter.notifyDataSetChanged();
                friendsStateReceived = true;
            } else if (intent.getAction().equals("com.selbenix.w18.LOCAL_DEVICE_SEARCH_END")) {
                List localDevices = ContactManager.getInstance().getLocalDevices();
                if (localDevices.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCountText.setText(localDevices.size() + "");
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
                Logger.debug("N62 设备搜索完毕，本地设备数量：", localDevices.size() + "");
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // No active network shows a generic error; an active but unconnected network adds
                // its type name to the toast; a connected network hides the status bar.
                ConnectivityManager manager = (ConnectivityManager) MonitorListActivity.this.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    if (!info.isConnected()) {
                        ToastUtils.show(MonitorListActivity.this.context, getString(R.string.network_error) + " "
                                + info.getTypeName());
                        netStatusBar.setVisibility(View.VISIBLE);
                    } else {
                        netStatusBar.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.show(MonitorListActivity.this.context, R.string.network_error);
                    netStatusBar.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("com.selbenix.w18.ACK_RET_CHECK_PASSWORD")) {
                if (resumed) {
                    // A missing extra yields -1, which matches no branch, so the reply is dropped.
                    int result = intent.getIntExtra("result", -1);

                    if (!passwordCheckPending) {
                        // 9997 closes the dialog and opens MainControlActivity with the selected
                        // contact and type 2; 9999 and 9996 close it and show an error; 9998
                        // leaves the dialog up while the check is sent again.
                        if (result == 9997) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            Intent intentMain = new Intent();
                            intentMain.setClass(MonitorListActivity.this.context, MainControlActivity.class);
                            intentMain.putExtra("contact", selectedContact);
                            intentMain.putExtra("type", 2);
                            MonitorListActivity.this.context.startActivity(intentMain);
                        } else if (result == 9999) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtils.show(MonitorListActivity.this.context, R.string.password_error);
                        } else if (result == 9998) {
                            // retry the password check
                            P2PManager.getInstance().checkPassword(selectedContact.contactId,
                                    selectedContact.contactPassword);
                        } else if (result == 9996) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtils.show(MonitorListActivity.this.context, R.string.insufficient_permissions);
                        }
                    }

                }
            } else if (intent.getAction().equals("com.selbenix.w18.RET_GET_REMOTE_DEFENCE")) {
                // State 4 and 3 toast only when the contact's isClickGetDefenceState is set; that
                // flag is then cleared, so later reports for the same device stay silent, and rows
                // are redrawn in every case.
                int state = intent.getIntExtra("state", -1);
                String did = intent.getStringExtra("contactId");
                Contact contact = ContactManager.getInstance().findContact(did);

                if (state == 4) {
                    if (contact != null && contact.isClickGetDefenceState) {
                        ToastUtils.show(MonitorListActivity.this.context, R.string.net_error);
                    }
                } else if (state == 3) {
                    if (contact != null && contact.isClickGetDefenceState) {
                        ToastUtils.show(MonitorListActivity.this.context, R.string.password_error);
                    }
                }
                if (contact != null && contact.isClickGetDefenceState) {
                    ContactManager.getInstance().setClickGetDefenceState(did, false);
                }
                monitorAdapter.notifyDataSetChanged();

            } else if (intent.getAction().equals("com.selbenix.w18.SETTING_WIFI_SUCCESS")) {
                // After a successful Wi-Fi setup the same two requests as the first onCreate are
                // sent, so the newly connected device's status appears.
                ContactManager manager = ContactManager.getInstance();
                manager.requestOnlineStates();
                manager.refreshFriendStates();
            } else if (intent.getAction().equals("com.selbenix.w18.DIAPPEAR_ADD")) {
            } else if (intent.getAction().equals("com.selbenix.w18.ADD_CONTACT_SUCCESS")) {
                List localDevices = ContactManager.getInstance().getLocalDevices();
                if (localDevices.size() > 0) {
                    localDeviceBar.setVisibility(View.VISIBLE);
                    localDeviceCountText.setText(localDevices.size() + "");
                } else {
                    localDeviceBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.selbenix.w18.DELETE_DEVICE_ALL")) {
            } else if (intent.getAction().equals("com.selbenix.w18.ENTER_DEVICE_SETTING")) {
                // The check's answer returns asynchronously as ACK_RET_CHECK_PASSWORD, handled in
                // the branch above.
                selectedContact = (Contact) intent.getSerializableExtra("contact");
                P2PManager.getInstance().checkPassword(selectedContact.contactId, selectedContact.contactPassword);
            }

        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setActive(false) in onPause, so the flag tracks whether this screen is in
        // the foreground.
        ConnectionHelper.setActive(true);
        resumed = true;
        // Every later resume, such as returning from a device screen, reloads states in the
        // background.
        if (!firstResume) {
            new LoadDeviceStatesTask().execute();
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        ConnectionHelper.setActive(false);
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the flag check.
        super.onDestroy();
        listHelper.release();
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Runs the state refresh off the main thread and closes the pull-to-refresh spinner in
     * onPostExecute, whether a pull or onResume started it.
     */
    private class LoadDeviceStatesTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            ContactManager contactManager = ContactManager.getInstance();
            // 刷新好友状态
            contactManager.refreshFriendStates();
            // 发送在线请求，并等待好友状态广播
            if (contactManager.size() != 0) {
                // Clearing the flag before sending the request means a broadcast answering this
                // request cannot be lost, while one from an earlier request seen before the reset
                // does not end the wait.
                friendsStateReceived = false;
                contactManager.requestOnlineStates();

                // Polls once a second on the background thread and returns after the
                // GET_FRIENDS_STATE broadcast sets friendsStateReceived, or after ten seconds
                // without it, so the pull-to-refresh spinner stays up until then.
                int waited = 0;
                // Post-increment lets waited values 0 through 9 pass, so there are at most ten
                // one-second sleeps.
                while (!friendsStateReceived && waited++ < 10) {
                    Utils.sleepThread(1000);
                }
            }
            // No data is returned; the result only travels through finishRefresh to the
            // superclass.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            finishRefresh(result);
        }

        protected void finishRefresh(String[] result) {
            // Called on the main thread from onPostExecute, so the spinner can be stopped here
            // directly.
            pullToRefreshList.onRefreshComplete();
            super.onPostExecute(result);
        }

    }
}
