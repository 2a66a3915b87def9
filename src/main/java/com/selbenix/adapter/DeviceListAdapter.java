/*
 * Turns a list of cloud devices, plus the local devices and contacts read from the ContactManager
 * singleton, into a three-section ListView: online, unbound and offline. setDevices sorts the
 * devices into bucket lists by net status and bind state, and sorts contacts by onLineState. It
 * then rebuilds the flat items list through buildItems and calls notifyDataSetChanged. getView
 * inflates one of three layouts according to each row's view type and hands device rows to
 * bindDeviceItem. That method reads each DeviceItem's data kind (1 for GizWifiDevice, 2 for
 * LocalDevice, 3 for Contact) to choose its cast.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.util.StringUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.jwkj.data.Contact;
import com.jwkj.entity.LocalDevice;
import com.jwkj.global.ContactManager;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已添加设备列表的适配器
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * The bucket lists are created once and cleared at the start of each setDevices call, so they
	 * always reflect only the latest input.
	 */
	private List<GizWifiDevice> onlineLanDevices;
	private List<GizWifiDevice> onlineDevices;
	private List<GizWifiDevice> offlineDevices;
	private List<GizWifiDevice> unboundDevices;
	/**
	 * Replaced by the ContactManager list on every setDevices call rather than cleared, because it
	 * is not filled by this class.
	 */
	private List<LocalDevice> localDevices;

	/**
	 * The full contact list from ContactManager; indexOfContact searches this list, not the online
	 * and offline splits.
	 */
	private List<Contact> contacts;
	private List<Contact> onlineContacts;
	private List<Contact> offlineContacts;

	/**
	 * The flat rows actually shown; each position given to getView, getItem and getDeviceItem
	 * indexes this list.
	 */
	private List<ListItem> items;

	/**
	 * Keeps the caller's list reference, so refresh re-sorts whatever that list holds at refresh
	 * time.
	 */
	private List<GizWifiDevice> lastDevices;

	public DeviceListAdapter(Context context) {
		this.context = context;

		onlineLanDevices = new ArrayList<GizWifiDevice>();
		onlineDevices = new ArrayList<GizWifiDevice>();
		offlineDevices = new ArrayList<GizWifiDevice>();
		unboundDevices = new ArrayList<GizWifiDevice>();
		localDevices = ContactManager.getInstance().getLocalDevices();
		contacts = new ArrayList<Contact>();
		onlineContacts = new ArrayList<Contact>();
		offlineContacts = new ArrayList<Contact>();

		// Runs setDevices once so items is never null: with no data the list is three headers,
		// each followed by an empty row, for six rows.
		setDevices(new ArrayList<GizWifiDevice>());
	}

	/**
	 * Re-runs the full sort and rebuild on the last device list, so changes in ContactManager's
	 * local devices and contacts are picked up without new device data.
	 */
	public void refresh() {
		setDevices(lastDevices);
	}

	/**
	 * Emits each section as a header followed by its rows, or by a single EmptyItem when the
	 * section has none. Example: 2 online LAN devices, 1 offline device, no unbound or local
	 * devices and no contacts give header, 2 rows, header, empty, header, 1 row, for 7 items.
	 */
	private List<ListItem> buildItems() {
		List<ListItem> temp = new ArrayList<ListItem>();

		temp.add(new HeaderItem(context.getString(R.string.device_online)));
		// Online contacts count too, so a section holding only contacts gets no empty placeholder.
		if (onlineLanDevices.size() > 0 || onlineDevices.size() > 0
				|| onlineContacts.size() > 0) {

			for (GizWifiDevice device : onlineLanDevices) {
				temp.add(new DeviceItem(ListItem.LAN_BIND_TYPE, device, 1));
			}

			for (GizWifiDevice device : onlineDevices) {
				temp.add(new DeviceItem(ListItem.NOT_LAN_BIND_TYPE, device, 1));
			}
			for (Contact contact : onlineContacts) {
				// Contacts reuse the NOT_LAN_BIND_TYPE view type, so they get the device layout,
				// while data kind 3 makes bindDeviceItem treat them as Contact.
				temp.add(new DeviceItem(ListItem.NOT_LAN_BIND_TYPE, contact, 3));
			}
		} else {
			temp.add(new EmptyItem(ListItem.EMPTY_TYPE));
		}
		temp.add(new HeaderItem(context.getString(R.string.device_no_bind)));
		// Every local device goes under the unbound header, whatever its state.
		if (unboundDevices.size() > 0 || localDevices.size() > 0) {
			for (GizWifiDevice device : unboundDevices) {
				temp.add(new DeviceItem(ListItem.NO_BIND_TYPE, device, 1));
			}
			for (LocalDevice device : localDevices) {
				temp.add(new DeviceItem(ListItem.NO_BIND_TYPE, device, 2));
			}
		} else {
			temp.add(new EmptyItem(ListItem.EMPTY_TYPE));
		}
		temp.add(new HeaderItem(context.getString(R.string.device_no_online)));
		if (offlineDevices.size() > 0 || offlineContacts.size() > 0) {
			for (GizWifiDevice device : offlineDevices) {
				temp.add(new DeviceItem(ListItem.OFFLINE_TYPE, device, 1));
			}
			for (Contact contact : offlineContacts) {
				temp.add(new DeviceItem(ListItem.OFFLINE_TYPE, contact, 3));
			}
		} else {
			temp.add(new EmptyItem(ListItem.EMPTY_TYPE));
		}

		return temp;
	}

	/**
	 * devices must not be null, since the loop below iterates it directly.
	 */
	public void setDevices(List<GizWifiDevice> devices) {
		lastDevices = devices;
		onlineLanDevices.clear();
		onlineDevices.clear();
		unboundDevices.clear();
		offlineDevices.clear();

		onlineContacts.clear();
		offlineContacts.clear();

		for (GizWifiDevice device : devices) {
			// Only Online and Controlled count as online; an unbound device with any other status
			// lands in the offline bucket, not the unbound one.
			if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == device
							.getNetStatus()) {
				if (device.isBind()) {
					if (device.isLAN()) {
						onlineLanDevices.add(device);
					} else {
						onlineDevices.add(device);
					}
				} else {
					unboundDevices.add(device);
				}
			} else {
				offlineDevices.add(device);
			}
		}
		localDevices = ContactManager.getInstance().getLocalDevices();
		contacts = ContactManager.getInstance().getContacts();
		// onLineState 1 means online; every other value is treated as offline.
		for (Contact contact : contacts) {
			if (contact.onLineState == 1) {
				// 1在线
				onlineContacts.add(contact);
			} else {
				offlineContacts.add(contact);
			}
		}

		// Must run after all buckets are filled, because buildItems only reads them; notifying
		// afterwards makes the ListView re-query getCount and getView.
		items = buildItems();

		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (items.get(position) != null) {
			return items.get(position).viewType;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one above the highest view type constant (0 to 5), because ListView expects
		// every type in the range 0 to count-1; raise it when adding a type.
		return ListItem.MAX_VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (items != null && position >= 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null for header and empty rows. position must lie between 0 and getCount()-1, since
	 * List.get is called without a check.
	 */
	public DeviceItem getDeviceItem(int position) {
		return items.get(position).viewType != ListItem.HEADER_TYPE
				&& items.get(position).viewType != ListItem.EMPTY_TYPE ? (DeviceItem) items
				.get(position) : null;
	}
	/**
	 * Returns an index into the contacts list, not a row position, or -1 when no contactId
	 * matches. The argument's contactId must be non-null, because equals is called on it.
	 */
	public int indexOfContact(Contact contact){
		for(int i = 0; i < contacts.size();i++){
			if(contact.contactId.equals(contacts.get(i).contactId)){
				return i;
			}
		}
		return -1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = items.get(position);

		ViewHolder holder;
		// ListView only hands back a convertView created for the same view type, so the holder
		// cast from the tag matches the row being bound.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case ListItem.LAN_BIND_TYPE:
			case ListItem.NO_BIND_TYPE:
			case ListItem.OFFLINE_TYPE:
			case ListItem.NOT_LAN_BIND_TYPE:
				holder = new DeviceHolder(View.inflate(context,
						R.layout.device_list_item, null));
				break;
			case ListItem.HEADER_TYPE:
				holder = new LabelHolder(View.inflate(context,
						R.layout.device_list_item_header, null));
				break;
			case ListItem.EMPTY_TYPE:
				holder = new EmptyHolder(View.inflate(context,
						R.layout.device_list_item_empty, null));
				break;
			default:
				throw new IllegalArgumentException("invalid view type : "
						+ getItemViewType(position));
			}

			// The holder is stored as the view's tag so recycled views skip the layout inflation
			// and findViewById lookups.
			convertView = holder.itemView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder instanceof LabelHolder) {
			TextView label = ((LabelHolder) holder).label;
			String text = String.valueOf(((HeaderItem) item).text);

			// The header colour is chosen by comparing its text with the offline string: the
			// offline header is gray and the others are blue.
			if (text.equals(context.getString(R.string.device_no_online))) {
				label.setTextColor(context.getResources().getColor(
						R.color.text_gray_w1));
			} else {
				label.setTextColor(context.getResources().getColor(
						R.color.text_blue_w1));
			}

			label.setText(text);
		} else if (holder instanceof DeviceHolder) {
			bindDeviceItem((DeviceHolder) holder, (DeviceItem) item);
		}

		return convertView;
	}

	private void bindDeviceItem(DeviceHolder holder, DeviceItem item) {

		// Kind 1 is a GizWifiDevice. The first line shows the remark when it is set and the
		// product name otherwise, and the second line shows the MAC address.
		if (item.type == 1) {
			GizWifiDevice device = (GizWifiDevice) item.data;
			String macAddress = device.getMacAddress();

			if (StringUtils.isEmpty(device.getRemark())) {
				holder.nameView.setText(String.format("%s\n%s",
						device.getProductName(), macAddress));
			} else {
				holder.nameView.setText(String.format("%s\n%s",
						device.getRemark(), macAddress));
			}
			// The same getProductCode method serves both purposes. Argument 0 maps the product
			// name to an icon family, and argument 1 derives a status from 1 to 4 that applyStatus
			// turns into icon, colours and text.
			int productCode = getProductCode(device, 0);
			int status = getProductCode(device, 1);
			if (productCode == 1) {
				applyStatus(status, holder, R.drawable.device_s72_wan,
						R.drawable.device_s72_on, R.drawable.device_s72_off);
			} else if (productCode == 2) {
				applyStatus(status, holder, R.drawable.device_w1_wan,
						R.drawable.device_w1_on, R.drawable.device_w1_off);
			} else if (productCode == 3) {
				applyStatus(status, holder, R.drawable.device_w2_wan,
						R.drawable.device_w2_on, R.drawable.device_w2_off);
			} else if (productCode == 4) {
				applyStatus(status, holder, R.drawable.device_w18_wan,
						R.drawable.device_w18_on, R.drawable.device_w18_off);
			} else if (productCode == 5) {
				applyStatus(status, holder, R.drawable.device_k7_wan,
						R.drawable.device_k7_on, R.drawable.device_k7_off);
			} else if (productCode == 6) {
				applyStatus(status, holder, R.drawable.device_gd13_wan,
						R.drawable.device_gd13_on, R.drawable.device_gd13_off);
			} else if (productCode == 7) {
				applyStatus(status, holder, R.drawable.device_w19_wan,
						R.drawable.device_w19_on, R.drawable.device_w19_off);
			} else if (productCode == 8) {
				applyStatus(status, holder, R.drawable.device_wp6_wan,
						R.drawable.device_wp6_on, R.drawable.device_wp6_off);
			} else if (productCode == 9) {
				applyStatus(status, holder, R.drawable.device_k5_wan,
						R.drawable.device_k5_on, R.drawable.device_k5_off);
			} else if (productCode == 10) {
				applyStatus(status, holder, R.drawable.device_wm7_wan,
						R.drawable.device_wm7_on, R.drawable.device_wm7_off);
			}else if (productCode == 11) {
				applyStatus(status, holder, R.drawable.device_wm522_wan,
						R.drawable.device_wm522_on, R.drawable.device_wm522_off);
			}else if (productCode == 12) {
				// Codes 12 and 13 share one drawable set, and like code 14 they pass the on icon
				// for the unbound state as well.
				applyStatus(status, holder, R.drawable.device_cd18_on,
						R.drawable.device_cd18_on, R.drawable.device_cd18_off);
			} else if(productCode == 13){
				applyStatus(status, holder, R.drawable.device_cd18_on,
						R.drawable.device_cd18_on, R.drawable.device_cd18_off);
			}else if(productCode == 14){
				applyStatus(status, holder, R.drawable.device_w20_on,
						R.drawable.device_w20_on, R.drawable.device_w20_off);
			}else {
				applyStatus(status,holder,R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher);
			}
		} else if (item.type == 3) {
			Contact contact = (Contact) item.data;
			holder.nameView.setText(String.format("%s\n%s",
					contact.getContactName(), contact.contactId));
			if (contact.onLineState == 1) {
				// 1在线
				holder.icon.setImageResource(R.drawable.device_n62_on);
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.text_black_w1));
				holder.statusView.setText(context.getResources().getString(
						R.string.online_state));
			} else {
				// 离线
				holder.icon.setImageResource(R.drawable.device_n62_off);
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.text_gray_w1));
				holder.statusView.setText(context.getResources().getString(
						R.string.offline_state));
			}
		} else if (item.type == 2) {
			LocalDevice device = (LocalDevice) item.data;
			String name = device.name;
			// A missing name or the literal text "null" falls back to "Cam" plus the contactId.
			// For example, contactId 123 displays as Cam123.
			if (name == null || name.equals("null")) {
				name = "Cam" + device.contactId;
			}
			holder.nameView.setText(String.format("%s\n%s", name, device.contactId));
			// Local devices always show the unbound icon and text, matching their place in the
			// unbound section.
			holder.icon.setImageResource(R.drawable.device_n62_wan);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setText(context.getResources().getString(
					R.string.no_bind));
		}

	}

	/**
	 * status 1 is unbound and uses the unbound icon; 2 is LAN online and 3 is remote online, both
	 * with the online icon; any other value, including 4, is shown as offline in gray.
	 */
	private void applyStatus(int status, DeviceHolder holder, int unboundIcon, int onlineIcon,
			int offlineIcon) {
		if (status == 1) {
			holder.icon.setImageResource(unboundIcon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setText(context.getResources().getString(
					R.string.no_bind));
		} else if (status == 2) {
			holder.icon.setImageResource(onlineIcon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setText(context.getResources().getString(
					R.string.lan_online));
		} else if (status == 3) {
			holder.icon.setImageResource(onlineIcon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.text_black_w1));
			holder.statusView.setText(context.getResources().getString(
					R.string.yanchen_online));
		} else {
			holder.icon.setImageResource(offlineIcon);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_gray_w1));
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.text_gray_w1));
			holder.statusView.setText(context.getResources().getString(
					R.string.no_online));
		}
	}

	/**
	 * With type 0, maps the product name to codes 1 to 15, where some pairs of names share a code,
	 * and any unknown name yields Integer.MAX_VALUE. With any other type, it returns a status code
	 * and ignores the name.
	 */
	private int getProductCode(GizWifiDevice device, int type) {
		int code = 0;
		if (type == 0) {
			if (device.getProductName().equals("KR-S72"))
				code = 1;
			else if (device.getProductName().equals("W1")
					|| device.getProductName().equals("W10"))
				code = 2;
			else if (device.getProductName().equals("KR-W2-V")
					|| device.getProductName().equals("W2"))
				code = 3;
			else if (device.getProductName().equals("W18"))
				code = 4;
			else if (device.getProductName().equals("K7"))
				code = 5;
			else if (device.getProductName().equals("GD13"))
				code = 6;
			else if (device.getProductName().equals("W19"))
				code = 7;
			else if (device.getProductName().equals("WP6")
					|| device.getProductName().equals("WP7"))
				code = 8;
			else if (device.getProductName().equals("K5"))
				code=9;
			else if (device.getProductName().equals("WM7"))
				code=10;
			else if (device.getProductName().equals("WM522"))
				code = 11;
			else if (device.getProductName().equals("WCD18"))
				code = 12;
			else if (device.getProductName().equals("WGD16"))
				code = 13;
			else if (device.getProductName().equals("W20"))
				code = 14;
			else if (device.getProductName().equals("N9"))
				code = 15;
			else
				code = Integer.MAX_VALUE;

		} else {
			// Repeats the test in setDevices, so the status icon agrees with the section the
			// device was sorted into: 1 unbound, 2 LAN, 3 remote, 4 offline.
			if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == device
							.getNetStatus()) {
				if (device.isBind()) {
					if (device.isLAN()) {
						code = 2;
					} else {
						code = 3;
					}
				} else {
					code = 1;
				}
			} else {
				code = 4;
			}
		}
		return code;
	}

	/**
	 * The view type constants double as getView switch labels and as indexes for ListView's view
	 * recycling.
	 */
	class ListItem {
		public static final int LAN_BIND_TYPE = 0;
		public static final int NOT_LAN_BIND_TYPE = 1;
		public static final int OFFLINE_TYPE = 2;
		public static final int NO_BIND_TYPE = 3;
		public static final int HEADER_TYPE = 4;
		public static final int EMPTY_TYPE = 5;

		public static final int MAX_VIEW_TYPE = 6;

		int viewType;

		private ListItem(int type) {
			this.viewType = type;
		}
	}

	/**
	 * data holds a GizWifiDevice, LocalDevice or Contact, and type says which one, since
	 * bindDeviceItem casts data based on type alone.
	 */
	public class DeviceItem extends ListItem {
		public Object data;
		public int type;

		/**
		 * viewType is the list view type, while dataType selects the data kind read by bindDeviceItem.
		 */
		DeviceItem(int viewType, Object data, int dataType) {
			super(viewType);
			this.data = data;
			this.type = dataType;
		}
	}

	public class HeaderItem extends ListItem {
		/**
		 * The label is also compared with the offline string in getView to choose the header
		 * colour.
		 */
		String text;

		HeaderItem(String label) {
			super(ListItem.HEADER_TYPE);
			this.text = label;
		}
	}

	/**
	 * A placeholder row shown when a section has no entries; its layout needs no binding.
	 */
	public class EmptyItem extends ListItem {
		EmptyItem(int type) {
			super(type);
		}
	}

	class ViewHolder {
		View itemView;

		public ViewHolder(View itemView) {
			// Rejects a null view, because getView stores the holder as the tag of itemView.
			if (itemView == null) {
				throw new IllegalArgumentException("itemView can not be null!");
			}

			this.itemView = itemView;
		}
	}

	class LabelHolder extends ViewHolder {
		TextView label;

		LabelHolder(View itemView) {
			super(itemView);

			// Looked up once per inflated header view and reused whenever the view is recycled.
			label = (TextView) itemView.findViewById(R.id.label);
		}
	}

	class DeviceHolder extends ViewHolder {
		ImageView icon;
		TextView nameView;
		TextView statusView;
		LinearLayout background;

		/**
		 * All child views are looked up once here, so bindDeviceItem only sets values on them.
		 */
		DeviceHolder(View itemView) {
			super(itemView);

			background = (LinearLayout) itemView.findViewById(R.id.bg);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			nameView = (TextView) itemView.findViewById(R.id.name);
			statusView = (TextView) itemView.findViewById(R.id.statue);
		}
	}

	class EmptyHolder extends ViewHolder {
		EmptyHolder(View itemView) {
			super(itemView);
		}
	}
}
