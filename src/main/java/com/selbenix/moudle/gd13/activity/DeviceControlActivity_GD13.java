/*
 * Shows every data point a device reports as sorted "name: value" text and passes the first
 * numeric one to showGauge. onResume asks for status at once, after two seconds and after four,
 * with a timeout at seven. onReceiveData stores a report in the shared attributes map and posts
 * RECEIVED, which cancels the polls and timeout still pending before it redraws. All view work
 * happens in handleMessage.
 */
package com.selbenix.moudle.gd13.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Control screen of a GD13 device. The code names none of its data points, so the screen shows
 * every data point the device reports, one "name: value" line each (binary ones in hex). The
 * GD16, CD18 and S72 screens are this screen on their own layouts.
 */
public class DeviceControlActivity_GD13 extends BaseActivity {

	/**
	 * Constants travel as msg.what by ordinal and are mapped back with values(), so the sender and
	 * handleMessage always agree on the order.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Read in onCreate. A subclass's instance initializer runs after this one and before onCreate,
	 * so the subclass can swap the layout.
	 */
	protected int layoutId = R.layout.gd13_activity_control;
	private GizWifiDevice device;
	private TextView titleText, dataText;
	private ProgressDialog progressDialog;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (handler_key.values()[msg.what]) {
			case RECEIVED:
				DialogUtils.dismissDialog(progressDialog);
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				StringBuilder text = new StringBuilder();
				Number gauge = null;
				// A TreeMap copy sorts the lines by key and fixes which number wins. For a report
				// {b=40, a=true} the lines are "a: true" and "b: 40", and the gauge gets 40, since
				// a Boolean is not a Number.
				for (Map.Entry<String, Object> point : new TreeMap<String, Object>(attributes).entrySet()) {
					Object value = point.getValue();
					if (gauge == null && value instanceof Number) {
						gauge = (Number) value;
					}
					text.append(point.getKey()).append(": ").append(value instanceof byte[]
							? ByteUtil.bytesToHex((byte[]) value) : value).append('\n');
				}
				// trim drops the newline after the last line.
				dataText.setText(text.toString().trim());
				if (gauge != null) {
					showGauge(gauge.intValue());
				}
				break;
			case GET_STATUE:
				sdkHolder.getDeviceStatus(device);
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(DeviceControlActivity_GD13.this, R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		titleText = (TextView) findViewById(R.id.tvTitle_name);
		dataText = (TextView) findViewById(R.id.gd13_tv_data);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		titleText.setText(StringUtils.isEmpty(device.getRemark()) ? device.getProductName()
				: device.getRemark());
		DialogUtils.showDialog(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		device.setSubscribe(false);
		device.setListener(null);
		// Removing every pending message keeps a late poll or timeout from touching a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
	}

	/** The first numeric data point of a report, in the order the screen lists them. */
	protected void showGauge(int value) {
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty reports and reports from another device (did compared ignoring case) are dropped.
		// The map is replaced whole, not merged.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
}
