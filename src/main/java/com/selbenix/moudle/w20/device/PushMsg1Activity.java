/*
 * Lets the user choose between two follow-up screens for one device. The button btn_set_remote
 * opens PushMsg2Activity with "type" 0 and btn_set_sensor opens it with "type" 1, both passing the
 * device received as "currentDevice".
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

public class PushMsg1Activity extends BaseActivity implements View.OnClickListener {
	
	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg1_w20);

		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
			// Without a device there is nothing to forward to the next screen, so the activity
			// finishes.
			if (device == null) {
				this.finish();
			}
		}

		initViews();
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		Button remoteBtn = (Button) findViewById(R.id.btn_set_remote);
		Button sensorBtn = (Button) findViewById(R.id.btn_set_sensor);

		ivBack.setOnClickListener(this);
		remoteBtn.setOnClickListener(this);
		sensorBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.btn_set_remote:
			Intent intent1 = new Intent(this, PushMsg2Activity.class);
			intent1.putExtra("currentDevice", device);
			// PushMsg2Activity reads this "type" extra: 0 for the remote button, 1 for the sensor
			// button.
			intent1.putExtra("type", 0);
			startActivity(intent1);
			break;
		case R.id.btn_set_sensor:
			Intent intent2 = new Intent(this, PushMsg2Activity.class);
			intent2.putExtra("currentDevice", device);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			break;
		}
	}
}
