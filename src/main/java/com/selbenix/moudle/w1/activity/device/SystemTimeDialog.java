/*
 * Shows a dialog for setting the device clock and sends the chosen date and time under the "RTC"
 * key. showTimeDialog fills the date and time buttons with the current local time, wires the
 * buttons and shows the dialog. Tapping the date or time button opens a DateTimePickerDialog, and
 * its result passes through the handler back to that button. The set-clock button reads both
 * texts, compacts them and sends them. The buttons are static, so every instance uses the ones
 * from the latest showTimeDialog call.
 */
package com.selbenix.moudle.w1.activity.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.selbenix.util.Logger;
import com.selbenix.util.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.ByteUtil;
import com.selbenix.moudle.w1.datapick.DateTimePickerDialog;
import com.selbenix.w18.R;

import java.util.Calendar;

public class SystemTimeDialog extends BaseActivity {
	private static Button dateButton;
	private static Button timeButton;
	private static Button closeButton;
	private static Button setClockButton;
	
	private DateTimePickerDialog dateTimePicker;	
	private String pickType = "";
	private int pickValue = 0;
	private Context context;
	
	/**
	 * Built with the default constructor, so it runs on the looper of the thread that created this
	 * object; message 1 replaces the date text, message 2 replaces the time text, and other codes
	 * are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://修改年月日
				dateButton.setText(msg.obj+"");
				break;
			case 2://修改时分秒
				timeButton.setText(msg.obj+"");
				break;
			default:
				break;
			}
		};
	};

	public void showTimeDialog(final GizWifiDevice device,Context context) {
		final Dialog timeDialog = new Dialog(context,R.style.noBackgroundDialog);
		timeDialog.setContentView(R.layout.systime_dialout);
		this.context = context;
		dateButton = (Button) timeDialog.findViewById(R.id.sysdate);
		timeButton = (Button) timeDialog.findViewById(R.id.systime);
		closeButton = (Button) timeDialog.findViewById(R.id.systimeSure);
		setClockButton = (Button) timeDialog.findViewById(R.id.systimeSearch);
		// 创建一个Calendar实例
		Calendar c = Calendar.getInstance();
		// 获取年
		int year = c.get(Calendar.YEAR);
		// 获取月
		int month = c.get(Calendar.MONTH);
		// 获取日
		int day = c.get(Calendar.DATE);
		// 获取小时
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// 获取分钟
		int minute = c.get(Calendar.MINUTE);
		// 获取秒
		int second =c.get(Calendar.SECOND);
		String hourText = String.valueOf(hour);
		String minuteText = String.valueOf(minute);
		String secondText = String.valueOf(second);
		// Calendar months start at 0, hence the +1 before padding.
		String monthText = String.valueOf(month+1);
		String dayText = String.valueOf(day);
		if(month+1<10){
			monthText = "0"+monthText;
		}
		if(day<10){
			dayText = "0"+dayText; 
		}
		if(hour<10){
			hourText = "0"+hourText;
		}
		if(minute<10){
			minuteText = "0"+minuteText;
		}		
		if(second<10){
			secondText = "0"+secondText;
		}
		// Sets the date as yyyy-MM-dd and the time as HH:mm:ss, each field padded to two digits.
		dateButton.setText(year+"-"+monthText+"-"+dayText);
		timeButton.setText(hourText+":"+minuteText+":"+secondText);
		timeDialog.show();
		
		setClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dateText = dateButton.getText().toString(); 
				String time = timeButton.getText().toString();
				dateText = dateText.replaceAll("-", "");
				time = time.replaceAll(":", "");
				// Dropping the first two year digits leaves yyMMdd, so with the time the RTC
				// string is the twelve digits yyMMddHHmmss. This holds only while the button texts
				// keep the formats set above, and after a pick they hold whatever text the picker
				// returned.
				String date = dateText.substring(2);
				String RTC = date + time;			
				byte[] rtcBytes = HexUtil.hexToBytes(RTC);
				
				new ByteUtil().sendCommand(device, "RTC", rtcBytes);
				// The send happens on setClockButton; closeButton only closes the dialog.
				timeDialog.dismiss();

			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
		
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickType = "hms";
				// Type 7 picks the time and type 3 picks the date; pickValue is passed as the max,
				// but showPicker uses it only for type 8.
				showPicker("", 7, pickValue);
			}
		});
		
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickType = "ymd";
				showPicker("", 3, pickValue);
			}
		});

	}
	
	
	/**
	 * Range and label are applied only when type is 8.
	 */
	private void showPicker(String title, int type, int max) {
		dateTimePicker = new DateTimePickerDialog(context, title, type);
		bindPickerListener();
		// Only type 8 gets a 0-to-max range and the seconds label.
		if (type == 8) {
			dateTimePicker.setMaxValue(max);
			dateTimePicker.setMinValue(0);
			dateTimePicker.setLabel(context.getResources().getString(R.string.second));
		}
		dateTimePicker.show(title);
	}

	/** 绑定选择监听 */
	private void bindPickerListener() {
		dateTimePicker.setOnDateSetListener(new DateTimePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSelected(String number) {
				Logger.info("Result", "number:" + number);
				// The switch has only a default branch, so every selection is forwarded whatever
				// its length.
				switch (String.valueOf(pickValue).length()) {
				default:
					Message msg = new Message();
					// pickType sets the message code; if it matches neither value, what stays 0
					// and the handler ignores the message.
					if ("ymd".equals(pickType)) {
						msg.what = 1;
						}else if ("hms".equals(pickType)) {	
							msg.what = 2;
							}
					msg.obj = number;
					handler.sendMessage(msg);
					break;
				}
			}
			@Override
			public void onDateCancelled(String cancelNumber) {
			}
		});
		
	}

}
