/*
 * Shows and edits the settings of eight alarm zones on one connected device, plus the sensor slots
 * enrolled in each zone. onResume polls for device status through the handler. onReceiveData
 * copies a matching report into the shared attributes map and posts UPDATE_UI. UPDATE_UI decodes
 * each zone's attribute bytes and sensor byte into zones and redraws the screen. Edits to zone
 * settings, sensor add or delete, and QR enrolment are packed as hex payloads and sent as device
 * commands; the screen reflects them only after a later report. selectedZone ties the radio group,
 * the setting rows and the sensor list together.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.customView.MyNotifyRadioButton;
import com.selbenix.moudle.w1.activity.dialog.AddErrorDialog;
import com.selbenix.moudle.w1.activity.bean.FangQuBean;
import com.selbenix.util.DialogCallback;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.DialogUtils.ListSelectCallback;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ModeUtil;
import com.selbenix.util.NetworkUtils;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * One instance handles all view events: the header and setting-row clicks and the zone radio
 * group's changes.
 */
public class ZoneActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {
	/**
	 * Set to this in onCreate and used for toasts, the network check and ModeUtil lookups.
	 */
	private Context context;
	/**
	 * Taken from the launching intent under the key GizWifiDevice. Every command and stored name
	 * is keyed by it, and onReceiveData drops reports from any other device id.
	 */
	private GizWifiDevice device;
	/**
	 * Shown in onResume while waiting for the first report, and dismissed by either UPDATE_UI or
	 * the timeout message.
	 */
	private ProgressDialog progressDialog;
	private AddErrorDialog addErrorDialog = null;// 错误提示框
	private boolean awaitingAddResult = false;// 发出添加传感器指令后置为true，收到添加错误时只弹出一次错误对话框
	/**
	 * Holds the most recently created input or list dialog so onDestroy can dismiss it; each new
	 * dialog replaces the reference.
	 */
	private Dialog dialog = null;

	private RadioGroup zoneRadioGroup;
	private ZoneAdapter zoneAdapter;
	private TextView nameText, attributeText, innerSirenText,
			outerSirenText, zoneSwitchText, armDelayText, alarmDelayText,
			ringTimeText;
	private ImageView attributeIcon, innerSirenIcon, outerSirenIcon;
	private CheckBox zoneSwitchBox;

	private String[] attributeNames, delayValues, ringTimeValues;// 防区属性、延时、鸣警时间的选项
	private int attributeIndex;// 当前防区属性在选项中的序号

	/**
	 * Filled by refreshZone from the selected zone and reused as the preselected position of the
	 * list dialogs. This works because each options array holds its own index as its value.
	 */
	private int armDelay, alarmDelay, ringTime;// 布防延时、报警延时、鸣警时间
	/**
	 * One-based zone number from 1 to 8, chosen by the radio group; zones holds zone n at index n
	 * - 1.
	 */
	private int selectedZone = 1;
	/**
	 * Zero-based sensor row whose QR scan is in progress, kept across the scanner activity so
	 * onActivityResult knows which slot to fill.
	 */
	private int pendingQrIndex;
	/**
	 * Rebuilt from scratch on every UPDATE_UI and empty until the first report arrives, which is
	 * why refreshZone and onClick check its size before indexing.
	 */
	private ArrayList<FangQuBean> zones = new ArrayList<FangQuBean>();

