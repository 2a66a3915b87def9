/*
 * Edits one alarm phone number entry and sends it to the device. onCreate reads a PhoneNumBean,
 * the command key and the device from the intent, then picks the K7 layout or the default one by
 * the device's product name. initViews fills the number and toggles from the bean, and
 * bindListeners routes all clicks to onClick. onClick keeps the CID toggle exclusive of the phone,
 * SMS and RFID toggles. On save it packs the number and the chosen types into a hex string, which
 * is encoded and sent under the key before the screen closes.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.w18.R;

/**
 * 设置PhoneNumBean的界面
 */
public class SetAlarmActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private ImageView backButton;
	private PhoneNumBean alarmBean;
	/**
	 * Command key read from the autoswitch extra; the payload is sent under it.
	 */
	private String alarmKey;
	private ToggleButton phoneToggle, smsToggle, rfidToggle, cidToggle;
	private Button saveButton;
	private GizWifiDevice device;
	/**
	 * True only for a non-null device whose product name is K7; when saving, it also forces the
	 * RFID bit to 0.
	 */
	private boolean isK7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alarmBean = (PhoneNumBean) getIntent().getSerializableExtra(
				"alarmnumbean");
		alarmKey = getIntent().getStringExtra("autoswitch");
		device = getIntent().getParcelableExtra(
				"GizWifiDevice");
		if (device != null && device.getProductName().equals("K7")) {
			isK7 = true;
			setContentView(R.layout.activity_setalarm_k7);
		} else {
			isK7 = false;
			setContentView(R.layout.activity_setalarm);
		}
		initViews();
		bindListeners();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.set_alarm_edittext);
		backButton = (ImageView) findViewById(R.id.setalarm_ivBack);
		phoneToggle = (ToggleButton) findViewById(R.id.set_alarm_tbphone_flag);
		smsToggle = (ToggleButton) findViewById(R.id.set_alarm_tbpsms_flag);
		rfidToggle = (ToggleButton) findViewById(R.id.set_alarm_tbrfid_flag);
		cidToggle = (ToggleButton) findViewById(R.id.set_alarm_tbcid_flag);
		saveButton = (Button) findViewById(R.id.set_alarm_bt);
		phoneEdit.setText(alarmBean.getPhone());
		// Puts the cursor at the end of the prefilled number.
		phoneEdit.setSelection(phoneEdit.getText().toString().trim().length());
		String type = alarmBean.getType();
		// CID excludes the other types, so a type containing the CID text checks only the CID
		// toggle; otherwise phone, SMS and RFID are checked on their own.
		if (type.contains(getResources().getString(R.string.alarm_cid))) {
			cidToggle.setChecked(true);
		} else {
			if (type.contains(getResources().getString(R.string.alarm_phone))) {
				phoneToggle.setChecked(true);
			}
			if (type.contains(getResources().getString(R.string.alarm_sms))) {
				smsToggle.setChecked(true);
			}
			if (type.contains(getResources().getString(R.string.alarm_rfid))) {
				rfidToggle.setChecked(true);
			}
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		phoneToggle.setOnClickListener(this);
		smsToggle.setOnClickListener(this);
		rfidToggle.setOnClickListener(this);
		cidToggle.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setalarm_ivBack:
			finish();
			break;
		case R.id.set_alarm_bt:
			if (!"".equals(phoneEdit.getText().toString())) {
				// Mapping * to A and + to B and then dropping every other character leaves only
				// hex digits, so the number converts to bytes as it is; for example, +12*3 becomes
				// B12A3.
				String number = phoneEdit.getText().toString().replace('*', 'A')
						.replace('+', 'B').replaceAll("[^AB\\d]", "");
				String numLen = HexUtil.intToHex(number.length());
				StringBuffer sb = new StringBuffer();
				sb = sb.append(number);
				// pad the number to 32 digits
				if (32 - number.length() > 0) {
					for (int i = 0; i < 32 - number.length(); i++) {
						sb = sb.append("0");
					}
				}

				// Bits are written as CID, RFID, SMS and phone, from high to low, so SMS plus
				// phone gives 0011.
				StringBuffer typeSb = new StringBuffer();
				if (cidToggle.isChecked()) {
					typeSb.append("1");
				} else {
					typeSb.append("0");
				}
				if (!isK7 && rfidToggle.isChecked()) {
					typeSb.append("1");
				} else {
					typeSb.append("0");
				}
				if (smsToggle.isChecked()) {
					typeSb.append("1");
				} else {
					typeSb.append("0");
				}
				if (phoneToggle.isChecked()) {
					typeSb.append("1");
				} else {
					typeSb.append("0");
				}
				String flag = typeSb.toString();
				// With no type chosen, the save is refused and the screen stays open; on K7 a
				// choice of RFID alone also ends here, because its bit is forced to 0.
				if ("0000".equals(flag)) {
					ToastUtil.showLong(getApplicationContext(),
							R.string.please_alarm_type);
					break;
				}
				// The flag has four bits, so its hex form is one digit and the leading 0 makes a
				// full byte: 0011 gives 3 and then 03.
				long value = Long.parseLong(flag, 2);
				String hexstring = Long.toHexString(value);
				String typeFlag = "0" + hexstring;
				// The length, the padded number and the type byte are joined into one hex string
				// before conversion to bytes and encoding.
				String payload = ByteEncoder.encode(HexUtil.hexToBytes(numLen
						+ sb.toString() + typeFlag));
				sdkHolder.sendCommand(device, alarmKey,
						payload);
				finish();
			} else {
				ToastUtil.showLong(getApplicationContext(),
						R.string.number_can_not_be_empty);
			}
			break;
		// Choosing phone, SMS or RFID clears CID, and choosing CID clears the other three, so the
		// two groups stay exclusive.
		case R.id.set_alarm_tbphone_flag:
			if (phoneToggle.isChecked()) {
				cidToggle.setChecked(false);
			}
			break;
		case R.id.set_alarm_tbpsms_flag:
			if (smsToggle.isChecked()) {
				cidToggle.setChecked(false);
			}
			break;
		case R.id.set_alarm_tbrfid_flag:
			if (rfidToggle.isChecked()) {
				cidToggle.setChecked(false);
			}
			break;
		case R.id.set_alarm_tbcid_flag:
			if (cidToggle.isChecked()) {
				phoneToggle.setChecked(false);
				smsToggle.setChecked(false);
				rfidToggle.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

}
