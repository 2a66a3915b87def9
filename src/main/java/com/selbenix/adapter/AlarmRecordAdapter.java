/*
 * Feeds a ListView of alarm records, filling each row from the record's whole-message and
 * whole-module texts.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.entity.AlarmRecordEntity;
import com.selbenix.w18.R;

import java.util.ArrayList;

/**
 * Rows of the alarm-message list: the alarm line and, below it, the device model and time.
 */
public class AlarmRecordAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<AlarmRecordEntity> records = new ArrayList<AlarmRecordEntity>();

	public AlarmRecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setRecords(ArrayList<AlarmRecordEntity> records) {
		// Records are copied into the adapter's own list, so later changes to the caller's list
		// don't show until setRecords is called again; clearing first means the new records
		// replace the old ones rather than being appended.
		this.records.clear();
		this.records.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public AlarmRecordEntity getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setRecords.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and recycled after that; only their texts are set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alarm_record, parent, false);
		}
		AlarmRecordEntity record = records.get(position);
		((TextView) convertView.findViewById(R.id.tv_alarm_msg)).setText(record.getAlarmWholeMsg());
		((TextView) convertView.findViewById(R.id.tv_alarm_module)).setText(record.getAlarmWholeModule());
		return convertView;
	}
}