	/**
	 * Message what codes are these ordinals, and handleMessage maps them back with
	 * values()[msg.what], so senders and receiver must both use ordinal().
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Created along with the activity, so it runs its messages on the thread that built the
	 * activity even when a device callback posts from elsewhere.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case UPDATE_UI:
				DialogUtils.dismissDialog(progressDialog);
				// An empty shared map is ignored, so the queued polls and the timeout stay in
				// place until real data arrives.
				if (attributes != null && attributes.size() > 0) {
					// The first usable report cancels the retries and the timeout scheduled in
					// onResume.
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT
							.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						zones.clear();// 清空防区，后面重新添加
						// 将各个防区的数据转出hex，以便继续操作,下面就是8个防区的布防状态，工作属性，几个延时以及鸣警时间。
						String[] sensorStatus = HexUtil
								.bytesToHex(
										(byte[]) attributes.get("SensorStatus"))
								.split(" ");
						// Each zone gets the byte list of its ZoneNAttr entry, its stored name and
						// its own byte of SensorStatus as binary text. Elements 1 to 8 of
						// SensorStatus match zones 1 to 8, and element 0 is not read. The calls
						// run in zone order because zones is indexed by zone number minus one.
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone1Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										1), HexUtil
										.toBinary(sensorStatus[1]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone2Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										2), HexUtil
										.toBinary(sensorStatus[2]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone3Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										3), HexUtil
										.toBinary(sensorStatus[3]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone4Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										4), HexUtil
										.toBinary(sensorStatus[4]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone5Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										5), HexUtil
										.toBinary(sensorStatus[5]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone6Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										6), HexUtil
										.toBinary(sensorStatus[6]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone7Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										7), HexUtil
										.toBinary(sensorStatus[7]));
						addZoneRecord(
								HexUtil.bytesToHex(
										(byte[]) attributes.get("Zone8Attr"))
										.split(" "),
								userSession.getZoneName(device.getMacAddress(),
										8), HexUtil
										.toBinary(sensorStatus[8]));
						// Redraws once zones is rebuilt, so the screen follows the device's report
						// rather than the local edits made in onClick.
						refreshZone(selectedZone);// 刷新当前防区的界面
						// 如果主机识别传感器出错，那么弹窗说明情况
						String addError = attributes.get("AddError") + "";
						// AddError becomes text with + "", so a missing entry reads as "null" and,
						// like any value other than "0", counts as an error. A dialog only appears
						// after an enrol or QR command has set awaitingAddResult.
						if (!"0".equals(addError) && awaitingAddResult) {
							// If an error dialog is already on screen, no second one opens and the
							// flag stays set.
							if (addErrorDialog == null
									|| !addErrorDialog.isShowing()) {
								addErrorDialog = new AddErrorDialog(
										ZoneActivity.this, device, addError);
								addErrorDialog.show();
								awaitingAddResult = false;
							}
						}
					} catch (Exception e) {
						// A parse failure in any record drops the rest of this update, so zones
						// may hold fewer than eight entries afterwards.
						e.printStackTrace();
					}
				}
				break;
			// 查询设备数据
			case GET_STATUE:
				// Asks the SDK holder for a fresh status report; the answer arrives later through
				// onReceiveData.
				if (device != null) {
					sdkHolder.getDeviceStatus(device);
				}
				break;
			// 查询设备超时
			case GET_STATUE_TIMEOUT:
				// Runs ten seconds after onResume unless a usable report has removed it first.
				DialogUtils.dismissDialog(progressDialog);
				ToastUtil.showShort(ZoneActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads the device from the intent before initViews. The progress dialog is created here but
	 * first shown in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_w1);
		context = this;
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	/**
	 * Binds the header, the zone radio group, the sensor list and the eight setting rows, routing
	 * every row click to onClick. It also builds the option arrays that the list dialogs use.
	 */
	private void initViews() {
		// header
		findViewById(R.id.iv_back).setOnClickListener(this);
		// body
		zoneRadioGroup = (RadioGroup) findViewById(R.id.rg_zone);
		ListView sensorListView = (ListView) findViewById(R.id.lv_sensor);
		zoneAdapter = new ZoneAdapter();
		sensorListView.setAdapter(zoneAdapter);
		// footer
		LinearLayout zoneNameLayout = (LinearLayout) findViewById(R.id.ll_item_new_name);
		LinearLayout attributeLayout = (LinearLayout) findViewById(R.id.ll_item_attribute);
		LinearLayout innerSirenLayout = (LinearLayout) findViewById(R.id.ll_item_neijing);
		LinearLayout outerSirenLayout = (LinearLayout) findViewById(R.id.ll_item_waijing);
		LinearLayout zoneSwitchLayout = (LinearLayout) findViewById(R.id.ll_item_zone_switch);
		LinearLayout armDelayLayout = (LinearLayout) findViewById(R.id.ll_item_yanshi_bufang);
		LinearLayout alarmDelayLayout = (LinearLayout) findViewById(R.id.ll_item_yanshi_baojing);
		LinearLayout ringTimeLayout = (LinearLayout) findViewById(R.id.ll_item_mingjing);
		nameText = (TextView) findViewById(R.id.tv_item_new_name);
		attributeText = (TextView) findViewById(R.id.tv_item_attribute);
		innerSirenText = (TextView) findViewById(R.id.tv_item_neijing);
		outerSirenText = (TextView) findViewById(R.id.tv_item_waijing);
		zoneSwitchText = (TextView) findViewById(R.id.tv_item_zone_switch);
		armDelayText = (TextView) findViewById(R.id.tv_item_delayArm);
		alarmDelayText = (TextView) findViewById(R.id.tv_item_delayAlarm);
		ringTimeText = (TextView) findViewById(R.id.tv_item_ringtime);
		attributeIcon = (ImageView) findViewById(R.id.iv_item_attribute);
		innerSirenIcon = (ImageView) findViewById(R.id.iv_item_neijing);
		outerSirenIcon = (ImageView) findViewById(R.id.iv_item_waijing);
		zoneSwitchBox = (CheckBox) findViewById(R.id.cb_item_zone_switch);
		zoneRadioGroup.setOnCheckedChangeListener(this);
		zoneNameLayout.setOnClickListener(this);
		attributeLayout.setOnClickListener(this);
		innerSirenLayout.setOnClickListener(this);
		outerSirenLayout.setOnClickListener(this);
		zoneSwitchLayout.setOnClickListener(this);
		armDelayLayout.setOnClickListener(this);
		alarmDelayLayout.setOnClickListener(this);
		ringTimeLayout.setOnClickListener(this);
		// 防区属性
		attributeNames = new String[] { getString(R.string.ordinary),
				getString(R.string.left_behind),
				getString(R.string.intelligence),
				getString(R.string.emergency), getString(R.string.guanbi),
				getString(R.string.doorbell), getString(R.string.usher),
				getString(R.string.old_man) };
		// 延时时间，最大值255，最小值0
		delayValues = new String[256];
		// Entry i holds the text of i, so a current delay value doubles as the list position: a
		// delay of 30 selects entry 30.
		for (int i = 0; i <= 255; i++) {
			delayValues[i] = i + "";
		}
		// 鸣警时间，最大值20，最小值0
		ringTimeValues = new String[21];
		// Same index-equals-value layout, with 21 entries from 0 to 20.
		for (int i = 0; i <= 20; i++) {
			ringTimeValues[i] = i + "";
		}
	}

