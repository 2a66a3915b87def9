/*
 * Lists twenty outlets, each showing a name stored per device MAC address and slot number, an
 * on/off icon and a toggle. The activity pushes new states through setBeans, which stores them as
 * pendingBeans and posts UPDATE_UI. refreshList then rebuilds socketBeans by pairing each slot's
 * stored name with the pending on/off text. Tapping a row opens a rename dialog whose result is
 * saved and followed by a fresh status request. Tapping a toggle sends the matching OutletNN key
 * and the toggle's new state back through the activity.
 */
package com.selbenix.moudle.w19;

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

/**
 * 插座
 */
public class SocketFragment extends Fragment {
    private ListView socketList;
    /**
     * Rows actually shown by SocketAdapter, rebuilt from pendingBeans and the stored names on
     * every refreshList.
     */
    private ArrayList<SocketBean> socketBeans;
    /**
     * Latest on/off states: either the twenty "off" placeholders made in onCreateView or the list
     * passed to setBeans. refreshList reads indexes 0 to 19, so fewer than twenty entries throws.
     */
    private ArrayList<SocketBean> pendingBeans;
    private SocketAdapter adapter;
    private MainControlActivity_W19 activity;
    private SensorNameStore dataManager;
    private String macAddress;
    private Dialog dialog;

    /**
     * Moves the refresh onto the main thread. If the view does not exist yet, socketList is null
     * and the update waits; onCreateView later builds the list from the same pendingBeans.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    if (socketList != null) {
                        refreshList();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_socket, container,
                false);
        socketList = (ListView) v.findViewById(R.id.socket_lv);
        // Works only inside MainControlActivity_W19, because any other host makes this cast throw.
        activity = (MainControlActivity_W19) getActivity();
        dataManager = activity.getDataManager();
        macAddress = activity.getMacAddress();
        // Placeholders are made only when setBeans supplied no states before the view was created,
        // so states that arrived earlier are kept.
        if (pendingBeans == null) {
            pendingBeans = new ArrayList<SocketBean>();
        }
        if (pendingBeans.size() == 0) {
            for (int i = 0; i < 20; i++) {
                SocketBean bean = new SocketBean();
                bean.setOnoff(getResources().getString(R.string.off));
                pendingBeans.add(bean);
            }
        }
        refreshList();
        socketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Prefills the dialog with the row's current name. The name is saved under the
                // 1-based slot, so position 0 becomes slot 1, matching the lookup in refreshList.
                dialog = DialogUtils.createInputDialog(getActivity(),
                        getString(R.string.ple_socket_name),
                        getString(R.string.socket_name),
                        socketBeans.get(position).getSocketname(), new DialogCallback() {
                    @Override
                    public void onAction(String socketName, DialogInterface dialog) {
                        dataManager.setSocketName(macAddress,
                                position + 1, socketName);
                        // The new name appears once the status reply reaches setBeans and
                        // refreshList reads the stored names again.
                        activity.requestStatus();
                    }
                });
                dialog.show();
            }
        });

        return v;
    }

    /**
     * For slot i (0 to 19) it reads the name stored for number i+1 and copies the on/off text of
     * pendingBeans[i] into a new bean, so names and states are both current after each call.
     */
    private void refreshList() {
        if (socketBeans == null) {
            socketBeans = new ArrayList<SocketBean>();
        } else {
            socketBeans.clear();
        }
        for (int i = 0; i < 20; i++) {
            String name = dataManager.getSocketName(macAddress, i + 1);
            SocketBean socketBean = pendingBeans.get(i);
            addItem(name, socketBean.getOnoff());
        }
        // A view made anew, after the old one was destroyed, gets the adapter too.
        if (adapter == null || socketList.getAdapter() != adapter) {
            adapter = new SocketAdapter();
            socketList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any rename dialog still open when the view goes away.
        DialogUtils.dismissDialog(dialog);
    }
    /**
     * A null name is left unset, and getView then shows the numbered default name.
     */
    private void addItem(String socketname, String onoff) {
        SocketBean entity = new SocketBean();
        if (socketname != null) {
            entity.setSocketname(socketname);
        }
        entity.setOnoff(onoff);
        socketBeans.add(entity);
    }

    /**
     * Only stores the reference and posts UPDATE_UI, so it also works when called before the view
     * exists. socketBeans is created here so the adapter does not see null once states have
     * arrived.
     */
    public void setBeans(ArrayList<SocketBean> states) {
        if (this.socketBeans == null) {
            this.socketBeans = new ArrayList<SocketBean>();
        }
        this.pendingBeans = states;
        handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }

    class SocketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return socketBeans != null ? socketBeans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return socketBeans != null ? socketBeans.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag, so every holder field, including the
            // toggle listener, is set again on each call.
            SocketBean bean = socketBeans.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.item_socket, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_repeat_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.socket_icon);
                holder.toggleView = (ToggleButton) convertView.findViewById(R.id.item_timing_tbTimingFlag);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // A null or empty name falls back to the no_time format string filled with the 1-based
            // slot; for example, position 2 shows 3.
            if (bean.getSocketname() == null || "".equals(bean.getSocketname())) {
                holder.nameView.setText(String
                        .format(getResources().getString(
                                        R.string.no_time),
                                position + 1));
            } else {
                holder.nameView.setText(bean.getSocketname());
            }
            String onoff = bean.getOnoff();
            // On/off is decided by comparing with the localized on text that addSocketItem and the
            // placeholders use. Any other text shows as off.
            if (onoff.equals(getResources().getString(R.string.on))) {
                holder.iconView.setImageResource(R.drawable.socket_on);
                holder.toggleView.setChecked(true);
            } else {
                holder.iconView.setImageResource(R.drawable.socket_off);
                holder.toggleView.setChecked(false);
            }
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When onClick runs, the ToggleButton has already flipped, so isChecked is the
                    // state being requested. The row is redrawn from device data only when a later
                    // status reply arrives.
                    Boolean checked = holder.toggleView.isChecked();
                    String outletKey = outletKey(position);
                    activity.sendControl(outletKey,checked);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public ToggleButton toggleView;
        }
    }

    /**
     * Maps positions 0 to 19 to Outlet01 to Outlet20, the keys the activity reads. Any other
     * position yields null.
     */
    private String outletKey(int position) {
        String outlet = null;
        switch(position){
            case 0:
                outlet = "Outlet01";
                break;
            case 1:
                outlet = "Outlet02";
                break;
            case 2:
                outlet = "Outlet03";
                break;
            case 3:
                outlet = "Outlet04";
                break;
            case 4:
                outlet = "Outlet05";
                break;
            case 5:
                outlet = "Outlet06";
                break;
            case 6:
                outlet = "Outlet07";
                break;
            case 7:
                outlet = "Outlet08";
                break;
            case 8:
                outlet = "Outlet09";
                break;
            case 9:
                outlet = "Outlet10";
                break;
            case 10:
                outlet = "Outlet11";
                break;
            case 11:
                outlet = "Outlet12";
                break;
            case 12:
                outlet = "Outlet13";
                break;
            case 13:
                outlet = "Outlet14";
                break;
            case 14:
                outlet = "Outlet15";
                break;
            case 15:
                outlet = "Outlet16";
                break;
            case 16:
                outlet = "Outlet17";
                break;
            case 17:
                outlet = "Outlet18";
                break;
            case 18:
                outlet = "Outlet19";
                break;
            case 19:
                outlet = "Outlet20";
                break;
        }
        return outlet;
    }

    /**
     * Its ordinal is the msg.what that setBeans sends and handler decodes.
     */
    private enum handler_key {
        UPDATE_UI

    }
}
