/*
 * Shows a device's name, firmware version and password, and lets the user rename the device or set
 * a new password. onResume polls the device status through the handler, and onReceiveData posts
 * RECEIVED, whose branch formats the Version and Password attributes. A rename goes through
 * setCustomInfo, and its result arrives in onSetCustomInfo, which posts CHANGE_SUCCESS or
 * CHANGE_FAIL. A password change is sent as a device command and also stored locally.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressDialog progressDialog;
	private RelativeLayout nameLayout, pwdLayout;
	private Dialog nameDialog, pwdDialog;
	private TextView nameText, pwdText, versionText;
	private GizWifiDevice device;
	private ImageView backButton;
	/**
	 * Holds the entered name until the asynchronous CHANGE_SUCCESS arrives and shows it.
	 */
	private String newName;
	/**
	 * The required password length is 6 by default and 4 when the intent's deviceType is "W18";
	 * the password dialog receives it, and the callback rejects any other length.
	 */
	private int pwdLength = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		device = getIntent().getParcelableExtra(
				"GizWifiDevice");
		initViews();
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		refreshStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any dialog still showing when the activity is destroyed is dismissed so that its window
		// does not leak, and the queued status and timeout messages are dropped.
		DialogUtils.dismissDialog(progressDialog, nameDialog, pwdDialog);
		handler.removeCallbacksAndMessages(null);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		versionText = (TextView) findViewById(R.id.version);
		ImageView detailsImage = (ImageView) findViewById(R.id.ivDetails);
		Intent intent = getIntent();
		if (intent != null) {
			// The deviceType extra picks the product image and, for W18, the shorter password; a
			// type that matches none of these keeps the layout's image.
			String deviceTypeStr = intent.getStringExtra("deviceType");
			if (deviceTypeStr.equals("W2"))
				detailsImage.setImageResource(R.drawable.icon_w2_1);
			else if (deviceTypeStr.equals("W18")) {
				detailsImage.setImageResource(R.drawable.icon_w18_1);
				pwdLength = 4;
			} else if (deviceTypeStr.equals("W19"))
				detailsImage.setImageResource(R.drawable.icon_w19_1);
			else if (deviceTypeStr.equals("K7"))
				detailsImage.setImageResource(R.drawable.icon_k7_1);

		}
		nameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
		nameText = (TextView) findViewById(R.id.etName);
		pwdLayout = (RelativeLayout) findViewById(R.id.rl_device_pawd);
		pwdText = (TextView) findViewById(R.id.ed_device_pawd);
		findViewById(R.id.rl_rtc).setVisibility(View.GONE);
		if (device != null) {
			// The remark is shown when it is set; otherwise the product name is shown.
			if (StringUtils.isEmpty(device.getRemark()) == false) {
				nameText.setText(device.getRemark());
			} else {
				nameText.setText(device.getProductName());
			}
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ivBack:
			finish();
			break;
		// 改名
		case R.id.rl_device_name:
			nameDialog = DialogUtils.createInputDialog(this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name), nameText.getText()
							.toString(), new DialogCallback() {
						@Override
						public void onAction(String value, DialogInterface dialog) {
							newName = value;
							// The same value is passed as both arguments of setCustomInfo; the
							// label changes only after onSetCustomInfo reports success.
							device.setCustomInfo(value, value);
						}
					});
			nameDialog.show();
			break;
		// 设备密码
		case R.id.rl_device_pawd:
			pwdDialog = DialogUtils.createNumberDialog(this,
					getString(R.string.ple_device_pawd), "", "", new DialogCallback() {
						@Override
						public void onAction(String value, DialogInterface dialog) {
							// A wrong length shows a toast and returns without sending anything,
							// so nothing is saved either.
							if (value.length() != pwdLength) {
								Toast.makeText(
										DeviceManageDetailActivity.this,
										getResources().getString(
												R.string.pwd_nums),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The entered digits are sent as hex bytes, and the same digits are
							// stored locally under the device id straight after sending, without
							// waiting for the device to confirm.
							byte[] pwdbyte = HexUtil.hexToBytes(value);
							String encoded = ByteEncoder.encode(pwdbyte);
							sdkHolder.sendCommand(device, "Password", encoded);
							// 保存本地
							String did = device.getDid();
							userSession.savePassword(did, value);
						}
					}, pwdLength);
			pwdDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		// Success and failure are posted to the handler so that the toast and the label update run
		// on its thread.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(handler, handler_key.CHANGE_SUCCESS.ordinal())
					.sendToTarget();
		} else {
			Message.obtain(handler, handler_key.CHANGE_FAIL.ordinal())
					.sendToTarget();
		}
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()
				&& device.getDid().equalsIgnoreCase(this.device.getDid())) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

	private void refreshStatus() {
		DialogUtils.showDialog(this, progressDialog);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		// Status is requested at 0 and 2 seconds. A RECEIVED with data cancels the rest; otherwise
		// the 10-second timeout dismisses the dialog and shows a no-response toast.
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

	}

	private enum handler_key {
		CHANGE_SUCCESS, CHANGE_FAIL, RECEIVED, GET_STATUE_TIMEOUT, DISCONNECTED, 
		GET_STATUE
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what holds an ordinal of handler_key, which is mapped back through values().
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case CHANGE_SUCCESS:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(
						DeviceManageDetailActivity.this,
						getResources().getString(R.string.change_success));
				// newName is the value captured in the rename dialog's callback.
				nameText.setText(newName);
				break;

			case CHANGE_FAIL:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(
						DeviceManageDetailActivity.this,
						getResources().getString(R.string.change_fail));
				break;

			case RECEIVED:
				DialogUtils.dismissDialog(progressDialog);
				try {
					if (attributes != null && attributes.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						// The Version bytes are read as one hex number and printed in decimal, and
						// the first two digits become major.minor. Example: 0x0C becomes "12" and
						// shows V1.2, 0x05 becomes "5" and shows V0.5, and any third digit is
						// dropped.
						String version = ""
								+ Integer.parseInt(
										ByteUtil.bytesToHex((byte[]) attributes
												.get("Version")), 16);

						if (version.length() == 1) {
							versionText.setText("V0." + version);
						} else {
							versionText.setText("V" + version.charAt(0) + "."
									+ version.charAt(1));
						}

						// The password is shown as the hex text of the Password bytes.
						pwdText.setText(ByteUtil.bytesToHex((byte[]) attributes.get("Password")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(DeviceManageDetailActivity.this,
						R.string.no_data_response);
				break;

			case GET_STATUE:
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;

			default:
				break;
			}
		}
	};
}