	/**
	 * 根据防区属性名称获取其在选项中的序号
	 */
	private int attributeToIndex(String attribute) {
		// Text that matches no option leaves the index at 0. The order of these checks mirrors
		// attributeNames in initViews, so the two must change together.
		int index = 0;
		if (attribute.equals(getString(R.string.ordinary))) {
			index = 0;
		} else if (attribute.equals(getString(R.string.left_behind))) {
			index = 1;
		} else if (attribute.equals(getString(R.string.intelligence))) {
			index = 2;
		} else if (attribute.equals(getString(R.string.emergency))) {
			index = 3;
		} else if (attribute.equals(getString(R.string.guanbi))) {
			index = 4;
		} else if (attribute.equals(getString(R.string.doorbell))) {
			index = 5;
		} else if (attribute.equals(getString(R.string.usher))) {
			index = 6;
		} else if (attribute.equals(getString(R.string.old_man))) {
			index = 7;
		}
		return index;
	}

	/**
	 * 刷新防区信息
	 */
	private void refreshZone(final int zone) {
		// When the requested zone has no record yet, usually before the first report, it asks for
		// status instead of drawing; UPDATE_UI then calls back here.
		if ((zones.size() < zone)) {
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		} else {
			// Redraws the sensor rows, whose icons depend on the selected zone's sensor bits.
			zoneAdapter.notifyDataSetChanged();
			final FangQuBean zoneEntity = zones.get(zone - 1);
			// The name comes from userSession by MAC address and zone, so a rename shows at once
			// without a new device report.
			nameText.setText(userSession.getZoneName(device.getMacAddress(), selectedZone));
			String zoneAttribute = ModeUtil.getModeName(
					zoneEntity.getAttributes(), context);
			attributeIndex = attributeToIndex(zoneAttribute);// 只需要用到防区属性的序号
			attributeText.setText(zoneAttribute);
			attributeIcon.setImageResource(ModeUtil
					.getModeIcon(zoneEntity.getAttributes()));
			// 内警
			if ("0".equals(zoneEntity.getIsInnerSiren())) {
				// Digit "0" shows the siren as off; any other value shows it as on. The outer
				// siren below follows the same rule.
				innerSirenText.setText(getResources().getString(
						R.string.neijing_off));
				innerSirenIcon.setImageResource(R.drawable.neijing_off);
			} else {
				innerSirenText.setText(getResources().getString(
						R.string.neijing_on));
				innerSirenIcon.setImageResource(R.drawable.neijing_on);
			}
			// 外警
			if ("0".equals(zoneEntity.getIsOuterSiren())) {
				outerSirenText.setText(getResources().getString(
						R.string.waijing_off));
				outerSirenIcon.setImageResource(R.drawable.waijing_off);
			} else {
				outerSirenText.setText(getResources().getString(
						R.string.waijing_on));
				outerSirenIcon.setImageResource(R.drawable.waijing_on);
			}
			// 防区布防撤防
			if (zoneEntity.getStatus().equals("0")) {
				// Status "0" checks the box and shows the armed label; any other value shows
				// disarmed. The ring markers further down use the same "0" test.
				zoneSwitchBox.setChecked(true);
				zoneSwitchText.setText(getString(R.string.zone_switch) + "\n"
						+ getString(R.string.bufang));
			} else {
				zoneSwitchBox.setChecked(false);
				zoneSwitchText.setText(getString(R.string.zone_switch) + "\n"
						+ getString(R.string.chefang));
			}
			// 当前防区布防延时时间
			armDelay = Integer.parseInt(zoneEntity.getArmDelayTime());
			// The three values parsed above are always decimal digit strings, written either by
			// addZoneRecord or from a list pick, so parseInt accepts them.
			armDelayText.setText(getString(R.string.yanshi_bufang) + "\n"
					+ armDelay);
			// 当前防区报警延时时间
			alarmDelay = Integer.parseInt(zoneEntity.getAlarmDelayTime());
			alarmDelayText.setText(getString(R.string.yanshi_baojing) + "\n"
					+ alarmDelay);
			// 鸣警时间
			ringTime = Integer.parseInt(zoneEntity.getRingTime());
			ringTimeText.setText(getString(R.string.mingjing_time2) + "\n"
					+ ringTime + " M");
			// 更新未选中的防区的状态标记
			for (int i = 0; i < zones.size(); i++) {
				// Child i of the radio group stands for zone i + 1. Every zone except the current
				// one shows its ring marker when its status is "0"; the current zone's marker is
				// left as it was.
				if (i != zone - 1) {
					MyNotifyRadioButton notifyRadioButton = (MyNotifyRadioButton) zoneRadioGroup
							.getChildAt(i);
					notifyRadioButton
							.setShowRing(zones.get(i).getStatus().equals("0"));
				}
			}
		}
	}

