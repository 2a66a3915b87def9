/*
 * Draws a line chart of report counts from one device for a chosen period and sensor, and asks the
 * device for that data. The request code is the period times ten plus the sensor. It goes out
 * through sdkHolder as GetReportReq in a burst of timed retries on the handler. onReceiveData
 * copies a reply into attributes and posts UPDATE_UI, which accepts it only when its code matches
 * the pending pick. A match turns the pending reportType, sensorSelection and dataCount into the
 * confirmed chartType, sensorNum and chartCount, then redraws through renderChart. The settings
 * icon opens ReportDetailActivity with the confirmed values.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.Logger;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Taken from the intent in onCreate; while it is null, onResume registers nothing and the
     * handler sends no request.
     */
    private GizWifiDevice device;
    private ProgressDialog progressDialog;

    private RadioGroup chartTypeGroup, sensorNumGroup;
    private LineChartView chart;

    /**
     * renderChart overwrites maxValue with the rounded y limit on each call; lineCount is how many
     * lines renderChart draws, one here.
     */
    private int maxValue, lineCount = 1;
    // 默认显示9个传感器的一周数据
    private int defaultSensorNum = 9, dataCount = 7;
    /**
     * chartType and sensorNum describe the chart on screen, while reportType and sensorSelection
     * hold the pending pick that requests use. They start equal, one week of all sensors, so the
     * first request code is 3 * 10 + 9 = 39.
     */
    private int chartType = 3, sensorNum = 9, reportType = 3, sensorSelection = 9;
    // The dataCount of the chart on screen, which the settings screen gets with chartType.
    private int chartCount = 7;
    /**
     * userChecked records whether the latest radio change came from a press; firstResume limits
     * the opening request burst to the first onResume.
     */
    private boolean userChecked, firstResume;

    /**
     * Both label lists are cleared and refilled by each renderChart call.
     */
    private List<AxisValue> xLabels = new ArrayList<>(30), yLabels = new ArrayList<>(10);
    private LineChartData chartData;
    /**
     * Holds the points in display order, oldest first, so ValueTouchListener can look one up by
     * the touched point's index.
     */
    private ArrayList<ReportEntity> reports = new ArrayList<>(30);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);
    /**
     * Built as a field, so it runs on the main thread; msg.what is always the ordinal of a
     * Handler_key.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    if (device != null) {
                        // The code is read when each message fires, so a retry queued earlier
                        // sends whatever pick is pending now, e.g. two weeks (2) with sensor 4
                        // gives 24.
                        sdkHolder.sendCommand(device, "GetReportReq",
                                reportType * 10 + sensorSelection);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(ReportActivity.this, R.string.no_data_response);
                    // After a timeout on a user pick, the radios and the pending choice go back to
                    // the last confirmed chart; these setChecked calls are not presses, so they send
                    // no new request.
                    if (userChecked) {
                        reportType = chartType;
                        sensorSelection = sensorNum;
                        dataCount = chartCount;
                        ((RadioButton) chartTypeGroup.getChildAt(chartType - 1)).setChecked(true);
                        // Radio indexes assume the layout order: period code n is child n - 1,
                        // "all" is sensor child 0 and sensor n is child n.
                        if (sensorNum == 9)
                            ((RadioButton) sensorNumGroup.getChildAt(0)).setChecked(true);
                        else {
                            ((RadioButton) sensorNumGroup.getChildAt(sensorNum)).setChecked(true);
                        }
                    }
                    break;
                case UPDATE_UI:
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        try {
                            // The reply code is turned into text, then parsed; a missing key gives
                            // "null", which fails to parse and ends in the catch.
                            int replyCode = Integer.parseInt(attributes.get("GetReportReq") + "");
                            Logger.warn("Report", "back type = " + replyCode
                                    + "; orignal type = " + (reportType * 10 + sensorSelection));
                            // Replies for another code are ignored, so a late answer to an earlier
                            // pick cannot overwrite the chart, nor stop the retries and the timeout
                            // of the pending one.
                            if (replyCode == (reportType * 10 + sensorSelection)) {
                                handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                                handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                                chartType = reportType;
                                sensorNum = sensorSelection;
                                chartCount = dataCount;
                                byte[] reportBytes = (byte[]) attributes.get("Report");
                                // Each Report byte becomes a hex token; with fewer than 2 *
                                // dataCount tokens renderChart throws, the catch swallows it and
                                // the previous chart stays drawn.
                                String[] hexTokens = HexUtil.bytesToHex(reportBytes).split(" ");
                                renderChart(hexTokens);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_wm7);

        device = getIntent().getParcelableExtra("GizWifiDevice");

        initViews();
        // Set here so the onResume right after onCreate sends the opening burst.
        firstResume = true;
    }

    private void initViews() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
        iv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReportActivity.this, ReportDetailActivity.class);
                intent.putExtra("GizWifiDevice", device);
                intent.putExtra("ChartType", chartType);
                intent.putExtra("SensorNum", sensorNum);
                // Hands over the confirmed chart, not a pick still waiting for its reply.
                intent.putExtra("DataCount", chartCount);
                startActivity(intent);
            }
        });

        chartTypeGroup = (RadioGroup) findViewById(R.id.rg_chart_type);
        sensorNumGroup = (RadioGroup) findViewById(R.id.rg_chart_num);
        chartTypeGroup.setOnCheckedChangeListener(this);
        sensorNumGroup.setOnCheckedChangeListener(this);

        chart = (LineChartView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setMaxZoom(1.5f);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setValueSelectionEnabled(false);
        chart.setZoomEnabled(true);
        chart.setInteractive(true);
        // With automatic viewport calculation off, the viewports set at the end of renderChart
        // decide what is visible.
        chart.setViewportCalculationEnabled(false);

        // Placeholder chart before any reply: 60 tokens cover 30 points, the largest dataCount.
        // With the start values, it shows seven zero points under a y limit of 100.
        String[] hexTokens = new String[60];
        for (int i = 0; i < hexTokens.length; i++)
            hexTokens[i] = "0";
        renderChart(hexTokens);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            // Set on every resume, because ReportDetailActivity sets its own listener on the same
            // device. Coming back has to route replies here again.
            device.setListener(deviceListener);
            if (firstResume == true) {
                DialogUtils.showDialog(this, progressDialog);
                // 发送4次请求，若超时仍无返回则提示无数据响应
                handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2 * 1000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4 * 1000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7 * 1000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(),
                        10 * 1000);
                // After the flip, later resumes, such as coming back from the settings screen,
                // send no burst.
                firstResume = !firstResume;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        // Drops queued requests and the timeout, so none fires after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Keeps only data from this screen's device, comparing DIDs without case. It copies the
        // map into attributes and posts UPDATE_UI, so parsing runs on the main thread.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Both groups share this listener; isPressed tells a tap apart from the setChecked calls
        // made in the timeout branch, which must not start a request.
        if (!findViewById(checkedId).isPressed()) {
            userChecked = false;
        } else {
            userChecked = true;
            // Period radios set both the code and the point count: 24 hours 5 and 24, 3 days 4 and
            // 3, 1 week 3 and 7, 2 weeks 2 and 14, month 1 and 30. Sensor radios only set
            // sensorSelection.
            switch (checkedId) {
                case R.id.rb_24hours:
                    reportType = 5;
                    dataCount = 24;
                    break;
                case R.id.rb_3day:
                    reportType = 4;
                    dataCount = 3;
                    break;
                case R.id.rb_1week:
                    reportType = 3;
                    dataCount = 7;
                    break;
                case R.id.rb_2week:
                    reportType = 2;
                    dataCount = 14;
                    break;
                case R.id.rb_month:
                    reportType = 1;
                    dataCount = 30;
                    break;
                case R.id.rb_num_all:
                    sensorSelection = 9;
                    break;
                case R.id.rb_num1:
                    sensorSelection = 1;
                    break;
                case R.id.rb_num2:
                    sensorSelection = 2;
                    break;
                case R.id.rb_num3:
                    sensorSelection = 3;
                    break;
                case R.id.rb_num4:
                    sensorSelection = 4;
                    break;
                case R.id.rb_num5:
                    sensorSelection = 5;
                    break;
                case R.id.rb_num6:
                    sensorSelection = 6;
                    break;
                case R.id.rb_num7:
                    sensorSelection = 7;
                    break;
                case R.id.rb_num8:
                    sensorSelection = 8;
                    break;
                default:
                    break;
            }
            // A user pick uses a shorter burst, with retries at 0, 2 and 4 s and the timeout at 7
            // s. The timeout of an earlier request still pending is dropped, as this one replaces it.
            handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
            // GET_STATUE retries still queued from an earlier burst are left in place; since the
            // code is read when they fire, they also send this new pick.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2 * 1000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4 * 1000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 7 * 1000);
        }
    }

    /**
     * Each point is two hex tokens read big-endian, with index 0 the newest; hexTokens needs at least
     * 2 * dataCount entries or it throws.
     */
    private void renderChart(String[] hexTokens) {

        // Shared lists and maxValue are reset, so each call rebuilds the chart from scratch.
        reports.clear();
        xLabels.clear();
        yLabels.clear();
        maxValue = 0;
        for (int k = 0; k < dataCount; k++) {
            Calendar calendar = Calendar.getInstance();
            ReportEntity report = new ReportEntity();

            // Reads chartType, which UPDATE_UI has already set to the answered pick before calling
            // here.
            if (chartType == 5) {
                // Calendar is lenient, so a negative hour rolls back a day: at 03:xx, k = 5 gives
                // 22 on the day before.
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - k);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                report.setDate(k == 0 ? getString(R.string.time_now) : String.format(getString(R.string.time_format), hour));
            } else {
                if (k == 0)
                    report.setDate(getString(R.string.day_now));
                else {
                    // Days roll back across months the same way: on the 2nd, k = 3 lands on the
                    // second-to-last day of the previous month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - k);
                    report.setDate(dateFormat.format(calendar.getTime()));
                }
            }

            // Two tokens join big-endian and parse as base 16; "01" and "2C" give 0x012C = 300.
            int value = Integer.parseInt(hexTokens[k * 2] + hexTokens[k * 2 + 1], 16);
            report.setValue(value);
            reports.add(report);
            if (value > maxValue)
                maxValue = value;
        }
        // Index 0 was the newest point, so reversing puts the oldest at the left and now at the
        // right.
        Collections.reverse(reports);

        String unit = "";
        int div = 5;
        // The peak is rounded up to a fixed limit: 150 becomes 200, 3000 becomes 5000.
        if (maxValue <= 100) {
            // Y limit changed to 100
            maxValue = 100;
        } else if (maxValue <= 200) {
            // Y limit changed to 200
            maxValue = 200;
        } else if (maxValue <= 1000) {// steps Y limit changed to 1000
            maxValue = 1000;
        } else if (maxValue <= 5 * 1000) {// steps Y limit changed to 5K
            maxValue = 5 * 1000;
        } else if (maxValue <= 10 * 1000) {// steps Y limit changed to 10K
            maxValue = 10 * 1000;
        } else {
            // Above 10000 the limit is fixed at 60000 and div becomes 6000. The y labels then step
            // by ten thousand, so values 0 to 50000 are labeled 0, 10K up to 50K.
            unit = "K";
            div = 10;
            maxValue = 60 * 1000;
            div = div * 600;
        }

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < lineCount; i++) {
            // add each line in lines
            List<PointValue> yValues = new ArrayList<>();
            // add each xy in line
            for (int k = 0; k < dataCount; k++) {
                // Point x is k, matching reports index k; ValueTouchListener relies on this.
                yValues.add(new PointValue(k, reports.get(k).getValue()));
                xLabels.add(new AxisValue(k).setLabel(reports.get(k).getDate()));
            }
            // With div 5 there are six evenly spaced labels up to the limit, e.g. 200 gives 0, 40,
            // 80, 120, 160, 200.
            if (div != 6000) {
                for (int k = 0; k < 6; k++)
                    yLabels.add(new AxisValue(k * maxValue / div).setLabel(k * maxValue / div + ""));
            } else {
                for (int k = 0; k < 6; k++) {
                    if (k == 0)
                        yLabels.add(new AxisValue(k * maxValue / div).setLabel(k * maxValue / div + ""));
                    else
                        yLabels.add(new AxisValue(k * maxValue / div * 1000).setLabel(k * maxValue / div + unit));
                }
            }
            // add every point to this Line
            Line line = new Line(yValues);
            line.setColor(getResources().getColor(R.color.new_style_w1));
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(true);
            line.setHasLabels(true);
            line.setHasLines(true);
            line.setHasPoints(true);
            line.setStrokeWidth(1);
            line.setPointRadius(3);
            lines.add(line);
        }

        Axis axisX = new Axis();
        // x axis name
        if (dataCount == 24)
            axisX.setName(getString(R.string.report_time_hour));
        else
            axisX.setName(getString(R.string.report_time_day));
        axisX.setHasLines(true);
        axisX.setLineColor(Color.BLACK);
        axisX.setTextColor(Color.BLACK);
        axisX.setTextSize(10);
        axisX.setValues(xLabels);
        axisX.setMaxLabelChars(7);

        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setLineColor(Color.BLACK);
        axisY.setTextColor(Color.RED);
        axisY.setTextSize(10);
        axisY.setName(getString(R.string.report_times));
        axisY.setValues(yLabels);

        chartData = new LineChartData(lines);
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        // set x and y axes
        chartData.setAxisXBottom(axisX);
        chartData.setAxisYLeft(axisY);
        chartData.setValueLabelTextSize(8);
        // add chartData into chart
        chart.setLineChartData(chartData);

        // The maximum and current viewports are separate objects with the same bounds. Right is
        // dataCount while the last point sits at dataCount - 1, leaving one unit of space.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.top = maxValue;
        v.bottom = 0;
        v.left = 0;
        v.right = dataCount;

        Viewport v2 = new Viewport(chart.getMaximumViewport());
        v2.top = maxValue;
        v2.bottom = 0;
        v2.left = 0;
        v2.right = dataCount;

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v2);
        chart.startDataAnimation();
    }


    private class ValueTouchListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueSelected(int lineIndex, int index, PointValue value) {
            // index is the touched point's x, which is also its position in reports.
            ToastUtil.showLong(getApplicationContext(),
                    String.format(getString(R.string.frequency_unit_format), reports.get(index).getDate(), (int) value.getY()));
        }

        @Override
        public void onValueDeselected() {
        }
    }
}
