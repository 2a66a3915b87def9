/*
 * Edits one timed arm/disarm entry (a start time, an end time and a set of weekdays) and sends it
 * to the device under the attribute key passed in the intent as "jsonkey". A TimingDisarmBean from
 * the intent, if present, pre-fills the times and the weekday grid. Taps on the weekday grid
 * update weekList, which backs the grid, and rebuild weekBits. Save checks the input, packs the
 * hours, minutes and weekBits into bytes, encodes them, sends one command and closes the screen.
 * The time pickers write back into the two text views, and pickerTarget tells them which one.
 */
package com.selbenix.moudle.w18.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.codec.util.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.adapter.WeekAdapter;
import com.selbenix.moudle.w1.datapick.WheelDateTimePicker;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;
import com.selbenix.w18.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTimingDisarmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A seven-character string of 0s and 1s for the weekdays; it stays null until a weekday is
     * tapped or a bean is loaded, and save refuses a null value.
     */
    private StringBuffer weekBits;
    private TimingDisarmBean timingBean;
    private RelativeLayout startTimeLayout, endTimeLayout;
    private TextView startTimeText, endTimeText;
    private Button saveButton;
    private ImageView backButton;
    private ArrayList<String> weekList;
    private WeekAdapter weekAdapter;
    private GizWifiDevice device;
    private String jsonKey;
    /**
     * 0 means the start time and 1 the end time; it is set before a picker opens and read in the
     * picker callback.
     */
    private int pickerTarget;

    // 日期控件
    private WheelDateTimePicker datePicker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_disarm);

        timingBean = (TimingDisarmBean) getIntent().getSerializableExtra("bean");
        jsonKey = getIntent().getStringExtra("jsonkey");
        device = getIntent().getParcelableExtra("GizWifiDevice");

        initViews();
        fillFields();

    }

    private void initViews() {
        GridView gvWeek = (GridView) findViewById(R.id.set_gvDateSelect_bcf); // 星期几
        backButton = (ImageView) findViewById(R.id.set_bcf_ivBack); // 返回按钮,任务栏
        startTimeText = (TextView) findViewById(R.id.set_tv_time_bf); // 开始时间
        endTimeText = (TextView) findViewById(R.id.set_tv_time_cf); // 结束时间
        saveButton = (Button) findViewById(R.id.set_ib2); // 保存
        startTimeLayout = (RelativeLayout) findViewById(R.id.set_rl_time_bf);// 开始时间
        endTimeLayout = (RelativeLayout) findViewById(R.id.set_rl_time_cf);// 结束时间

        // Eight entries, all "0": positions 0 to 6 are weekdays, and position 7 is never copied
        // into weekBits.
        weekList = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            weekList.add("0");
        }
        weekAdapter = new WeekAdapter(this, weekList);
        gvWeek.setAdapter(weekAdapter);

        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String week = weekList.get(position);
                String state = "0".equals(week) ? "1" : "0";
                weekList.set(position, state);
                // notifyDataSetInvalidated makes the grid redraw with the new state.
                weekAdapter.notifyDataSetInvalidated();

                final StringBuffer sb = new StringBuffer();
                // Walks from the last entry to the first and skips position 7, so weekBits lists
                // position 6 first and position 0 last. For example, tapping only position 0 gives
                // "0000001", and tapping only position 6 gives "1000000".
                for (int i = weekList.size() - 1; i >= 0; i--) {
                    if (i == weekList.size() - 1) {
                        sb.append("");
                    } else {
                        sb.append(weekList.get(i));
                    }
                }
                weekBits = sb;
            }
        });

    }

    private void fillFields() {
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        if (timingBean != null) {
            // Hour and minute are shown exactly as stored, without zero padding.
            startTimeText.setText(timingBean.getStartHour() + ":" + timingBean.getStartMinute());
            endTimeText.setText(timingBean.getEndHour() + ":" + timingBean.getEndMinute());
            final String xingqi = timingBean.getXingqi();
            // xingqi needs at least seven characters, or weeks[6] below throws.
            char[] weeks = xingqi.toCharArray();
            if (weeks != null) {
                weekList.clear();
            }
            // Sets weekList[i] to weeks[6 - i] for i from 0 to 6; for example, "1000001" marks
            // positions 0 and 6. This is the reverse of the tap listener's order, so weekBits can
            // take xingqi unchanged.
            for (int i = 0; i < 8; i++) {
                if (i == 0) {
                    weekList.add(weeks[6] + "");
                } else if (i == 1) {
                    weekList.add(weeks[5] + "");
                } else if (i == 2) {
                    weekList.add(weeks[4] + "");
                } else if (i == 3) {
                    weekList.add(weeks[3] + "");
                } else if (i == 4) {
                    weekList.add(weeks[2] + "");
                } else if (i == 5) {
                    weekList.add(weeks[1] + "");
                } else if (i == 6) {
                    weekList.add(weeks[0] + "");
                } else if (i == 7) {
                    weekList.add("0");
                }
            }
            weekBits = new StringBuffer(xingqi);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_bcf_ivBack: // 后退按钮,任务栏
                finish();
                break;
            case R.id.set_ib2: // 保存设置
                String startTime = startTimeText.getText().toString();
                String endTime = endTimeText.getText().toString();
                // This only requires a digit somewhere in the text, so a label that was never set
                // with a time fails the check.
                Pattern pattern = Pattern.compile(".*\\d+.*");
                Matcher m = pattern.matcher(startTime);
                Matcher m2 = pattern.matcher(endTime);

                if (m.matches() && m2.matches()) {
                    // Assumes the "H:M" form; the hour is padded to two digits and the minute is
                    // used as it is, so "8:30" gives "08" and "30".
                    String start[] = startTime.split(":");
                    String end[] = endTime.split(":");
                    if (start[0].length() == 1) {
                        start[0] = "0" + start[0];
                    }
                    if (end[0].length() == 1) {
                        end[0] = "0" + end[0];
                    }

                    if (weekBits == null) {
                        ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
                        break;
                    }
                    // An empty or all-zero weekday string gets the same toast as a null one.
                    if (!TextUtils.isEmpty(weekBits) && !"0000000".equals(weekBits.toString())) {
                        // 星期位转换为16进制后与时间一起传输
                        String b = HexUtil.binaryToHex(weekBits.toString());
                        // For example, start 8:30 and end 18:05 give "08301805", followed by the
                        // hex form of the weekday bits, before the string is turned into bytes.
                        byte[] bs = HexUtil.hexToBytes(start[0] + start[1] + end[0] + end[1] + b);
                        String timingArm = ByteEncoder.encode(bs);
                        // Sent under jsonKey, so this one screen serves whichever timer attribute
                        // the caller chose.
                        sdkHolder.sendCommand(device, jsonKey, timingArm);

                        finish();
                    } else {
                        ToastUtil.showLong(getApplicationContext(), R.string.please_setweek);
                    }
                } else {
                    ToastUtil.showLong(getApplicationContext(), R.string.please_settime);
                }
                break;
            case R.id.set_rl_time_bf: // 设置开始布防时间选择框
                pickerTarget = 0;
                // Both time rows open a type 6 picker with no initial time; titleIndex chooses the
                // start or end title.
                showTimePicker("", 6, 0);
                break;
            case R.id.set_rl_time_cf: // 设置结束布防时间选择框
                pickerTarget = 1;
                showTimePicker("", 6, 1);
                break;

            default:
                break;
        }
    }

    /**
     * 显示时间选择器
     *
     * @param myTime 初始时间
     * @param type   选择器类型
     * @param titleIndex 类型为6时：0-开始时间标题，1-结束时间标题
     */
    private void showTimePicker(String myTime, int type, int titleIndex) {
        // Each call builds a new picker and replaces the reference, so onDestroy dismisses only
        // the latest one.
        datePicker = new WheelDateTimePicker(this, myTime, type);
        bindDateListener();

        if (type == 6 && titleIndex == 0) {
            datePicker.setTitle(getResources().getString(R.string.start_time));
        } else if (type == 6 && titleIndex == 1) {
            datePicker.setTitle(getResources().getString(R.string.end_time));
        }
        datePicker.show(myTime);
    }

    private void bindDateListener() {
        datePicker.setOnDateSetListener(new WheelDateTimePicker.OnDateSetListener() {

            @Override
            public void onDateSet(final String result) {
                // runOnUiThread ensures the text views are updated on the UI thread, whatever
                // thread the picker calls back on.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (pickerTarget == 0) {
                            startTimeText.setText(result);
                        } else if (pickerTarget == 1) {
                            endTimeText.setText(result);
                        }
                    }

                });

            }

            @Override
            public void onDateCancel(String result) {
                // 未使用
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁对话框
        if (datePicker != null) {
            // Dismissing here keeps the picker's window from outliving the activity.
            datePicker.dismiss();
        }
    }
}
