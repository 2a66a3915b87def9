package com.selbenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.AlarmRecordAdapter;
import com.selbenix.common.SensorNameStore;
import com.selbenix.entity.AlarmRecordEntity;
import com.selbenix.moudle.w1.widget.PullToRefreshLayout;
import com.selbenix.moudle.w1.widget.PullableListView;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.Logger;
import com.selbenix.util.StringUtils;
import com.selbenix.w18.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{
	
	private MainActivity activity;
	private SensorNameStore session;
	private PullToRefreshLayout refreshLayout;
	private AlarmRecordAdapter adapter;

	private ProgressDialog progressDialog;
	private Dialog dialog;
	
	private boolean initialLoad;
	private long timezoneOffset;

	private int pageSize = 100;
	private int pageOffset = 0;
	
	private long lastMessageTime;

	/**
	 * The capacity matches pageSize, the most one page can hold.
	 */
	private ArrayList<AlarmRecordEntity> alarmRecords = new ArrayList<AlarmRecordEntity>(pageSize);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_alarm_record, null);

		activity = (MainActivity) this.getActivity();

		session = new SensorNameStore(activity);
		
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		PullableListView listView = (PullableListView) view.findViewById(R.id.content_view);
		listView.setPullable(false);
		adapter = new AlarmRecordAdapter(activity);
		listView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes alarmRecords directly, so this relies on the adapter showing
				// that same list in the same order.
				dialog = DialogUtils.createConfirmDialog(activity, null,
						alarmRecords.get(position).getAlarmWholeMsg() + "\n"
						+ alarmRecords.get(position).getAlarmWholeModule(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		//Calculate the time zone relative to GMT time
		timezoneOffset = -new Date().getTimezoneOffset() * 60 * 1000L;
		
		//Load the alarm information
		initialLoad = true;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		loadAlarmRecords();
		// Only the first load arms this ten-second timeout; pull-to-refresh and reload() rely on
		// the Volley error callback and the parse failure alone. A reply removes it before it fires.
		handler.sendEmptyMessageDelayed(Handler_key.GET_DATA_FAILED.ordinal(), 10000);

		return view;
	}

	@Override
	public void onPause() {
		// When nothing has been loaded yet, the current time is stored instead of lastMessageTime.
		super.onPause();
		//注意，lastMessageTime是第一条消息的GMT时间
		session.saveLastMessageTime(lastMessageTime == 0 ? System.currentTimeMillis()
				: lastMessageTime);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dismissed so no dialog outlives the view it was shown over.
		DialogUtils.dismissDialog(progressDialog, dialog);
		
		// Drops a pending timeout so no failure toast appears after the view is gone.
		handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
		
		// The tag must match the one passed to addRequestWithTag, or pending requests are not
		// cancelled.
		MyApplication.instance.cancelPendingRequests("AlarmLogActivity");
	}

	private void loadAlarmRecords() {

		String url = "https://" + session.getHost()
				+ "/app/messages?type=2" + "&limit=" + pageSize
				+ "&skip=" + pageOffset;

		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// An exception anywhere in the loop leaves it for the catch below, which
						// keeps the rows shown and reports the load as failed.
						try {
							// Each response replaces the whole list. pageOffset stays 0 in this
							// class, so every load fetches the same first page of up to pageSize
							// items.
							alarmRecords.clear();
							JSONArray objects = response.getJSONArray("objects"); //返回的数据内容都放在了objects里
							for (int i = 0; i < objects.length(); i++) {
								
								JSONObject item = objects.getJSONObject(i);
								
								//消息的content内容不直接显示
								JSONObject msgObj = new JSONObject(item.getString("content"));
								
								// The item's "content" holds a JSON document as a string, so it is
								// parsed a second time to reach this inner "content".
								String contentMsg = msgObj.getString("content");
								
								AlarmRecordEntity entity = new AlarmRecordEntity();
								
								//示例: 20180403 160437 !: System alarm!(WD)
								int beginIndex,endIndex;
								// For "20180403 160437 !: System alarm!(WD)" this gives
								// firstAlarmLine "20180403 160437 !", secondAlarmLine " System
								// alarm!(WD)", component ": System alarm!" and alarmType "WD".
								StringBuilder contentBuilder = new StringBuilder(contentMsg);
								//报警的内容之前"!"感叹号,之后就是报警的内容信息
								int exclamationIndex = contentBuilder.indexOf("!"); 
								//Get the index of the last left bracket and the last right bracket
								beginIndex = contentBuilder.lastIndexOf("(");
								endIndex = contentBuilder.lastIndexOf(")");
								
								// Items without a trailing "(type)" are skipped and never reach
								// alarmRecords, so the list can be shorter than "objects".
								if (beginIndex == -1 || endIndex == -1 || endIndex < beginIndex)
									continue;
								
								//得到识别类型,即WD,W2等报警后面括号内的信息
								String alarmType = contentBuilder.substring(beginIndex + 1,endIndex);
								
								String firstAlarmLine = "",secondAlarmLine = "";
								//component:具体报警的内容,位于最后一个左括号之前
								String component = "";
								if (exclamationIndex == -1) {//若没有感叹号,第一次出现换行之前的就是报警时间,名字等
									
									// With no '!' the text must contain a newline. Without one,
									// indexOf returns -1 and substring throws.
									int firstNewlineIndex = contentBuilder.indexOf("\n");
									//报警时间，名字
									firstAlarmLine = contentBuilder.substring(0,firstNewlineIndex);
									//报警信息
									secondAlarmLine = contentBuilder.substring(firstNewlineIndex + 1);
									//换行与最后一个左括号之间的内容
									component = contentBuilder.substring(firstNewlineIndex + 1,beginIndex);
								}else{//有感叹号,一般字符串和感叹号之前是报警的时间，感叹号之后是报警的介绍
									//报警时间，设备名称，区域名字等信息
									firstAlarmLine = contentBuilder.substring(0, exclamationIndex + 1);
									
									// The text after '!' starts two characters on, skipping the
									// character right after it. If '!' is the last character,
									// secondAlarmLine stays empty.
									if (exclamationIndex + 1 < contentBuilder.length())
										//报警的介绍
										secondAlarmLine = contentBuilder.substring(exclamationIndex + 2);
									//具体报警是什么，eg：第3防区报警
									component = contentBuilder.substring(exclamationIndex + 1, beginIndex);
								}
								
								// Only one label is replaced: if "Model" is present, "机型" is not
								// looked at.
								if (secondAlarmLine.contains("Model")) {
									
									secondAlarmLine = secondAlarmLine.replace("Model", getString(R.string.alarm_log_model));
								}else if (secondAlarmLine.contains("机型")) {
									
									secondAlarmLine = secondAlarmLine.replace("机型", getString(R.string.alarm_log_model));
								}

								StringBuilder alarmMessageBuilder = new StringBuilder("");
								alarmMessageBuilder.append(secondAlarmLine);
								entity.setAlarmWholeMsg(translateAlarmMessage(alarmType,component,firstAlarmLine));
								
								//自GMT时间1970/1/1 0时0分0秒之后变化的时间单位毫秒
								String createdAt = item.getString("created_at"); //后台传回的时间时间
								SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
																				Locale.US);
								sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
								//得到标准的GMT时间,通过时间戳
								long gmtTimestamp = sdfGMT.parse(createdAt).getTime();
								//通过时间戳+时区，得到此时的时间
								long localTimestamp = gmtTimestamp + timezoneOffset;
								//设置推送消息列表中显示的时间格式类型
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss",Locale.US);
								// Formatted in GMT, as localTimestamp already holds the zone offset.
								sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
								// DateFormat.format(Object) accepts a Number as epoch
								// milliseconds, so the long is formatted directly.
								String localTimeStr = sdf.format(localTimestamp);
								// timezoneOffset is minus getTimezoneOffset() minutes, in
								// milliseconds: UTC+8 returns -480, giving 28,800,000 ms, logged
								// as 8. Integer division keeps whole hours only, so UTC+5:30 logs
								// 5. The offset is read once per view, so a daylight-saving change
								// while the view exists is not picked up.
								Logger.error("xxxxx","GMT Time = " + sdf.format(gmtTimestamp) + ", Time Zone = " +
											timezoneOffset / (60 * 60 * 1000)); //得到时区
								alarmMessageBuilder.append("\n").append(getString(R.string.time)).append(" ").append(localTimeStr);
								entity.setAlarmWholeModule(alarmMessageBuilder.toString());
								alarmRecords.add(entity); //生成的所有报警记录
								// lastMessageTime is taken only from array element 0. If that
								// element was skipped above, the previous value stays.
								if (i == 0) { //得到的第一条数据
									
									lastMessageTime = gmtTimestamp;
								}
							}
							
							handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
							handler.sendEmptyMessage(Handler_key.GET_DATA_SUCCESS.ordinal());

						} catch (Exception e) {
							e.printStackTrace();
							// The row clicks read alarmRecords, so it is set back to the rows shown.
							alarmRecords.clear();
							for (int i = 0; i < adapter.getCount(); i++)
								alarmRecords.add(adapter.getItem(i));
							handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
							handler.sendEmptyMessage(Handler_key.GET_DATA_FAILED.ordinal());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Logger.debug("TAG", "获取报警记录失败: " + error);
						handler.sendEmptyMessage(Handler_key.GET_DATA_FAILED.ordinal());

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				// Volley calls getHeaders when it sends the request, so the token is read from the
				// store at that moment.
				headers.put("Content-Type", "application/json"); 
				headers.put("X-Gizwits-Application-Id","YOUR_GIZWITS_APP_ID");
				headers.put("X-Gizwits-User-token", session.getToken());
				
				return headers;
			}
		};
		
		// Tagged so onDestroyView can cancel it.
		MyApplication.instance.addRequestWithTag(jsonRequest, "AlarmLogActivity");			
	}
	
	/**
	 * Unlike the first load, this shows no progress dialog and arms no timeout.
	 */
	public void reload() {
		
		loadAlarmRecords();
	}

	private enum Handler_key {
		GET_DATA_SUCCESS,
		GET_DATA_FAILED,
	}
	/**
	 * Created without a Looper, so messages run on the thread that constructed the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The message "what" is the enum ordinal. Reordering Handler_key changes the meaning
			// of queued messages, and a what outside the enum range throws here.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			
			case GET_DATA_SUCCESS:
				
				DialogUtils.dismissDialog(progressDialog);
				
				// On the first load the progress dialog stands in for the pull indicator, so the
				// refresh layout is finished only after a pull.
				if (!initialLoad) {
					
					refreshLayout.finishRefresh(0);
				}
				
				adapter.setRecords(alarmRecords);
				
				break;

			case GET_DATA_FAILED:
				
				DialogUtils.dismissDialog(progressDialog);
				
				// A failure finishes the refresh layout even on the first load.
				refreshLayout.finishRefresh(1);
				
				Toast.makeText(activity, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();

				break;
			
			
			default:
				break;
			}
		}
	};

	/**
	 * 下拉刷新
	 * 
	 * @param pullToRefreshLayout
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		// Cleared so the success handler finishes the pull gesture; it is never set back to true.
		initialLoad = false;

		loadAlarmRecords();
	}

	/**
	 * 上拉加载
	 * 
	 * @param pullToRefreshLayout
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
	
	//此方法分析各类型的报警时间里面具体的类型和所在的位置
	private String translateAlarmMessage(String moudle,String component,String firstAlarmLine){
		
		// Names are kept under the MAC of the user's device of the message's model.
		String key = activity.getMacAddress(moudle);
		String alarmContent = firstAlarmLine;
		////报警时间里面带"冒号"
		int colonIndex = firstAlarmLine.contains(":") ? firstAlarmLine.indexOf(":") : firstAlarmLine.indexOf("：");
		
		// The ASCII colon wins, and the full-width colon is used only when no ASCII colon exists.
		// alarmPlace starts at the colon, so markers are searched only after it, while the
		// indices used for cutting come from the whole string.
		if (colonIndex == -1) {
		}else {
		
		//得到报警的具体的地方
		String alarmPlace = firstAlarmLine.substring(colonIndex); 
		
			// Any parse or index failure below lands in the catch. The method then returns
			// whatever alarmContent held, usually the untouched firstAlarmLine, so a message that fits
			// no pattern is shown as it came.
			try {
				
				if (moudle.contains("W10")) {//识别为W10 
				
					StringBuilder alertBuilder = new StringBuilder(firstAlarmLine);
					if (alarmPlace.contains("防区") && alarmPlace.contains("号探测器")) {
						//得到防区
						int zoneLastIndex = firstAlarmLine.lastIndexOf("防区"); 
						//得到号探测器
						int sensorLastIndex = firstAlarmLine.lastIndexOf("号探测器");
						// Zone and sensor numbers are single digits right before their markers.
						// The later sensor span (the digit plus "号探测器", 5 chars) is replaced
						// first, so the zone span (the digit plus "防区", 3 chars) keeps its place.
						String zoneNum = firstAlarmLine.substring(zoneLastIndex - 1,zoneLastIndex);
						String sensorNum = firstAlarmLine.substring(sensorLastIndex - 1,sensorLastIndex);
						
						String zoneName = session.getZoneName(key,Integer.parseInt(zoneNum));
						String sensorName = session.getSensorName(key,Integer.parseInt(zoneNum),Integer.parseInt(sensorNum));
						 
						if (!StringUtils.isEmpty(zoneName) && !StringUtils.isEmpty(sensorName))
							alarmContent = alertBuilder.replace(sensorLastIndex - 1, sensorLastIndex + 4, sensorName)
												.replace(zoneLastIndex - 1, zoneLastIndex + 2, zoneName).toString();
					}else if (alarmPlace.contains("Zone ")&& alarmPlace.contains("Sensor ")) {
						//eg: GS2 had 1 Zone alarm and 01 area Zone 1 Sensor 0 alarm on 2018/06/06 08:57
						//得到紧挨"Zone "之后的Zone的名字
						//得到最后一个Zone的第一个"Z"的位置
						int zoneIndex = firstAlarmLine.lastIndexOf("Zone"); 
						//得到Sensor的第一个"S"的位置以便查找sensor的位置
						int sensorIndex = firstAlarmLine.lastIndexOf("Sensor");
						// Only one digit is read after "Zone " and after "Sensor ". The replaces
						// remove "Zone 1" (6 chars) and "Sensor 0" (8 chars).
						String zoneMsg = firstAlarmLine.substring(zoneIndex + 5,zoneIndex + 6);
						String sensorMsg = firstAlarmLine.substring(sensorIndex + 7,sensorIndex + 8);
						
						String sensorName = session.getSensorName(key,Integer.parseInt
								(zoneMsg),	Integer.parseInt(sensorMsg));
						String zoneName = session.getZoneName(key,Integer.parseInt(zoneMsg));
						
						if (!StringUtils.isEmpty(zoneName) && !StringUtils.isEmpty(sensorName))
							alarmContent = alertBuilder.replace(sensorIndex, sensorIndex + 8, sensorName)
										.replace(zoneIndex, zoneIndex + 6, zoneName).toString();
					}
				}else if (moudle.contains("W2")) {//识别类型包含W2
					//eg:GS0 had 1 Zone alarm and 01 area Zone 2 alarm on 2018/06/29 10:50 (W2)
					if (alarmPlace.contains("Zone ")) {
						
						int zoneIndex = firstAlarmLine.lastIndexOf("Zone");
						// Reads up to two characters after "Zone " and trims them: "Zone 2 alarm"
						// gives "2", "Zone 12" gives "12". String.replace then swaps every
						// occurrence of "Zone N".
						String zoneNum = firstAlarmLine.substring(zoneIndex + 5,zoneIndex + 7).trim();//trim去前后空格
						String zoneName = session.getW2ZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace("Zone " + zoneNum, zoneName);
						
					}
				}
				else if (moudle.contains("K7")) {//识别类型包含K7
					//eg:2018/03/29 17:46:52 K7 had 1 Zone alarm and 02 area Zone  08 alarm on 2018/03/29 17:46 (K7)
					if (alarmPlace.contains("Zone ")) {
						
						int zoneIndex = firstAlarmLine.lastIndexOf("Zone");
						// The number may follow more than one space, as in "Zone  08".
						int numIndex = zoneIndex + 4;
						while (firstAlarmLine.charAt(numIndex) == ' ')
							numIndex++;
						String zoneNum = firstAlarmLine.substring(numIndex,numIndex + 2).trim();//trim去前后空格
						String zoneName = session.getK7ZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace(firstAlarmLine.substring(zoneIndex, numIndex) + zoneNum, zoneName);
						
					}
				}else if (moudle.contains("W19")) {
					//eg :GS1 had 1 Zone alarm and 00 area Zone 7 alarm on 2018/06/19 08:45 (W19)
					if (alarmPlace.contains("Zone ")) {
						
						int zoneIndex = firstAlarmLine.lastIndexOf("Zone");
						String zoneNum = firstAlarmLine.substring(zoneIndex + 5,zoneIndex + 7).trim();//trim去前后空格
						String zoneName = session.getW19ZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace("Zone " + zoneNum, zoneName);
					}
					
				}else if (moudle.contains("W18")) {
					//eg:GS4 had 1 Zone alarm and 00 area Zone NO.09 low power alarm on 2018/05/31 19:16 (W18)
					if (alarmPlace.contains("Zone NO.")) {
						
						int zoneIndex = firstAlarmLine.lastIndexOf("Zone NO.");
						// "Zone NO.09" gives "09", parsed as 9, and the literal "Zone NO.09" is
						// replaced.
						String zoneNum = firstAlarmLine.substring(zoneIndex + 8,zoneIndex + 10).trim();//trim去前后空格
						String zoneName = session.getW18ZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace("Zone NO." + zoneNum, zoneName);
						
					}else if(alarmPlace.contains("防区报警")){
						
						int zoneIndex = firstAlarmLine.lastIndexOf("防区");
						//colonIndex代表冒号,先去掉冒号
						String zoneNum = firstAlarmLine.substring(colonIndex + 1,zoneIndex).trim();
						String zoneName = session.getW18ZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace(zoneNum + "防区", zoneName);
						
					}
					
				}else if (moudle.contains("W1")) {
					
					// This check for " 防区" with a leading space must come before the plain "防区"
					// check, which would also match. The digit sits two characters before "防区",
					// past the space.
					if (alarmPlace.contains(" 防区")) {
						
						//2018/08/28 13:30:46 W1	2018/08/28 13:30	had 1 Zone alarm and 00 area  4 防区报警
						//eg:2018/05/30 18:12:50 W1	2018/05/30 18:12	had 1 Zone alarm and 00 area  5 防区报警
						int zoneIndex = firstAlarmLine.lastIndexOf("防区");
						String zoneNum = firstAlarmLine.substring(zoneIndex - 2,zoneIndex - 1);
						String zoneName = session.getZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace(zoneNum + " 防区", zoneName);
						
					}else if (alarmPlace.contains("防区")) {
						//eg:2018/05/30 11:01:09 W1	2018/05/30 11:01	had 1 Zone alarm and 00 area 0防区报警
						//eg: 2018/06/06 08:17:30 W1	2018/06/06 08:17	had 1 Zone alarm and 00 area 1防区报警          
						//eg:2018/05/30 11:03:13 W1	2018/05/30 11:03	had 1 Zone alarm and 00 area 2防区报警
						int zoneIndex = firstAlarmLine.lastIndexOf("防区");
						String zoneNum = firstAlarmLine.substring(zoneIndex - 1,zoneIndex);
						// A last digit of 0 is read as zone 100, which gets the fixed
						// remote-control label, in line with the "NO.100" branch. That branch
						// comes before "Zone NO.", so "NO.100" is never parsed as a one-digit
						// zone.
						if (zoneNum.equals("0")) {
							
							alarmContent = firstAlarmLine.replace("100防区","遥控器");
							
						}else {
							String zoneName = session.getZoneName(key,Integer.parseInt(zoneNum));
							if (!StringUtils.isEmpty(zoneName))
								alarmContent = firstAlarmLine.replace(zoneNum + "防区", zoneName);
						}
						
					}else if (alarmPlace.contains("NO.100")) {
						//eg：GS2 had 1 Zone alarm and 00 area NO.100 defence zone alarm on 2018/05/31 15:09 (W1)
						alarmContent = firstAlarmLine.replace("NO.100", "Remote Control");
						
					}else if (alarmPlace.contains("Zone NO.")) {
						//eg：GS3 had 1 Zone alarm and 00 area Zone NO.1 defence zone alarm on 2018/05/31 16:01 (W1)
						//eg: GS7 had 1 Zone alarm and 00 area Zone NO.6 low power alarm on 2018/06/05 16:08 (W1)
						
						int zoneIndex = firstAlarmLine.lastIndexOf(".");
						// Only the single digit after the last '.' is read.
						String zoneNum = firstAlarmLine.substring(zoneIndex + 1,zoneIndex + 2);
						String zoneName = session.getZoneName(key,Integer.parseInt(zoneNum));
						if (!StringUtils.isEmpty(zoneName))
							alarmContent = firstAlarmLine.replace("Zone NO." + zoneNum, zoneName);
					}
				}else if (moudle.contains("WP6")) {
					//eg:GT GS9 had 1 Zone alarm and 00 area Zone 0 alarm on 2018/07/10 16:38 (WP6)
					StringBuilder stringBuilder = new StringBuilder(firstAlarmLine);
					//colonIndex代表冒号
					//跳过冒号后面的空格
					while (stringBuilder.charAt(colonIndex + 1) == ' ')
						colonIndex++;
					
					if (alarmPlace.contains("号遥控器")) {
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 1,colonIndex + 2));
						String remoteName = session.getName(key,numMsg);
						// A number is replaced only when a name is stored for it; otherwise the
						// numbered text stays. Every branch below follows the same rule.
						if (!StringUtils.isEmpty(remoteName)) {
							
							//会把"号遥控器"也包括在字符串中，所以进行替代
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 6, remoteName).toString();
						}
					}else if (alarmPlace.contains("Remote")) {
						//eg:GS0 had 1 Zone alarm and 00 area No.Remote.0 is on alarm on 2018/07/11 14:20 (WP6)
						//得到最后一个"."的位置
						int numIndex = stringBuilder.lastIndexOf(".");
						int remoteNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String remoteName = session.getName(key,remoteNum);
						if (!StringUtils.isEmpty(remoteName)) {
							// Eleven characters cover "No.Remote.0"; the same width covers
							// "No.Sensor.0" below.
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 12, remoteName).toString();
						}
					}else if (alarmPlace.contains("号探测器")) {
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 1,colonIndex + 2));
						String sensorName = session.getSensorName(key,numMsg);
						if (!StringUtils.isEmpty(sensorName)) {
							//会把"号探测器"也包括在字符串中，所以进行替代
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 6, sensorName).toString();
						}
					}else if (alarmPlace.contains("Sensor")) {
						//eg : GS0 had 1 Zone alarm and 00 area No.Sensor.0 is on alarm on 2018/07/11 14:13 (WP6)
						int numIndex = stringBuilder.lastIndexOf(".");
						//sensorNum表示获得的Sensor的编号
						int sensorNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String sensorName = session.getSensorName(key,sensorNum);
						if (!StringUtils.isEmpty(sensorName)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 12, sensorName).toString();
						}
					}
				}else if (moudle.contains("WP7")) {
					//eg: GT GS9 had 1 Zone alarm and 00 area Zone 2 alarm on 2018/07/11 15:12 (WP7)
					
					StringBuilder stringBuilder = new StringBuilder(firstAlarmLine);
					// Moves colonIndex onto the last space after the colon, so colonIndex + 1 is
					// the first non-space character. alarmPlace was cut before this and still
					// starts at the colon. A line ending in spaces runs past the end and falls
					// into the catch.
					while (stringBuilder.charAt(colonIndex + 1) == ' ')
						colonIndex++;
					
					if (alarmPlace.contains("号遥控器")) {
						
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 1,colonIndex + 2));
						String remoteName = session.getName(key,numMsg);
						if (!StringUtils.isEmpty(remoteName)) {
							// Five characters: the digit and "号遥控器".
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 6, remoteName).toString();
						}
					}else if (alarmPlace.contains("Remote")) {
						//eg: GS0 had 1 Zone alarm and 00 area No.Remote.1 is on alarm on 2018/07/11 14:18 (WP7)
						int numIndex = stringBuilder.lastIndexOf(".");
						int remoteNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String remoteName = session.getName(key,remoteNum);
						if (!StringUtils.isEmpty(remoteName)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 12, remoteName).toString();
						}
					}else if (alarmPlace.contains("自定义")) {
						//eg:GS0 had 1 Zone alarm and 00 area 自定义5号区 alarm on 2018/07/10 17:56 (WP7)
						int numIndex = stringBuilder.lastIndexOf("自定义");
						int sensorNum = Integer.parseInt(stringBuilder.substring(numIndex + 3, numIndex + 4));
						String sensorName = session.getSensorName(key,sensorNum);
						if (!StringUtils.isEmpty(sensorName)) {
							
							alarmContent = stringBuilder.replace(numIndex, numIndex + 6, sensorName).toString();
						}
					}else if (alarmPlace.contains("Custom Zone No.")) {
						//eg: GS0 had 1 Zone alarm and 00 area Custom Zone No.2 alarm on 2018/07/11 14:30 (WP7)
						int numIndex = stringBuilder.lastIndexOf(".");
						int sensorNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String sensorName = session.getSensorName(key,sensorNum);
						if (!StringUtils.isEmpty(sensorName)) {
							
							// Sixteen characters cover "Custom Zone No.2".
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 17, sensorName).toString();
						}
					}
				}else if (moudle.contains("K5")) {
					//eg：GS5 had 1 Zone alarm and 00 area user 3 remote control arm on 2018/05/30 11:18 (K5)
					StringBuilder stringBuilder = new StringBuilder(firstAlarmLine);
					//跳过冒号后面的空格
					while (stringBuilder.charAt(colonIndex + 1) == ' ')
						colonIndex++;
					// The user, zone and remote steps below all edit the same builder in turn, so
					// each later lastIndexOf runs on text already rewritten by the earlier ones.
					if (alarmPlace.contains("号用户")) {
						
						int NumMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 1,colonIndex + 2));
						String NameMsg = session.getUserName(key,NumMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							
							// Four characters: the digit and "号用户".
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 5, NameMsg).toString();
						}
					}else if (alarmPlace.contains("User")) {
						int NumMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 6,colonIndex + 7));
						String NameMsg = session.getUserName(key,NumMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 7, NameMsg).toString();
						}
						
					}
					
					//防区编号替换为防区名字
					if (alarmPlace.contains("防区") && !alarmPlace.contains("10-99防区")) {
						
						// "10-99防区" is a range label rather than a zone number and is left alone
						// by the check above.
						int zoneIndex = stringBuilder.lastIndexOf("防区");
						//"号防区"时多替换一个字符
						int extraLength;
						// For "号防区" the index moves back onto "号" and one extra character is
						// replaced. For "12号防区", two digits are found and the replace covers all
						// five characters.
						if (alarmPlace.contains("号防区")) {
							extraLength = 1;
							zoneIndex--;
						}else {
							extraLength = 0;
						}
						//向前查找防区编号的数字位数
						int digitCount = 0;
						// If digits run back to index 0, charAt(-1) throws; if none are found,
						// parseInt("") throws. Both end in the catch.
						while (stringBuilder.charAt(zoneIndex - 1 - digitCount) >= '0'
								&& stringBuilder.charAt(zoneIndex - 1 - digitCount) <= '9')
							digitCount++;
						int zoneNum = Integer.parseInt(stringBuilder.substring(zoneIndex - digitCount, zoneIndex).trim());
						String NameMsg = session.getZoneName(key,zoneNum);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(zoneIndex - digitCount, zoneIndex + 2 + extraLength, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Zone No.") && !alarmPlace.contains("Zone No.10-99")
							|| alarmPlace.contains("Zone NO.") && !alarmPlace.contains("Zone NO.10-99")) {
						
						int numIndex = stringBuilder.lastIndexOf(".");
						//向后查找防区编号的数字位数
						int digitCount = 0;
						while (stringBuilder.charAt(numIndex + 1 + digitCount) >= '0'
								&& stringBuilder.charAt(numIndex + 1 + digitCount) <= '9')
							digitCount++;
						int zoneNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 1 + digitCount).trim());
						String NameMsg = session.getZoneName(key,zoneNum);
						if (!StringUtils.isEmpty(NameMsg)) {
							// numIndex - 7 is the 'Z' of "Zone No.", so the whole label and number
							// are replaced.
							alarmContent = stringBuilder.replace(numIndex - 7, numIndex + 1 + digitCount, NameMsg).toString();
						}
					}
					
					//遥控器编号替换为遥控器名字
					if (alarmPlace.contains("号遥控器")) {
						
						int remoteIndex = stringBuilder.lastIndexOf("号遥控器");
						int spaceCount = 0;
						while (stringBuilder.charAt(remoteIndex - 1 - spaceCount) == ' ')
							spaceCount++;
						//编号向前延伸到空格或冒号为止
						int numLength = 0;
						// The number extends back to a space, an ASCII or full-width colon, or the
						// start of the text. Spaces before "号遥控器" were skipped above.
						while (remoteIndex - 1 - spaceCount - numLength >= 0
								&& stringBuilder.charAt(remoteIndex - 1 - spaceCount - numLength) != ' '
								&& stringBuilder.charAt(remoteIndex - 1 - spaceCount - numLength) != ':'
								&& stringBuilder.charAt(remoteIndex - 1 - spaceCount - numLength) != '：')
							numLength++;
						int remoteNum = Integer.parseInt(stringBuilder.substring(remoteIndex - spaceCount - numLength, remoteIndex - spaceCount));
						String NameMsg = session.getRemoteName(key,remoteNum);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(remoteIndex - spaceCount - numLength, remoteIndex + 4, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Remote No.") || alarmPlace.contains("Remote NO.")) {
						
						int numIndex = stringBuilder.lastIndexOf(".");
						int spaceCount = 0;
						while (stringBuilder.charAt(numIndex + 1 + spaceCount) == ' ')
							spaceCount++;
						//编号向后延伸到下一个空格为止
						int numLength = 0;
						// The number must be followed by a space; at the end of the text, charAt
						// throws into the catch.
						while (stringBuilder.charAt(numIndex + 1 + spaceCount + numLength) != ' ')
							numLength++;
						int remoteNum = Integer.parseInt(stringBuilder.substring(numIndex + spaceCount + 1,
								numIndex + spaceCount + numLength + 1));
						String NameMsg = session.getRemoteName(key,remoteNum);
						if (!StringUtils.isEmpty(NameMsg)) {
							// numIndex - 9 is the 'R' of "Remote No.".
							alarmContent = stringBuilder.replace(numIndex - 9, numLength + (spaceCount + numIndex) + 1, NameMsg).toString();
						}
					}
				}else if (moudle.contains("WM7")) {
					//eg：G4 had 1 Zone alarm and 00 area  8 area infrared alarm on 2018/09/17 09:03
					StringBuilder stringBuilder = new StringBuilder(firstAlarmLine);
					while (stringBuilder.charAt(colonIndex + 1) == ' ')
						colonIndex++;
					if (alarmPlace.contains("号遥控器")) {
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 2,colonIndex + 3));
						String NameMsg = session.getRemoteName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(colonIndex + 2, colonIndex + 7, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Remote")) {
						
						int numIndex = stringBuilder.lastIndexOf(".");
						int remoteNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getRemoteName(key,remoteNum);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 9, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("区探测器") || alarmPlace.contains("区有人")) {
						
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 1,colonIndex + 2));
						String NameMsg = session.getSensorName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 3, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Sensor")) {
						//eg：G4 had 1 Zone alarm and 00 area  12 Sensor alarm on 2018/09/17 09:02
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 8,colonIndex + 9));
						String NameMsg = session.getSensorName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 9, NameMsg).toString();
						}
						
					}else if (alarmPlace.contains("Zone")) {
						//eg：G4 had 1 Zone alarm and 00 area  4 Zone 1 alarm on 2018/09/17 09:04
						int numMsg = Integer.parseInt(stringBuilder.substring(colonIndex + 6,colonIndex + 7));
						String NameMsg = session.getSensorName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(colonIndex + 1, colonIndex + 7, NameMsg).toString();
						}
					}
					
				}else if (moudle.contains("WM522")) {
					//eg：Z3 had 1 Zone alarm and 00 area  Zone No.1 alarm on 2018/09/17 09:18
					StringBuilder stringBuilder = new StringBuilder(firstAlarmLine);
					
					if (alarmPlace.contains("号遥控器")) {
						//eg：Z1 had 1 Zone alarm and 00 area  4号遥控器 5 alarm trigger on 2018/09/17 09:11
						int numMsg = Integer.parseInt(stringBuilder.substring(stringBuilder.lastIndexOf("号遥控器") - 1,stringBuilder.lastIndexOf("号遥控器")));
						String NameMsg = session.getRemoteName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(stringBuilder.lastIndexOf("号遥控器") - 1, stringBuilder.lastIndexOf("号遥控器") + 4, NameMsg).toString();
						}
					}else if (alarmPlace.contains("号探测器")) {
						//eg：Z3 had 1 Zone alarm and 00 area  3号探测器 1 alarm trigger on 2018/09/17 09:10
						int numMsg = Integer.parseInt(stringBuilder.substring(stringBuilder.lastIndexOf("号探测器") - 1,stringBuilder.lastIndexOf("号探测器")));
						String NameMsg = session.getSensorName(key,numMsg);
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(stringBuilder.lastIndexOf("号探测器") - 1, stringBuilder.lastIndexOf("号探测器") + 4, NameMsg).toString();
						}
					}else if (alarmPlace.contains("自定义1区") || alarmPlace.contains("自定义2区") || 
							alarmPlace.contains("自定义3区")) {
						//eg：Z3 had 1 Zone alarm and 00 area  自定义2区 3 alarm trigger on 2018/09/17 09:09
						
						int numIndex = stringBuilder.lastIndexOf("自定义");
						int zoneNum = Integer.parseInt(stringBuilder.substring(numIndex + 3, numIndex + 4));
						String NameMsg = session.getZoneName(key,zoneNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex, numIndex + 5, NameMsg).toString();
						}
					}else if (alarmPlace.contains("号门")) {
						//eg：Z6 had 1 Zone alarm and 00 area  3号门1 alarm trigger 有人 on 2018/09/17 10:54
						int numIndex = stringBuilder.lastIndexOf("号门");
						int doorNum = Integer.parseInt(stringBuilder.substring(numIndex - 1, numIndex));
						String NameMsg = session.getDoorName(key,doorNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 1, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("区门磁")) {
						int numIndex = stringBuilder.lastIndexOf("区门磁");
						int doorNum = Integer.parseInt(stringBuilder.substring(numIndex - 1, numIndex));
						String NameMsg = session.getDoorName(key,doorNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							
							alarmContent = stringBuilder.replace(numIndex - 1, numIndex + 3, NameMsg).toString();
						}
					}else if (Pattern.compile(".*红外[1-4]区有人.*").matcher(alarmPlace).matches()) {
						//eg：Z3 had 1 Zone alarm and 00 area  红外1区有人 6 alarm trigger on 2018/09/17 09:13
						//用正则表达式判断是否含有"红外[1-4]区有人"
						int numIndex = stringBuilder.lastIndexOf("区有人");
						// The regex test uses matches(), which needs the whole string to match,
						// and '.' does not match line terminators, so it fails if alarmPlace
						// holds a newline. It must stay ahead of the plain "区有人" check.
						int pirNum = Integer.parseInt(stringBuilder.substring(numIndex - 1, numIndex));
						String NameMsg = session.getPirName(key,pirNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							
							// Covers "红外N区" (four characters), leaving "有人".
							alarmContent = stringBuilder.replace(numIndex - 3, numIndex + 1, NameMsg).toString();
						}
					}else if (alarmPlace.contains("区有人")) {
						//eg: Z0 had 1 Zone alarm and 00 area  3区有人 alarm trigger on 2018/09/17 09:08
						
						int numIndex = stringBuilder.lastIndexOf("区有人");
						int pirNum = Integer.parseInt(stringBuilder.substring(numIndex - 1, numIndex));
						String NameMsg = session.getPirName(key,pirNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							
							// Covers the digit and "区", leaving "有人".
							alarmContent = stringBuilder.replace(numIndex - 1, numIndex + 1, NameMsg).toString();
						}
					}else if (alarmPlace.contains("区红外")) {
						//eg：Z3 had 1 Zone alarm and 00 area  1区红外有人 1 alarm trigger on 2018/09/17 09:01
						
						int numIndex = stringBuilder.lastIndexOf("区红外");
						int pirNum = Integer.parseInt(stringBuilder.substring(numIndex - 1, numIndex));
						String NameMsg = session.getPirName(key,pirNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							
							alarmContent = stringBuilder.replace(numIndex - 1, numIndex + 3, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Remote NO.")) {
						int numIndex = stringBuilder.lastIndexOf(".");
						int remoteNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getRemoteName(key,remoteNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							
							alarmContent = stringBuilder.replace(numIndex - 9, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Sensor NO.") && !alarmPlace.contains("Door Sensor NO.")) {
						int numIndex = stringBuilder.lastIndexOf(".");
						int sensorNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getSensorName(key,sensorNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 9, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Custom Zone NO.")) {
						//eg：G4 had 1 Zone alarm and 00 area  Custom Zone NO.1 alarm on 2018/09/17 09:09
						int numIndex = stringBuilder.lastIndexOf(".");
						int zoneNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getZoneName(key,zoneNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							// numIndex - 14 is the 'C' of "Custom Zone NO."; this branch must stay
							// ahead of "Zone NO.".
							alarmContent = stringBuilder.replace(numIndex - 14, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("PIR NO.")) {
						//eg：G4 had 1 Zone alarm and 00 area  PIR NO.1 alarm on 2018/09/17 09:03
						int numIndex = stringBuilder.lastIndexOf(".");
						int pirNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getPirName(key,pirNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 6, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Zone NO.")) {
						//eg：G4 had 1 Zone alarm and 00 area  Zone NO.1 alarm on 2018/09/17 09:04
						int numIndex = stringBuilder.lastIndexOf(".");
						int zoneNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getPirName(key,zoneNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 7, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Door NO.")) {
						
						int numIndex = stringBuilder.lastIndexOf(".");
						int doorNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getDoorName(key,doorNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							alarmContent = stringBuilder.replace(numIndex - 7, numIndex + 2, NameMsg).toString();
						}
					}else if (alarmPlace.contains("Door sensor NO.") || alarmPlace.contains("Door Sensor NO.")) {
						
						int numIndex = stringBuilder.lastIndexOf(".");
						int doorNum = Integer.parseInt(stringBuilder.substring(numIndex + 1, numIndex + 2));
						String NameMsg = session.getDoorName(key,doorNum);
						
						if (!StringUtils.isEmpty(NameMsg)) {
							// Fourteen characters back reaches the 'D' of "Door sensor NO.".
							alarmContent = stringBuilder.replace(numIndex - 14, numIndex + 2, NameMsg).toString();
						}
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();

			}
		}
		return alarmContent;
	}
}
