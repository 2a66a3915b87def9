/*
 * Binds the shared contact list to a list view: one row per contact from ContactManager, followed
 * by a single add-device row that opens the radar add screen. Each contact row shows the online
 * state, a device-type icon, the unread count and the defence state. The header, defence, edit and
 * delete controls are wired to the Contact object captured when the row is bound. Defence clicks
 * send P2P requests and mark the contact as loading. Deletes go through ContactManager with this
 * adapter's handler, so the list redraws when ContactManager posts back. Online doorbells with no
 * stored entry trigger a device login from getView, and their ids are collected in
 * pendingContactIds.
 */
package com.selbenix.moudle.n62biz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jwkj.CallActivity;
import com.jwkj.activity.AddContactNextActivity;
import com.jwkj.activity.ModifyContactActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.jwkj.utils.ToastUtils;
import com.jwkj.utils.Utils;
import com.jwkj.data.Contact;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.LocalDevice;
import com.jwkj.global.ContactManager;
import com.jwkj.global.NpcCommon;
import com.jwkj.widget.HeaderView;
import com.jwkj.widget.NormalDialog;
import com.p2p.core.P2PManager;
import com.selbenix.MyApplication;
import com.selbenix.w18.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over the shared ContactManager singleton plus one trailing add-device row. No copy is held,
 * so counts and rows always reflect the list at the time of the call.
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private int offset = 0;
    private int limit = 20;
    /**
     * Passed to ContactManager.delete. Any message it receives only refreshes the list. It is built
     * without an explicit Looper, so it binds to the thread that creates the adapter.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            notifyDataSetChanged();
            return true;
        }
    });

    /**
     * Ids passed to startLogin, each kept once; within this class only startLogin adds to it.
     */
    List<String> pendingContactIds = new ArrayList<String>();
    Map<String, String[]> contactCache = new HashMap<String, String[]>();

    /**
     * context is used to inflate rows, read resources and start activities with plain intents that
     * carry no new-task flag, so it should be an Activity context.
     */
    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra row past the contacts holds the add-device item, so an empty ContactManager
        // still gives a count of 1.
        return ContactManager.getInstance().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The index equal to size is the trailing add row; a new AddDeviceItem is returned on each
        // call.
        if (position == ContactManager.getInstance().size())
            return new AddDeviceItem();
        return ContactManager.getInstance().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a contact before them is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add row and type 1 a contact row. Keeping them apart stops the list from
        // handing a recycled add row to the contact branch, whose getTag cast expects a ViewHolder
        // tag that the add row never gets.
        if (position >= ContactManager.getInstance().size())
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The add row is inflated anew on each call, ignoring convertView, and its button opens
        // RadarAddFirstActivity.
        if (position == ContactManager.getInstance().size()) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jw_add_device_item, null);
            convertView.findViewById(R.id.btn_add_monitor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RadarAddFirstActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            ViewHolder holder = null;

            // A new row looks up every child view once and stores them in a ViewHolder tag, and a
            // recycled row reuses that tag. Because rows are reused, each branch below must set
            // every view state and listener again, or values from the previous contact stay
            // visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.jw_monitor_list_item, null);
                holder = new ViewHolder();
                holder.setUserIcon((HeaderView) convertView.findViewById(R.id.user_icon));
                holder.setUserName((TextView) convertView.findViewById(R.id.user_name));
                holder.setOnlineState((TextView) convertView.findViewById(R.id.online_state));
                holder.setLoginType((ImageView) convertView.findViewById(R.id.login_type));
                holder.setMessageCountView((TextView) convertView.findViewById(R.id.msgCount));
                holder.setPlayIcon((ImageView) convertView.findViewById(R.id.header_icon_play));
                holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_monitor_edit);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_monitor_delete);
                holder.setDefenceLayout((RelativeLayout) convertView.findViewById(R.id.layout_defence_btn));
                holder.setDefenceStateIcon((ImageView) convertView.findViewById(R.id.image_defence_state));
                holder.setDefenceProgress((ProgressBar) convertView.findViewById(R.id.progress_defence));
                holder.weakPasswordIcon = (ImageView) convertView.findViewById(R.id.iv_weakpassword);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Read at bind time; the listeners below keep this object, not whatever entry sits at
            // this position later.
            final Contact contact = ContactManager.getInstance().get(position);
            final int contactType = contact.contactType;
            // onLineState 1 counts as online; any other value takes the offline branch.
            if (contact.onLineState == 1) {
                holder.getUserIcon().updateImage(contact.contactId, false);
                holder.getOnlineState().setText(R.string.online_state);
                holder.getOnlineState().setTextColor(context.getResources().getColor(R.color.text_color_blue));

                // Types 0 and 3 skip the defence views. For the other types the layout is set
                // GONE, and the progress/icon pair is chosen from defenceState: 2 shows progress,
                // 1 the on icon, 0 the off icon, 3 and 4 the warning icon, and 5 its own icon. Any
                // other value leaves both views as the recycled row had them.
                if (contact.contactType != 0 && contact.contactType != 3) {
                    holder.getDefenceLayout().setVisibility(View.GONE);
                    if (contact.defenceState == 2) {
                        holder.getDefenceProgress().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setVisibility(View.GONE);
                    } else if (contact.defenceState == 1) {
                        holder.getDefenceProgress().setVisibility(View.GONE);
                        holder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setImageResource(R.drawable.jw_ic_defence_on);
                    } else if (contact.defenceState == 0) {
                        holder.getDefenceProgress().setVisibility(View.GONE);
                        holder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setImageResource(R.drawable.jw_ic_defence_off);
                    } else if (contact.defenceState == 4) {
                        holder.getDefenceProgress().setVisibility(View.GONE);
                        holder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setImageResource(R.drawable.jw_ic_defence_warning);
                    } else if (contact.defenceState == 3) {
                        holder.getDefenceProgress().setVisibility(View.GONE);
                        holder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setImageResource(R.drawable.jw_ic_defence_warning);
                    } else if (contact.defenceState == 5) {
                        holder.getDefenceProgress().setVisibility(View.GONE);
                        holder.getDefenceStateIcon().setVisibility(View.VISIBLE);
                        holder.getDefenceStateIcon().setImageResource(R.drawable.jw_limit);
                    }
                } else {
                    holder.getDefenceLayout().setVisibility(View.GONE);
                }

                // 在线门铃未记录时登录刷新状态
                if (contactType == 5 && contact.defenceState != 5 && !isContactStored(contact.contactId)) {
                    // Runs for online type 5 contacts whose defenceState isn't 5 and that
                    // SharedPreferencesManager has no entry for. Since this is in getView, the
                    // login is sent again on each rebind while that condition holds.
                    startLogin(contact.contactId, contact.contactPassword);
                }

            } else {
                // The offline row passes true to updateImage, where the online branch passes
                // false, and the defence layout is hidden.
                holder.getUserIcon().updateImage(contact.contactId, true);
                holder.getOnlineState().setText(R.string.offline_state);
                holder.getOnlineState().setTextColor(context.getResources().getColor(R.color.text_color_gray));
                // 离线隐藏防区底盘
                holder.getDefenceLayout().setVisibility(View.GONE);
            }
            // Types 2, 3, 5 and 7 have their own icons; 0 and every other value share the unknown
            // icon.
            switch (contactType) {
            case 0:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_unknown);
                break;
            case 2:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_npc);
                break;
            case 3:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_phone);
                break;
            case 5:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_door_bell);
                break;
            case 7:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_ipc);
                break;
            default:
                holder.getLoginType().setImageResource(R.drawable.jw_ic_device_type_unknown);
                break;
            }
            // 显示未读消息数量
            if (contact.messageCount > 0) {
                TextView messageCountView = holder.getMessageCountView();
                messageCountView.setVisibility(View.VISIBLE);
                if (contact.messageCount > 10) {
                    messageCountView.setText("10+");
                } else {
                    messageCountView.setText("" + contact.messageCount);
                }
            } else {
                holder.getMessageCountView().setVisibility(View.GONE);
            }

            holder.getUserName().setText(contact.contactName);

            // 设置监控查看界面事件
            if (contactType == 2 || contactType == 7 || contactType == 5) {
                // For types 2, 7 and 5 the header starts a monitor call (type 1, with password and
                // contactType) only when ContactManager has no LocalDevice for this id. If a local
                // device exists, the click does nothing. An empty id or password shows a toast
                // instead of calling.
                holder.getUserIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// monitor
                        if (ContactManager.getInstance().getLocalDevice(contact.contactId) == null) {
                            if (contact.contactId == null || contact.contactId.equals("")) {
                                ToastUtils.show(context, R.string.username_error);
                                return;
                            }
                            if (contact.contactPassword == null || contact.contactPassword.equals("")) {
                                ToastUtils.show(context, R.string.password_error);
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(context, CallActivity.class);
                            intent.putExtra("callId", contact.contactId);
                            intent.putExtra("contactName", contact.contactName);
                            intent.putExtra("password", contact.contactPassword);
                            intent.putExtra("isOutCall", true);
                            intent.putExtra("type", 1);
                            intent.putExtra("contactType", contact.contactType);
                            context.startActivity(intent);
                        }

                    }
                });
                // The play overlay is shown for every case that gets a call listener and hidden
                // where the listener is cleared.
                holder.getPlayIcon().setVisibility(View.VISIBLE);
            } else if (contactType == 3) {
                // Type 3 is called with type 0 and only the id; no password or name is sent.
                holder.getUserIcon().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (contact.contactId == null || contact.contactId.equals("")) {
                            ToastUtils.show(context, R.string.username_error);
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(context, CallActivity.class);
                        intent.putExtra("callId", contact.contactId);
                        intent.putExtra("isOutCall", true);
                        intent.putExtra("type", 0);
                        context.startActivity(intent);
                    }
                });
                holder.getPlayIcon().setVisibility(View.VISIBLE);
            } else {
                // Other types parse contactId as a decimal int, so it must be numeric here. Ids
                // below 256, such as "12", get a monitor call without the contactType extra.
                if (Integer.parseInt(contact.contactId) < 256) {
                    holder.getUserIcon().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, CallActivity.class);
                            intent.putExtra("callId", contact.contactId);
                            intent.putExtra("contactName", contact.contactName);
                            intent.putExtra("password", contact.contactPassword);
                            intent.putExtra("isOutCall", true);
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                        }
                    });
                    holder.getPlayIcon().setVisibility(View.VISIBLE);
                } else {
                    // Clearing matters because a recycled row may still carry a listener bound to
                    // a contact of another type.
                    holder.getUserIcon().setOnClickListener(null);
                    holder.getPlayIcon().setVisibility(View.GONE);
                }
            }

            // holder is reassigned above, so a final copy is needed for the anonymous listener to
            // capture it.
            final ViewHolder clickHolder = holder;

            holder.getDefenceLayout().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // States 3 and 4 query the defence states again. 1 sends 0 and 0 sends 1,
                    // which toggles. 2 and 5 are ignored. Progress is shown at once, and the
                    // contact is marked as loading in ContactManager.
                    if (contact.defenceState == 4 || contact.defenceState == 3) {
                        clickHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                        clickHolder.getDefenceStateIcon().setVisibility(View.GONE);
                        P2PManager.getInstance().getDefenceState(contact.contactId, contact.contactPassword);
                        ContactManager.getInstance().setDefenceLoading(contact.contactId, true);
                    } else if (contact.defenceState == 1) {
                        clickHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                        clickHolder.getDefenceStateIcon().setVisibility(View.GONE);
                        P2PManager.getInstance().setRemoteDefence(contact.contactId, contact.contactPassword, 0);
                        ContactManager.getInstance().setDefenceLoading(contact.contactId, true);
                    } else if (contact.defenceState == 0) {
                        clickHolder.getDefenceProgress().setVisibility(View.VISIBLE);
                        clickHolder.getDefenceStateIcon().setVisibility(View.GONE);
                        P2PManager.getInstance().setRemoteDefence(contact.contactId, contact.contactPassword, 1);
                        ContactManager.getInstance().setDefenceLoading(contact.contactId, true);
                    }
                }
            });

            holder.editIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the device was seen on the local network, editing opens the add flow with
                    // a fresh Contact built from it and password creation enabled. Otherwise
                    // ModifyContactActivity edits the stored contact.
                    LocalDevice localDevice = ContactManager.getInstance().getLocalDevice(contact.contactId);
                    if (localDevice != null) {
                        // 设备在线直接添加进去
                        Contact newContact = new Contact();
                        // The new contact gets the device's id and type, zero unread messages, and
                        // the current account id as activeUser.
                        newContact.contactId = localDevice.contactId;
                        newContact.contactType = localDevice.type;
                        newContact.messageCount = 0;
                        newContact.activeUser = NpcCommon.userId;

                        Intent it = new Intent();

                        it.setClass(context, AddContactNextActivity.class);
                        it.putExtra("isCreatePassword", true);
                        it.putExtra("contact", newContact);
                        String hostAddress = localDevice.address.getHostAddress();
                        it.putExtra("ipFlag", hostAddress.substring(hostAddress.lastIndexOf(".") + 1, hostAddress.length()));

                        context.startActivity(it);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, ModifyContactActivity.class);
                        // Passing the bound Contact as an extra requires Contact to be Parcelable
                        // or Serializable.
                        intent.putExtra("contact", contact);
                        context.startActivity(intent);
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The prompt text ends with the contact id followed by a question mark.
                    NormalDialog deleteDialog = new NormalDialog(context, context.getResources().getString(R.string.delete_contact), context.getResources().getString(R.string.are_you_sure_delete) + " " + contact.contactId + "?", context.getResources().getString(R.string.delete), context.getResources()
                            .getString(R.string.cancel));
                    deleteDialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
                        @Override
                        public void onClick() {
                            // position is the one captured when this row was bound. The handler
                            // refreshes the list once ContactManager signals it.
                            ContactManager.getInstance().delete(contact, position, handler);
                            // Removes this contact's folder under the directory of the current
                            // account's id.
                            Utils.deleteFile(new File("/sdcard/SmartHome/" + NpcCommon.userId + "/" + contact.contactId));
                            // When the deleted row was the first and ContactManager reports no
                            // contacts at this point, a broadcast announces that all devices are
                            // gone. setPackage limits delivery to receivers in this app's package.
                            if (position == 0 && ContactManager.getInstance().size() == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.selbenix.w18.DELETE_DEVICE_ALL");
                                intent.setPackage(context.getPackageName());
                                MyApplication.instance.sendBroadcast(intent);
                            }
                        }
                    });
                    deleteDialog.showDialog();
                }
            });
        }

        return convertView;

    }

    /**
     * Marker type that getItem returns for the trailing add row; it carries no data.
     */
    class AddDeviceItem {

    }

    /**
     * Holds the child views of one contact row, so getView skips findViewById on recycled rows.
     * editIcon, deleteIcon and weakPasswordIcon are set and read directly, and the rest go through
     * accessors.
     */
    class ViewHolder {
        private TextView userName;
        private HeaderView userIcon;
        private ImageView loginTypeIcon;
        private TextView onlineState;
        private TextView messageCountView;
        private ImageView playIcon;
        private ImageView editIcon;
        private ImageView deleteIcon;
        private RelativeLayout defenceLayout;
        private ImageView defenceStateIcon;
        private ProgressBar defenceProgress;
        public ImageView weakPasswordIcon;// 弱密码图标

        /**
         * @return the messageCountView
         */
        public TextView getMessageCountView() {
            return messageCountView;
        }

        /**
         * @param messageCountView the messageCountView to set
         */
        public void setMessageCountView(TextView messageCountView) {
            this.messageCountView = messageCountView;
        }

        /**
         * @return the loginTypeIcon
         */
        public ImageView getLoginType() {
            return loginTypeIcon;
        }

        /**
         * @param loginType the loginTypeIcon to set
         */
        public void setLoginType(ImageView loginType) {
            this.loginTypeIcon = loginType;
        }

        /**
         * @return the onlineState
         */
        public TextView getOnlineState() {
            return onlineState;
        }

        /**
         * @param onlineState the onlineState to set
         */
        public void setOnlineState(TextView onlineState) {
            this.onlineState = onlineState;
        }

        /**
         * @return the userIcon
         */
        public HeaderView getUserIcon() {
            return userIcon;
        }

        /**
         * @param userIcon the userIcon to set
         */
        public void setUserIcon(HeaderView userIcon) {
            this.userIcon = userIcon;
        }

        /**
         * @return the userName
         */
        public TextView getUserName() {
            return userName;
        }

        /**
         * @param userName the userName to set
         */
        public void setUserName(TextView userName) {
            this.userName = userName;
        }

        /**
         * @return the playIcon
         */
        public ImageView getPlayIcon() {
            return playIcon;
        }

        /**
         * @param playIcon the playIcon to set
         */
        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }

        /**
         * @return the defenceLayout
         */
        public RelativeLayout getDefenceLayout() {
            return defenceLayout;
        }

        /**
         * @param defence the defenceLayout to set
         */
        public void setDefenceLayout(RelativeLayout defence) {
            this.defenceLayout = defence;
        }

        /**
         * @return the defenceStateIcon
         */
        public ImageView getDefenceStateIcon() {
            return defenceStateIcon;
        }

        /**
         * @param defenceState the defenceStateIcon to set
         */
        public void setDefenceStateIcon(ImageView defenceState) {
            this.defenceStateIcon = defenceState;
        }

        /**
         * @return the defenceProgress
         */
        public ProgressBar getDefenceProgress() {
            return defenceProgress;
        }

        /**
         * @param defenceProgress the defenceProgress to set
         */
        public void setDefenceProgress(ProgressBar defenceProgress) {
            this.defenceProgress = defenceProgress;
        }
    }

    /**
     * The id is recorded at most once, but P2PManager is asked to log in on every call, so
     * repeated binds send repeated logins.
     */
    private void startLogin(final String contactID, final String password) {
        if (!pendingContactIds.contains(contactID)) {
            pendingContactIds.add(contactID);
        }
        P2PManager.getInstance().loginDevice(contactID, password);
    }

    private boolean isContactStored(final String contactId) {
        // True when SharedPreferencesManager already holds an entry for this contact id.
        return SharedPreferencesManager.getInstance().containsContact(context, contactId);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }
}
