/*
 * Shows eight device users, each with a name stored on the phone, a four-character password and a
 * zone bit string, and sends edits back to the device. onResume asks for device status several
 * times and arms a timeout. onReceiveData copies a matching report into attributes and posts
 * RECEIVE_DATA, which parses the User1 to User8 attributes into users and refreshes the list. The
 * adapter binds each UserEntity to a row whose edit icon, enable toggle and row tap open dialogs
 * or send commands to the device.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.common.ByteUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.entity.UserEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class UserCtrlActivity extends BaseActivity {
	
	private Activity activity;
	private GizWifiDevice device;
	private UserCtrlAdapter adapter;
	private ProgressDialog progressDialog;
	
	private Dialog nameDialog, zoneDialog;
	
	/**
	 * Holds up to eight entries in order User1 to User8, so row position i is user number i + 1,
	 * which is also the number used for names saved in userSession.
	 */
	private ArrayList<UserEntity> users = new ArrayList<UserEntity>(8);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_status);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.user_manager_settings));
		findViewById(R.id.ivBack)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (null != intent) {
			// The device comes from the "currentDevice" parcelable extra, and registering
			// deviceListener on it is what lets its reports reach onReceiveData.
			device = intent.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);
			ListView listView = (ListView) findViewById(R.id.lv_list);
			adapter = new UserCtrlAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					final UserEntity entity = users.get(position);
					// The dialog gets the password and zone string joined by a comma, so password
					// "1234" with zone bits "1000000000000101" arrives as "1234,1000000000000101".
					zoneDialog = DialogUtils.createZoneDialog(UserCtrlActivity.this, getString(R.string.user_ctl_zone), entity.getPwd()+","+entity.getZone(),
							new DialogCallback() {
								@Override
								public void onAction(String pwdAndZones, DialogInterface dialog) {
									// Only the part after the first comma is used: the binary zone
									// string becomes hex, then bytes, and is written under this
									// user's zone attribute. This callback leaves users unchanged.
									byte[] zoneArr = HexUtil.hexToBytes(HexUtil.binaryToHex(pwdAndZones.split(",")[1]));
									sdkHolder.sendCommand(device, entity.getZone_key(), zoneArr);
								}
							});
					zoneDialog.show();
				}
			});
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loging));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requests go out now and at 2, 4 and 7 seconds. The first report cancels the remaining
		// requests and the 10-second TIMEOUT, so the no-data toast shows only if nothing arrives
		// in time.
		progressDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog,zoneDialog,nameDialog);
		// Drops every pending GET_STATUS, RECEIVE_DATA and TIMEOUT, so no request or toast runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// A report that is empty or comes from another device, compared by did ignoring case,
		// neither resets the timeout nor replaces attributes.
		if (dataMap.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		handler.removeMessages(Handler_key.TIMEOUT.ordinal());
		handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
	}
	
	/**
	 * Each message's what is the ordinal of one of these keys, and handleMessage maps it back with
	 * values(), so senders and receiver rely on the same declaration order.
	 */
	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String pwd_key,zone_key,zone;
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case GET_STATUS:
					if (device != null) {
						sdkHolder.getDeviceStatus(device);
					}
					break;
				case RECEIVE_DATA:
					DialogUtils.dismissDialog(progressDialog);
					if (attributes != null && attributes.size() > 0) {
						handler.removeMessages(Handler_key.GET_STATUS.ordinal());
						handler.removeMessages(Handler_key.TIMEOUT.ordinal());
						// If an attribute is missing or too short, parsing throws after users was
						// cleared. The list then shows the users read before it.
						try {
							users.clear();
							for (int i = 0; i < 8; i++) {
								// Attribute names are 1-based, so loop index 0 reads User1Password
								// and User1CtrlZone.
								pwd_key = String.format(Locale.US,"User%dPassword", i+1);
								zone_key = String.format(Locale.US,"User%dCtrlZone", i+1);
								String pwd = ByteUtil.bytesToHex((byte[]) attributes.get(pwd_key));
								zone = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(zone_key)));
								UserEntity entity = new UserEntity();
								entity.setPwd(pwd);
								entity.setPwd_key(pwd_key);
								entity.setZone(zone);
								entity.setZone_key(zone_key);
								// The first character of the zone string is the user's enable
								// flag, which the row toggle shows and rewrites.
								if (zone.charAt(0) == '1') {
									entity.setEnable(true);
								} else {
									entity.setEnable(false);
								}
								// zone bits are read from the end of the string: zone 1 is the last character
								StringBuilder sb = new StringBuilder();
								// Only indexes 15 down to 6 are checked, and j == 9 stands for the
								// whole range 10-99. With zones 1 and 3 set, the builder holds "1,
								// 3, ", trim gives "1, 3," and the comma check below leaves "1,
								// 3".
								for (int j = 0; j < 10; j++) {
									if (j == 9) {
										sb.append(zone.charAt(15 - j) == '1' ? "10-99" : "");
									} else {
										sb.append(zone.charAt(15 - j) == '1' ? (j + 1) + ", " : "");
									}
								}
								String zones = sb.toString().trim();
								if (zones.length() > 0 && zones.charAt(zones.length() - 1) == ',') {
									zones = zones.substring(0, zones.length() - 1);
								}
								if (StringUtils.isEmpty(zones)) {
									entity.setZoneStr(getString(R.string.zone_null));
								} else {
									entity.setZoneStr(zones + " " + getString(R.string.zone));
								}
								users.add(entity);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case TIMEOUT:
					DialogUtils.dismissDialog(progressDialog);
					ToastUtil.showShort(UserCtrlActivity.this, R.string.no_data_response);
					break;
			}
		}
	};

	class UserCtrlAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return users.size();
		}
		
		@Override
		public Object getItem(int position) {
			return users.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserEntity entity = users.get(position);
			UserCtrlViewHolder holder = null;
			if (null == convertView) {
				holder = new UserCtrlViewHolder();
				convertView = View.inflate(activity, R.layout.item_user, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_user_name);
				holder.ctrlView = (TextView) convertView.findViewById(R.id.item_user_ctrl);
				holder.pwdView = (TextView) convertView.findViewById(R.id.item_user_pwd);
				holder.editView = (ImageView) convertView.findViewById(R.id.item_edit_name);
				holder.enableToggle = (ToggleButton) convertView.findViewById(R.id.tb_enable);
				convertView.setTag(holder);
			} else {
				holder = (UserCtrlViewHolder) convertView.getTag();
			}
			// Names are stored in userSession under the device MAC address and the 1-based user
			// number, not on the device.
			holder.nameView.setText(userSession.getUserName(device.getMacAddress(), position + 1));
			final UserCtrlViewHolder viewHolder = holder;
			holder.editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nameDialog = DialogUtils.createUserDialog(activity, getString(R.string.ple_user_name),
							getString(R.string.user_name),
							viewHolder.nameView.getText().toString(),
							viewHolder.pwdView.getText().toString(),
							new DialogCallback() {
								@Override
								public void onResult(String name, String pwd,DialogInterface dialog) {
									// A password of any length other than four is refused with a
									// toast, and nothing is saved or sent.
									if (pwd.length() == 4) {
										int nameChange = 0;
										int pwdChange = 0;
										if (!name.equals(viewHolder.nameView.getText().toString())) {
											userSession.setUserName(device.getMacAddress(),position + 1, name);
											nameChange = 1;
										}
										if (!pwd.equals(viewHolder.pwdView.getText().toString())) {
											// The password text is sent as hex bytes under this
											// user's password key, for example User3Password for
											// row 2.
											sdkHolder.sendCommand(device, entity.getPwd_key(),HexUtil.hexToBytes(pwd));
											pwdChange = 10;
										}
										// nameChange and pwdChange are 1 and 10, so their sum
										// tells the cases apart: 1 means only the name changed, 10
										// only the password, and 11 both. The row is refreshed
										// here only for 1.
										if ((nameChange + pwdChange) == 1) {
											UserCtrlAdapter.this.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(
												UserCtrlActivity.this,
												getResources().getString(R.string.pwd_nums),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onAction(String value, DialogInterface dialog) {
								}
							});
					nameDialog.show();
				}
			});
			holder.enableToggle.setChecked(entity.isEnable());
			holder.enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isPressed is true only for a user tap. When setChecked runs while a recycled
					// row is bound, it may fire that row's previous listener, and this check stops
					// it from sending anything.
					if (buttonView.isPressed()){
						// Only the enable flag is replaced, and the other characters keep their
						// last read values. For example, unchecking with zone "1000000000000101"
						// sends "0000000000000101".
						String zoneStr = (isChecked?"1":"0")+ entity.getZone().substring(1);
						sdkHolder.sendCommand(device, entity.getZone_key(), HexUtil
								.hexToBytes(HexUtil.binaryToHex(zoneStr)));
					}
				}
			});
			holder.pwdView.setText(entity.getPwd());
			holder.ctrlView.setText(entity.getZoneStr());
			return convertView;
		}
	}
	
	class UserCtrlViewHolder {
		private TextView nameView;
		private TextView ctrlView;
		private TextView pwdView;
		private ImageView editView;
		private ToggleButton enableToggle;
	}
	
}
