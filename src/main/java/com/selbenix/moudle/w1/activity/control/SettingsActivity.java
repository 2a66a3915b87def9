/*
 * Hosts three settings fragments for one device and feeds them device status. Only one fragment is
 * shown at a time: showTab swaps it into frag_container and records currentTab, and currentTab
 * decides which fragment receives each status update and custom-info result. Status polling and
 * the timeout follow the same schedule as the other control screens, and onReceiveData posts
 * UPDATE_UI for matching reports. The public methods at the end give the fragments the device,
 * command sending, the shared attributes map and the sensor name store.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.fragment.Settings0Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings1Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings2Fragment;
import com.selbenix.common.SensorNameStore;
import com.selbenix.w18.R;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    private GizWifiDevice device;
    private int currentTab;

    /**
     * Each fragment is created once in initViews and reused, so the same instance is shown again
     * after a tab switch.
     */
    private Settings0Fragment settings0Fragment;
    private Settings1Fragment settings1Fragment;
    private Settings2Fragment settings2Fragment;

    private FragmentManager fragmentManager;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settimings_w1);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging));

    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        settings0Fragment = new Settings0Fragment();
        settings1Fragment = new Settings1Fragment();
        settings2Fragment = new Settings2Fragment();
        fragmentManager = getFragmentManager();
        showTab(0);
    }

    /**
     * Any index other than 0 or 1 selects the third fragment. currentTab changes at once, before
     * the transaction commits.
     */
    public void showTab(final int index) {
        currentTab = index;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (index == 0) {
            fragmentTransaction.replace(R.id.frag_container, settings0Fragment, "settings0Fragment");

        } else if (index == 1) {
            fragmentTransaction.replace(R.id.frag_container, settings1Fragment, "settings1Fragment");

        } else {
            fragmentTransaction.replace(R.id.frag_container, settings2Fragment, "settings2Fragment");
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回键
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
        }
        DialogUtils.showDialog(this, progressDialog);
        // Polls now and at 2, 4 and 7 seconds and gives up at 10 seconds, unless UPDATE_UI cancels
        // the rest first.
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
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {// 数据返回
        if (dataMap.isEmpty()) {
            return;
        }
        // Only reports for this activity's device, compared case-insensitively, replace the
        // contents of attributes.
        if (device.getDid().equalsIgnoreCase(this.device.getDid())) {// 判断是否是当前设备
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    private enum Handler_key {UPDATE_UI, GET_STATUE,GET_STATUE_TIMEOUT,MODIFY_SUCCESS,MODIFY_FAILED}

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what must be a Handler_key ordinal, or the array lookup throws.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:// 更新UI
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes == null || attributes.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Only the fragment of the visible tab receives the map; the others get
                        // nothing until they are shown and a later report arrives.
                        if (currentTab == 0) {
                            settings0Fragment.updateStatus(attributes);
                        } else if (currentTab == 1) {
                            settings1Fragment.updateStatus(attributes);
                        } else {
                            settings2Fragment.updateStatus(attributes);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        sdkHolder.getDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;


                case MODIFY_SUCCESS:
                    // A successful custom-info change is passed on only while tab 0 is showing; on
                    // other tabs it is dropped.
                    if (currentTab==0) {
                        settings0Fragment.onModifySuccess();
                    }
                    break;
                case MODIFY_FAILED:
                    // A failure shows the same toast whichever tab is visible.
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        // The SDK result is turned into a handler message so the fragment call or toast runs on
        // the handler's thread.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
        }
    }


    /**
     * 提供发送命令的 API
     */
    public void sendCommand(String key,Object value){
        // Lets fragments send a command to this activity's device under the given attribute key.
        sdkHolder.sendCommand(device,key,value);
    }
    /**
     * 提供 获取 did的API
     */
    public String getDid(){
        // Returns an empty string when no device was passed in, so callers get no null.
        return device==null?"":device.getDid();
    }

    public GizWifiDevice getDevice(){
        return device;
    }

    /**
     * Returns the activity's own attributes map, whose contents onReceiveData clears and refills
     * with each matching report.
     */
    public ConcurrentHashMap<String, Object> getStatusMap(){return attributes;
    }
    public SensorNameStore getHelper(){
        // While userSession is null, each call builds a new SensorNameStore.
        return userSession==null?new SensorNameStore(this):userSession;
    }
}
