/*
 * Lets the user view and rename the 99 alarm zones of one device. onCreate reads the device and
 * its type from the launching intent. loadZones then fills the zones list with numbers 1 to 99 and
 * with names that userSession stores under the device's MAC address, using the getter that matches
 * the type. ZoneAdapter draws that list. Tapping a row opens an input dialog whose callback saves
 * the new name through the matching userSession setter, updates the same ZoneItem and refreshes
 * the adapter.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w18.R;

import java.util.ArrayList;

public class FangquActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One of W2, W18, W19 or K7 selects which userSession getter and setter pair is used; any
	 * other value leaves the zone list empty.
	 */
	private String deviceType;

	private GizWifiDevice device;

	/**
	 * Key under which zone names are stored and read; it comes from the device, so the activity
	 * needs the GizWifiDevice extra.
	 */
	private String macAddress;
	/**
	 * Text shown in front of every zone name in a row.
	 */
	private String zoneTitle;

	/**
	 * Shared by loadZones, the adapter and the rename callback; list index i holds zone number i +
	 * 1.
	 */
	ArrayList<ZoneItem> zones;
	private ZoneAdapter zoneAdapter;

	private Dialog zoneDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fangqushezhi);
		device = getIntent().getParcelableExtra("GizWifiDevice");
		deviceType = getIntent().getStringExtra("deviceType");
		macAddress = device.getMacAddress();
		zoneTitle = getResources().getString(R.string.fangquname);
		zones = new ArrayList<ZoneItem>();
		((ImageView) findViewById(R.id.alarm_back)).setOnClickListener(this);
		// Must run after macAddress and zones are set, because it reads the first and appends to
		// the second.
		loadZones();

		ListView lvZone = (ListView) findViewById(R.id.lv_fangqu);
		zoneAdapter = new ZoneAdapter();
		lvZone.setAdapter(zoneAdapter);
		lvZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog is prefilled with the tapped zone's current name and kept in
				// zoneDialog so onDestroy can reach it.
				zoneDialog = DialogUtils.createInputDialog(FangquActivity.this,
						getString(R.string.ple_zone_name),
						getString(R.string.zone_name), zones.get(position)
								.getName(), new DialogCallback() {

							@Override
							public void onAction(String name,
									DialogInterface dialog) {
								// Stored zone numbers are 1-based, so tapping position 0 saves
								// zone 1; the stored name and the row are then updated together.
								if (deviceType.equals("W2")) {
									userSession.saveW2ZoneName(macAddress, position + 1,
											name);
								} else if (deviceType.equals("W18")) {
									userSession.saveW18ZoneName(macAddress, position + 1,
											name);
								} else if (deviceType.equals("W19")) {
									userSession.saveW19ZoneName(macAddress, position + 1,
											name);
								} else if (deviceType.equals("K7")) {
									userSession.saveK7ZoneName(macAddress, position + 1, name);
								}
								// Changing the existing item instead of reloading lets
								// notifyDataSetChanged redraw the row with the new name.
								zones.get(position).setName(name);
								zoneAdapter.notifyDataSetChanged();
							}
						});
				zoneDialog.show();
			}
		});
	}

	private void loadZones() {
		if (deviceType.equals("W2")) {
			// Each branch builds exactly 99 items; for example, i = 4 gives the item numbered "5"
			// with the name stored for zone 5.
			for (int i = 0; i < 99; i++) {
				ZoneItem item = new ZoneItem();
				item.setNum(String.valueOf(i + 1));
				item.setName(userSession.getW2ZoneName(macAddress, i + 1));
				zones.add(item);
			}
		} else if (deviceType.equals("W18")) {
			for (int i = 0; i < 99; i++) {
				ZoneItem item = new ZoneItem();
				item.setNum(String.valueOf(i + 1));
				item.setName(userSession.getW18ZoneName(macAddress, i + 1));
				zones.add(item);
			}
		} else if (deviceType.equals("W19")) {
			for (int i = 0; i < 99; i++) {
				ZoneItem item = new ZoneItem();
				item.setNum(String.valueOf(i + 1));
				item.setName(userSession.getW19ZoneName(macAddress, i + 1));
				zones.add(item);
			}
		} else if (deviceType.equals("K7")) {
			for (int i = 0; i < 99; i++) {
				ZoneItem item = new ZoneItem();
				item.setNum(String.valueOf(i + 1));
				item.setName(userSession.getK7ZoneName(macAddress, i + 1));
				zones.add(item);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the rename dialog, which is null if none was opened, to DialogUtils as the
		// activity is torn down.
		DialogUtils.dismissDialog(zoneDialog);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.alarm_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ZoneViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView numView;
	}

	/**
	 * One row of the list: num is the 1-based zone number as text and name is the stored zone
	 * name.
	 */
	class ZoneItem {
		String num;
		String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

	}

	class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int position) {
			return zones.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given and otherwise reuses the holder from
		 * its tag; either way it fills the number and the prefixed name from the item at position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZoneViewHolder holder;

			ZoneItem item = zones.get(position);
			if (convertView == null) {
				convertView = View.inflate(FangquActivity.this,
						R.layout.activity_fangqu_item, null);

				holder = new ZoneViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_fangqu_item);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvName_fangqu_item);
				holder.numView = (TextView) convertView
						.findViewById(R.id.tvNum_fangqu_item);
				convertView.setTag(holder);
			} else {
				holder = (ZoneViewHolder) convertView.getTag();
			}
			holder.numView.setText(item.getNum());
			holder.nameView.setText(zoneTitle + item.getName());
			return convertView;
		}

	}

}
