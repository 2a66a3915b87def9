/*
 * Shows and edits a device's network settings: GSM signal level, GPRS status and switch, GPRS user
 * code, host IP, port and CID. onCreate reads the device from the "currentDevice" intent extra,
 * registers deviceListener, requests the device's status, and schedules retries and a timeout on
 * the handler. onReceiveData copies matching device data into the shared attributes map and posts
 * RECEIVED. The handler then decodes each attribute into its view. Each row opens an input dialog
 * whose callback checks the text and sends one attribute command through sdkHolder.
 */
package com.selbenix.moudle.k5.device;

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
import android.widget.ToggleButton;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.w18.R;

import java.util.concurrent.ConcurrentHashMap;

public class NetSetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView gsmSignal;
	private TextView gprsStatus;
	private ToggleButton gprsSwitch;
	private TextView gprsUser;
	private TextView hostIp;
	private TextView hostPort;
	private TextView hostCid;

	private Dialog gprsUserDialog;
	private Dialog hostIpDialog;
	private Dialog hostPortDialog;
	private Dialog hostCidDialog;
	private ProgressDialog loadingDialog;
	/**
	 * Every query and command goes to this device. If the intent lacks the extra it stays null,
	 * and then no row listener or query is set up.
	 */
	private GizWifiDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_set);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gsmSignal = (ImageView) findViewById(R.id.iv_gsm_status);
		gprsStatus = (TextView) findViewById(R.id.tv_gprs_status);
		gprsSwitch = (ToggleButton) findViewById(R.id.tb_gprs_switch);
		RelativeLayout gprsUserRelative = (RelativeLayout) findViewById(R.id.rl_gprs_user);
		gprsUser = (TextView) findViewById(R.id.tv_gprs_user);
		RelativeLayout hostIpRelative = (RelativeLayout) findViewById(R.id.rl_host_ip);
		hostIp = (TextView) findViewById(R.id.tv_host_ip);
		RelativeLayout hostPortRelative = (RelativeLayout) findViewById(R.id.rl_host_port);
		hostPort = (TextView) findViewById(R.id.tv_host_port);
		RelativeLayout hostCidRelative = (RelativeLayout) findViewById(R.id.rl_host_cid);
		hostCid = (TextView) findViewById(R.id.tv_host_cid);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.loging));

		Intent i = getIntent();
		if (i != null) {
			device = i.getParcelableExtra("currentDevice");
		}

		// Row listeners are wired only when a device exists, so the onClick branches can pass
		// device to sdkHolder without checking it.
		if (device != null) {
			gprsSwitch.setOnClickListener(this);
			gprsUserRelative.setOnClickListener(this);
			hostIpRelative.setOnClickListener(this);
			hostPortRelative.setOnClickListener(this);
			hostCidRelative.setOnClickListener(this);

			queryStatus();
		}
	}

	/**
	 * If RECEIVED arrives before the 10-second mark, it removes whichever retries and timeout are
	 * still queued. A reply at 5 seconds therefore cancels the 7-second retry and the timeout
	 * toast.
	 */
	private void queryStatus() {
		if (device == null) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
		} else {
			device.setListener(deviceListener);
			sdkHolder.getDeviceStatus(device);
			//再重复查询3次
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
			//10秒后仍无数据则提示超时
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
			loadingDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(loadingDialog, gprsUserDialog, hostIpDialog, hostPortDialog, hostCidDialog);

		// Dropping every queued message keeps a pending retry or timeout toast from running after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the last decoded host IP. The IP dialog shows its starting text until the first status
	 * arrives, and RECEIVED rebuilds it in place.
	 */
	private StringBuilder ipBuilder = new StringBuilder("192.168.1.1");
	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread.
	 * msg.what carries a Handler_key ordinal, and values()[msg.what] maps it back.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogUtils.dismissDialog(loadingDialog);
					try {
						// Pending retries and the timeout are cancelled before any parsing, so a
						// reply that fails to decode still stops the timeout toast.
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
						// The hex text is parsed in base 10 and used as the image level of the
						// sim_signal drawable. A null or non-numeric value throws, and the catch
						// leaves the remaining views unchanged.
						int gsmLevel = Integer.parseInt(ByteUtil.bytesToHex((byte[])attributes.get("GSMStatus")).trim());
						gsmSignal.setImageResource(R.drawable.sim_signal);
						gsmSignal.setImageLevel(gsmLevel);
						int gprsStatusData = Integer.parseInt(ByteUtil.bytesToHex((byte[])attributes.get("GPRSStatus")).trim());
						if (gprsStatusData == 0) {
							gprsStatus.setText(getString(R.string.gprs_status1));
						} else {
							gprsStatus.setText(getString(R.string.gprs_status2));
						}
						boolean gprsSw = (boolean) attributes.get("GPRSSwitch");
						gprsSwitch.setChecked(gprsSw);
						String gprsUserStr = ByteUtil.bytesToHex((byte[])attributes.get("GPRSUser")).trim();
						gprsUser.setText(gprsUserStr);

						// The IP arrives as character bytes followed by zero padding. Reading
						// stops at the first zero byte, so the padding never reaches the text.
						byte[] ipBytes = (byte[])attributes.get("IP");
						ipBuilder.delete(0, ipBuilder.length());
						for (int i = 0; i < ipBytes.length; i++) {
							if (ipBytes[i] != 0) {
								ipBuilder.append((char) ipBytes[i]);
							} else {
								break;
							}
						}
						hostIp.setText(ipBuilder.toString());
						String portStr = ByteUtil.bytesToHex((byte[])attributes.get("Port")).trim();
						// The port text is parsed in base 16, so hex 1F90 is shown as 8080.
						hostPort.setText("" + Integer.parseInt(portStr, 16));
						String cidStr = ByteUtil.bytesToHex((byte[])attributes.get("CIDNo")).trim();
						hostCid.setText(cidStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_STATU:
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case GET_STATU_FAILED:
					DialogUtils.dismissDialog(loadingDialog);
					//提示获取数据超时
					ToastUtil.showShort(NetSetActivity.this, R.string.no_data_response);
					break;
				default:
					break;
			}
		}
	};

	private enum Handler_key {
		GET_STATU, GET_STATU_FAILED, RECEIVED
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			this.attributes.clear();
			this.attributes.putAll(dataMap);

			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tb_gprs_switch:
				// The toggle has already flipped when onClick runs, so isChecked is the new state
				// being requested.
				sdkHolder.sendCommand(device, "GPRSSwitch", gprsSwitch.isChecked());
				break;
			case R.id.rl_gprs_user:
				gprsUserDialog = DialogUtils.createNumberDialog(this, getString(R.string.gprs_user), "000000 - 999999", null, new DialogCallback() {
					@Override
					public void onAction(String input, DialogInterface dialog) {
						if (input.length() != 6) {
							Toast.makeText(NetSetActivity.this, getString(R.string.password_length_must_be_6), Toast.LENGTH_SHORT).show();
						} else {
							// The six digits go to hexToBytes as hex text, with no numeric
							// conversion.
							sdkHolder.sendCommand(device, "GPRSUser", HexUtil.hexToBytes(input));
						}
					}
				}, 6);
				gprsUserDialog.show();
				break;
			case R.id.rl_host_ip:
				hostIpDialog = DialogUtils.createIpDialog(this, ipBuilder.toString(), new DialogCallback() {
					@Override
					public void onAction(String input, DialogInterface dialog) {
						if(!StringUtils.isIpAddress(input)){
							Toast.makeText(NetSetActivity.this, getString(R.string.ip_format_error), Toast.LENGTH_SHORT).show();
						}else{
							// The IP is sent as its character bytes in a fixed 20-byte buffer with
							// the unused tail left zero, the same layout RECEIVED reads back.
							byte[] setData = new byte[20];
							byte[] ipBytes = input.getBytes();
							System.arraycopy(ipBytes, 0, setData, 0, ipBytes.length);
							sdkHolder.sendCommand(device, "IP", setData);
						}
					}
				});
				hostIpDialog.show();
				break;
			case R.id.rl_host_port:
				hostPortDialog = DialogUtils.createNumberDialog(this, getString(R.string.host_port), "1 - 65535", null, new DialogCallback() {
					@Override
					public void onAction(String input, DialogInterface dialog) {
						int port;
						try {
							port = Integer.parseInt(input);
						} catch (NumberFormatException e) {
							// Empty or non-numeric input becomes 0, which the range check below
							// rejects.
							port = 0;
						}
						// Only ports 1 to 65535 are sent. Anything else, an empty field included,
						// shows an error and sends nothing.
						if (port > 65535 || port < 1){
							ToastUtil.showShort(NetSetActivity.this,getString(R.string.port_format_error));
						}else{
							// Left-pads the hex to four digits so the port always fills two hex
							// bytes. For example, 80 gives "50" and then "0050", while 65535 gives
							// "ffff" unchanged.
							String portHex = Integer.toHexString(port);
							for(int i = portHex.length() ; i<4 ; i++){
								portHex = "0"+portHex;
							}
							sdkHolder.sendCommand(device, "Port", HexUtil.hexToBytes(portHex));
						}
					}
				},5);
				hostPortDialog.show();
				break;
			case R.id.rl_host_cid:
				hostCidDialog = DialogUtils.createNumberDialog(this, getString(R.string.host_cid), "0000 - 9999", null, new DialogCallback() {
					@Override
					public void onAction(String input, DialogInterface dialog) {
						// Exactly four characters are required, matching the dialog's limit of 4.
						// They are sent as hex text, like the GPRS user code.
						if (input.length() != 4) {
							Toast.makeText(NetSetActivity.this, getString(R.string.string_length_must_be_4), Toast.LENGTH_SHORT).show();
						} else {
							sdkHolder.sendCommand(device, "CIDNo", HexUtil.hexToBytes(input));
						}
					}
				}, 4);
				hostCidDialog.show();
				break;
			default:
				break;
		}
	}
}
