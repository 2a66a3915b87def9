/*
 * Shows the 20 sensor slots of a Gizwits device and sends the user's changes back to it. onResume
 * sets the device listener, shows a progress dialog and queues status polls plus a timeout on the
 * handler. onReceiveData copies each non-empty report from the same device into the attributes map
 * and posts UPDATE_UI. That step decodes the bit-packed slot attributes into SensorEntity objects
 * for the adapter. The adapter uses the public helpers to turn tone and model codes into names and
 * spinner indexes and back, and to send settings, add or delete commands and QR-scan results.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm522.adapter.SensorListAdapter;
import com.selbenix.moudle.wm522.entity.SensorEntity;
import com.selbenix.common.ByteUtil;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class SensorActivity extends BaseActivity {
	/**
	 * msg.what carries the ordinal and handleMessage maps it back with values()[msg.what], so
	 * reordering these constants changes what every queued message means.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}
    private GizWifiDevice device ;
    private ProgressDialog progressDialog;
    private ArrayList<SensorEntity> sensors = new ArrayList<>(); 
    private SensorListAdapter adapter;
    /**
     * Two hex digits put in front of a scanned code; startQrScan replaces the default.
     */
    private String qrPrefix = "00";
    
    /**
     * Made with the no-argument constructor while the activity is built, so it runs on the main
     * thread; device reports reach the UI only through it.
     */
    private Handler handler =   new Handler() {
	    public void handleMessage(Message msg) {
	    	Handler_key key = Handler_key.values()[msg.what];
	    	switch (key) {
	    		case GET_STATUE:
	    			if(device != null) sdkHolder.getDeviceStatus(device);
					break;
	    		case GET_STATUE_TIMEOUT:
	    			DialogUtils.dismissDialog(progressDialog);
	    			ToastUtil.showShort(SensorActivity.this, R.string.no_data_response);
					break;
				case UPDATE_UI:
					DialogUtils.dismissDialog(progressDialog);
					// A poll that brings no attributes leaves the pending polls and timeout in
					// place, so the timeout toast can still appear.
					if(attributes!=null && attributes.size()>0){
						// The first usable report cancels the remaining retries and the timeout
						// queued in onResume.
						handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUE.ordinal());
						try {
							sensors.clear();
							// Slots 1-4 are Remote1-4, 6-9 PIR1-4, 11-14 Door1-4 and 16-19
							// Sensor1-4; slots 0, 5, 10 and 15 match no branch and stay as default
							// SensorEntity objects. For example, i=7 reads "PIR2Attr".
							for(int i=0;i<20;i++){
								SensorEntity sensor = new SensorEntity();
								if(i>0 && i<5){//遥控器
									// Each attribute is a byte array turned into a binary string;
									// bit 0 means added, 1 enabled, 2 push.
									String str = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(String.format(Locale.US,"Remote%dAttr", i)))) ;
									sensor.setAdded(str.charAt(0) == '1');
									sensor.setEnable(str.charAt(1) == '1');
									sensor.setPush(str.charAt(2) == '1');
								}else if(i>5 && i<10){//PIR
									String str = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(String.format(Locale.US,"PIR%dAttr", i-5)))) ;
									sensor.setAdded(str.charAt(0) == '1');
									sensor.setEnable(str.charAt(1) == '1');
									sensor.setPush(str.charAt(2) == '1');
									// A '0' in bit 3 means normal, and bits 4-5 are the two-bit
									// tone code, e.g. "11100100" gives added, enabled, push,
									// normal, tone "01".
									sensor.setNormal(str.charAt(3) == '0');
									sensor.setAlarmTone(str.substring(4, 6));
								}else if(i>10 && i<15){//Door
									String str = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(String.format(Locale.US,"Door%dAttr", i-10)))) ;
									sensor.setAdded(str.charAt(0) == '1');
									sensor.setEnable(str.charAt(1) == '1');
									sensor.setPush(str.charAt(2) == '1');
									sensor.setNormal(str.charAt(3) == '0');
									sensor.setAlarmTone(str.substring(4, 6));
								}else if(i>15 && i<20){//Sensor
									// Generic sensors keep the same flags eight bits later (8-14)
									// and put a four-bit model code in bits 4-7.
									String str = HexUtil.toBinary(ByteUtil.bytesToHex((byte[]) attributes.get(String.format(Locale.US,"Sensor%dAttr", i-15)))) ;
									sensor.setAdded(str.charAt(8) == '1');
									sensor.setEnable(str.charAt(9) == '1');
									sensor.setPush(str.charAt(10) == '1');
									sensor.setNormal(str.charAt(11) == '0');
									sensor.setAlarmTone(str.substring(12, 14));
									sensor.setSensorModel(str.substring(4, 8));
								}
								sensors.add(sensor);
							}
							adapter.setSensors(sensors);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
	    	
	    };
	 };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_wm522);
        ImmersionBar.with(this)
				.statusBarColor(R.color.bg_wm522)
				.fitsSystemWindows(true).init();
        // initViews reads the MAC address from this device, so the extra must be present.
        device = getIntent().getParcelableExtra("GizWifiDevice");
        
        initViews();
    }

    private void initViews() {
    	findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        ListView lv_sensor = (ListView) findViewById(R.id.lv_sensor);
        adapter = new SensorListAdapter(SensorActivity.this, sensors, userSession, device.getMacAddress());
        lv_sensor.setAdapter(adapter);
    }
    
    public void onResume() {
    	super.onResume();
    	if(device != null){
			// The listener is set before the first poll so the reply reaches onReceiveData.
			device.setListener(deviceListener);
    		DialogUtils.showDialog(this, progressDialog);
    		// One poll now and retries at 2, 4 and 7 seconds; if no data comes, the timeout at 10
    		// seconds closes the dialog.
    		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
    		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
    		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
    		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
    		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    	}
    	
    }
    
    @Override protected void onDestroy() {
    	super.onDestroy();
        if(adapter!=null) adapter.dismissDialogs();
        DialogUtils.dismissDialog(progressDialog);
    	// Drops every queued poll, timeout and update so none runs after the activity is gone.
    	handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onReceiveData(GizWifiDevice device,ConcurrentHashMap<String, Object> dataMap) {
    	// Reports from other devices and empty maps are ignored.
    	if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			// The map is replaced, not merged, so keys from an older report never linger.
			attributes.clear();
			attributes.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    	}
    }
    
    /**
     * 根据铃声代码,获取铃声名
     */
    public String getAlarmToneName(String alarmMusicCode){
    	String name;
    	// Maps a two-bit code to alarm_tone entries 0-3; any other value falls back to entry 0. A
    	// null code throws NullPointerException in the string switch.
    	String[] array = getResources().getStringArray(R.array.alarm_tone);
    	switch (alarmMusicCode) {
    	case "00":
    		name = array[0];
    		break;

    	case "01":
    		name = array[1];
    		break;

    	case "10":
    		name = array[2];
    		break;

    	case "11":
    		name = array[3];
    		break;

    	default:
    		name = array[0];
    		break;
    	}
    	return name;
    }
    /**
     * 根据代码获取下拉框数组索引
     */
    public int getAlarmToneIndex(String alarmMusicCode){
    	// Returns 0 for any code other than the four known ones.
    	int index = 0;
    	switch (alarmMusicCode) {
    	case "00":
    		index = 0;
    		break;
    	case "01":
    		index = 1;
    		break;
    	case "10":
    		index = 2;
    		break;

    	case "11":
    		index = 3;
    		break;
    	}
    	return index;
    }
    /**
     * 根据铃声名,获取铃声代码
     */
    public String getAlarmToneCode(String alarmMusicName){
    	// Inverse of getAlarmToneName: names are compared from entry 3 down and an unmatched name
    	// gives "00".
    	String code = "00";
    	String[] array = getResources().getStringArray(R.array.alarm_tone);
    	if(alarmMusicName.equals(array[3])){
    		code = "11";
    	}else if(alarmMusicName.equals(array[2])){
    		code = "10";
    	}else if(alarmMusicName.equals(array[1])){
    		code = "01";
    	}
   		return code;
    }
    /**
     * 根据代码,获取传感器类型名
     */
    public String getSensorModelName(String sensorModel){
    	String name;
    	String[] array = getResources().getStringArray(R.array.sensor_model);
    	// Four-bit codes "0000" to "1000" pick sensor_model entries 0-8; anything else picks entry
    	// 0.
    	switch (sensorModel) {
    	case "0000":
    		name = array[0];
    		break;

    	case "0001":
    		name = array[1];
    		break;

    	case "0010":
    		name = array[2];
    		break;

    	case "0011":
    		name = array[3];
    		break;

    	case "0100":
    		name = array[4];
    		break;

    	case "0101":
    		name = array[5];
    		break;

    	case "0110":
    		name = array[6];
    		break;

    	case "0111":
    		name = array[7];
    		break;

    	case "1000":
    		name = array[8];
    		break;
    		
    	default:
    		name = array[0];
    		break;
    	}
    	return name;
    }
    
    /**
     * 根据名字,获取传感器类型代码
     */
    public String getSensorModelCode(String name){
    	String code = "0000";
    	String[] array = getResources().getStringArray(R.array.sensor_model);
    	// Inverse of getSensorModelName, checked from entry 8 down; an unmatched name gives
    	// "0000".
    	if(name.equals(array[8])){
    		code = "1000";
    	}else if(name.equals(array[7])){
    		code = "0111";
    	}else if(name.equals(array[6])){
    		code = "0110";
    	}else if(name.equals(array[5])){
    		code = "0101";
    	}else if(name.equals(array[4])){
    		code = "0100";
    	}else if(name.equals(array[3])){
    		code = "0011";
    	}else if(name.equals(array[2])){
    		code = "0010";
    	}else if(name.equals(array[1])){
    		code = "0001";
    	}
    	return code;
    }
    /**
     * 根据代码获取下拉框数组索引
     */
    public int getSensorModelIndex(String sensorModelCode){
    	// Same mapping as getSensorModelName but returns the position, 0 when the code is unknown.
    	int index = 0;
    	switch (sensorModelCode) {
    	case "0000":
    		index = 0;
    		break;
    	case "0001":
    		index = 1;
    		break;
    	case "0010":
    		index = 2;
    		break;

    	case "0011":
    		index = 3;
    		break;
    	case "0100":
    		index = 4;
    		break;
    	case "0101":
    		index = 5;
    		break;
    	case "0110":
    		index = 6;
    		break;
    	case "0111":
    		index = 7;
    		break;
    	case "1000":
    		index = 8;
    		break;
    	}
    	return index;
    }
    public void sendSetting(String attrName,Object value){
    	// Passes the attribute name and value to sdkHolder unchanged.
    	sdkHolder.sendCommand(device,attrName,value);
    }
    
    public void sendAddOrDeleteSensor(boolean isSensorAdded,String sensorCode){
    	// An already added sensor is deleted and a new one is added; both send the hex string sensorCode
    	// as bytes. Only the add shows a toast.
    	if(isSensorAdded){//是已添加的传感器
    		sdkHolder.sendCommand(device,"DelSensor",HexUtil.hexToBytes(sensorCode));
    	}else{//未添加的传感器
    		sdkHolder.sendCommand(device,"AddSensor",HexUtil.hexToBytes(sensorCode));
    		Toast.makeText(this, getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
    	}
    }
    /**
     * 打开二维码扫描
     */
    public void startQrScan(String prefix) {
    	// Kept in a field because the scan result arrives later, in onActivityResult.
    	qrPrefix = prefix;
    	Intent i = new Intent(SensorActivity.this, CaptureActivity.class);
		// Request code 200 is the one onActivityResult accepts.
		startActivityForResult(i, 200);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 200) {
			Bundle bundle = data.getExtras();
			String code = bundle.getString("result");
			// Only exactly six hex characters are accepted; anything else shows the error toast
			// and sends nothing.
			if(code.length() == 6 && HexUtil.isHexString(code)){
				// Prefix and code form eight hex digits, four bytes, e.g. "00" + "12AB34" becomes
				// "0012AB34".
				byte[] qCodeByte = HexUtil.hexToBytes(qrPrefix+code);
				sdkHolder.sendCommand(device,"QCodeAdd",qCodeByte);
				Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_success),
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(SensorActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
			}
		}
	}
}
