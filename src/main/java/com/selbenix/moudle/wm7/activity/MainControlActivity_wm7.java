/*
 * Shows the product name as the title and sends each of its four buttons to a sub-screen. It sets
 * no device listener and requests no status itself, unlike the WM522 screen.
 */
package com.selbenix.moudle.wm7.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

/**
 * Control screen of a WM7, opened by the device list with the device in "GizWifiDevice": one
 * button per screen of the host, each handed the device.
 */
public class MainControlActivity_wm7 extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wm7_activity_main);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        ((TextView) findViewById(R.id.wm_title)).setText(device.getProductName());
        findViewById(R.id.wm7_report).setOnClickListener(this);
        findViewById(R.id.wm7_settings).setOnClickListener(this);
        findViewById(R.id.wm7_remote).setOnClickListener(this);
        findViewById(R.id.wm7_door_bell).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.wm7_report:
                screen = ReportActivity.class;
                break;
            case R.id.wm7_settings:
                screen = SettingsActivity.class;
                break;
            case R.id.wm7_remote:
                screen = RemoteActivity.class;
                break;
            // Any id not matched above, which with these listeners can only be the door bell
            // button, opens DoorBellActivity.
            default:
                screen = DoorBellActivity.class;
                break;
        }
        // All branches share one intent, so every sub-screen gets the device under the same key,
        // "GizWifiDevice".
        Intent intent = new Intent(this, screen);
        intent.putExtra("GizWifiDevice", device);
        startActivity(intent);
    }
}