	/**
	 * 添加防区记录
	 */
	public void addZoneRecord(String[] record, String name, String sensorBits) {
		// Splits one zone's record into fields. record[0] is the flag byte, [1] the alarm
		// delay, [2] the arm delay and [3] the ring time, all in hex. The flag byte must expand to
		// at least eight binary digits or the substrings below throw. For example, "A5" gives
		// "10100101": mode "101", status "0", arm-delay flag "0", alarm-delay flag "1", inside
		// alarm "0", outside alarm "1". A delay of "1E" is stored as "30".
		FangQuBean zoneEntity = new FangQuBean();
		String attribute = HexUtil.toBinary(record[0]);
		// Arm delay is parsed as long and the others as int; for a one-byte value both print the
		// same decimal text.
		String alarm = Integer.toString(Integer.parseInt(record[1], 16));
		String arm = Long.toString(Long.parseLong(record[2], 16));
		String ringTime = Integer.toString(Integer.parseInt(record[3], 16));
		zoneEntity.setAttributes(attribute.substring(0, 3));
		zoneEntity.setStatus(attribute.substring(3, 4));
		zoneEntity.setIsArmDelay(attribute.substring(4, 5));
		zoneEntity.setIsAlarmDelay(attribute.substring(5, 6));
		zoneEntity.setIsInnerSiren(attribute.substring(6, 7));
		zoneEntity.setIsOuterSiren(attribute.substring(7, 8));
		zoneEntity.setArmDelayTime(arm);
		zoneEntity.setAlarmDelayTime(alarm);
		zoneEntity.setRingTime(ringTime);
		zoneEntity.setName(name);
		// Sensor bits stay as binary text, and ZoneAdapter reads them from the right, one digit
		// per slot.
		zoneEntity.setSensorStatus(sensorBits);
		// Appends only, so callers must clear zones first and add zones 1 to 8 in order for the
		// index to match the zone number.
		zones.add(zoneEntity);
	}

