/*
 * Lists 99 zones and lets the user rename each one. Names are kept in userSession under the device
 * MAC address and the 1-based zone number, and nothing is sent to the device. A row tap opens an
 * input dialog filled with the current name, and its callback saves the new name and refreshes the
 * list.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

public class ZoneNameActivity extends BaseActivity {
	
	private Activity activity;
	private GizWifiDevice device;
	private ZoneNameAdapter adapter;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_status);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.zone_name));
		findViewById(R.id.ivBack)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (null != intent) {
			device = intent.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);
			ListView listView = (ListView) findViewById(R.id.lv_list);
			adapter = new ZoneNameAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position,
						long id) {
					// The callback keeps the tapped position, so row 0 is saved as zone 1 whatever
					// the list does while the dialog is open.
					dialog = DialogUtils.createInputDialog(activity, getString(R.string.ple_zone_name),
									getString(R.string.zone_name),
									userSession.getZoneName(device.getMacAddress(),position + 1),
									new DialogCallback() {
										@Override
										public void onAction(String name, DialogInterface dialog) {
											userSession.setZoneName(device.getMacAddress(),position + 1, name);
											adapter.notifyDataSetChanged();
										}
									});
					dialog.show();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the last input dialog to DialogUtils to be dismissed when the activity ends.
		DialogUtils.dismissDialog(dialog);
	}
	
	class ZoneNameAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The count is fixed at 99, one row for each zone number from 1 to 99, whether or not
			// a name has been stored.
			return 99;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the 0-based position itself; the zone number is position + 1.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZoneNameViewHolder holder = null;
			if (null == convertView) {
				holder = new ZoneNameViewHolder();
				convertView = View.inflate(activity, R.layout.item_zone_name, null);
				holder.posView = (TextView) convertView.findViewById(R.id.item_pos);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ZoneNameViewHolder) convertView.getTag();
			}
			// The number and " :" are joined into one string before valueOf, so position 4 shows
			// "5 :".
			holder.posView.setText(String.valueOf(position + 1+" :"));
			holder.nameView.setText(userSession.getZoneName(device.getMacAddress(),position + 1));
			return convertView;
		}
	}
	
	class ZoneNameViewHolder {
		private TextView posView;
		private TextView nameView;
	}
	
}
