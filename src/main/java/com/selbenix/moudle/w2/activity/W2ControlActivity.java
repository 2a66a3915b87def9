/*
 * Controls one alarm device passed in through the intent: it polls the device for its status,
 * shows the arm mode and twenty outlet states, and sends arm-mode commands. On each resume it
 * registers as the device listener, shows a progress dialog and queues status requests and a
 * timeout on one Handler. Data pushed to onReceiveData is copied into the inherited attributes map
 * and handed to that Handler, which runs on the main thread. The Handler cancels the pending
 * polls, checks the device password, updates the icons and rebuilds the outlet list. Other views
 * open further screens with the device attached.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w2.adapter.SocketAdapter;
import com.selbenix.moudle.w2.widget.HorizontalListView;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.StringUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class W2ControlActivity extends BaseActivity implements View.OnClickListener {

	private ImageView menuIcon;
	private TextView titleView, editView,alarmNumView,fangquSettingsView,timingView;
	private ImageView armIcon, disarmIcon,stayIcon;
	private ScaleAnimation clickAnimation;
	private ProgressDialog progressDialog;

	private GizWifiDevice device;

	private Dialog passwordDialog;


	private HorizontalListView socketListView;
	private SocketAdapter socketAdapter;
	/**
	 * Backing list shared with socketAdapter, which is given this same instance. Each status
	 * update clears and refills it in place, so after a full update it holds one entry per outlet,
	 * twenty in all.
	 */
	List<SocketBean> socketBeans = new ArrayList<SocketBean>();


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control_w2);

		clickAnimation = AnimationFactory.createScaleAnimation();

		// Later methods use this field without a check, so the launching intent must supply the
		// "GizWifiDevice" extra.
		device = this.getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		bindListeners();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning from any child screen polls the device again.
		refreshDevice();
	}

	private void refreshDevice()
	{
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, progressDialog);
		// Asks for status now and again after 2 s, with a timeout at 10 s. When data arrives, for
		// example at 1 s, RECEIVED removes both pending messages, so neither the retry nor the
		// timeout fires.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

		if (device != null)
		{
			// The title shows the user's remark, or the product name when the remark is empty.
			if (StringUtils.isEmpty(device.getRemark()))
			{
				titleView.setText(device.getProductName());
			}
			else
			{
				titleView.setText(device.getRemark());
			}
		}
	}

	private void initViews()
	{
		menuIcon = (ImageView) findViewById(R.id.ivMenu);
		titleView = (TextView) findViewById(R.id.tvTitle_main);

		armIcon = (ImageView) findViewById(R.id.main_bufang);
		disarmIcon = (ImageView) findViewById(R.id.main_cefang);
		stayIcon = (ImageView) findViewById(R.id.main_liushou);
		editView = (TextView) findViewById(R.id.tv_bianji);
		alarmNumView= (TextView) findViewById(R.id.main_baojinghaoma);
		fangquSettingsView= (TextView) findViewById(R.id.main_fangqushezhi);
		timingView= (TextView) findViewById(R.id.main_timing);

		socketListView= (HorizontalListView) findViewById(R.id.horizontallistview11);
		socketAdapter = new SocketAdapter(getApplicationContext(),socketBeans);
		socketListView.setAdapter(socketAdapter);

		// Created here before onResume runs, so refreshDevice always has a dialog to show.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

	}

	private void bindListeners()
	{
		menuIcon.setOnClickListener(this);
		editView.setOnClickListener(this);
		alarmNumView.setOnClickListener(this);
		fangquSettingsView.setOnClickListener(this);
		timingView.setOnClickListener(this);
		armIcon.setOnClickListener(this);
		disarmIcon.setOnClickListener(this);
		stayIcon.setOnClickListener(this);
		socketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Every position opens the same screen for the whole device; the clicked position
				// is not passed on.
				Intent intent = new Intent(W2ControlActivity.this,RelayActivity.class);
				intent.putExtra( "currentDevice",device);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ivMenu:
				finish();
				break;
			case R.id.main_bufang:
				// Sends "0", "1" or "2" for Arm_Disarm. The icons change only when the device
				// reports back through RECEIVED, and the click animation runs until updateArmIcons
				// clears it.
				sdkHolder.sendCommand(device, "Arm_Disarm", "0");
				armIcon.startAnimation(clickAnimation);
				break;
			case R.id.main_cefang:
				sdkHolder.sendCommand(device, "Arm_Disarm", "1");
				disarmIcon.startAnimation(clickAnimation);
				break;
			case R.id.main_liushou:
				sdkHolder.sendCommand(device, "Arm_Disarm", "2");
				stayIcon.startAnimation(clickAnimation);
				break;
			case R.id.tv_bianji:
				Intent intent = new Intent(W2ControlActivity.this,DeviceManageDetailActivity.class);
				intent.putExtra("deviceType", "W2");
				intent.putExtra("GizWifiDevice", device);
				startActivity(intent);
				break;
			case R.id.main_baojinghaoma:
				Intent alarmNumIntent = new Intent(this, AlarmNumActivity.class);
				alarmNumIntent.putExtra( "GizWifiDevice",device);
				startActivity(alarmNumIntent);
				break;
			case R.id.main_fangqushezhi: {
				Intent zoneIntent = new Intent(this, FangquActivity.class);
				zoneIntent.putExtra("GizWifiDevice", device);
				zoneIntent.putExtra("deviceType", "W2");
				startActivity(zoneIntent);
			}
				break;
			case R.id.main_timing: {
				Intent timingIntent = new Intent(this, TimingActivity.class);
				timingIntent.putExtra("GizWifiDevice", device);
				startActivity(timingIntent);
			}
				break;

		}
	}
	/**
	 * Highlights one of three icons: "0" selects arm, "1" disarm and "2" stay. Any other value
	 * leaves the images as they are but still clears the animations. That includes "null", which
	 * is what "" + null gives when the attribute is absent.
	 */
	private void updateArmIcons(String arm_disarm)
	{
		if ("0".equals(arm_disarm))
		{
			armIcon.setImageResource(R.drawable.new_arm);
			disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
			stayIcon.setImageResource(R.drawable.new_stay_unchecked);
		}
		else if ("1".equals(arm_disarm))
		{
			armIcon.setImageResource(R.drawable.new_arm_unchecked);
			disarmIcon.setImageResource(R.drawable.new_disarm);
			stayIcon.setImageResource(R.drawable.new_stay_unchecked);
		}
		else if ("2".equals(arm_disarm))
		{
			armIcon.setImageResource(R.drawable.new_arm_unchecked);
			disarmIcon.setImageResource(R.drawable.new_disarm_unchecked);
			stayIcon.setImageResource(R.drawable.new_stay);
		}
		try
		{
			stayIcon.clearAnimation();
			armIcon.clearAnimation();
			disarmIcon.clearAnimation();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog, passwordDialog);
		// Drops every queued poll and timeout so none of them runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		device.setSubscribe(false);
		device.setListener(null);
	}

	@Override
	public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap)
	{
		// Ignores empty maps and reports from other devices; device ids are compared without
		// regard to case. The map is cleared and refilled, so attributes always holds only the
		// latest report.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid()))
		{
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}
	
	/**
	 * Each constant's ordinal is used as Message.what. handleMessage maps it back by index, so
	 * reordering the constants changes which case a queued message reaches.
	 */
	private enum handler_key
	{
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A what value outside 0..2 would throw ArrayIndexOutOfBoundsException here.
			handler_key key = handler_key.values()[msg.what];

			switch (key)
			{
				case RECEIVED:
				{
					// Dismissed even when the map turns out to be empty, which leaves the timeout
					// still pending.
					DialogUtils.dismissDialog(progressDialog);
					try
					{
						if (null != attributes && attributes.size() > 0)
						{
							handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
							handler.removeMessages(handler_key.GET_STATUE.ordinal());

							// The Password attribute is cast to a byte array and hex-encoded
							// before checkPassword compares it as text.
							String password = ByteUtil.bytesToHex((byte[]) attributes.get("Password"));
							checkPassword(password);

							String arm_disarm = "" + attributes.get("Arm_Disarm");
							updateArmIcons(arm_disarm);

							// Refilled in order Outlet01 to Outlet20, so adapter position 0 is
							// Outlet01. A missing or non-boolean outlet value throws while casting
							// or unboxing. The catch below logs it, and the list keeps only the
							// outlets added before it, with the adapter not notified.
							socketBeans.clear();
						 	addOutletBean((boolean)attributes.get("Outlet01"));
							addOutletBean((boolean)attributes.get("Outlet02"));
							addOutletBean((boolean)attributes.get("Outlet03"));
							addOutletBean((boolean)attributes.get("Outlet04"));
							addOutletBean((boolean)attributes.get("Outlet05"));
							addOutletBean((boolean)attributes.get("Outlet06"));
							addOutletBean((boolean)attributes.get("Outlet07"));
							addOutletBean((boolean)attributes.get("Outlet08"));
							addOutletBean((boolean)attributes.get("Outlet09"));
							addOutletBean((boolean)attributes.get("Outlet10"));
							addOutletBean((boolean)attributes.get("Outlet11"));
							addOutletBean((boolean)attributes.get("Outlet12"));
							addOutletBean((boolean)attributes.get("Outlet13"));
							addOutletBean((boolean)attributes.get("Outlet14"));
							addOutletBean((boolean)attributes.get("Outlet15"));
							addOutletBean((boolean)attributes.get("Outlet16"));
							addOutletBean((boolean)attributes.get("Outlet17"));
							addOutletBean((boolean)attributes.get("Outlet18"));
							addOutletBean((boolean)attributes.get("Outlet19"));
							addOutletBean((boolean)attributes.get("Outlet20"));
							socketAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
					break;
				// Reached only when no RECEIVED arrived within 10 s to remove this message.
				case GET_STATUE_TIMEOUT:
					DialogUtils.dismissDialog(progressDialog);
					ToastUtil.showShort(W2ControlActivity.this, R.string.no_data_response);
					break;
				case GET_STATUE:
					// The reply comes back asynchronously through onReceiveData, not as a return
					// value.
					sdkHolder.getDeviceStatus(device);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Turns an outlet's boolean into localized on/off text and appends it, so the call order sets
	 * the list order.
	 */
	public void addOutletBean(boolean on){
		SocketBean bean = new SocketBean();
		if (on){
			bean.setOnoff(getResources().getString(R.string.on));
		}else{
			bean.setOnoff(getResources().getString(R.string.off));
		}

		socketBeans.add(bean);
	}


	/**
	 * Does nothing when the device password is empty. The check is keyed by device id, and at most
	 * one password dialog shows at a time. A password the user enters is saved under that id, so
	 * later checks pass once the stored value matches the device.
	 */
	protected void checkPassword(String devicePwd)
	{
		if (!StringUtils.isEmpty(devicePwd))
		{
			final String did = device.getDid();
			String storedPwd = userSession.getPassword(did);
			// Ask for the device password when it is neither the factory one nor the stored one
			if (!devicePwd.equals("123456") && !devicePwd.equals(storedPwd))
			{
				if (null == passwordDialog || !passwordDialog.isShowing())
				{
					passwordDialog = DialogUtils.createPasswordDialog(W2ControlActivity.this, devicePwd, new DialogCallback()
					{
						@Override
						public void onAction(String newPwd, DialogInterface dialog)
						{
							userSession.savePassword(did, newPwd);
						}
					}, 6);
					DialogUtils.showDialog(W2ControlActivity.this, passwordDialog);
				}
			}
		}
	}

}