	/**
	 * 添加传感器
	 */
	private void enrollSensor(int i) {
		// Zone and slot are packed as zone * 8 + slot, with a one-based slot: zone 2, slot 3 gives
		// 19.
		i = selectedZone * 8 + i;// 防区和传感器序号合成一个值
		String hexStr = HexUtil.intToHex(i);
		String value = ByteEncoder.encode(HexUtil.hexToBytes(hexStr));
		// Setting the flag after sending lets the next report with a non-zero AddError open one
		// error dialog.
		sdkHolder.sendCommand(device, "EditSensors", value);
		awaitingAddResult = true;
	}

	/**
	 * 扫描二维码
	 */
	private void scanSensorQr(int row) {
		// A scan starts only when the network is up; request code 100 is matched again in
		// onActivityResult.
		if (NetworkUtils.isNetworkAvailable(context)) {
			pendingQrIndex = row;
			startActivityForResult(new Intent(context, CaptureActivity.class), 100);
		} else {
			Toast.makeText(context, R.string.please_connect_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				// The scanner returns its decoded text in the extras under the key result.
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("result");
				// Only a result of exactly six hex digits is sent. Anything else shows the error
				// toast and leaves awaitingAddResult unchanged.
				if (result.length() == 6 && HexUtil.isHexString(result)) {
					// pendingQrIndex is zero-based, so 1 is added to match enrollSensor's
					// numbering: zone 3, row 0 gives 25. The six scanned hex digits follow this
					// packed value in the payload.
					int att = selectedZone * 8 + (pendingQrIndex + 1);
					String hexStr = HexUtil.intToHex(att) + result;
					String value = ByteEncoder.encode(HexUtil.hexToBytes(hexStr));
					sdkHolder.sendCommand(device, "AddQR", value);
					Toast.makeText(ZoneActivity.this,
							getResources().getString(R.string.code_success),
							Toast.LENGTH_LONG).show();
					awaitingAddResult = true;
				} else {
					Toast.makeText(ZoneActivity.this,
							getResources().getString(R.string.code_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 删除传感器
	 */
	private void deleteSensor(int i) {
		// Java evaluates + before |, so the value is 0x80 | (zone * 8 + slot): zone 2, slot 3
		// gives 19 and then 147 with the top bit set. Enrol values stay below 0x80, since zone 8,
		// slot 8 gives 72.
		i = 0X80 | selectedZone * 8 + i;// 最高位（0X80）置1表示删除
		String hexStr = HexUtil.intToHex(i);
		String value = ByteEncoder.encode(HexUtil.hexToBytes(hexStr));
		// awaitingAddResult is not set here, so an AddError reported after a delete opens no
		// dialog.
		sdkHolder.sendCommand(device, "EditSensors", value);
	}

	/**
	 * 传感器适配器
	 */
	class ZoneAdapter extends BaseAdapter {

		/**
		 * One row for each record in zones, but every row is a sensor slot of the selected zone,
		 * with position as the zero-based slot.
		 */
		public int getCount() {
			return zones.size();
		}

		public Object getItem(int position) {
			return zones.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every row reads the selected zone's record, and position picks the slot within it.
			final FangQuBean bean = zones.get(selectedZone - 1);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ZoneActivity.this,
						R.layout.item_sensor_new, null);
				holder.actionIcon = (ImageView) convertView
						.findViewById(R.id.cb_add1);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_remoteName1);
				holder.qrIcon = (ImageView) convertView
						.findViewById(R.id.cb_qr1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(userSession.getSensorName(device.getMacAddress(),
					selectedZone, position + 1));
			// Bits are read from the right: row 0 checks the last binary digit and row 7 the
			// first. A '1' marks an occupied slot, which gets the delete icon and a disabled QR
			// button.
			if (bean.getSensorStatus().charAt(7 - position) == '1') {
				holder.actionIcon.setImageResource(R.drawable.new_icon_delete_round);
				holder.qrIcon.setEnabled(false);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
			} else {
				holder.actionIcon.setImageResource(R.drawable.new_icon_add_round);
				holder.qrIcon.setEnabled(true);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
			}
			// The click handlers test the bits of the bean captured when the row was bound, so
			// they act on the state shown at that moment.
			holder.actionIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (bean.getSensorStatus().charAt(7 - position) == '1') {
						// 删除
						deleteSensor(position + 1);
					} else {
						// 添加
						enrollSensor(position + 1);
					}
				}
			});
			holder.qrIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// A QR scan is ignored for an occupied slot, which matches its disabled icon.
					if (bean.getSensorStatus().charAt(7 - position) != '1') {
						// 扫描二维码
						scanSensorQr(position);
					}
				}
			});
			// A final copy of the holder lets the click handler read this row's current name as
			// the dialog's default text.
			final ViewHolder holder2 = holder;
			holder.nameText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog = DialogUtils.createInputDialog(
							ZoneActivity.this,
							getString(R.string.ple_sensor_name),
							getString(R.string.sensor_name),
							holder2.nameText.getText().toString(),
							new DialogCallback() {

								@Override
								public void onAction(String text,
										DialogInterface dialog) {
									// Sensor names are stored locally by MAC, zone and one-based
									// slot. Any text is saved, including empty text, and
									// refreshZone then redraws the list.
									userSession.setSensorName(device.getMacAddress(),
											selectedZone, position + 1, text);
									refreshZone(selectedZone);
								}
							});
					dialog.show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Kept in each row's tag so a recycled row reuses its views without calling findViewById
	 * again.
	 */
	class ViewHolder {
		private TextView nameText;
		private ImageView actionIcon;
		private ImageView qrIcon;
	}

	/**
	 * Each setting row changes one field of the selected zone's record, then sends the whole
	 * record with the command that ModeUtil.getZoneAttr picks for the zone. The payload is the
	 * attribute byte from getAttributesString followed by alarm delay, arm delay and ring time,
	 * the same order addZoneRecord reads. Nothing is redrawn here; the screen changes on the next
	 * report or zone switch.
	 */
	@Override
	public void onClick(View v) {
		// The setting rows edit the selected zone's record, which exists once the device has reported.
		if (zones.size() < selectedZone && v.getId() != R.id.iv_back && v.getId() != R.id.ll_item_new_name) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_item_new_name:
			dialog = DialogUtils.createInputDialog(ZoneActivity.this,
					getString(R.string.ple_zone_name),
					getString(R.string.zone_name),
					nameText.getText().toString(), new DialogCallback() {

						@Override
						public void onAction(String text, DialogInterface dialog) {
							// Empty text leaves the zone name unchanged.
							if (text.length() != 0) {
								userSession.setZoneName(device.getMacAddress(),
										selectedZone, text);
								refreshZone(selectedZone);
							}
						}
					});
			dialog.show();
			break;
		case R.id.ll_item_attribute:
			dialog = DialogUtils.createListDialog(ZoneActivity.this,
					getString(R.string.fangqu_shuxing), attributeNames,
					attributeIndex, new ListSelectCallback() {

						@Override
						public void onItemSelected(int index, String text) {
							FangQuBean bean = zones.get(selectedZone - 1);
							// The picked label is mapped back to a mode code and replaces the mode
							// digits of the record; the other fields are resent as last reported.
							bean.setAttributes(ModeUtil.getModeCode(text,
									context));
							// 防区属性
							String attribute = HexUtil.binaryToHex(bean
									.getAttributesString());
							// 报警延时
							String alarmDelay = HexUtil.intToHex(Integer
									.valueOf(bean.getAlarmDelayTime()));
							// 布防延时
							String armDelay = HexUtil.intToHex(Integer
									.valueOf(bean.getArmDelayTime()));
							// 鸣警时间
							String ringTime = HexUtil.intToHex(Integer
									.valueOf(bean.getRingTime()));
							String attInstruction = ModeUtil
									.getZoneAttr(selectedZone);// 根据防区选取指令
							// 拼凑四个片段
							String hexStr = attribute + alarmDelay + armDelay
									+ ringTime;
							String value = ByteEncoder.encode(HexUtil
									.hexToBytes(hexStr));
							sdkHolder.sendCommand(device, attInstruction, value);
						}
					});
			dialog.show();
			break;
		case R.id.ll_item_neijing: {// 内警
			FangQuBean bean = zones.get(selectedZone - 1);
			// The new value is the opposite of what the screen shows: text equal to the off label
			// turns the inner siren on, and anything else turns it off.
			if (getResources().getString(R.string.neijing_off)
					.equals(innerSirenText.getText().toString())) {
				bean.setIsInnerSiren("1");
			} else {
				bean.setIsInnerSiren("0");
			}
			String attribute = HexUtil.binaryToHex(bean.getAttributesString());
			String alarmDelay = HexUtil.intToHex(Integer.valueOf(bean
					.getAlarmDelayTime()));
			String armDelay = HexUtil.intToHex(Integer.valueOf(bean
					.getArmDelayTime()));
			String ringTime = HexUtil.intToHex(Integer.valueOf(bean
					.getRingTime()));
			String attInstruction = ModeUtil.getZoneAttr(selectedZone);
			String hexStr = attribute + alarmDelay + armDelay + ringTime;
			String value = ByteEncoder.encode(HexUtil.hexToBytes(hexStr));
			sdkHolder.sendCommand(device, attInstruction, value);
			break;
		}
		case R.id.ll_item_waijing: {// 外警
			FangQuBean bean = zones.get(selectedZone - 1);
			// The outer siren toggles the same way, decided by the text on screen.
			if (getResources().getString(R.string.waijing_off)
					.equals(outerSirenText.getText().toString())) {
				bean.setIsOuterSiren("1");
			} else {
				bean.setIsOuterSiren("0");
			}
			String attribute2 = HexUtil
					.binaryToHex(bean.getAttributesString());
			String alarmDelay2 = HexUtil.intToHex(Integer.valueOf(bean
					.getAlarmDelayTime()));
			String armDelay2 = HexUtil.intToHex(Integer.valueOf(bean
					.getArmDelayTime()));
			String ringTime2 = HexUtil.intToHex(Integer.valueOf(bean
					.getRingTime()));
			String attInstruction2 = ModeUtil.getZoneAttr(selectedZone);
			String hexStr2 = attribute2 + alarmDelay2 + armDelay2 + ringTime2;
			String value2 = ByteEncoder.encode(HexUtil.hexToBytes(hexStr2));
			sdkHolder.sendCommand(device, attInstruction2, value2);
			break;
		}
		case R.id.ll_item_zone_switch: {// 布防撤防
			FangQuBean bean = zones.get(selectedZone - 1);
			// Toggles from the record rather than from the screen: "0" becomes "1" and anything
			// else becomes "0".
			if (bean.getStatus().equals("0")) {
				bean.setStatus("1");
			} else {
				bean.setStatus("0");
			}
			String attribute3 = HexUtil.binaryToHex(bean.getAttributesString());
			String alarmDelay3 = HexUtil.intToHex(Integer.valueOf(bean
					.getAlarmDelayTime()));
			String armDelay3 = HexUtil.intToHex(Integer.valueOf(bean
					.getArmDelayTime()));
			String ringTime3 = HexUtil.intToHex(Integer.valueOf(bean
					.getRingTime()));
			String attInstruction3 = ModeUtil.getZoneAttr(selectedZone);
			String hexStr3 = attribute3 + alarmDelay3 + armDelay3 + ringTime3;
			String value3 = ByteEncoder.encode(HexUtil.hexToBytes(hexStr3));
			sdkHolder.sendCommand(device, attInstruction3, value3);
			break;
		}
		case R.id.ll_item_yanshi_bufang:
			dialog = DialogUtils.createListDialog(ZoneActivity.this,
					getString(R.string.yanshi_bufang_time), delayValues,
					armDelay, new ListSelectCallback() {

						@Override
						public void onItemSelected(int index, String text) {
							FangQuBean bean = zones.get(selectedZone - 1);
							// The picked text is the decimal value itself, so it is stored as text
							// and converted to hex only when the payload is built.
							bean.setArmDelayTime(text);
							String attribute4 = HexUtil
									.binaryToHex(bean.getAttributesString());
							String alarmDelay4 = HexUtil.intToHex(Integer
									.valueOf(bean.getAlarmDelayTime()));
							String armDelay4 = HexUtil.intToHex(Integer
									.valueOf(bean.getArmDelayTime()));
							String ringTime4 = HexUtil.intToHex(Integer
									.valueOf(bean.getRingTime()));
							String attInstruction4 = ModeUtil
									.getZoneAttr(selectedZone);
							String hexStr4 = attribute4 + alarmDelay4
									+ armDelay4 + ringTime4;
							String value4 = ByteEncoder.encode(HexUtil
									.hexToBytes(hexStr4));
							sdkHolder.sendCommand(device, attInstruction4, value4);
						}
					});
			dialog.show();
			break;
		case R.id.ll_item_yanshi_baojing:
			dialog = DialogUtils.createListDialog(ZoneActivity.this,
					getString(R.string.yanshi_baojing_time), delayValues,
					alarmDelay, new ListSelectCallback() {

						@Override
						public void onItemSelected(int index, String text) {
							FangQuBean bean = zones.get(selectedZone - 1);
							// Only the alarm delay changes; the other three parts are resent from
							// the record as last reported.
							bean.setAlarmDelayTime(text);
							String attribute5 = HexUtil
									.binaryToHex(bean.getAttributesString());
							String alarmDelay5 = HexUtil.intToHex(Integer
									.valueOf(bean.getAlarmDelayTime()));
							String armDelay5 = HexUtil.intToHex(Integer
									.valueOf(bean.getArmDelayTime()));
							String ringTime5 = HexUtil.intToHex(Integer
									.valueOf(bean.getRingTime()));
							String attInstruction5 = ModeUtil
									.getZoneAttr(selectedZone);
							String hexStr5 = attribute5 + alarmDelay5
									+ armDelay5 + ringTime5;
							String value5 = ByteEncoder.encode(HexUtil
									.hexToBytes(hexStr5));
							sdkHolder.sendCommand(device, attInstruction5, value5);
						}
					});
			dialog.show();
			break;
		case R.id.ll_item_mingjing:
			dialog = DialogUtils.createListDialog(ZoneActivity.this,
					getString(R.string.mingjing_time), ringTimeValues,
					ringTime, new ListSelectCallback() {

						@Override
						public void onItemSelected(int index, String text) {
							FangQuBean bean = zones.get(selectedZone - 1);
							// Ring-time picks run from 0 to 20, as set up in initViews.
							bean.setRingTime(text);
							String attribute6 = HexUtil
									.binaryToHex(bean.getAttributesString());
							String alarmDelay6 = HexUtil.intToHex(Integer
									.valueOf(bean.getAlarmDelayTime()));
							String armDelay6 = HexUtil.intToHex(Integer
									.valueOf(bean.getArmDelayTime()));
							String ringTime6 = HexUtil.intToHex(Integer
									.valueOf(bean.getRingTime()));
							String attInstruction6 = ModeUtil
									.getZoneAttr(selectedZone);
							String hexStr6 = attribute6 + alarmDelay6
									+ armDelay6 + ringTime6;
							String value6 = ByteEncoder.encode(HexUtil
									.hexToBytes(hexStr6));
							sdkHolder.sendCommand(device, attInstruction6, value6);
						}
					});
			dialog.show();
			break;
		default:
			break;
		}

	}

