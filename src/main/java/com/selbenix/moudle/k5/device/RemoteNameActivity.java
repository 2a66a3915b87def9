/*
 * Lets the user name the remote slots of one device. The device comes from the intent, the adapter
 * draws the rows and reads each name from userSession, and a row click opens an input dialog
 * filled with the stored name. Saving writes the name back and refreshes the adapter so the row
 * shows it.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.w18.R;

/**
 * Lists 99 fixed slots whose names are kept through userSession remote names, per device MAC and
 * 1-based slot. Tapping a row edits its name.
 */
public class RemoteNameActivity extends BaseActivity {
	private Activity activity;
	private GizWifiDevice device;
	private RemoteNameAdapter adapter;
	/**
	 * Holds the latest input dialog so onDestroy can dismiss it; each tap replaces the reference.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_status);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote_name));
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			device = intent.getParcelableExtra("currentDevice");
			device.setListener(deviceListener);
			ListView listView = (ListView) findViewById(R.id.lv_list);
			adapter = new RemoteNameAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position + 1 turns the 0-based row into the 1-based slot used by
					// userSession, so row 0 edits slot 1.
					dialog = DialogUtils.createInputDialog(activity, getString(R.string.ple_remote_name), getString(R.string.remote_name), userSession.getRemoteName(device.getMacAddress(), position + 1), new DialogCallback() {
						@Override
						public void onAction(String etName, DialogInterface dialog) {
							userSession.setRemoteName(device.getMacAddress(), position + 1, etName);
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
		DialogUtils.dismissDialog(dialog);
	}

	class RemoteNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed row count; getItem and getItemId return only the position, since names are
			// read in getView.
			return 99;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches both text views so recycled rows skip the lookups.
			RemoteItemHolder holder = null;
			if (convertView == null) {
				holder = new RemoteItemHolder();
				convertView = View.inflate(activity,
						R.layout.item_zone_name, null);
				holder.positionView = (TextView) convertView
						.findViewById(R.id.item_pos);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (RemoteItemHolder) convertView.getTag();
			}
			// position + 1 is added before the string join, so position 0 shows "1 :" and position
			// 98 shows "99 :".
			holder.positionView.setText(String.valueOf(position +1 + " :"));
			holder.nameView.setText(userSession.getRemoteName(device.getMacAddress(), position + 1));
			return convertView;
		}
	}

	class RemoteItemHolder {
		private TextView positionView, nameView;
	}
}
