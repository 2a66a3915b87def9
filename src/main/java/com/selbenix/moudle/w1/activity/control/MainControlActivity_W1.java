/*
 * Sets the title and click listeners from the device in the intent. Each tap then closes the
 * screen, shows the clock dialog, or starts the matching screen with the same device.
 */
package com.selbenix.moudle.w1.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.device.SystemTimeDialog;
import com.selbenix.moudle.w1.activity.device.TimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingSocketActivity;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

/**
 * The hub of a W1 or W10 host: opens its outlets, settings, remotes, zones, timers, the W10's push
 * switches and the device clock.
 */
public class MainControlActivity_W1 extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w1_activity_main);
        // Read before any view is filled, because the title and the push row both need it.
        device = getIntent().getParcelableExtra("GizWifiDevice");

        TextView titleText = (TextView) findViewById(R.id.tvTitle_main);
        titleText.setText(StringUtils.isEmpty(device.getRemark()) ? device.getProductName() : device.getRemark());
        // "W10".equals matches case and gives false for a null product name instead of throwing.
        findViewById(R.id.w1_push).setVisibility("W10".equals(device.getProductName()) ? View.VISIBLE : View.GONE);
        // Every id must exist in w1_activity_main, or findViewById returns null and
        // setOnClickListener throws. The push row keeps its listener while hidden but cannot be
        // tapped.
        int[] rows = {R.id.ivMenu, R.id.w1_socket, R.id.w1_settings, R.id.w1_remote, R.id.w1_zone,
                R.id.w1_timing_socket, R.id.w1_timing_arm, R.id.w1_push, R.id.w1_clock};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the back and clock rows, so no screen is started for them.
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.w1_socket:
                screen = SocketActivity.class;
                break;
            case R.id.w1_settings:
                screen = SettingsActivity.class;
                break;
            case R.id.w1_remote:
                screen = RemoteActivity.class;
                break;
            case R.id.w1_zone:
                screen = ZoneActivity.class;
                break;
            case R.id.w1_timing_socket:
                screen = TimingSocketActivity.class;
                break;
            case R.id.w1_timing_arm:
                screen = TimingBuCheFangActivity.class;
                break;
            case R.id.w1_push:
                screen = PushSetActivity.class;
                break;
            case R.id.w1_clock:
                // The clock is a dialog over this screen, not an activity.
                new SystemTimeDialog().showTimeDialog(device, this);
                break;
            default:
                break;
        }
        if (screen != null) {
            // Every screen reads the device from the "GizWifiDevice" extra.
            Intent intent = new Intent(this, screen);
            intent.putExtra("GizWifiDevice", device);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only when this hub closes. Opening a subscreen leaves the hub underneath, so the
        // subscription lasts while its subscreens are open.
        device.setSubscribe(false);
    }
}
