/*
 * Shows twenty relay outlets of a device in a list, each with an editable name and an on/off
 * toggle. onResume shows a progress dialog and posts GET_STATUS now and at 2, 4 and 7 s, plus
 * TIMEOUT at 10 s. onReceiveData stores matching data in attributes and posts RECEIVE_DATA, which
 * cancels the pending queries and reloads outletStates from Outlet01 to Outlet20. SocketAdapter
 * draws from outletStates, keeps names through userSession per MAC and 1-based outlet number, and
 * sends a toggle's new value straight to the device.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RelayActivity extends BaseActivity {
	private Activity activity;
	private ListView listView;
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	private SocketAdapter adapter;
	/**
	 * One Boolean per outlet, index 0 for Outlet01; onCreate fills it with 20 false values so the
	 * adapter's fixed count of 20 can draw before any data arrives.
	 */
	private ArrayList<Boolean> outletStates = new ArrayList<Boolean>(20);
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HandlerKey key = HandlerKey.values()[msg.what];
			switch (key) {
			case GET_STATUS:
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(progressDialog);
				// The retries and timeout are cancelled only when attributes hold data.
				if (attributes != null && attributes.size() > 0) {
					handler.removeMessages(HandlerKey.GET_STATUS.ordinal());
					handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
					try {
						outletStates.clear();
						// i runs from 1 to 20 and single digits are zero-padded: i = 5 reads
						// "Outlet05", i = 12 reads "Outlet12"; clearing first keeps the list at
						// exactly 20 entries.
						for (int i = 1; i < 21; i++) {
							if (i < 10) {
								outletStates.add((Boolean) attributes.get("Outlet0" + i));
							} else {
								outletStates.add((Boolean) attributes.get("Outlet" + i));
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(RelayActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.main_control_title));
		findViewById(R.id.iv_add).setVisibility(View.GONE);
		findViewById(R.id.ivBack)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);
			for (int i = 0; i < 20; i++) {
				outletStates.add(false);
			}
			listView = (ListView) findViewById(R.id.lv_list);
			adapter = new SocketAdapter();
			listView.setAdapter(adapter);
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getResources().getString(R.string.loging));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen shows the dialog and queries the device
		// again.
		progressDialog.show();
		// query now and a few more times, give up after 10 s without data
		handler.sendEmptyMessage(HandlerKey.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(HandlerKey.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty maps and updates from another device, compared by DID ignoring case.
		if (dataMap.isEmpty()
				|| !this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		attributes.clear();
		attributes.putAll(dataMap);
		// TIMEOUT is removed here already; the GET_STATUS retries are removed later by the
		// handler.
		handler.removeMessages(HandlerKey.TIMEOUT.ordinal());
		handler.sendEmptyMessage(HandlerKey.RECEIVE_DATA.ordinal());
	}

	private enum HandlerKey {
		GET_STATUS, RECEIVE_DATA, TIMEOUT;
	}

	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at 20, the same as the outletStates size.
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return outletStates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through SocketItemHolder, so each call resets the name, toggle state,
		 * icon and both click listeners for the current position; the icon view is looked up each
		 * time since the holder does not keep it.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SocketItemHolder itemHolder;
			if (convertView == null) {
				itemHolder = new SocketItemHolder();
				convertView = View.inflate(activity, R.layout.item_socket, null);
				itemHolder.nameView = (TextView) convertView.findViewById(R.id.item_repeat_name);
				itemHolder.stateToggle = (ToggleButton) convertView.findViewById(R.id.item_timing_tbTimingFlag);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (SocketItemHolder) convertView.getTag();
			}
			// Names are stored per device MAC and 1-based outlet number, so position 0 is outlet
			// 1.
			itemHolder.nameView.setText(userSession.getSocketName(
					device.getMacAddress(), position + 1));
			itemHolder.nameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils
							.createInputDialog(activity,
									getString(R.string.ple_socket_name),
									getString(R.string.socket_name),
									itemHolder.nameView.getText().toString(),
									new DialogCallback() {
										@Override
										public void onAction(String etName, DialogInterface dialog) {
											// Saves the new name and redraws the list so the row
											// shows it.
											userSession.setSocketName(device.getMacAddress(),
													position + 1, etName);
											SocketAdapter.this
													.notifyDataSetChanged();
										}
									}).show();
				}
			});
			itemHolder.stateToggle.setChecked(outletStates.get(position));
			((ImageView) convertView.findViewById(R.id.socket_icon))
					.setImageResource(outletStates.get(position) ? R.drawable.socket_on : R.drawable.socket_off);
			// Same zero-padding as the read loop, from a 0-based position: position 8 gives
			// "Outlet09", position 9 gives "Outlet10".
			String key = position < 9 ? ("Outlet0" + (position + 1)) : ("Outlet" + (position + 1));
			itemHolder.stateToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the new state is sent; outletStates and the icon change when the next
					// status reply reloads them.
					boolean flag = ((ToggleButton) v).isChecked();
					sdkHolder.sendCommand(device, key, flag);
				}
			});
			return convertView;
		}
	}

	class SocketItemHolder {
		private TextView nameView;
		private ToggleButton stateToggle;
	}
}
