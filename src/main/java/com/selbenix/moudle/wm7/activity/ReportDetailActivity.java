/*
 * Lists report values for one device as text rows in a TreeView, for the period and sensor passed
 * from ReportActivity. onCreate reads the code parts and the point count from the intent. When a
 * device is given, it posts GetReportReq at 0, 2, 4 and 7 s, with a timeout at 10 s. onReceiveData
 * copies a reply into attributes and posts UPDATE_UI. A reply with the matching code cancels the
 * rest of the burst and rebuilds the rows.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.customView.TreeView;
import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.util.DialogUtils;
import com.selbenix.util.HexUtil;
import com.selbenix.util.ToastUtil;
import com.selbenix.w18.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ReportDetailActivity extends BaseActivity {
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private Dialog dialog;

    private TreeView reportTree;

    /**
     * The defaults apply when an extra is missing: period 1 with all sensors, code 19, and 30
     * rows.
     */
    private int dataCount, chartType = 1, sensorNum = 9;
    private ArrayList<ReportEntity> reports;
    /**
     * Day rows use this month-day pattern with a trailing colon.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM - dd:", Locale.US);

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    // Unlike ReportActivity, the code is fixed for the screen's life, e.g. hourly
                    // (5) with sensor 3 sends 53.
                    if (device != null)
                        sdkHolder.sendCommand(device, "GetReportReq", chartType * 10 + sensorNum);
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showShort(ReportDetailActivity.this, R.string.no_data_response);
                    // The timeout only dismisses the spinner and shows a toast; the list keeps
                    // what it had.
                    break;
                case UPDATE_UI:
                    DialogUtils.dismissDialog(progressDialog);
                    if (attributes != null && attributes.size() > 0) {
                        try {
                            // A missing GetReportReq key parses as "null", which throws into the
                            // catch.
                            int replyCode = Integer.parseInt(attributes.get("GetReportReq") + "");
                            // Only the reply for this screen's code fills the list and stops the
                            // retries and the timeout; other codes are skipped.
                            if (replyCode == chartType * 10 + sensorNum) {
                                handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                                handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                                byte[] reportBytes = (byte[]) attributes.get("Report");
                                String[] hexTokens = HexUtil.bytesToHex(reportBytes).split(" ");
                                ReportEntity report = null;
                                // If the tokens run short mid-loop, the catch skips setBranchData,
                                // so the tree keeps its previous rows.
                                reports.clear();
                                // Rows are not reversed: row 0 is the current hour or today.
                                for (int k = 0; k < dataCount; k++) {
                                    report = new ReportEntity();
                                    report.setType(chartType);
                                    report.setSensorNum(sensorNum);
                                    report.setFormatValue(String.format(Locale.US,
                                            getString(R.string.format_unit_times), Integer
                                                    .parseInt((hexTokens[k * 2] + hexTokens[k * 2 + 1]),
                                                            16)));
                                    Calendar calendar = Calendar.getInstance();
                                    if (chartType == 5) {
                                        // A lenient rollback as in ReportActivity. At 14:xx, k = 1
                                        // gives hour 13, labeled from 13 to 14.
                                        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - k);
                                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                        report.setDate(String.format(getString(R.string.format_unit_time),
                                                hour, hour + 1));
                                    } else {
                                        // Today is k = 0 and gets a dated label, not a "now" text.
                                        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - k);
                                        report.setDate(dateFormat.format(calendar.getTime()));
                                    }
                                    reports.add(report);
                                }
                                reportTree.setBranchData(reports);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_wm7);

        device = getIntent().getParcelableExtra("GizWifiDevice");
        chartType = getIntent().getIntExtra("ChartType", 1);
        sensorNum = getIntent().getIntExtra("SensorNum", 9);
        dataCount = getIntent().getIntExtra("DataCount", 30);
        reports = new ArrayList<>(30);

        initViews();

        // Without a device, no request is sent and no spinner is shown.
        if (device != null) {
            // From here on, replies for this device come to this screen until ReportActivity
            // registers again on resume.
            device.setListener(deviceListener);
            DialogUtils.showDialog(this, progressDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2 * 1000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4 * 1000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7 * 1000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        }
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

        reportTree = (TreeView) findViewById(R.id.treeView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued requests and the timeout, so no command or toast follows destruction.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(progressDialog, dialog);
    }

    @Override
    public void onReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Only data from the intent's device passes, compared by DID without case. It is posted so
        // parsing runs on the main thread.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
            attributes.clear();
            attributes.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }
}
