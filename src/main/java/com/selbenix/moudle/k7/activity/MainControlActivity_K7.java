/*
 * Drives the control screen for one device passed in through the intent. It asks the device for
 * its status and turns the reply into arm-state icons and twenty outlet on/off entries, which it
 * shows in a single-page pager holding a SocketFragment. Status requests, replies and the reply
 * timeout all go through one Handler keyed by the handler_key ordinals, so reply handling runs on
 * that handler's thread. onReceiveData copies a matching device's data into the shared attributes
 * map and posts RECEIVED, and the handler then reads that map. The fragment calls back into
 * sendCommand, requestStatus, getMacAddress and getSettingsStore to switch outlets and rename
 * them.
 */
package com.selbenix.moudle.k7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.ByteUtil;
import com.selbenix.common.SensorNameStore;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_K7 extends BaseActivity implements View.OnClickListener {

	protected GizWifiDevice device;

	private ImageView menuButton;
	private TextView titleText;

	private ImageView alarmNumButton, timingButton, alarmLogButton,
			setupButton;

	private ImageView armButton, disarmButton, stayButton;

	private ProgressDialog progressDialog;
	private Dialog dialog;
	private ScaleAnimation blinkAnimation;

	/**
	 * Rebuilt on each status reply with one entry per outlet, Outlet01 first; the same list object
	 * is handed to socketFragment, so clearing it here also changes what the fragment holds until
	 * it is refilled.
	 */
	ArrayList<SocketBean> socketBeans = new ArrayList<SocketBean>();
	/**
	 * Holds one title, so getCount reports one page and the pager shows only socketFragment.
	 */
	private String[] titles;
	private SocketPagerAdapter socketPagerAdapter;

	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private FragmentManager fragmentManager;

	/**
	 * The pager's only page; it also receives the outlet list on each status reply.
	 */
	private SocketFragment socketFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_k7);
		// A concurrent map, written by onReceiveData and read by the RECEIVED case of the handler.
		attributes = new ConcurrentHashMap<String, Object>();
		blinkAnimation = AnimationFactory.createScaleAnimation();
		titles = new String[] { getResources().getString(
				R.string.main_control_title) };
		// The device arrives as a Parcelable extra under the same key the goto methods use to pass
		// it on; if it is absent, device stays null and refreshDeviceStatus does nothing.
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		fragmentManager = getSupportFragmentManager();
		// initViews must already have run, because the adapter's constructor captures
		// socketFragment; building the adapter first would put null into the pager.
		socketPagerAdapter = new SocketPagerAdapter(fragmentManager);
		viewPager.setAdapter(socketPagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.vp_indicator);
		
		bindClickListeners();

	}
	
	class SocketPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public SocketPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(socketFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return titles != null ? titles.length : 0;
		}

		@Override
		public CharSequence getPageTitle(int idx) {
			// The modulo keeps any index inside titles; with one title, every index maps to it.
			return titles[idx % titles.length];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDeviceStatus();
	}

	/**
	 * msg.what carries a constant's ordinal, and the handler maps it back with values()[msg.what],
	 * so reordering or inserting constants changes which case each sent message reaches.
	 */
	private static enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Each resume sends one status request at once and a second one after 2 seconds, and schedules
	 * a timeout after 10 seconds. A reply with data cancels both pending messages, so with a reply
	 * after 500 ms only the first request goes out and no timeout toast appears.
	 */
	private void refreshDeviceStatus() {
		if (device != null) {
			device.setListener(deviceListener);
			DialogUtils.showDialog(this, progressDialog);
			handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(
					handler_key.GET_STATUE_TIMEOUT.ordinal(), 1000 * 10);

			if (device != null) {
				// The title shows the device remark when one is set, otherwise its product name.
				if (StringUtils.isEmpty(device.getRemark()))// 设置备注是否为空
				{
					titleText.setText(device.getProductName());

				} else {
					titleText.setText(device.getRemark());
				}
			}
		}
	}

	private void initViews() {

		menuButton = (ImageView) findViewById(R.id.ivMenu);
		titleText = (TextView) findViewById(R.id.tvTitle_main);

		alarmNumButton = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
		timingButton = (ImageView) findViewById(R.id.iv_main_dingshibcf);
		alarmLogButton = (ImageView) findViewById(R.id.iv_main_baojingjilu);
		setupButton = (ImageView) findViewById(R.id.iv_main_fangqushezhi);

		armButton = (ImageView) findViewById(R.id.main_bufang);
		disarmButton = (ImageView) findViewById(R.id.main_cefang);
		stayButton = (ImageView) findViewById(R.id.main_liushou);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		socketFragment = new SocketFragment();

	}

	private void bindClickListeners() {
		menuButton.setOnClickListener(this);
		alarmNumButton.setOnClickListener(this);
		timingButton.setOnClickListener(this);
		alarmLogButton.setOnClickListener(this);
		setupButton.setOnClickListener(this);
		armButton.setOnClickListener(this);
		disarmButton.setOnClickListener(this);
		stayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			finish();
			break;
		case R.id.iv_main_baojinghaoma:
			gotoAlarmNumActivity();
			break;

		case R.id.iv_main_dingshibcf:
			gotoSmartPlugTimeActivity();
			break;

		case R.id.iv_main_baojingjilu:
			gotoLogActivity();
			break;
		case R.id.iv_main_fangqushezhi:
			gotoDefenceAreaActivity();
			break;
		// Arm, disarm and stay send Arm_Disarm values 0, 1 and 2; the pressed button blinks until
		// the next status reply, where updateArmStatus clears all three animations.
		case R.id.main_bufang:
			sdkHolder.sendCommand(device, "Arm_Disarm", "0");
			armButton.startAnimation(blinkAnimation);
			break;
		case R.id.main_cefang:
			sdkHolder.sendCommand(device, "Arm_Disarm", "1");
			disarmButton.startAnimation(blinkAnimation);
			break;
		case R.id.main_liushou:
			sdkHolder.sendCommand(device, "Arm_Disarm", "2");
			stayButton.startAnimation(blinkAnimation);
			break;
		default:
			break;
		}

	}

	private void gotoDefenceAreaActivity() {
		Intent intent = new Intent(this, FangquActivity.class);
		intent.putExtra("GizWifiDevice", device);
		intent.putExtra("deviceType", "K7");
		startActivity(intent);

	}

	private void gotoLogActivity() {
		Intent intent = new Intent(MainControlActivity_K7.this,
				DeviceManageDetailActivity.class);
		intent.putExtra("deviceType", "K7");
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	private void gotoSmartPlugTimeActivity() {
		Intent intent = new Intent(MainControlActivity_K7.this,
				TimingActivity.class);
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	private void gotoAlarmNumActivity() {
		Intent intent = new Intent(MainControlActivity_K7.this,
				AlarmNumActivity.class);
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}

	/**
	 * Highlights exactly one of the three buttons for the values 0, 1 or 2. Any other value,
	 * including the text null when the key is absent, leaves the icons as they were but still
	 * stops the blink.
	 */
	private void updateArmStatus(String armStatus) {
		if ("0".equals(armStatus)) {// 0:// 布防
			armButton.setImageResource(R.drawable.new_arm);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("1".equals(armStatus))// 1:// 撤防
		{
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm);
			stayButton.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("2".equals(armStatus))// 2://
																				// 留守
		{
			armButton.setImageResource(R.drawable.new_arm_unchecked);
			disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
			stayButton.setImageResource(R.drawable.new_stay);
		}
		try {
			disarmButton.clearAnimation();
			armButton.clearAnimation();
			stayButton.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog, dialog);
		// Dropping pending messages keeps a queued retry or timeout from touching views and
		// dialogs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		// Undoes the listener set in refreshDeviceStatus and stops the subscription.
		device.setSubscribe(false);
		device.setListener(null);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what outside the enum's range would throw here; only handler_key ordinals are sent
			// to this handler.
			handler_key key = handler_key.values()[msg.what];

			switch (key) {
			case RECEIVED:// 接收到数据
				DialogUtils.dismissDialog(progressDialog);

				try {
					// An empty map leaves the pending retry and timeout in place, although the
					// progress dialog has already been dismissed.
					if (attributes != null && attributes.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
								.ordinal());
						handler.removeMessages(handler_key.GET_STATUE
								.ordinal());

						// The Password value is cast to a byte array and turned into a hex string
						// before it is compared with the stored one.
						byte[] pwdBytes = (byte[]) attributes
								.get("Password");
						String password = ByteUtil.bytesToHex(pwdBytes);// 获取开启了设备登录密码的密码
						checkPassword(password);

						// String.valueOf turns a missing Arm_Disarm into the text null, which
						// updateArmStatus treats as no change.
						String armStatus = "" + String.valueOf(attributes
								.get("Arm_Disarm"));
						updateArmStatus(armStatus);

						// Each OutletNN value is cast to Boolean and unboxed into addOutletState.
						// A missing key throws a NullPointerException that the catch below
						// swallows, leaving the shared list partly filled and the fragment not
						// refreshed. The call order sets list index i to Outlet(i+1), which
						// SocketFragment.getOutletKey relies on.
						socketBeans.clear();
						// 1－20路插座输出状态
						addOutletState((Boolean) attributes
								.get("Outlet01"));
						addOutletState((Boolean) attributes
								.get("Outlet02"));
						addOutletState((Boolean) attributes
								.get("Outlet03"));
						addOutletState((Boolean) attributes
								.get("Outlet04"));
						addOutletState((Boolean) attributes
								.get("Outlet05"));
						addOutletState((Boolean) attributes
								.get("Outlet06"));
						addOutletState((Boolean) attributes
								.get("Outlet07"));
						addOutletState((Boolean) attributes
								.get("Outlet08"));
						addOutletState((Boolean) attributes
								.get("Outlet09"));
						addOutletState((Boolean) attributes
								.get("Outlet10"));
						addOutletState((Boolean) attributes
								.get("Outlet11"));
						addOutletState((Boolean) attributes
								.get("Outlet12"));
						addOutletState((Boolean) attributes
								.get("Outlet13"));
						addOutletState((Boolean) attributes
								.get("Outlet14"));
						addOutletState((Boolean) attributes
								.get("Outlet15"));
						addOutletState((Boolean) attributes
								.get("Outlet16"));
						addOutletState((Boolean) attributes
								.get("Outlet17"));
						addOutletState((Boolean) attributes
								.get("Outlet18"));
						addOutletState((Boolean) attributes
								.get("Outlet19"));
						addOutletState((Boolean) attributes
								.get("Outlet20"));
						// Handing over the list posts a refresh inside the fragment; refreshPager
						// then redraws the pager, rebinds the tab indicator and makes it visible.
						socketFragment.setOutletBeans(socketBeans);
						refreshPager();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GET_STATUE_TIMEOUT:// 获取数据超时
				// Reached only if no reply with data cancelled it within 10 seconds.
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(MainControlActivity_K7.this,
						R.string.no_data_response);
				break;
			case GET_STATUE:// 发送获取设备数据指令
				// The immediate request, the 2-second retry and requestStatus from the fragment
				// all land here.
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			default:
				break;
			}

		}

		private void refreshPager() {
			socketPagerAdapter.notifyDataSetChanged();
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Data for any other device id (compared without regard to case) and empty maps are
		// ignored. A match replaces all of attributes rather than merging, so keys missing from
		// this report disappear.
		if (!dataMap.isEmpty()
				&& (device.getDid().equalsIgnoreCase(this.device.getDid()))) {
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

	/**
	 * Stores the localized on or off text rather than a flag; SocketFragment compares this text
	 * with the same on string to choose the icon and toggle state.
	 */
	public void addOutletState(boolean isOn) {
		SocketBean bean = new SocketBean();
		if (isOn) {
			bean.setOnoff(getResources().getString(R.string.on));
		} else {
			bean.setOnoff(getResources().getString(R.string.off));
		}
		socketBeans.add(bean);
	}

	/**
	 * Used by SocketFragment's toggle buttons with an OutletNN key and the new Boolean state.
	 */
	public void sendCommand(String key, Object value) {
		sdkHolder.sendCommand(device, key, value);
	}

	/**
	 * Queues a status request through the handler; used after a rename so the reply rebuilds the
	 * fragment's rows with the new name.
	 */
	public void requestStatus() {
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
	}

	public String getMacAddress() {
		return device.getMacAddress();
	}

	/**
	 * Returns the inherited userSession, which SocketFragment uses to read and save outlet names.
	 */
	public SensorNameStore getSettingsStore() {
		return userSession;
	}

	/**
	 * Runs on every status reply. An empty password or the built-in default value is ignored, and
	 * a password that differs from the one saved for this device id opens a password dialog unless
	 * one is already showing. Whatever the user enters is saved for that id, so the dialog returns
	 * on later replies until the saved value equals the one the device reports.
	 */
	protected void checkPassword(String pwd) {
		if (!StringUtils.isEmpty(pwd)) {
			final String did = device.getDid();
			String old_pwd = userSession.getPassword(did);
			if (!pwd.equals("123456")) {
				if (!pwd.equals(old_pwd)) {
					if (dialog == null || !dialog.isShowing()) {
						dialog = DialogUtils.createPasswordDialog(this, pwd,
								new DialogCallback() {
									@Override
									public void onAction(String text,
											DialogInterface dialog) {
										userSession.savePassword(did, text);
									}
								}, 6);
						DialogUtils.showDialog(this, dialog);
					}
				}
			}
		}
	}

}
