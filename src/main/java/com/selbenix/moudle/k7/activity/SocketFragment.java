/*
 * Lists the device's twenty outlets, pairing each on/off text from the activity with a name kept
 * in SensorNameStore under the device's MAC address and the outlet's 1-based number. The activity
 * hands over a new outlet list through setOutletBeans, which posts UPDATE_UI; refreshList then
 * rebuilds socketBeans on this fragment's handler, but only while a list view exists. Tapping a
 * row opens a rename dialog that saves the name and asks the activity for fresh status, and the
 * reply redraws the list. Flipping a row's toggle sends that outlet's key and its new state
 * through the activity.
 */
package com.selbenix.moudle.k7.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.w18.R;

import java.util.ArrayList;

public class SocketFragment extends Fragment {
	private ListView socketListView;
	/**
	 * Display rows rebuilt by refreshList; index i is outlet i+1.
	 */
	private ArrayList<SocketBean> socketBeans;
	/**
	 * The on/off source from the activity; refreshList reads indexes 0 to 19, so the list must
	 * hold at least twenty entries.
	 */
	private ArrayList<SocketBean> outletBeans;
	private SocketAdapter adapter;
	private MainControlActivity_K7 activity;
	private SensorNameStore settingsStore;
	private String macAddress;
	private Dialog dialog;

	private static enum handler_key {
		UPDATE_UI
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];

			switch (key) {
			case UPDATE_UI:
				// Skipped before onCreateView and after onDestroyView, when there is no list to
				// fill; onCreateView reads outletBeans itself.
				if (socketListView != null) {
					refreshList();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_socket, container, false);
		socketListView = (ListView) v.findViewById(R.id.socket_lv);
		// The cast ties this fragment to MainControlActivity_K7 as its host and throws under any
		// other activity.
		activity = (MainControlActivity_K7) getActivity();
		settingsStore = activity.getSettingsStore();
		macAddress = activity.getMacAddress();
		// Before the first status reply there is no outlet list, so twenty off entries are made to
		// let refreshList show every row.
		if (outletBeans == null) {
			outletBeans = new ArrayList<SocketBean>();
		}
		if (outletBeans.size() == 0) {
			for (int i = 0; i < 20; i++) {
				SocketBean bean = new SocketBean();
				bean.setOnoff(getResources().getString(R.string.off));
				outletBeans.add(bean);
			}
		}
		refreshList();
		socketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				
				// The dialog is prefilled with the stored name, which can be null for an unnamed
				// outlet; the name is saved under the 1-based outlet number, matching refreshList.
				dialog = DialogUtils.createInputDialog(getActivity(),
						getString(R.string.ple_socket_name),
						getString(R.string.socket_name), socketBeans.get(index)
								.getSocketname(), new DialogCallback() {

							@Override
							public void onAction(String text,
									DialogInterface dialog) {
								settingsStore.setSocketName(macAddress, index + 1, text);
								// The status request leads the reply path to call setOutletBeans,
								// which rebuilds the rows with the new name.
								activity.requestStatus();
							}
						});
				dialog.show();
			}
		});
		return v;
	}

	/**
	 * Reuses the same socketBeans object, so the adapter, which reads that field, sees the new
	 * rows. The adapter is created on the first call after each view creation and is only notified
	 * after that.
	 */
	private void refreshList() {
		if (socketBeans == null) {
			socketBeans = new ArrayList<SocketBean>();
		} else {
			socketBeans.clear();
		}
		for (int i = 0; i < 20; i++) {
			addSocketItem(settingsStore.getSocketName(macAddress, i + 1),
					outletBeans.get(i).getOnoff());
		}
		if (adapter == null) {
			adapter = new SocketAdapter();
			socketListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.dismissDialog(dialog);
		// The next view gets its own list and adapter in onCreateView.
		socketListView = null;
		adapter = null;
	}

	/**
	 * A null stored name leaves the row unnamed, and getView then shows a numbered default.
	 */
	private void addSocketItem(String name, String onoff) {
		SocketBean bean = new SocketBean();
		if (name != null) {
			bean.setSocketname(name);
		}
		bean.setOnoff(onoff);
		socketBeans.add(bean);
	}

	/**
	 * Keeps the activity's list by reference. If the view does not exist yet, the posted refresh
	 * is skipped and onCreateView uses this list instead.
	 */
	public void setOutletBeans(ArrayList<SocketBean> outletBeans) {
		if (this.socketBeans == null) {
			this.socketBeans = new ArrayList<SocketBean>();
		}
		this.outletBeans = outletBeans;
		handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}

	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return socketBeans != null ? socketBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (socketBeans != null && socketBeans.size() > 0) ? socketBeans
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder tag; the name, icon, toggle state and toggle
		 * listener are all reset on each bind, so a reused row does not keep another outlet's
		 * state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final SocketBean socketBean = socketBeans.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_socket, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.item_repeat_name);
				holder.iconImage = (ImageView) convertView
						.findViewById(R.id.socket_icon);
				holder.toggleButton = (ToggleButton) convertView
						.findViewById(R.id.item_timing_tbTimingFlag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (socketBean.getSocketname() != null
					&& !"".equals(socketBean.getSocketname())) {
				holder.nameText.setText(socketBean.getSocketname());
			} else {
				// With no name, the no_time format gets position+1, so row index 4 is labelled
				// with 5.
				holder.nameText.setText(String.format(
						getResources().getString(R.string.no_time),
						position + 1));
			}

			// State is read back by comparing with the localized on text, the same string the
			// activity stores.
			if (socketBean.getOnoff().equals(
					getResources().getString(R.string.on))) {
				holder.iconImage.setImageResource(R.drawable.socket_on);
				holder.toggleButton.setChecked(true);
			} else {
				holder.iconImage.setImageResource(R.drawable.socket_off);
				holder.toggleButton.setChecked(false);
			}
			// A click flips the ToggleButton before this listener runs, so isChecked gives the new
			// state that is sent; the icon changes only when a later reply refreshes the list.
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Boolean onoff = holder.toggleButton.isChecked();
					String key = getOutletKey(position);
					activity.sendCommand(key, onoff);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView nameText;
			ImageView iconImage;
			ToggleButton toggleButton;
		}
	}

	/**
	 * Maps row index 0 to 19 onto Outlet01 to Outlet20, so 4 gives Outlet05; any other index
	 * returns null.
	 */
	private String getOutletKey(int position) {
		String key = null;
		switch (position) {
		case 0:
			key = "Outlet01";
			break;
		case 1:
			key = "Outlet02";
			break;
		case 2:
			key = "Outlet03";
			break;
		case 3:
			key = "Outlet04";
			break;
		case 4:
			key = "Outlet05";
			break;
		case 5:
			key = "Outlet06";
			break;
		case 6:
			key = "Outlet07";
			break;
		case 7:
			key = "Outlet08";
			break;
		case 8:
			key = "Outlet09";
			break;
		case 9:
			key = "Outlet10";
			break;
		case 10:
			key = "Outlet11";
			break;
		case 11:
			key = "Outlet12";
			break;
		case 12:
			key = "Outlet13";
			break;
		case 13:
			key = "Outlet14";
			break;
		case 14:
			key = "Outlet15";
			break;
		case 15:
			key = "Outlet16";
			break;
		case 16:
			key = "Outlet17";
			break;
		case 17:
			key = "Outlet18";
			break;
		case 18:
			key = "Outlet19";
			break;
		case 19:
			key = "Outlet20";
			break;
		default:
			break;
		}
		return key;
	}
}