	// =================zones切换==================

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int id) {
		// Reads the group's checked id rather than the id argument. An id outside rb01 to rb08
		// keeps the current zone but still refreshes.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.rb01:
			selectedZone = 1;
			break;
		case R.id.rb02:
			selectedZone = 2;
			break;
		case R.id.rb03:
			selectedZone = 3;
			break;
		case R.id.rb04:
			selectedZone = 4;
			break;
		case R.id.rb05:
			selectedZone = 5;
			break;
		case R.id.rb06:
			selectedZone = 6;
			break;
		case R.id.rb07:
			selectedZone = 7;
			break;
		case R.id.rb08:
			selectedZone = 8;
			break;
		default:
			break;
		}
		// Redraws the footer and sensor rows for the new zone, or asks for status if that zone has
		// no record yet.
		refreshZone(selectedZone);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the inherited deviceListener with the device on every resume, before polling
		// starts.
		device.setListener(deviceListener);
		// 显示进度条
		DialogUtils.showDialog(this, progressDialog);
		// Polls now and again at 2, 4 and 7 seconds. The first usable report cancels the rest in
		// UPDATE_UI; otherwise the timeout at 10 seconds dismisses the progress dialog and shows a
		// toast.
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(progressDialog, dialog);
		if (addErrorDialog != null) {
			addErrorDialog.dismiss();
		}
		// Removing every message stops pending polls and the timeout from running after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onReceiveData(
			GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and maps from other devices, compared by device id ignoring case, are
		// dropped. The shared attributes map is replaced as a whole, and decoding is left to
		// UPDATE_UI on the handler's thread.
		if (!dataMap.isEmpty()) {
			if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
				attributes.clear();
				attributes.putAll(dataMap);
				handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
			}
		}
	}

}
